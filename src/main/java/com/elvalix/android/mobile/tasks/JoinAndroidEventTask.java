/*
 * Looks up an event by its id on a background thread, checks that it can still be joined, and
 * places a phone call to its direct dial string. After a call starts, onPostExecute shows a
 * "calling" toast and closes the activity. When the event cannot be joined, has no dial string, or
 * a step throws, a toast explains why and the task cancels itself. AsyncTask then runs onCancelled
 * instead of onPostExecute, and it closes the activity without the calling toast.
 */
package com.elvalix.android.mobile.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.bo.AndroidEvent;
import com.elvalix.android.mobile.util.Utility;

/**
 * 
 * This background process tries to call to join a conference event.
 * 
 */
public class JoinAndroidEventTask extends
		AsyncTask<JoinAndroidEventTaskParam, Void, Void> {

	/**
	 * Unused.
	 */
	private static final String LOG_TAG = JoinAndroidEventTask.class.getName();

	/**
	 * The activity that supplies the facade, starts the call and is finished when the task ends.
	 */
	private AppBaseActivity mContext = null;

	public JoinAndroidEventTask(final AppBaseActivity context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
	}

	/**
	 * Runs instead of onPostExecute after any cancel(true) below, so the activity still closes.
	 */
	@Override
	protected void onCancelled() {
		assert mContext != null;

		mContext.finish();
	}

	@Override
	protected Void doInBackground(JoinAndroidEventTaskParam... args) {
		try {
			assert mContext != null;
			JoinAndroidEventTaskParam param = args[0];
			assert param != null;

			// Ids of zero or less skip the lookup entirely and nothing is dialed.
			if (param.EventId > 0) {
				AndroidEvent theEvent = mContext.getFacade().getAndroidEvent(
						param.EventId);
				if (theEvent != null) {
					if (!Utility.isReadyToJoin(theEvent)) {
						mContext.getFacade().showToastNotification(true,
								R.string.event_no_longer_available_to_join,
								null, Toast.LENGTH_LONG);
						// Cancelling here means onPostExecute is skipped and no "calling" toast is
						// shown.
						cancel(true);
					} else {
						String dialString = theEvent.getDirectDialString();
						if (dialString == null || dialString.equals("")) {
							mContext.getFacade().showToastNotification(true,
									R.string.invalid_info_join_event, "",
									Toast.LENGTH_LONG);
							cancel(true);
						} else {
							// The trimmed dial string is percent-encoded so that pause and end
							// characters survive in the URI; for example "12,34#" becomes
							// "tel:12%2C34%23".
							String uri = "tel:"
									+ Uri.encode(dialString.trim());

							// ACTION_CALL places the call directly rather than opening the dialer.
							Intent i = new Intent(Intent.ACTION_CALL);
							i.setData(Uri.parse(uri));
							mContext.startActivity(i);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure becomes a toast of the exception message, and the task is cancelled so
			// that no calling toast follows.
			assert mContext != null;
			mContext.getFacade().showToastNotification(false, 0,
					ex.getMessage(), Toast.LENGTH_LONG);
			cancel(true);
		}
		return null;
	}

	/**
	 * Reached only when the task was not cancelled.
	 */
	@Override
	protected void onPostExecute(Void result) {
		assert mContext != null;

		mContext.getFacade().showToastNotification(true,
				R.string.calling_to_join_event, "", Toast.LENGTH_LONG);

		mContext.finish();
	}

}
