// Stands in for the Samsung launcher's badge provider (content://com.sec.badge/apps): rows of package, class
// and badgecount, in memory; the launcher shows the package's count.
package com.elvalix.android.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

public class BadgeStandIn extends ContentProvider {
	private SQLiteOpenHelper mHelper;

	/** Registers a fresh stand-in with Robolectric's content resolver; call it in each test. */
	public static BadgeStandIn register() {
		return Robolectric.setupContentProvider(BadgeStandIn.class, "com.sec.badge");
	}

	/** The count the launcher shows for the package. */
	public int count(String packageName) {
		Cursor c = mHelper.getReadableDatabase().rawQuery(
				"select total(badgecount) from apps where package = ?", new String[] { packageName });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table apps (_id integer primary key, package text, class text, badgecount integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query("apps", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insertOrThrow("apps", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update("apps", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete("apps", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
