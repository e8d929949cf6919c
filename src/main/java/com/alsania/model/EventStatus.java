/*
 * Lists an event's status values; declaration order fixes each constant's ordinal.
 */
package com.alsania.model;

public enum EventStatus {
	EventStatusUnknown,
	EventStatusScheduled,
	EventStatusWaitForResult,
	EventStatusWaitForResultConfirmation,
	EventStatusValidated,
	EventStatusClosed,
	EventStatusWorkout
}
