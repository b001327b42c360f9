/*
 * Robolectric tests of the settings screen reached from the drawer. They cover the sync switch and
 * sync frequency as applied to the app's account through ContentResolver, the choice of calendars
 * to watch, which is saved to shared preferences and followed by a broadcast to BootReceiver, and
 * saving and restoring the calendars preference's state. setUp logs in, opens MyEvents, clicks the
 * Settings row and builds SettingsActivity from the intent that click started, so every test works
 * against a logged-in account. tapRow clicks a row of mRows by position and then settles.
 */
package com.elvalix.android.mobile.activity;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.PeriodicSync;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.Constants;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.ui.CalendarsPickPreference;
import com.elvalix.android.mobile.receiver.BootReceiver;
import com.elvalix.android.stubs.CalendarStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Activity mSettings;
	private ListView mRows;

	@Before
	public void setUp() throws Exception {
		startStandIns();
		CalendarStandIn.register();
		Activity home = Robolectric.buildActivity(MyEventsActivity.class, logIn(USER, PASSCODE)).setup().get();
		settle();
		// 104 is the Settings row in the drawer list that NavBaseActivityTest checks.
		clickDrawerItem(home, 104);
		Intent settings = shadowOf(home).getNextStartedActivity();
		mSettings = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		// The preference list; the tests use position 0 as the sync switch, 1 as the sync
		// frequency and 2 as the calendars row.
		mRows = (ListView) mSettings.findViewById(android.R.id.list);
	}

	private void tapRow(int position) {
		mRows.performItemClick(null, position, position);
		settle();
	}

	@Test
	public void syncOnOffAndFrequencyApplyToTheAccount() {
		Account account = new AppFacade(mSettings).getAccount();
		// Sync starts on, so this first tap turns it off, which must remove automatic sync and
		// leave no periodic sync.
		tapRow(0);
		assertFalse(ContentResolver.getSyncAutomatically(account, Constants.AUTHORITY));
		assertTrue(ContentResolver.getPeriodicSyncs(account, Constants.AUTHORITY).isEmpty());

		// The second tap turns sync back on. Row 1 then opens the frequency list, where the first
		// entry is chosen.
		tapRow(0);
		tapRow(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		settle();
		assertTrue(ContentResolver.getSyncAutomatically(account, Constants.AUTHORITY));
		List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, Constants.AUTHORITY);
		// ContentResolver periods are in seconds, so the first frequency entry must give one hour,
		// 3600.
		assertEquals(3600L, syncs.get(0).period);
	}

	@Test
	public void calendarsToMonitorAreSavedAndTheNoticesRestart() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The count is taken before saving, so the check below looks only at the broadcast that
		// the save sends.
		int before = sent.size();
		tapRow(2);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		AbsListView calendars = (AbsListView) d.findViewById(R.id.lstCacsParties);
		// Both calendars start checked; the user unchecks the second (read-only) one.
		calendars.getChildAt(1).findViewById(R.id.chkbxCalendarIn).performClick();
		// The positive button stores the pick and restarts the notices.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		// Only the writable calendar's id remains, stored as a string under
		// SP_KEY_CALENDARS_TO_MONITOR in the SHARED_SETTINGS_KEY preferences with mode 0.
		assertEquals(String.valueOf(CalendarStandIn.WRITABLE_CALENDAR_ID), mSettings.getSharedPreferences("SHARED_SETTINGS_KEY", 0)
				.getString("SP_KEY_CALENDARS_TO_MONITOR", null));
		sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(before + 1, sent.size());
		// Exactly one new broadcast is sent, and it is addressed to BootReceiver by component.
		assertEquals(BootReceiver.class.getName(), sent.get(before).getComponent().getClassName());
	}

	@Test
	public void calendarsKeptInTheScreensStateComeBackWithoutTheDialogOpened() {
		// There is no assertion: the test passes when saving and then restoring the preference's
		// state, with no dialog shown, throws nothing.
		CalendarsPickPreference calendars = new CalendarsPickPreference(mSettings);
		// A Preference saves instance state only when it has a key, so without this key the save
		// and restore would be skipped.
		calendars.setKey("calendars");
		// Not persistent, so the preference writes nothing to shared preferences.
		calendars.setPersistent(false);
		Bundle state = new Bundle();
		calendars.saveHierarchyState(state);
		calendars.restoreHierarchyState(state);
	}
}
