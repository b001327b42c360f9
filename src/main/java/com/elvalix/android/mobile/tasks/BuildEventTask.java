/*
 * Resolves an event-list item to a locally stored event in the background, then selects it in
 * MyEventsActivity. An item with an id is reloaded from the API when Utility.isReloadEventNeeded
 * says so, then added or updated locally. An item without an id is built through the API and saved
 * if it is not already stored. The resulting id, or null on failure, is passed to onPostExecute.
 */
package com.elvalix.android.mobile.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.util.Utility;

public class BuildEventTask extends AsyncTask<BuildEventTaskParam, Void, String> {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = BuildEventTask.class.getName();

	private AppBaseActivity mContext;

	public BuildEventTask(AppBaseActivity context) {
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity)mContext).showWorkingProgress(true);
		}
	}

	@Override
	protected String doInBackground(BuildEventTaskParam... params) {
		try {
			BuildEventTaskParam param = params[0];
			
			// With an existing id, that id is returned whether or not a reload happened or the API
			// returned an event.
			if ((param.EventItem.EventId != null) && (param.EventItem.EventId.length() > 0)) {
				Event event = ((MyEventsActivity)mContext).getFacade().getEvent(param.EventItem.EventId);
				if (Utility.isReloadEventNeeded(param.EventItem, event)) {
					// get the event from API first 
					EventTransaction eventTran = mContext.getFacade().getApiEventManagementService().getEvent(param.EventItem.EventId);
					
					if (eventTran != null) {
						if (event == null) {
							event = new Event();
							event.EventTran = eventTran;
							mContext.getFacade().getDbService().addEvent(event);
						} else {
							event.EventTran = eventTran;
							mContext.getFacade().getDbService().updateEvent(event);
						}						
					}
				}
				return param.EventItem.EventId;
			} else {
				// Without an id the API builds the event, and a stored copy with the same id is
				// left unchanged.
				EventTransaction theEvent = mContext.getFacade().getApiEventManagementService().buildEvent(param.EventItem);
				if (theEvent != null) {
					Event event = ((MyEventsActivity)mContext).getFacade().getEvent(theEvent.EventId);
					
					if (event == null) {
						event = new Event();
						event.EventTran = theEvent;
						mContext.getFacade().getDbService().addEvent(event);
					}
					
					return theEvent.EventId;
				} else {
					return null;
				}
			}
		} catch (DbAccessException e) {
			e.printStackTrace();
		} catch (NoNetworkException e) {
			mContext.getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
		} catch (ApiAccessException e) {
			mContext.getFacade().showToastNotification(false, 0, e.getMessage(), Toast.LENGTH_LONG);
		}
		
		// Every caught failure ends here with null, so onPostExecute selects nothing.
		return null;
	}

	@Override
	protected void onPostExecute( String eventId ) {
		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity)mContext).showWorkingProgress(false);
			// trigger a select event item action
			if (eventId != null) {
				((MyEventsActivity)mContext).onListItemSelected(eventId);
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity)mContext).showWorkingProgress(false);
		}
	}
}
