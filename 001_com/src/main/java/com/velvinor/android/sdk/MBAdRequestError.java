/*
 * Immutable error value: the constructor fixes the code and the message, and the getters return
 * them unchanged, so a null message stays null.
 */
package com.velvinor.android.sdk;

/**
 * Why a load or play request failed: a code from ResultsCodes (or the HTTP status) and a message
 * from MBErrorMessages.
 */
public class MBAdRequestError {
	private final int errorCode;
	private final String message;

	public MBAdRequestError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
