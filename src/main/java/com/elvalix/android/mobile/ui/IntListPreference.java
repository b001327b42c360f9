package com.elvalix.android.mobile.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A ListPreference whose chosen value is stored as an int (entry values must be numbers), for
 * settings read with SharedPreferences.getInt, such as SP_KEY_SYNC_FREQUENCY.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return value != null && persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		return Integer.toString(getPersistedInt(0));
	}
}
