/*
 * Checked exception for an unavailable network; getErrorCode reports it as EC_NoNetworkAvailable,
 * and it takes no cause.
 */
package com.elvalix.android.mobile.exception;

public class NoNetworkException extends BaseException {

	private static final long serialVersionUID = 3229905790526417300L;

	public NoNetworkException() {
		super();
	}

	public NoNetworkException(String msg) {
		super(msg);
	}
}
