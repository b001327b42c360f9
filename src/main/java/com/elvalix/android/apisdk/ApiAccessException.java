/*
 * Checked exception for API access failures, optionally wrapping an underlying exception.
 */
package com.elvalix.android.apisdk;

public class ApiAccessException extends Exception {

	private static final long serialVersionUID = -77284367305315019L;

	public ApiAccessException() {
		super();
	}

	public ApiAccessException(final String message) {
		super(message);
	}

	/**
	 * The inner exception becomes the cause reported by getCause.
	 */
	public ApiAccessException(final String message, final Exception innerException) {
		super(message, innerException);
	}
}
