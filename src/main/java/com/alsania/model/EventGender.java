/*
 * Lists gender categories for an event: unknown, mixed, male or female.
 */
package com.alsania.model;

public enum EventGender {
	EventGenderUnknown,
	EventGenderMixed,
	EventGenderMale,
	EventGenderFemale
}
