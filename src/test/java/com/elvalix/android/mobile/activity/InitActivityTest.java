/*
 * Robolectric tests for InitActivity, the launcher entry screen, and where it sends the user.
 * Without a login, it opens Login, broadcasts a shortcut install and schedules a repeating alarm
 * for EventNotificationService. With a fresh login, it goes straight to My Events. With a stale
 * login, it shows its working layout and enters My Events only after refreshing the stored login.
 * The start helper calls settle() before reading the next started activity, for routes that
 * complete after setup.
 */
package com.elvalix.android.mobile.activity;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.service.EventNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		startStandIns();
	}

	private Intent start(InitActivity init) {
		settle();
		return shadowOf(init).getNextStartedActivity();
	}

	@Test
	public void theLauncherIconOpensLoginAndSetsUpTheShortcutAndTheNoticeAlarm() throws Exception {
		// The launch intent resolved from the manifest must point at InitActivity, and that same
		// intent is used to build the activity.
		Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		assertEquals(InitActivity.class.getName(), launch.getComponent().getClassName());
		InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
		assertEquals(LoginActivity.class.getName(), start(init).getComponent().getClassName());
		assertTrue(init.isFinishing());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(mApp).getBroadcastIntents().get(0).getAction());
		// peekNextScheduledAlarm leaves the alarm scheduled; its PendingIntent's saved intent
		// names the service the alarm will start.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(EventNotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// 3 * 60 * 1000 ms is a three-minute repeat interval.
		assertEquals(3 * 60 * 1000, alarm.getIntervalMs());
	}

	@Test
	public void aFreshLoginEntersMyEventsAtOnce() throws Exception {
		logIn(USER, PASSCODE);
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// No settle() is needed here, because a fresh login makes setup itself start My Events.
		assertEquals(MyEventsActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anOldLoginIsRefreshedOnTheInitScreenBeforeEntering() throws Exception {
		logIn(USER, PASSCODE);
		// Ages the stored login by rewriting the TimeStamp of every wp_login row (null where
		// clause), which makes isReLogInNeeded true.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("ca_mobile.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues old = new ContentValues();
		old.put("TimeStamp", "2000-01-01 00:00:00");
		db.update("wp_login", old, null, null);
		db.close();
		AppFacade facade = new AppFacade(mApp);
		assertTrue(facade.isReLogInNeeded());

		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// While the refresh runs, the working layout is visible and nothing has been started yet;
		// My Events opens only once start() has settled.
		assertEquals(View.VISIBLE, init.findViewById(R.id.lytTaskWorking).getVisibility());
		assertNull(shadowOf(init).getNextStartedActivity());
		assertEquals(MyEventsActivity.class.getName(), start(init).getComponent().getClassName());
		// The refresh has rewritten the login, so re-login is no longer needed and the same user
		// remains.
		assertFalse(facade.isReLogInNeeded());
		assertEquals(USER, facade.getLoggedInUser().LoginName);
	}
}
