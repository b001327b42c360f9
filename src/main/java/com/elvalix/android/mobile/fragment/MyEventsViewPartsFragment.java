/*
 * Shows CDR participant data for an event in two sections, audio and WebEcho, each listing
 * participants with id, name, time span and minutes. The CDR data starts as the copy cached on the
 * parent's event. If that copy is missing, onCreateView starts a background task that fetches the
 * data from the API, stores it in the local database and then fills the views. fillContent shows a
 * section's spinner only when it has two or more records and fills participants directly when it
 * has exactly one. Choosing a spinner item rebuilds that section's list. A refresh menu item
 * reruns the fetch, and the parent stops it through cancelBackendTasks.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.AudioParticipant;
import com.elvalix.android.apisdk.models.EventAudioCDR;
import com.elvalix.android.apisdk.models.EventCDR;
import com.elvalix.android.apisdk.models.EventWebEchoCDR;
import com.elvalix.android.apisdk.models.WebEchoParticipant;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.adapter.EventAudioCDRsAdapter;
import com.elvalix.android.mobile.adapter.EventWebEchoCDRsAdapter;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.ui.AudioParticipantDetailsDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyEventsViewPartsFragment extends NavBaseFragment implements IMyEventsSingleView {

	private static final String LOG_TAG = MyEventsViewPartsFragment.class.getName();
	
	private Event mEvent;
	/**
	 * Written by the background task on a worker thread and read on the UI thread by fillContent
	 * and fillParticipantsView.
	 */
	private EventCDR mEventCDR;
	
	private TextView mtxtEventAudioCDRTitle;
	private Spinner mspnEventAudioCDR;
	private ViewGroup mlytEventAudioParts;
	private TextView mtxtNoEventAudioCDR;
	private TextView mtxtEventWebEchoCDRTitle;
	private Spinner mspnEventWebEchoCDR;
	private ViewGroup mlytEventWebEchoParts;
	private TextView mtxtNoEventWebEchoCDR;

	/**
	 * Holds the refresh in flight, or null when none is running.
	 */
	private RefreshEventCDRTask mRefreshEventCDRTask = null;
	
	/**
	 * cancel(true) may interrupt the worker; the field is cleared so a later refresh starts a new
	 * task.
	 */
	private void cancelRefreshTask() {
		if (mRefreshEventCDRTask != null)
		{
			mRefreshEventCDRTask.cancel(true);
			mRefreshEventCDRTask = null;
		}
	}
	
	private void refreshEventCDR() {
		// Any earlier task is cancelled first, so two tasks never both write mEventCDR.
		cancelRefreshTask();
		mRefreshEventCDRTask = new RefreshEventCDRTask();
		mRefreshEventCDRTask.execute(mEvent.EventTran.EventId);
	}
	
	/**
	 * Rebuilds one section's rows for every record whose Id equals cdrId; isAudioCDR picks the
	 * audio or WebEcho section. It does nothing when no CDR data is loaded. The section is emptied
	 * before rows are added, so repeated calls never duplicate rows.
	 */
	private void fillParticipantsView(final String cdrId, boolean isAudioCDR) {
		if (mEventCDR != null)
		{
			// df parses the full stored timestamp; sdf reformats it to time of day only.
			final SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
			if (isAudioCDR)
			{
				mlytEventAudioParts.removeAllViews();
				if (mEventCDR.AudioCDRs != null)
				{
					for (final EventAudioCDR cdr : mEventCDR.AudioCDRs)
					{
						if (cdr.Id.equals(cdrId))
						{
							for (final AudioParticipant p : cdr.Participants)
							{
								ViewGroup newView = (ViewGroup)LayoutInflater.from(getAppContext()).inflate(R.layout.view_event_cdr_participant, mlytEventAudioParts, false);
								TextView txtParticipantId = (TextView)newView.findViewById(R.id.txtParticipantId);
								TextView txtFullName = (TextView)newView.findViewById(R.id.txtFullName);
								TextView txtStartTime = (TextView)newView.findViewById(R.id.txtStartTime);
								TextView txtDuration = (TextView)newView.findViewById(R.id.txtDuration);
								// Tapping an audio row opens a details dialog built from the
								// participant serialized to JSON; WebEcho rows get no click
								// action.
								newView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AudioParticipantDetailsDialog d = new AudioParticipantDetailsDialog();
										Bundle args = new Bundle();
										try {
											args.putString(AudioParticipantDetailsDialog.PARAM_PARTICIPANT_JSON, AudioParticipant.toJson(p));
										} catch (ApiAccessException e) {
											// If serialization fails, the dialog is still shown,
											// but its arguments lack the participant JSON.
											e.printStackTrace();
										}
										d.setArguments(args);
										if (d != null) {
											d.show(getAppContext().getSupportFragmentManager(), "ShowParticipantDetails"); 
										}
									}
								});
								txtParticipantId.setText(p.Id);
								txtFullName.setText(p.getFullName());
								try {
									// If either timestamp fails to parse, the start time field
									// keeps its layout text. A participant still on the call has
									// no disconnect time, and none is shown.
									txtStartTime.setText(sdf.format(df.parse(p.ConnectTime)) + " - " + (p.DisconnectTime != null ? sdf.format(df.parse(p.DisconnectTime)) : ""));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// Pluralises only above one: 1 gives "1 min", 3 gives "3 mins", 0
								// gives "0 min".
								txtDuration.setText(p.TotalMinutes + " min" + (p.TotalMinutes > 1 ? "s" : ""));
								mlytEventAudioParts.addView(newView);
							}
						}
					}
				}
			}
			else
			{
				mlytEventWebEchoParts.removeAllViews();
				if (mEventCDR.WebEchoCDRs != null)
				{
					for (EventWebEchoCDR cdr : mEventCDR.WebEchoCDRs)
					{
						if (cdr.Id.equals(cdrId))
						{
							for (WebEchoParticipant p : cdr.Participants)
							{
								ViewGroup newView = (ViewGroup)LayoutInflater.from(getAppContext()).inflate(R.layout.view_event_cdr_participant, mlytEventWebEchoParts, false);
								TextView txtParticipantId = (TextView)newView.findViewById(R.id.txtParticipantId);
								TextView txtFullName = (TextView)newView.findViewById(R.id.txtFullName);
								TextView txtStartTime = (TextView)newView.findViewById(R.id.txtStartTime);
								TextView txtDuration = (TextView)newView.findViewById(R.id.txtDuration);
								txtParticipantId.setText(p.Id);
								// A name ending in ", " has every ", " removed, so "Guest, " shows
								// as "Guest"; other names are shown as stored.
								txtFullName.setText(p.FullName.endsWith(", ") ? p.FullName.replace(", ", "") : p.FullName);
								try {
									txtStartTime.setText(sdf.format(df.parse(p.ConnectTime)) + " - " + (p.DisconnectTime != null ? sdf.format(df.parse(p.DisconnectTime)) : ""));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								txtDuration.setText(p.TotalMinutes + " min" + (p.TotalMinutes > 1 ? "s" : ""));
								mlytEventWebEchoParts.addView(newView);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Assumes the parent is MyEventsViewFragment, and takes its cached event without a reload.
		mEvent = ((MyEventsViewFragment)getParentFragment()).getEvent(false);
		// May be null; onCreateView then starts a fetch instead of filling the views.
		mEventCDR = mEvent.EventTran.CDRInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_view_parts, container, false);
		
		mtxtEventAudioCDRTitle = (TextView)rootView.findViewById(R.id.txtEventAudioCDRTitle);
		mspnEventAudioCDR = (Spinner)rootView.findViewById(R.id.spnEventAudioCDR);
		// Choosing a record rebuilds the audio participant list for it.
		mspnEventAudioCDR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				EventAudioCDR cdr = ((EventAudioCDRsAdapter)mspnEventAudioCDR.getAdapter()).getItem(position);
				fillParticipantsView(cdr.Id, true);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		mlytEventAudioParts = (ViewGroup)rootView.findViewById(R.id.lytEventAudioParts);
		mtxtNoEventAudioCDR = (TextView)rootView.findViewById(R.id.txtNoEventAudioCDR);
		mtxtEventWebEchoCDRTitle = (TextView)rootView.findViewById(R.id.txtEventWebEchoCDRTitle);
		mspnEventWebEchoCDR = (Spinner)rootView.findViewById(R.id.spnEventWebEchoCDR);
		mspnEventWebEchoCDR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				EventWebEchoCDR cdr = ((EventWebEchoCDRsAdapter)mspnEventWebEchoCDR.getAdapter()).getItem(position);
				fillParticipantsView(cdr.Id, false);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		mlytEventWebEchoParts = (ViewGroup)rootView.findViewById(R.id.lytEventWebEchoParts);
		mtxtNoEventWebEchoCDR = (TextView)rootView.findViewById(R.id.txtNoEventWebEchoCDR);
		
		// With no data yet, the views stay unfilled until the task's onPostExecute calls
		// fillContent.
		if (mEventCDR != null)
			fillContent();
		else
			refreshEventCDR();
		
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {    
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.my_events_details_parts, menu);
	
		boolean isNavDrawerOpened = ((MyEventsActivity)getAppContext()).isNavDrawerOpened();
		// Refresh is hidden while the nav drawer is open. fillContent invalidates the menu, so
		// this check runs again after each fill.
		menu.findItem(R.id.action_refresh).setVisible(!isNavDrawerOpened);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id)
		{
		case R.id.action_refresh:
			refreshEventCDR();
			return true;
		}
		
		return false;
	}

	 /**
     * Represents an asynchronous refreshing of the Event CDR.
     */
    private class RefreshEventCDRTask extends AsyncTask<String, Void, Void> {
        public RefreshEventCDRTask() {
        }

        @Override
        protected void onPreExecute() {
        	// Progress is shown only when the host is MyEventsActivity.
        	if (getAppContext() instanceof MyEventsActivity)
                ((MyEventsActivity)getAppContext()).showWorkingProgress(true);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
            	String eventId = params[0];
	        	// A null or empty id skips the fetch and leaves mEventCDR unchanged.
	        	if (eventId != null && eventId.length() > 0)
	        	{
	        		mEventCDR = getAppContext().getFacade().getApiEventManagementService().getEventCDR(eventId);
	        		// The fetched result is saved to the local database as well as kept in the
	        		// field.
	        		getAppContext().getFacade().getDbService().setEventCDR(eventId, mEventCDR);
	        	}
	        } catch (DbAccessException e) {
				e.printStackTrace();				
			} catch (NoNetworkException e) {
				// A missing network shows a resource message; API failures show the exception's
				// own message.
				getAppContext().getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
			} catch (ApiAccessException e) {
				getAppContext().getFacade().showToastNotification(false, 0, e.getMessage(), Toast.LENGTH_LONG);
			}
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
        	// The field is cleared first so a new refresh can start. fillContent runs even after a
        	// failed fetch and shows whatever mEventCDR holds.
        	mRefreshEventCDRTask = null;
        	fillContent();
        	
        	if (getAppContext() instanceof MyEventsActivity)
        		((MyEventsActivity)getAppContext()).showWorkingProgress(false);
        	// The completion toast appears whether or not the fetch succeeded.
        	getAppContext().getFacade().showToastNotification(true, R.string.refresh_completed, "", Toast.LENGTH_SHORT);
        }

        @Override
        protected void onCancelled() {
        	if (getAppContext() instanceof MyEventsActivity)
                ((MyEventsActivity)getAppContext()).showWorkingProgress(false);
        }
    }
	
	@Override
	public void fillContent() {
		if (mEventCDR != null)
		{
			//--- Audio CDRs --------------------------------------
			mspnEventAudioCDR.setVisibility(mEventCDR.AudioCDRs != null && mEventCDR.AudioCDRs.length > 1 ? View.VISIBLE : View.GONE);
			mlytEventAudioParts.setVisibility(mEventCDR.AudioCDRs != null && mEventCDR.AudioCDRs.length > 0 ? View.VISIBLE : View.GONE);
			mtxtNoEventAudioCDR.setVisibility(mEventCDR.AudioCDRs == null || mEventCDR.AudioCDRs.length <= 0 ? View.VISIBLE : View.GONE);
			
			//--- WebEcho CDRs --------------------------------------
			mspnEventWebEchoCDR.setVisibility(mEventCDR.WebEchoCDRs != null && mEventCDR.WebEchoCDRs.length > 1 ? View.VISIBLE : View.GONE);
			mlytEventWebEchoParts.setVisibility(mEventCDR.WebEchoCDRs != null && mEventCDR.WebEchoCDRs.length > 0 ? View.VISIBLE : View.GONE);
			mtxtNoEventWebEchoCDR.setVisibility(mEventCDR.WebEchoCDRs == null || mEventCDR.WebEchoCDRs.length <= 0 ? View.VISIBLE : View.GONE);
		
			//--- Audio CDRs --------------------------------------
			if (mEventCDR.AudioCDRs != null && mEventCDR.AudioCDRs.length > 0)
			{
				// With one record, its participant count is appended to the section title and the
				// list is filled directly. With more, only the spinner adapter is set, and the
				// list is filled by the selection listener.
				if (mEventCDR.AudioCDRs.length == 1)
				{
					mtxtEventAudioCDRTitle.setText(getText(R.string.audio_conference_participants) + " (" + mEventCDR.AudioCDRs[0].getNumberOfParts() + ")");
					fillParticipantsView(mEventCDR.AudioCDRs[0].Id, true);
				}
				else
					mspnEventAudioCDR.setAdapter(new EventAudioCDRsAdapter(getAppContext(), android.R.layout.simple_spinner_dropdown_item, mEventCDR.AudioCDRs));
			}
			
			//--- WebEcho CDRs --------------------------------------
			if (mEventCDR.WebEchoCDRs != null && mEventCDR.WebEchoCDRs.length > 0)
			{
				if (mEventCDR.WebEchoCDRs.length == 1)
				{
					mtxtEventWebEchoCDRTitle.setText(getText(R.string.webecho_conference_participants) + " (" + mEventCDR.WebEchoCDRs[0].getNumberOfParts() + ")");
					fillParticipantsView(mEventCDR.WebEchoCDRs[0].Id, false);
				}
				else
					mspnEventWebEchoCDR.setAdapter(new EventWebEchoCDRsAdapter(getAppContext(), android.R.layout.simple_spinner_dropdown_item, mEventCDR.WebEchoCDRs));
			}
		}
		else
		{
			mspnEventAudioCDR.setVisibility(View.GONE);
			mlytEventAudioParts.setVisibility(View.GONE);
			mtxtNoEventAudioCDR.setVisibility(View.VISIBLE);

			mspnEventWebEchoCDR.setVisibility(View.GONE);
			mlytEventWebEchoParts.setVisibility(View.GONE);
			mtxtNoEventWebEchoCDR.setVisibility(View.VISIBLE);

		}
		// Rebuilds the options menu so the refresh item reflects the current state.
		getAppContext().supportInvalidateOptionsMenu();
	}

	@Override
	public void saveChange() {
	}
	
	@Override
	public void cancelBackendTasks() {
		// Called by the parent on exit to stop an in-flight refresh.
		cancelRefreshTask();
	}
}
