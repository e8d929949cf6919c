/*
 * Lists invitation types: unknown, internal, email or Facebook.
 */
package com.alsania.model;

public enum EventInvitationType {
	EventInvitationTypeUnknown,
	EventInvitationTypeInternal,
	EventInvitationTypeEmail,
	EventInvitationTypeFacebook
}
