/*
 * Lists the states of an invitation: unknown, pending, refused or deleted.
 */
package com.alsania.model;

public enum EventInvitationStatus {
	EventInvitationStatusUnkown,
	EventInvitationStatusPending,
	EventInvitationStatusRefused,
	EventInvitationStatusDeleted
}
