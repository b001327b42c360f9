/*
 * Shows an event's reminders as editable rows and collects the user's edits until the parent asks
 * to save them. onCreate copies the event's reminders; if there are none, onCreateView asks the
 * server for them. Each row's spinners and remove button edit mEventReminders in place and record
 * pending work in two lists: ids to remove and stored reminders to update. Reminders created here
 * get a random UUID as id, and isNewReminder uses that to tell them apart from stored ones.
 * saveChange runs SyncEventRemindersTask to send adds, removals and updates and then store the
 * list locally, while RefreshEventRemindersTask swaps in the server's list; both redraw the rows
 * and reset the dirty flag on the UI thread when they finish.
 */
package com.elvalix.android.mobile.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eEventReminderMethod;
import com.elvalix.android.apisdk.models.eEventReminderStatus;
import com.elvalix.android.apisdk.models.eEventReminderType;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.adapter.DurationsAdapter;
import com.elvalix.android.mobile.adapter.EventReminderMethodsAdapter;
import com.elvalix.android.mobile.bo.Duration;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Locale;

/**
 * A fragment to view and update the reminders of an event.
 */
public class MyEventsViewRemFragment extends NavBaseFragment implements IMyEventsSingleView {
	private static final String LOG_TAG = MyEventsViewRemFragment.class.getName();

	private WPLogin mLogin;
	private Event mEvent;
	/**
	 * True while edits are unsaved; every change goes through setDirty so the parent fragment is
	 * refreshed as well.
	 */
	private boolean mIsDirty;
	
	private List<EventReminderMethod> mAllMethods;
	private List<EventReminder> mEventReminders;
	/**
	 * Ids of stored reminders the user removed; new reminders never enter this list because the
	 * server does not have them yet. It is cleared after a successful sync, a cancelled sync, or a
	 * refresh that returned a server list.
	 */
	private List<String> mToBeRemovedReminderIds;
	/**
	 * Stored reminders whose lead time or method changed, with at most one entry per ReminderId,
	 * sent one by one as updates during sync.
	 */
	private List<EventReminder> mToBeUpdatedReminders;
	private List<Duration> mAllDurations;
	private ViewGroup mlytEventReminders;
	private Button mbtnAddReminder;
	
	/**
	 * Null when no refresh is running; cancelRefreshTask and onPostExecute reset it.
	 */
	private RefreshEventRemindersTask mRefreshEventRemindersTask;
	private SyncEventRemindersTask mSyncEventReminderTask;

	/**
	 * Setting the flag also makes the parent refill its content, so this fragment must sit inside
	 * a MyEventsViewFragment.
	 */
	private void setDirty(boolean isDirty) {
		mIsDirty = isDirty;
		((MyEventsViewFragment) getParentFragment()).fillContent(false);
	}

	/**
	 * An id counts as new only if UUID.fromString accepts it; any exception, including for a null
	 * id, leaves the result false. Ids made by the add button with UUID.randomUUID always pass.
	 */
	private boolean isNewReminder(String reminderId) {
		boolean isNewReminder = false;
		try {
			UUID.fromString(reminderId);
			isNewReminder = true;
		} catch (Exception ex) {
		}

		return isNewReminder;
	}
	
	/**
	 * Matching is by ReminderId rather than by object, so a reminder changed through both spinners
	 * is queued once; a null reminder is ignored.
	 */
	private void addToBeUpdatedReminder(EventReminder reminder) {
		if (reminder == null) { return; }
		
		boolean isExists = false;
		for (EventReminder r : mToBeUpdatedReminders) {
			if (r.ReminderId.equals(reminder.ReminderId)) {
				isExists = true;
				break;
			}
		}
		
		if (!isExists) { mToBeUpdatedReminders.add(reminder); }
	}
	
