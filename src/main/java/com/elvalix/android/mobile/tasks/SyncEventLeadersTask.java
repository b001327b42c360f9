/*
 * Fetches event leaders from the API one id at a time, using either leader ids or account ids as
 * chosen by the parameter, and gathers those found into a list. A failure on one id shows a toast
 * and the loop goes on to the next id. The loop stops early once the task is cancelled.
 * onPostExecute saves the gathered list to the local database only when the task was not cancelled
 * and the list is not null.
 */
package com.elvalix.android.mobile.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This background process tries to sync event leaders.
 * 
 */
public class SyncEventLeadersTask extends
		AsyncTask<SyncEventLeadersTaskParam, Void, List<EventLeader>> {

	private static final String LOG_TAG = SyncEventLeadersTask.class.getName();

	private AppBaseActivity mContext = null;

	public SyncEventLeadersTask(final AppBaseActivity context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected List<EventLeader> doInBackground(SyncEventLeadersTaskParam... args) {
		List<EventLeader> ret = new ArrayList<EventLeader>();

		assert mContext != null;
		SyncEventLeadersTaskParam param = args[0];
		assert param != null;

		// Runs only when the array selected by IsByLeaderId is non-empty; otherwise an empty list
		// is returned and then saved as empty.
		if (!(param.IsByLeaderId && param.LeaderIds != null && param.LeaderIds.length > 0)
				&& !(!param.IsByLeaderId && param.AccountIds != null && param.AccountIds.length > 0)) {
			return ret;
		}

		int count = param.IsByLeaderId ? param.LeaderIds.length
				: param.AccountIds.length;
		for (int i = 0; i < count; i++) {
			// Checked before each request, so a cancel stops further API calls and the partial
			// list is never saved.
			if (isCancelled()) {
				break;
			}
			try {
				// The first argument is true for account ids, and the same id is passed in both id
				// positions; for example IsByLeaderId=false with AccountIds[i]="A" calls
				// getEventLeader(true, "A", "A").
				EventLeader leader = mContext
						.getFacade()
						.getApiEventManagementService()
						.getEventLeader(
								param.IsByLeaderId ? false : true,
								param.IsByLeaderId ? param.LeaderIds[i]
										: param.AccountIds[i],
								param.IsByLeaderId ? param.LeaderIds[i]
										: param.AccountIds[i]);
				// Ids that return no leader are skipped, so the list can be shorter than the
				// input.
				if (leader != null) {
					ret.add(leader);
				}
			} catch (NoNetworkException nne) {
				assert mContext != null;
				mContext.getFacade().showToastNotification(true,
						R.string.network_unavailable, null,
						Toast.LENGTH_LONG);
			} catch (ApiAccessException aae) {
				assert mContext != null;
				mContext.getFacade().showToastNotification(false, 0,
						aae.getMessage(), Toast.LENGTH_LONG);
			}
		}

		return ret;
	}

	@Override
	protected void onPostExecute(List<EventLeader> result) {
		// Runs only for a task that was not cancelled; database errors are printed and dropped.
		if (!isCancelled() && result != null) {
			try {
				mContext.getFacade().getDbService()
						.addEventLeaders(result);
			} catch (DbAccessException dae) {
				dae.printStackTrace();
			}
		}
	}

}
