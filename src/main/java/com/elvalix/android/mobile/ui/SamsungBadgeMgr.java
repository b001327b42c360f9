package com.elvalix.android.mobile.ui;

import android.content.ContentValues;
import android.content.Context;

import com.elvalix.android.mobile.Constants;
import com.elvalix.android.mobile.activity.InitActivity;

/**
 * Writes badge counts to the Samsung launcher's badge content provider, keyed by this package.
 */
public class SamsungBadgeMgr implements IBadgeManager {

	private static final String LOG_TAG = SamsungBadgeMgr.class.getName();
	private Context mContext;

	public SamsungBadgeMgr(Context context) {
		mContext = context;
	}

	@Override
	public void updateBadge(int badgeSetCount) {
		try {
			// Resets the badge count to 0 for our package first
			ContentValues cv = new ContentValues();
			cv.put("badgecount", 0);
			mContext.getContentResolver().update(
					Constants.SAMSUNG_BADGE_CONTENT_PROVIDER_URI, cv,
					"package=?", new String[] { mContext.getPackageName() });

			// Now insert a badge entry with the new count for the launcher activity
			ContentValues badgeValues = new ContentValues();
			badgeValues.put("package", mContext.getPackageName());
			// The badge row is tied to InitActivity, so the count appears on that launcher entry.
			badgeValues
					.put("class", InitActivity.class.getName());

			badgeValues.put("badgecount", badgeSetCount);

			mContext.getContentResolver().insert(
					Constants.SAMSUNG_BADGE_CONTENT_PROVIDER_URI, badgeValues);

		} catch (Exception e) {
			// Any failure is only logged; callers never see it, and the badge may stay unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void clearBadge() {
		try {
			// Resets the badge count to 0 for our package
			ContentValues cv = new ContentValues();
			cv.put("badgecount", 0);
			mContext.getContentResolver().update(
					Constants.SAMSUNG_BADGE_CONTENT_PROVIDER_URI, cv,
					"package=?", new String[] { mContext.getPackageName() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
