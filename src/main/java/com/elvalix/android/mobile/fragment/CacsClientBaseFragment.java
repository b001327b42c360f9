package com.elvalix.android.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.service.PhoneStateMonitorService;

import java.util.List;

/**
 * Base fragment for pages that work with an event or leader on the CACS backend.
 */
public abstract class CacsClientBaseFragment extends AppBaseFragment {
	private static final String LOG_TAG = CacsClientBaseFragment.class.getName();
	
	public static final String PARAM_EVENT_ID = "event_id";
	public static final String PARAM_LEADER_ID = "leader_id";
	public static final String PARAM_CONFERENCE_NUMBER = "conference_number";

	private String mEventId;
	private String mLeaderId;
	private String mConferenceNumber;
	private Event mEvent = null;
	private EventLeader mEventLeader = null;
	
	/**
	 * @return The event identifier for the event being managed on CACS backend.
	 */
	protected String getEventId() {
		return mEventId;
	}
	
	/**
	 * @return The event being managed, or null if no event identifier was given.
	 */
	protected Event getEvent() {
		// Null and empty ids both mean no event. The event is fetched once and cached. Its leader
		// also fills the leader cache, which getEventLeader then returns without a database read
		// when a leader id is set.
		if ((getEventId() != null) && (getEventId().length() > 0)) {
			// get event through the facade
			if (mEvent == null) {
				mEvent = getAppContext().getFacade().getEvent(mEventId);
				if (mEvent != null) {
					mEventLeader = mEvent.EventTran.Leader;
				}
			}
			return mEvent;
		}
		else {
			return null;
		}
	}
	
	/**
	 * @return The leader identifier for the leader being managed on CACS backend.
	 */
	protected String getLeaderId() {
		return mLeaderId;
	}
	
	/**
	 * @return The leader being managed, or null if no leader identifier was given.
	 */
	protected EventLeader getEventLeader() {
		if ((getLeaderId() != null) && (getLeaderId().length() > 0)) {
			// get leaders from database
			if (mEventLeader == null) {
				try {
					List<EventLeader> leaders = getAppContext().getFacade().getDbService().getEventLeaders();
					for (EventLeader leader : leaders) {
						// The first leader with a matching id is used.
						if (leader.LeaderId.equals(mLeaderId)) {
							mEventLeader = leader;
							break;
						}
					}
				}
				catch (DbAccessException e) {
					e.printStackTrace();
				}
			}
			return mEventLeader;
		}
		else {
			return null;
		}
	}
	
	/**
	 * @return The conference number for the leader being managed on CACS backend.
	 */
	protected String getConferenceNumber() {
		return mConferenceNumber;
	}

	protected abstract void cancelBackendTasks();
	
	/**
	 * @Purpose Starts the phone state monitor service for the current event or leader.
	 */
	protected void startPhoneMonitorSvc () {
		AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
		String eventId = getEventId();
		String leaderId = getLeaderId();
		Intent ii = new Intent(context, PhoneStateMonitorService.class);
		ii.putExtra(PhoneStateMonitorService.PARAM_IS_INVOKED_BY_EVENT, true);
		ii.putExtra(PhoneStateMonitorService.PARAM_IS_DIRECT_TO_MAIN_CTRL, true);
		// Empty ids are left out of the intent.
		if ((eventId != null) && (eventId.length() > 0)) {
			ii.putExtra(AlwaysOnControlActivity.START_AOC_EVENT_ID, eventId);
		}
		if ((leaderId != null) && (leaderId.length() > 0)) {
			ii.putExtra(AlwaysOnControlActivity.START_AOC_LEADER_ID, leaderId);
		}
		context.startService(ii);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        
        Bundle activityArgs = getArguments();
	    if (activityArgs != null) {
	    	mEventId = activityArgs.getString(PARAM_EVENT_ID);
	    	mLeaderId = activityArgs.getString(PARAM_LEADER_ID);
	    	mConferenceNumber = activityArgs.getString(PARAM_CONFERENCE_NUMBER);
	    }
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Background work is stopped whenever the fragment stops.
    	cancelBackendTasks();
    }
}
