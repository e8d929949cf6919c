/*
 * Holds the outcome of a failed request: a message and a status code, where -1 marks a local
 * failure. Only the message can be read back.
 */
package com.alsania.client;

/**
 * The error result of a request task: the HTTP reason phrase or a local text, and the HTTP status
 * code, or -1 for a local failure.
 */
public class AlsaniaConnectionError {

	private String message;
	private int statusCode;

	public AlsaniaConnectionError(String message, int statusCode) {
		this.message = message;
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}
}
