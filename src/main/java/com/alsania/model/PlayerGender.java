/*
 * Lists a player's gender; unlike EventGender, it has no unknown value.
 */
package com.alsania.model;

public enum PlayerGender {
	FEMALE,
	MALE
}