	/**
	 * Builds one row in mlytEventReminders and wires its controls to the reminder whose id is in
	 * the row's txtReminderId; the listeners look the reminder up by that text on every event
	 * instead of holding the object. With a null reminder the row is added but its id text is
	 * never set.
	 */
	private void addEventReminderRow(EventReminder reminder) {
		final ViewGroup newView = (ViewGroup) LayoutInflater.from(getAppContext()).inflate(R.layout.view_event_reminder_add, mlytEventReminders, false);
		final TextView rid = ((TextView) newView.findViewById(R.id.txtReminderId));
		final Spinner rpt = ((Spinner) newView.findViewById(R.id.spnReminderPriorTime));
        rpt.setAdapter(new DurationsAdapter(getAppContext(), android.R.layout.simple_spinner_item, mAllDurations));
        rpt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	for (EventReminder r : mEventReminders) {
	        		// Acting only when the minutes differ keeps the setSelection calls below,
	        		// which restore the stored value, from marking the fragment dirty. New
	        		// reminders are changed in place but not queued, because sync sends them
	        		// whole.
	        		if (r.ReminderId.equals(rid.getText().toString()) && r.MinutesBeforeEvent != ((Duration)rpt.getAdapter().getItem(position)).Minutes) {
                        setDirty(true);
	        			r.MinutesBeforeEvent = ((Duration)rpt.getAdapter().getItem(position)).Minutes;
	        			if (!isNewReminder(r.ReminderId)) { addToBeUpdatedReminder(r); }
	        			break;
	        		}
	        	}
			}

