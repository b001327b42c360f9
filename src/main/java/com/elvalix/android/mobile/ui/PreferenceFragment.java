package com.elvalix.android.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Support-library Fragment that shows a framework preference hierarchy in a list, like the
 * framework's PreferenceFragment. The PreferenceManager members it needs are hidden from apps,
 * so they are reached through reflection.
 */
public abstract class PreferenceFragment extends Fragment {

	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;

	private Object invokeManager(String name, Class<?>[] types, Object... args) {
		try {
			Method m = PreferenceManager.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(mPreferenceManager, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is bound to the host activity, so the preferences it inflates get the
		// activity as their context.
		try {
			Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			c.setAccessible(true);
			mPreferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setId(android.R.id.list);
		if (mPreferenceScreen != null) {
			mPreferenceScreen.bind(list);
		}
		return list;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets dialog preferences dismiss their open dialogs.
		invokeManager("dispatchActivityDestroy", new Class<?>[0]);
	}

	public PreferenceManager getPreferenceManager() {
		return mPreferenceManager;
	}

	public PreferenceScreen getPreferenceScreen() {
		return mPreferenceScreen;
	}

	/**
	 * Inflates the given XML resource and adds its preferences to the current hierarchy.
	 */
	public void addPreferencesFromResource(int preferencesResId) {
		mPreferenceScreen = (PreferenceScreen) invokeManager("inflateFromResource",
				new Class<?>[] { Context.class, int.class, PreferenceScreen.class },
				getActivity(), preferencesResId, mPreferenceScreen);
	}

	public Preference findPreference(CharSequence key) {
		return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
	}
}
