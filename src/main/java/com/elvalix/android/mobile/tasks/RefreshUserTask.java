/*
 * Reloads the user through the activity's refreshUser on a background thread and shows a short
 * toast when it completes. When the activity is a NavBaseActivity, the task shows the working
 * indicator and closes an open navigation drawer before starting. Afterwards it rebuilds the
 * drawer and hides the indicator. Other activity types get only the refresh and the toast.
 */
package com.elvalix.android.mobile.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.NavBaseActivity;
import com.elvalix.android.mobile.exception.DbAccessException;

/**
 * 
 * This background process tries to load user information for refresh purpose.
 * 
 */
public class RefreshUserTask extends AsyncTask<Void, Void, Void> {

	private static final String LOG_TAG = RefreshUserTask.class.getName();

	private AppBaseActivity mContext = null;

	public RefreshUserTask(final AppBaseActivity context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		assert mContext != null;

		// Only navigation activities have the progress indicator and drawer to manage.
		if (mContext instanceof NavBaseActivity) {
			((NavBaseActivity) mContext).showWorkingProgress(true);

			if (((NavBaseActivity) mContext).isNavDrawerOpened()) {
				((NavBaseActivity) mContext).toggleNavDrawer();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... args) {
		try {
			assert mContext != null;

			mContext.refreshUser();
			// Shown only when refreshUser returns without throwing.
			mContext.getFacade().showToastNotification(true,
				        R.string.user_refresh_completed, "", Toast.LENGTH_SHORT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		assert mContext != null;

		// The drawer is rebuilt from the refreshed data, and the finally block hides the indicator
		// even if the rebuild throws.
		if (mContext instanceof NavBaseActivity) {
			try {
				((NavBaseActivity) mContext).buildNavDrawer();
			} catch (DbAccessException dae) {
				dae.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				((NavBaseActivity) mContext).showWorkingProgress(false);
			}
		}
	}

	/**
	 * Hides the indicator here because onPostExecute does not run after a cancel.
	 */
	@Override
	protected void onCancelled() {
		assert mContext != null;

		((NavBaseActivity) mContext).showWorkingProgress(false);
	}

}
