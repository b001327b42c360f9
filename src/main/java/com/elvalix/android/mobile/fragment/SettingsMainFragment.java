/*
 * Shows the settings screen from a preference XML resource backed by the private shared
 * preferences file SHARED_SETTINGS_KEY, and keeps each entry's summary text in step with its
 * stored value. onCreate builds the screen, writes the first summaries and enables entries
 * according to login state and phone support. onResume registers the fragment as a change listener
 * and onPause removes it, so onSharedPreferenceChanged rewrites summaries only while the screen is
 * in front. Changes to the sync switch or sync frequency also re-apply the current account's sync
 * settings through the activity's facade.
 */
package com.elvalix.android.mobile.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.ui.PreferenceFragment;

public class SettingsMainFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String LOG_TAG = SettingsMainFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lookups cast the host activity to AppBaseActivity, so this fragment must be
        // attached to one. Login state governs whether the sync and AOC entries can be changed,
        // and phone support governs the dial-out entry.
        boolean isUserLoggedIn = ((AppBaseActivity)getActivity()).getFacade().isUserLoggedIn();
        boolean hasPhoneFeature = ((AppBaseActivity)getActivity()).getFacade().hasPhoneFeature();

        PreferenceManager prefMgr = getPreferenceManager();
        // Mode and file name must be set before preferences are added, so the screen reads and
        // writes the same private file that AndroidEventNoticeService opens with
        // getSharedPreferences("SHARED_SETTINGS_KEY", MODE_PRIVATE).
        prefMgr.setSharedPreferencesMode(Activity.MODE_PRIVATE);
        prefMgr.setSharedPreferencesName("SHARED_SETTINGS_KEY");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            addPreferencesFromResource(R.xml.preferences_v8);
        } else {
            addPreferencesFromResource(R.xml.preferences_v8);
        }

        Preference pf = findPreference("SP_KEY_SYNC_ENABLED");
        // The summary is the label text followed directly by the enabled or disabled string. An
        // absent value reads as true, so sync shows as enabled until the user turns it off.
        pf.setSummary(getText(R.string.sync_data_with_server) +
        		(prefMgr.getSharedPreferences().getBoolean("SP_KEY_SYNC_ENABLED",true) ?
        				getText(R.string.enabled).toString() : getText(R.string.disabled).toString()));
        pf.setEnabled(isUserLoggedIn);

        pf = findPreference("SP_KEY_SYNC_FREQUENCY");
        pf.setTitle(getText(R.string.sync_frequency));
        // Frequency is read as an int with a default of 6, so an unset value produces the label,
        // then "6", then the hours text.
        pf.setSummary(getText(R.string.sync_runs_every) +
		    Integer.toString(prefMgr.getSharedPreferences().getInt("SP_KEY_SYNC_FREQUENCY", 6)) + 
		    	getText(R.string.hours).toString());
        pf.setEnabled(isUserLoggedIn);

        pf = findPreference("SP_KEY_CONFIRM_BEFORE_START_EVENT");
        // An absent value counts as false, so the start-immediately text shows until confirmation
        // is switched on.
        pf.setSummary(prefMgr.getSharedPreferences().getBoolean("SP_KEY_CONFIRM_BEFORE_START_EVENT",false) ?
        		getText(R.string.confirm_before_join_event_from_notification).toString() :
        			getText(R.string.start_event_immediately_from_notification).toString());

        pf = findPreference("SP_KEY_AUTO_USE_AOC_FOR_EVENT");
        pf.setSummary(prefMgr.getSharedPreferences().getBoolean("SP_KEY_AUTO_USE_AOC_FOR_EVENT", true) ?
        		getText(R.string.use_aoc_after_starting_event).toString() :
        			getText(R.string.not_use_aoc_after_starting_event).toString());
        pf.setEnabled(isUserLoggedIn);

        pf = findPreference("SP_KEY_ALLOW_DIAL_OUT_WHEN_START_EVENT");
        // The preference default and the read fallback are both the inverse of phone support. A
        // device without telephony reads dial-out as enabled, and a device with telephony reads it
        // as disabled. The entry is editable only when phone support is present.
        pf.setDefaultValue(!hasPhoneFeature);
        pf.setSummary(getText(R.string.allow_dial_out_to_start_join_event) +
                (prefMgr.getSharedPreferences().getBoolean("SP_KEY_ALLOW_DIAL_OUT_WHEN_START_EVENT", hasPhoneFeature ? false : true) ?
                        getText(R.string.enabled).toString() :
                        getText(R.string.disabled).toString()));
        pf.setEnabled(hasPhoneFeature);        
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered on the SharedPreferences the screen writes to. It must stay
        // paired with the unregister in onPause so the fragment is not called back after it leaves
        // the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(
    		SharedPreferences sharedPreferences, String key) {
    	// Each branch recomputes the summary with the same defaults that onCreate uses, so the
    	// text matches whichever path wrote it. Keys not listed here are ignored.
    	if (key.equals("SP_KEY_SYNC_ENABLED")) {
            Preference pf = findPreference(key);
            boolean isSync = sharedPreferences.getBoolean(key, true);
            pf.setSummary(getText(R.string.sync_data_with_server) +
            		(isSync ? getText(R.string.enabled).toString() :
            			getText(R.string.disabled).toString()));
            // Sync settings are re-applied for the current account after the switch changes. This
            // is skipped when getAccount returns null.
            Account account = ((AppBaseActivity)getActivity()).getFacade().getAccount();
            if (account != null) {
                ((AppBaseActivity) getActivity()).getFacade().setAccountSync(account);
            }
    	} else if (key.equals("SP_KEY_SYNC_FREQUENCY")) {
            Preference pf = findPreference(key);
            pf.setSummary(getText(R.string.sync_runs_every) +
		    		Integer.toString(sharedPreferences.getInt(key, 6)) + 
		    	getText(R.string.hours).toString());
            Account account = ((AppBaseActivity)getActivity()).getFacade().getAccount();
            if (account != null) {
                ((AppBaseActivity) getActivity()).getFacade().setAccountSync(account);
            }
    	} else if (key.equals("SP_KEY_CONFIRM_BEFORE_START_EVENT")) {
            Preference pf = findPreference(key);
            pf.setSummary(sharedPreferences.getBoolean(key,false) ? 
            		getText(R.string.confirm_before_join_event_from_notification).toString() :
            			getText(R.string.start_event_immediately_from_notification).toString());
    	} else if (key.equals("SP_KEY_AUTO_USE_AOC_FOR_EVENT")) {
            Preference pf = findPreference(key);
            pf.setSummary(sharedPreferences.getBoolean(key, true) ? 
            		getText(R.string.use_aoc_after_starting_event).toString() :
            			getText(R.string.not_use_aoc_after_starting_event).toString());        		
    	} else if (key.equals("SP_KEY_ALLOW_DIAL_OUT_WHEN_START_EVENT")) {
            // Phone support is read again here so the fallback for an absent value matches the one
            // used in onCreate.
            boolean hasPhoneFeature = ((AppBaseActivity)getActivity()).getFacade().hasPhoneFeature();
    	    Preference pf = findPreference(key);
            boolean allowDialOut = sharedPreferences.getBoolean(key, hasPhoneFeature ? false : true);
            pf.setSummary(getText(R.string.allow_dial_out_to_start_join_event) +
                    (allowDialOut ? getText(R.string.enabled).toString() :
                            getText(R.string.disabled).toString()));
    	}
    }
    
}
