/*
 * Robolectric tests of calendar join notices. An event in the device calendar whose location holds
 * a dial-in number and passcode must get a notification once the repeating alarm runs. Tapping
 * that notice opens JoinAndroidEventActivity, which dials, asks first, or closes when the event
 * has ended or is gone. setAndRunAlarm drives the chain by hand: it sets the alarm at boot or from
 * the app, fires it, and runs EventNotificationService on the recorded start. It then feeds every
 * queued start to one AndroidEventNoticeService instance. Tests store the monitored calendars and
 * the confirm-before-start flag in shared preferences before running the chain or opening the
 * screen.
 */
package com.elvalix.android.mobile.service;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CalendarContract.Events;

import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.activity.JoinAndroidEventActivity;
import com.elvalix.android.mobile.bo.CalendarItem;
import com.elvalix.android.stubs.CalendarStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarJoinNoticeTest {

	private Application mApp;

	@Before
	public void setUp() throws Exception {
		startStandIns();
		CalendarStandIn.register();
		mApp = RuntimeEnvironment.getApplication();
		// The platform has reported background data as on since API 14; Robolectric starts with off.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
	}

	/** An event in the user's own calendar starting in a minute, with the given location. */
	private long addCalendarEvent(String title, String location) {
		ContentValues v = new ContentValues();
		// The event starts 60 000 ms from now, so it is still upcoming when the alarm's run checks
		// it.
		long start = System.currentTimeMillis() + 60 * 1000;
		// This is the calendar the tests name in the monitored-calendars preference.
		v.put(Events.CALENDAR_ID, CalendarStandIn.WRITABLE_CALENDAR_ID);
		v.put(Events.TITLE, title);
		v.put(Events.EVENT_LOCATION, location);
		v.put(Events.DTSTART, start);
		// The event ends 30 minutes after its start, 1 800 000 ms later.
		v.put(Events.DTEND, start + 30 * 60 * 1000);
		// The calendar provider requires a time zone for every timed event it inserts.
		v.put(Events.EVENT_TIMEZONE, "US/Central");
		// The new row's id is the last path segment of the returned uri; tests cast it to int and
		// use it as the notification id.
		return ContentUris.parseId(mApp.getContentResolver().insert(Events.CONTENT_URI, v));
	}

	/**
	 * Boot (or the app) sets the alarm; its run of EventNotificationService starts the notice
	 * service once per event, each start going to the one running instance. No wake lock is left held.
	 */
	private NotificationManager setAndRunAlarm(boolean atBoot) {
		// Both paths must schedule the same repeating alarm, which the checks below verify.
		if (atBoot) {
			mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		} else {
			new AppFacade(mApp).startEventNotificationService();
		}
		// Runs queued main-thread work, such as delivery of the broadcast, so the alarm exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm repeats every 3 minutes: 3 × 60 × 1000 = 180 000 ms.
		assertEquals(3 * 60 * 1000, alarm.interval);
		alarms.fireAlarm(alarm);
		// Builds the service from the intent the fired alarm started, then runs one start with no
		// flags and start id 1.
		Robolectric.buildService(EventNotificationService.class, shadowOf(mApp).getNextStartedService())
				.create().startCommand(0, 1);
		// One created instance takes every start, as the system routes repeat starts to a service
		// that is already running.
		ServiceController<AndroidEventNoticeService> notices = Robolectric.buildService(AndroidEventNoticeService.class).create();
		List<PowerManager.WakeLock> locks = new ArrayList<PowerManager.WakeLock>();
		Intent notice;
		// Pulls started intents until none are left, giving each one a rising start id. The wake
		// lock taken while handling each start is recorded.
		for (int startId = 1; (notice = shadowOf(mApp).getNextStartedService()) != null; startId++) {
			notices.withIntent(notice).startCommand(0, startId);
			locks.add(ShadowPowerManager.getLatestWakeLock());
		}
		// After the service is destroyed, every recorded lock must be released; a lock still held
		// would fail the loop below.
		notices.destroy();
		for (PowerManager.WakeLock lock : locks) {
			assertFalse(lock.isHeld());
		}
		return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void aCalendarEventStartingSoonIsNoticedAndJoiningItDials() throws Exception {
		long id = addCalendarEvent("Vendor call", "800-555-0101 Passcode 4411 #");
		// A second event starting at the same time: the notice service takes both starts.
		long other = addCalendarEvent("Lab call", "800-555-0202 Passcode 5522 #");
		// Settings keeps the monitored calendars in this form.
		mApp.getSharedPreferences("SHARED_SETTINGS_KEY", Context.MODE_PRIVATE).edit().putString("SP_KEY_CALENDARS_TO_MONITOR",
				CalendarItem.toPreferenceValue(Arrays.asList(CalendarStandIn.WRITABLE_CALENDAR_ID))).commit();
		NotificationManager nm = setAndRunAlarm(true);
		// Both events got a notice, each keyed by its own calendar row id.
		assertNotNull(shadowOf(nm).getNotification((int) other));
		Notification n = shadowOf(nm).getNotification((int) id);
		assertEquals("Vendor call", shadowOf(n).getContentTitle());

		// Turned on after the notices exist; the screen reads it when it opens, and then asks
		// before dialling.
		mApp.getSharedPreferences("SHARED_SETTINGS_KEY", Context.MODE_PRIVATE).edit()
				.putBoolean("SP_KEY_CONFIRM_BEFORE_START_EVENT", true).commit();
		// Recovers the intent the notification's pending intent would start, so the screen opens
		// just as a tap opens it.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		JoinAndroidEventActivity join = Robolectric.buildActivity(JoinAndroidEventActivity.class, tap).setup().get();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The question starts with the event's title.
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Vendor call"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		Intent call = shadowOf(join).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The location text becomes a dial string with digits only. The word Passcode turns into
		// five commas (pauses) and the trailing # stays, so "800-555-0101 Passcode 4411 #" dials
		// 8005550101,,,,,4411#. Uri.encode then escapes the commas and the #.
		assertEquals("tel:" + Uri.encode("8005550101,,,,,4411#"), call.getDataString());
		// The screen closes itself after starting the call.
		assertTrue(join.isFinishing());
	}

	@Test
	public void anEventThatHasEndedSinceItsNoticeIsNotDialled() throws Exception {
		long id = addCalendarEvent("Vendor call", "800-555-0101 Passcode 4411 #");
		mApp.getSharedPreferences("SHARED_SETTINGS_KEY", Context.MODE_PRIVATE).edit().putString("SP_KEY_CALENDARS_TO_MONITOR",
				CalendarItem.toPreferenceValue(Arrays.asList(CalendarStandIn.WRITABLE_CALENDAR_ID))).commit();
		// This time the app, not a boot broadcast, sets the alarm.
		Notification n = shadowOf(setAndRunAlarm(false)).getNotification((int) id);
		// Later the event has ended: it ran from two and a half hours ago until two hours ago.
		ContentValues ended = new ContentValues();
		long end = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
		ended.put(Events.DTSTART, end - 30 * 60 * 1000);
		ended.put(Events.DTEND, end);
		// Updates the same row the notice points at, so the tap still finds the event, now with
		// past times.
		mApp.getContentResolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, id), ended, null, null);

		JoinAndroidEventActivity join = Robolectric.buildActivity(JoinAndroidEventActivity.class,
				shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		settle();
		// No call is started for an event that is already over; a toast explains why and the
		// screen closes.
		assertNull(shadowOf(join).getNextStartedActivity());
		assertEquals("This event is no longer available to join.", ShadowToast.getTextOfLatestToast());
		assertTrue(join.isFinishing());
	}

	@Test
	public void anEventWithNoJoinNumberIsNotNoticed() throws Exception {
		long id = addCalendarEvent("Lunch", "Cafeteria");
		// A location with no number and passcode gives nothing to dial, so no notice is posted.
		assertNull(shadowOf(setAndRunAlarm(false)).getNotification((int) id));
	}

	@Test
	public void theJoinQuestionOutlivesATurnAndAGoneEventClosesTheScreen() {
		long id = addCalendarEvent("Vendor call", "800-555-0101 Passcode 4411 #");
		mApp.getSharedPreferences("SHARED_SETTINGS_KEY", Context.MODE_PRIVATE).edit()
				.putBoolean("SP_KEY_CONFIRM_BEFORE_START_EVENT", true).commit();
		// Builds by hand the kind of start intent a notice carries, holding the calendar row id.
		Intent tap = new Intent(mApp, JoinAndroidEventActivity.class).putExtra(JoinAndroidEventActivity.JOIN_ANDROID_EVENT_ID, id);
		ActivityController<JoinAndroidEventActivity> join = Robolectric.buildActivity(JoinAndroidEventActivity.class, tap).setup();
		// recreate() destroys and rebuilds the activity, as a screen rotation does. The question
		// must still show afterwards and the screen must stay open.
		join.recreate();
		settle();
		assertFalse(join.get().isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The event was deleted from the calendar after its notice.
		tap.putExtra(JoinAndroidEventActivity.JOIN_ANDROID_EVENT_ID, id + 1000);
		// An id 1000 past the inserted row is taken to match no event, so the screen finishes as
		// soon as it is set up.
		assertTrue(Robolectric.buildActivity(JoinAndroidEventActivity.class, tap).setup().get().isFinishing());
	}
}
