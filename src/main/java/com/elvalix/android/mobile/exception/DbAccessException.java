/*
 * Checked exception for a failed database access; getErrorCode reports it as EC_DbAccessFailed,
 * and it can wrap the underlying exception as its cause.
 */
package com.elvalix.android.mobile.exception;

public class DbAccessException extends BaseException {
	private static final long serialVersionUID = -3313318725319360945L;

	public DbAccessException() {
		super();
	}

	public DbAccessException(String msg) {
		super(msg);
	}

	public DbAccessException(String message, Exception innerException) {
		super(message, innerException);
	}
}
