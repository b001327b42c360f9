package com.elvalix.android.mobile;

import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

/**
 * App-wide constants: provider projections and URIs, account and sync names, and fixed values.
 */
public final class Constants {

	/** Columns read from the calendar provider's events (AppBaseService, AppFacade). */
	public static final String[] EVENT_QUERY_PROJECTION_AFTER_ICS = new String[] {
		Events._ID, Events.STATUS, Events.DTSTART, Events.DTEND, Events.EVENT_TIMEZONE,
		Events.CALENDAR_ID, Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION };

	/** The same columns by name, for the provider reached through its literal URI. */
	public static final String[] EVENT_QUERY_PROJECTION_BEFORE_ICS = new String[] {
		"_id", "eventStatus", "dtstart", "dtend", "eventTimezone",
		"calendar_id", "title", "eventLocation", "description" };

	/** Columns read from the calendar provider's calendars. */
	public static final String[] CALENDAR_QUERY_PROJECTION = new String[] {
		Calendars._ID, Calendars.OWNER_ACCOUNT, Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR };

	/** Samsung launcher badge provider; rows hold package, class and badgecount. */
	public static final Uri SAMSUNG_BADGE_CONTENT_PROVIDER_URI = Uri.parse("content://com.sec.badge/apps");

	/** Account type of the app's account; must match res/xml/authenticator.xml and syncadapter.xml. */
	public static final String ACCOUNT_TYPE = "com.elvalix.android.mobile.account";

	/** Authority the sync adapter is registered for. */
	public static final String AUTHORITY = "com.android.calendar";

	/** A stored login older than this is refreshed from the server on app start. */
	public static final int RELOGIN_AGE_MINUTES = 24 * 60;

	/** An event can be started this many minutes before its start, until its end. */
	public static final int READY_TO_START_MINUTES_BEFORE = 15;

	/** Choices for an event's length. */
	public static final int[] EVENT_DURATIONS_MINUTES = new int[] { 15, 30, 45, 60, 90, 120, 180, 240 };

	/** Choices for how long before an event a reminder goes out. */
	public static final int[] REMINDER_PRIOR_MINUTES = new int[] { 5, 10, 15, 30, 60, 120, 1440 };

	/** Key in SHARED_BADGE_KEY of the ids of the events counted on the badge. */
	public static final String BADGE_EVENT_IDS = "BADGE_EVENT_IDS";

	/** Key in SHARED_SETTINGS_KEY set once the home screen shortcut has been added. */
	public static final String SP_KEY_HOME_SHORTCUT_ADDED = "SP_KEY_HOME_SHORTCUT_ADDED";

	/** CACS service base URL; the system property "contexcacssdk.url" overrides it. */
	public static String getCacsServiceUrl() {
		return System.getProperty("contexcacssdk.url", "https://www.cacshost.example/cacs/");
	}

	private Constants() {
	}
}
