/*
 * Lists notification kinds, from invitations and reminders to score requests, scores and their
 * validation.
 */
package com.alsania.model;

public enum NotificationType {
	NotificationTypeUnknown,
	NotificationTypeInvitation,
	NotificationTypeCanceled,
	NotificationTypeReminder,
	NotificationTypeEdited,
	NotificationTypeReopened,
	NotificationTypeNeedsScore,
	NotificationTypeScore,
	NotificationTypeScoreValidation,
	NotificationTypePlayerInvitation
}
