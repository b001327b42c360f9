package com.elvalix.android.apisdk;

/**
 * A span of time in milliseconds, negative when the end lies before the start.
 */
public class TimeSpan {

	private final long mMillies;

	public TimeSpan(long millies) {
		mMillies = millies;
	}

	public long getMillies() {
		return mMillies;
	}

	/** Whole days of the span. */
	public long getDays() {
		return mMillies / 86400000L;
	}
}