			@Override 
			public void onNothingSelected(AdapterView<?> parent) { }
        });

        final Spinner rm = ((Spinner) newView.findViewById(R.id.spnReminderMethods));
        rm.setAdapter(new EventReminderMethodsAdapter(getAppContext(), android.R.layout.simple_spinner_item, mAllMethods));
        rm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        		for (EventReminder r : mEventReminders) {
	        			// Same rule as the duration spinner, comparing the reminder's
	        			// ReminderMethod with the chosen method's Id.
	        			if (r.ReminderId.equals(rid.getText().toString()) && r.ReminderMethod != ((EventReminderMethod)rm.getAdapter().getItem(position)).Id) {
                            setDirty(true);
	        				r.ReminderMethod = ((EventReminderMethod)rm.getAdapter().getItem(position)).Id;
	        				if (!isNewReminder(r.ReminderId)) { addToBeUpdatedReminder(r); }
	        				break;
	        			}
	        		}
			}

			@Override public void onNothingSelected(AdapterView<?> parent) { }
        });
        
        final ImageButton rbtn = ((ImageButton) newView.findViewById(R.id.ibtnRemoveReminder));
        rbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String reminderId = rid.getText().toString();
				// Only stored reminders need a server removal; a new reminder just leaves the list
				// and is never sent.
				if (!isNewReminder(reminderId)) { mToBeRemovedReminderIds.add(reminderId); }
				
				EventReminder reminder = null;
				for (EventReminder r : mEventReminders) {
					if (r.ReminderId.equals(reminderId)) { reminder = r; break; }
				}
				// If no reminder has this id, remove(null) leaves both lists unchanged.
				mEventReminders.remove(reminder);
				// A removed reminder is not updated as well.
				mToBeUpdatedReminders.remove(reminder);
				
				mlytEventReminders.removeView(newView);
				// The add button comes back as soon as fewer than four rows remain.
				if (mlytEventReminders.getChildCount() < 4) { mbtnAddReminder.setVisibility(View.VISIBLE); }
                setDirty(true);
			}
        });

		mlytEventReminders.addView(newView, mlytEventReminders.getChildCount());
		// Rows are capped at four: once the fourth row is added, the add button is hidden until a
		// row is removed.
		if (mlytEventReminders.getChildCount() >= 4) { mbtnAddReminder.setVisibility(View.GONE); }
		
		if (reminder != null) {
			rid.setText(reminder.ReminderId);
			// Only a Scheduled event lets the user remove or change reminders; for any other
			// status the button is gone and both spinners are disabled.
			rbtn.setVisibility((mEvent.EventTran.StatusID == eEventStatus.Scheduled) ? View.VISIBLE : View.GONE);
			rpt.setEnabled((mEvent.EventTran.StatusID == eEventStatus.Scheduled));

                DurationsAdapter adapter = (DurationsAdapter)rpt.getAdapter();
                int count = adapter.getCount();
                // Selects the first duration whose Minutes equals the reminder's; if none matches,
                // the spinner keeps its default position.
                for (int i = 0; i < count; i++) {
                    Duration item = adapter.getItem(i);
                    if (item.Minutes == reminder.MinutesBeforeEvent) {
                        rpt.setSelection(i);
                        break;
                    }
                }
                // A null method leaves the method spinner at its default. Methods are compared
                // through get_value, and the loop has no break, so the last match wins.
                if (reminder.ReminderMethod != null) {
                    EventReminderMethodsAdapter adapter2 = (EventReminderMethodsAdapter) rm.getAdapter();
                    count = adapter2.getCount();
                    for (int i = 0; i < count; i++) {
                        EventReminderMethod item = adapter2.getItem(i);
                        if (item.Id.get_value() == reminder.ReminderMethod.get_value()) {
                            rm.setSelection(i);
                        }
                    }
                }
            rm.setEnabled((mEvent.EventTran.StatusID == eEventStatus.Scheduled));
		}
	}
	
	/**
	 * Cancels and forgets any running refresh, so refreshEventReminders and cancelBackendTasks can
	 * call this whether or not a task exists.
	 */
	private void cancelRefreshTask() {
		if (mRefreshEventRemindersTask != null) {
			mRefreshEventRemindersTask.cancel(true);
			mRefreshEventRemindersTask = null;
		}
	}

	private void refreshEventReminders() {
		cancelRefreshTask();
		
		mRefreshEventRemindersTask = new RefreshEventRemindersTask();
		mRefreshEventRemindersTask.execute(mEvent.EventTran.EventId);
	}
	
	/**
	 * Rebuilds every row from mEventReminders, so it must run after the list is replaced or grows.
	 * The add button is reset first and then hidden again by addEventReminderRow if four rows are
	 * reached.
	 */
	private void fillRemindersView() {
		mbtnAddReminder.setVisibility((mEvent.EventTran.StatusID == eEventStatus.Scheduled) ? View.VISIBLE : View.GONE);
		mlytEventReminders.removeAllViews();
		if (mEventReminders.size() > 0) { 
			for (EventReminder r : mEventReminders) {
				addEventReminderRow(r);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// The methods and durations lists back every row's spinners, so they must be loaded before
		// onCreateView builds rows.
		mLogin = getAppContext().getFacade().getLoggedInUser();
		mAllMethods = getAppContext().getFacade().getAllEventReminderMethods();
		mAllDurations = getAppContext().getFacade().getReminderPriorDurations();
		
		mEvent = ((MyEventsViewFragment) getParentFragment()).getEvent(false);
		// A new list holding the same reminder objects: removing rows leaves the event's own
		// collection intact, while spinner edits change objects the event shares.
		mEventReminders = new ArrayList<EventReminder>();
		if (mEvent.EventTran.Reminders != null) {
			for (EventReminder r : mEvent.EventTran.Reminders) {
				mEventReminders.add(r);
			}
		}
		
		mToBeRemovedReminderIds = new ArrayList<String>();
		mToBeUpdatedReminders = new ArrayList<EventReminder>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_event_view_rem, container, false);
			mlytEventReminders = (ViewGroup) rootView.findViewById(R.id.lytEventReminders);
			
			mbtnAddReminder = (Button) rootView.findViewById(R.id.btnAddReminder);
			mbtnAddReminder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The US locale with a 12-hour clock and AM/PM marker gives CreatedOn one
					// format whatever the device language. It formats the event's CreateDate, not
					// the current time.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

					EventReminder r = new EventReminder();
					// A random UUID marks the reminder as new for isNewReminder until sync swaps
					// in the server's id.
					r.ReminderId = UUID.randomUUID().toString();
					r.CreatedBy = mLogin.Email;
					r.CreatedOn = sdf.format(mEvent.EventTran.CreateDate);
                    r.EmailAddress = mEvent.EventTran.Leader.Email;
                    r.PhoneNumber = mEvent.EventTran.Leader.Phone1;
					r.EventId = mEvent.EventTran.EventId;
					r.FirstName = mEvent.EventTran.Leader.getFirstName();
					r.LastName = mEvent.EventTran.Leader.getLastName();
					r.Organization = mEvent.EventTran.Leader.Organization;
					
					r.ReminderType = eEventReminderType.ToEventLeader;
					r.Status = eEventReminderStatus.Scheduled;
					r.ReminderMethod = eEventReminderMethod.Email;
				    // The default lead time is the MinutesBeforeEvent of the Email method, which
				    // Utility finds in mAllMethods.
				    r.MinutesBeforeEvent = Utility.getEventReminderMethod(r.ReminderMethod, mAllMethods).MinutesBeforeEvent;
				    
				    // The reminder goes into mEventReminders but into neither pending list; sync
				    // finds it by its UUID id.
				    mEventReminders.add(r);
				    
					fillRemindersView();
                    setDirty(true);
				}
			});
			
			// An event that already has reminders is shown at once; with none, the server is
			// asked.
			if (mEventReminders.size() > 0) {
				fillContent();
			} else {
				refreshEventReminders();
			}

		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.my_events_details_rem, menu);
		
		// The refresh action is hidden while the navigation drawer is open.
		boolean isNavDrawerOpened = ((MyEventsActivity) getAppContext()).isNavDrawerOpened();
		MenuItem refreshMenu = menu.findItem(R.id.action_refresh);
		refreshMenu.setVisible(!isNavDrawerOpened);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
		// Only refresh is handled here; any other item returns false so other handlers can take
		// it.
		switch (item.getItemId()) {
        case R.id.action_refresh:
        	refreshEventReminders();
            handled = true;
            break;
		}
		
		return handled;
	}

	@Override
	public boolean isDirty() {
		return mIsDirty;
	}

	@Override
	public void fillContent() {
		fillRemindersView();
		getAppContext().supportInvalidateOptionsMenu();
	}

	@Override
	public void saveChange() {
		// A second call while a sync is running does nothing, so edits made in the meantime wait
		// for the next save.
		if (mSyncEventReminderTask == null) {
			mSyncEventReminderTask = new SyncEventRemindersTask();
			mSyncEventReminderTask.execute(mEvent.EventTran.EventId);
		}
	}
	
	@Override
	public void cancelBackendTasks() {
		// Cancelling the sync leads to its onCancelled, which drops the pending removals and
		// updates.
		cancelRefreshTask();
		
		if (mSyncEventReminderTask != null) {
			mSyncEventReminderTask.cancel(true);
			mSyncEventReminderTask = null;
		}
	}
	
	private class SyncEventRemindersTask extends AsyncTask<String, Void, Void> {
		/**
		 * Set by any caught failure in doInBackground and read in onPostExecute to decide whether
		 * the pending changes are kept.
		 */
		private boolean mHasFailed = false;

		public SyncEventRemindersTask() { }
	
		@Override
		protected void onPreExecute() {
			if (getAppContext() instanceof MyEventsActivity) {
				((MyEventsActivity) getAppContext()).showWorkingProgress(true);
			}
		}
		
		@Override
		protected Void doInBackground(String... params) { 
			try {
				String eventId = params[0];
				
				// A null or empty id skips all work without setting mHasFailed, so onPostExecute
				// still reports the changes as saved.
				if (eventId != null && eventId.length() > 0) {
	        		List<EventReminder> newReminders = new ArrayList<EventReminder>();
	        		for (EventReminder r : mEventReminders) {
	        			if (isNewReminder(r.ReminderId)) { newReminders.add(r); }
	        		}
	        		
	        		if (newReminders.size() > 0) { 
	        			// Returned ids are matched to newReminders by position: with two new
	        			// reminders, the first id goes to the first new reminder in list order and
	        			// the second to the second. Extra ids cause an index error that the inner
	        			// catch ignores.
	        			List<String> newRids = getAppContext().getFacade().getApiEventManagementService().addEventReminders(newReminders);
	        			for (int i = 0; i < newRids.size(); i++) {
	        				try { newReminders.get(i).ReminderId = newRids.get(i); } catch (Exception ex) {}
	        			}
	        		}
	        		
	        		// The order is adds, then removals, then updates. An exception stops the
	        		// remaining steps, but ids already assigned to new reminders stay in place.
	        		if (mToBeRemovedReminderIds.size() > 0) {
	        			getAppContext().getFacade().getApiEventManagementService().removeEventReminders(mToBeRemovedReminderIds);
	        		}
	        		
	        		if (mToBeUpdatedReminders.size() > 0) {
	        			for (EventReminder r : mToBeUpdatedReminders) {
	        				getAppContext().getFacade().getApiEventManagementService().updateEventReminder(r);
	        			}
	        		}
	        		
	        		// The whole current list, now holding the new server ids, replaces the event's
	        		// reminders in the local database.
	        		getAppContext().getFacade().getDbService().setEventReminders(eventId, mEventReminders);
				}
			} catch (DbAccessException ex) { 
				ex.printStackTrace();
				mHasFailed = true;
			} catch (NoNetworkException ex) {
				getAppContext().getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
				mHasFailed = true;
			} catch (ApiAccessException ex) {
				getAppContext().getFacade().showToastNotification(false, 0, ex.getMessage(), Toast.LENGTH_LONG);
				mHasFailed = true;
			}

			return null;
		}
	
		@Override
		protected void onPostExecute(final Void result) {
			// Cleared first so saveChange can start another sync.
			mSyncEventReminderTask = null;
			
			// After a failure the pending changes stay, so the user can save them again.
			if (!mHasFailed) {
	    		mToBeRemovedReminderIds.clear();
	    		mToBeUpdatedReminders.clear();
			}

			// The notification service is started after both successful and failed syncs.
			getAppContext().getFacade().startEventNotificationService();
			
			fillContent();
			// The dirty flag ends equal to the failure flag, so a failed save still counts as
			// unsaved.
			setDirty(mHasFailed);
	
			if (getAppContext() instanceof MyEventsActivity) {
				((MyEventsActivity) getAppContext()).showWorkingProgress(false);
			}
			
			if (!mHasFailed) {
				getAppContext().getFacade().showToastNotification(true, R.string.changes_saved, "", Toast.LENGTH_SHORT);
			}
		}
	
		@Override
		protected void onCancelled() {
			mSyncEventReminderTask = null;
			
    		// Unlike a failed sync, a cancelled one drops the pending removals and updates and
    		// clears the dirty flag; new reminders stay in mEventReminders.
    		mToBeRemovedReminderIds.clear();
    		mToBeUpdatedReminders.clear();
	
			setDirty(false);
			if (getAppContext() instanceof MyEventsActivity) {
				((MyEventsActivity) getAppContext()).showWorkingProgress(false);
			}
		}
	}
	
	private class RefreshEventRemindersTask extends AsyncTask<String, Void, Void> {
		// The server's reminders, put in place of the local list on the UI thread.
		private List<EventReminder> mServerReminders;

		public RefreshEventRemindersTask() { }
	
		@Override
		protected void onPreExecute() {
			if (getAppContext() instanceof MyEventsActivity) {
				((MyEventsActivity) getAppContext()).showWorkingProgress(true);
			}
		}
		
		@Override
		protected Void doInBackground(String... params) { 
			try {
				String eventId = params[0];
				
				if (eventId != null && eventId.length() > 0) {
	        		List<EventReminder> allServerReminders = getAppContext().getFacade().getApiEventManagementService().getEventReminders(eventId, null);
	        		// Only reminders sent to the event leader are kept. They replace the local
	        		// list in onPostExecute and are written to the local database.
	        		EventReminder[] serverReminders = Utility.filterEventReminderByType(allServerReminders, eEventReminderType.ToEventLeader);
	        		
	        		// Assigned only after the server call returns, so on a network or API failure
	        		// it stays null and onPostExecute keeps the local list. A database failure
	        		// after this point still leaves the server list to be used.
	        		mServerReminders = new ArrayList<EventReminder>();
	        		for (EventReminder r : serverReminders) {
	        			mServerReminders.add(r);
	        		}
	        		getAppContext().getFacade().getDbService().setEventReminders(eventId, mServerReminders);
				}
			} catch (DbAccessException ex) { 
				ex.printStackTrace();
			} catch (NoNetworkException ex) {
				getAppContext().getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
			} catch (ApiAccessException ex) {
				getAppContext().getFacade().showToastNotification(false, 0, ex.getMessage(), Toast.LENGTH_LONG);
			}

			return null;
		}
	
		@Override
		protected void onPostExecute(final Void result) {
			mRefreshEventRemindersTask = null;

			// The server's list drops the local edits, and with them the pending removals and
			// updates.
			if (mServerReminders != null) {
				mEventReminders = mServerReminders;
				mToBeRemovedReminderIds.clear();
				mToBeUpdatedReminders.clear();
			}

			getAppContext().getFacade().startEventNotificationService();

			// The rows are redrawn, the dirty flag cleared and the completion toast shown whether
			// or not the server list arrived.
			fillContent();
			setDirty(false);
	
			if (getAppContext() instanceof MyEventsActivity) {
				((MyEventsActivity) getAppContext()).showWorkingProgress(false);
			}
			
			getAppContext().getFacade().showToastNotification(true, R.string.refresh_completed, "", Toast.LENGTH_SHORT);	
		}
	
		@Override
		protected void onCancelled() {
			// Only the progress indicator is reset here; cancelRefreshTask already clears the task
			// field.
			if (getAppContext() instanceof MyEventsActivity) {
				((MyEventsActivity) getAppContext()).showWorkingProgress(false);
			}
		}
	}
}
