/*
 * Creates a new event in the background. It first posts the event through the API, then records it
 * locally: it syncs the calendar, stores the reminders meant for the leader, saves the event to
 * the database and inserts matching event-list items. onPreExecute, onPostExecute and onCancelled
 * drive a progress indicator on MyEventsActivity. A successful add there also starts the
 * notification service, runs the invitation email task and returns home. Errors are shown as
 * toasts, and the task's result is the event id if one was assigned.
 */
package com.elvalix.android.mobile.tasks;

import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.eEventFrequency;
import com.elvalix.android.apisdk.models.eEventReminderType;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.bo.EventItem;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddEventTask extends AsyncTask<AddEventTaskParam, Void, String> {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = AddEventTask.class.getName();

	private AppBaseActivity mContext;

	/**
	 * The activity supplies the facade used for API and database access; the UI callbacks act only
	 * when it is a MyEventsActivity.
	 */
	public AddEventTask(AppBaseActivity context) {
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity)mContext).showWorkingProgress(true);
		}
	}

	/**
	 * Only params[0] is used. The result is null unless the API add succeeds; once an id is
	 * assigned it is returned even if a later local step fails or the task is cancelled.
	 */
	@Override
	protected String doInBackground(AddEventTaskParam... params) {
		String eventId = null;
		try {
			AddEventTaskParam param = params[0];
			
			if (isCancelled()) {
				return eventId;
			}
			
			// call CACS API to add the event
			if ((param.Event != null) && (param.Event.EventTran != null) 
					&& (param.Event.EventTran.Leader != null) 
					&& (param.Event.EventTran.Leader.LeaderId != null) 
					&& (param.Event.EventTran.Leader.LeaderId.length() > 0)) {
				// create local event later
				param.Event.EventTran.EventId = mContext.getFacade().getApiEventManagementService().addEvent(param.Event.EventTran.Leader.LeaderId, param.Event.EventTran);
				// The server id is stored on the event itself, so the local save below keeps it.
				eventId = param.Event.EventTran.EventId;
			} else {
				return eventId;
			}
			
			// Failures here are caught separately, so the id of the event already created on the
			// server is still returned.
			try {
				// add it to the Calendar provider
				if (mContext instanceof MyEventsActivity) {
					// The calendar sync runs only when the task was started from MyEventsActivity,
					// using param.CalendarId.
					mContext.getFacade().syncWithCalendar(param.Event, param.CalendarId);
				}
				
				// get EventReminders and keep only those which will be notified to the EventLeader
				List<EventReminder> rs = mContext.getFacade().getApiEventManagementService().getEventReminders(param.Event.EventTran.EventId, null);
				param.Event.EventTran.Reminders = Utility.filterEventReminderByType(rs, eEventReminderType.ToEventLeader);
				
				// save to local Database
				mContext.getFacade().getDbService().addEvent(param.Event);
				
				// A cancel here stops before the list items are built; the event stays saved in
				// the database.
				if (isCancelled()) {
					return eventId;
				}
				
				// add corresponding Event Item to events list if need
				List<String> tags = Utility.getEventItemTags(param.Event.EventTran, 
					mContext.getFacade().getDbService().getEventItemsSearch("EVENTS_LIST_TAG_TODAY"), 
					mContext.getFacade().getDbService().getEventItemsSearch("EVENTS_LIST_TAG_SEARCH"));
				
				// When the tags include EVENTS_LIST_TAG_NOT_IN, no list item is added; otherwise
				// one item is created for each tag.
				if (!tags.contains("EVENTS_LIST_TAG_NOT_IN")) {
					// we need to insert it into the list
					// EventItem parameters
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
					
					List<EventItem> items = new ArrayList<EventItem>();
					for (String tag : tags) {
						EventItem item = new EventItem();
						item.Tag = tag;
						
						item.EventItem = new EventTransItem();
						item.EventItem.EventId = param.Event.EventTran.EventId;
						item.EventItem.ConferenceNumber = param.Event.EventTran.Leader.ConferenceNumber;
						// OpHandled events are listed as OneTime, and every other type as
						// OnDemand.
						item.EventItem.ConfFrequency = (param.Event.EventTran.ConfType == eEventType.OpHandled ? eEventFrequency.OneTime : eEventFrequency.OnDemand);
						// ConferenceDate is formatted as month/day/year with a 12-hour clock and
						// an AM/PM marker, in the US locale.
						item.EventItem.ConferenceDate = sdf.format(param.Event.EventTran.ConferenceDate);
						item.EventItem.TimezoneName = param.Event.EventTran.TimezoneName;
						item.EventItem.ConfDuration = param.Event.EventTran.ConfDuration;
						item.EventItem.StatusID = param.Event.EventTran.StatusID;
						item.EventItem.ConferenceSubject = param.Event.EventTran.ConferenceSubject;
						item.EventItem.Organization = param.Event.EventTran.Leader.Organization;
						
						item.EventItem.LeaderFName = param.Event.EventTran.Leader.getFirstName();
						item.EventItem.LeaderLName = param.Event.EventTran.Leader.getLastName();
						item.EventItem.RequiresPasscode = param.Event.EventTran.RequiresPasscode;
						
						// A new item is always stored as a non-master entry.
						item.EventItem.IsRecurringMaster = false;
						
						items.add(item);
					}
					
					// All items for the event are saved in one call.
					mContext.getFacade().getDbService().addEventItems("EVENTS_LIST_TAG_NOT_IN", items, false);
				}
			} catch (DbAccessException e) {
				mContext.getFacade().showToastNotification(false, 0, e.getMessage(), Toast.LENGTH_LONG);
			} catch (NoNetworkException e) {
				mContext.getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
			} catch (ApiAccessException e) {
				mContext.getFacade().showToastNotification(false, 0, e.getMessage(), Toast.LENGTH_LONG);
			} catch (ActivityNotFoundException e) {
				e.getMessage();
			}
		} catch (NoNetworkException e) {
			mContext.getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
		} catch (ApiAccessException e) {
			mContext.getFacade().showToastNotification(false, 0, e.getMessage(), Toast.LENGTH_LONG);
		} catch (ActivityNotFoundException e) {
			e.getMessage();
		}

		return eventId;
	}

	/**
	 * A null id means the add failed, so only the progress indicator is cleared. On success the
	 * invitation task, with both of its flags false, is started before goToHome.
	 */
	@Override
	protected void onPostExecute(String eventId) {
		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity)mContext).showWorkingProgress(false);
			if (eventId != null) {
				// start the notification service
				mContext.getFacade().startEventNotificationService();
				
				SendInvitationEmailTaskParam param = new SendInvitationEmailTaskParam();
				param.IsForStartEvent = false;
				param.IsByLeaderId = false;
				param.EventId = eventId;
				// send invitation email if needed
				SendInvitationEmailTask sendInviteEmail = new SendInvitationEmailTask(mContext);
				sendInviteEmail.execute(param);
				
				((MyEventsActivity)mContext).goToHome();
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
