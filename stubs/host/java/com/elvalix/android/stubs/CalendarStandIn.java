// Stands in for the device's calendar provider (CalendarContract, authority "com.android.calendar"):
// the calendars and events tables the app queries, inserts, updates and deletes, in memory.
package com.elvalix.android.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

/**
 * Keeps the calendars and events tables in an in-memory SQLite database seeded with two calendars,
 * and maps each URI onto plain table calls, with events/# adding an _id condition.
 */
public class CalendarStandIn extends ContentProvider {
	/** The seeded calendars: one the user owns and one read-only. */
	public static final long WRITABLE_CALENDAR_ID = 1, READ_ONLY_CALENDAR_ID = 2;

	private static final int CALENDARS = 1, EVENTS = 2, EVENT_ID = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only these three paths are matched; any other calendar URI, such as reminders or
		// instances, throws IllegalArgumentException here.
		MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
	}

	private SQLiteOpenHelper mHelper;

	/** Registers a fresh stand-in with Robolectric's content resolver; call it in each test. */
	public static CalendarStandIn register() {
		return Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table calendars (_id integer primary key, ownerAccount text, "
						+ "calendar_displayName text, calendar_color integer, calendar_access_level integer)");
				// Only calendar_id is required here, while the platform provider also rejects
				// events inserted without dtstart and eventTimezone.
				db.execSQL("create table events (_id integer primary key, calendar_id integer not null, "
						+ "title text, description text, eventLocation text, dtstart integer, dtend integer, "
						+ "eventTimezone text, eventStatus integer)");
				db.execSQL("insert into calendars values (?, ?, ?, ?, ?)", new Object[] { WRITABLE_CALENDAR_ID,
						"owner@mail.example", "Work", 0xff3f51b5, CalendarContract.Calendars.CAL_ACCESS_OWNER });
				db.execSQL("insert into calendars values (?, ?, ?, ?, ?)", new Object[] { READ_ONLY_CALENDAR_ID,
						"holidays@group.example", "Holidays", 0xff0b8043, CalendarContract.Calendars.CAL_ACCESS_READ });
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CALENDARS: return "calendars";
		case EVENTS: case EVENT_ID: return "events";
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** For events/# the selection is narrowed to that row. */
	private static String where(Uri uri, String selection) {
		return MATCHER.match(uri) == EVENT_ID ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		return MATCHER.match(uri) == EVENT_ID
				? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
				: selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
