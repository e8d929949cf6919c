/*
 * Lists the invitation modes an event can take, from none to public.
 */
package com.alsania.model;

public enum EventInvitationMode {
	EventInvitationModeNone,
	EventInvitationModeOwnerOnly,
	EventInvitationModeNetwork,
	EventInvitationModePublic
}
