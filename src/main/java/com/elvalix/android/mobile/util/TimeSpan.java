package com.elvalix.android.mobile.util;

/**
 * The SDK's span of milliseconds, with the totals the app reads.
 */
public class TimeSpan extends com.elvalix.android.apisdk.TimeSpan {

	public TimeSpan(long millies) {
		super(millies);
	}

	public long getTotalSeconds() {
		return getMillies() / 1000L;
	}

	public long getTotalMinutes() {
		return getMillies() / 60000L;
	}
}
