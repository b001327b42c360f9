/*
 * Abstract checked exception that turns its concrete subclass into a numeric error code, so
 * callers can branch on one integer instead of testing exception types.
 */
package com.elvalix.android.mobile.exception;

public abstract class BaseException extends Exception {
	// ////////////////////////////////////////////////////////////
	//
	// CONSTANTS
	//
	// ////////////////////////////////////////////////////////////
	public static final int EC_NoNetworkAvailable = 1;
	public static final int EC_DbAccessFailed = 2;
	private static final long serialVersionUID = -8064622860561700087L;

	// ////////////////////////////////////////////////////////////
	//
	// CONSTRUCTION
	//
	// ////////////////////////////////////////////////////////////

	public BaseException() {
		super();
	}

	public BaseException(String msg) {
		super(msg);
	}

	public BaseException(String message, Exception innerException) {
		super(message, innerException);
	}

	// ////////////////////////////////////////////////////////////
	//
	// PUBLIC METHODS
	//
	// ////////////////////////////////////////////////////////////
	public int getErrorCode() {
		// The code comes from the runtime type: a NoNetworkException gives 1, a DbAccessException
		// gives 2, and anything matching neither check keeps 0. A new subclass needs its own
		// branch here, or it reports 0.
		int errCode;

		errCode = 0;
		if (this instanceof NoNetworkException) {
			errCode = EC_NoNetworkAvailable;
		} else if (this instanceof DbAccessException) {
			errCode = EC_DbAccessFailed;
		}

		return errCode;
	}
}
