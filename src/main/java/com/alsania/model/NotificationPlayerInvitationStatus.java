/*
 * Lists responses to a player invitation: refused, accepted or awaiting response.
 */
package com.alsania.model;

public enum NotificationPlayerInvitationStatus {
	NotificationPlayerInvitationRefused,
	NotificationPlayerInvitationAccepted,
	NotificationPlayerInvitationWaitingForResponse

}
