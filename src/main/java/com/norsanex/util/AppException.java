/*
 * Checked exception with an optional message and no extra state.
 */
package com.norsanex.util;

public final class AppException extends Exception {

	public AppException() {
		super();
	}

	public AppException(String message) {
		super(message);
	}

}
