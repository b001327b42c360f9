/*
 * Lets a conference leader get connected by phone. It pre-fills the leader's name, phone number
 * and passcodes. On request it registers that number as a party in the CACS service, then polls
 * until the party can be looked up, and reports the party id to the host through Callbacks.
 * AddPartyTask does the add and hands the new id to waitAddedParty, which runs one
 * WaitAddedPartyTask per lookup and uses mTimeoutTimer to space retries, all sharing state through
 * the fragment's fields. Two other buttons either start the event with forced dial-in or hand
 * control back, depending on the activity mode and a stored setting.
 */
package com.elvalix.android.mobile.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.contexcacssdk.ContexCacsException;
import com.elvalix.android.contexcacssdk.IClient;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.tasks.StartEventTask;
import com.elvalix.android.mobile.tasks.StartEventTaskParam;

import java.util.ArrayList;
import java.util.List;

public class AOCLeaderJoinFragment extends CacsClientBaseFragment
{
    private static final String LOG_TAG = AOCLeaderJoinFragment.class.getName();
	public static final String PARAM_CONFERENCE_ID = "conference_id";

	/**
	 * Read from the fragment arguments in onCreate and null when none were given; it is passed to
	 * addParties and to every onHostAdded call.
	 */
	private String mConferenceId;
	private View mlytLoadingStatus;
	private TextView mtxtPartyName;
	private EditText mtxtPhoneNumber;
	private Button mbtnAddThenCallParty;	
	private Button mbtnDialInNow;
	private Button mbtnWillDialIn;
	private AddPartyTask mAddPartyTask;
	/**
	 * Holds only the latest lookup task; waitAddedParty replaces it, and the task's own
	 * onPostExecute or onCancelled clears it.
	 */
	private WaitAddedPartyTask mWaitAddedPartyTask;
	private static final int TASK_TIMEOUT_TIMER_COUNTDOWN = 1500; // timeout for each attempt to check if the added party was registered in CACS yet (in millisec)
	private static final int TASK_TIMEOUT_TIMER_COUNTDOWN_INTERVAL = 500; // interval timeout for each attempt to check if the added party was registered in CACS yet (in millisec)
	/**
	 * Delay before the next lookup; a failed lookup creates it, and waitAddedParty and
	 * cancelBackendTasks cancel and clear it.
	 */
	private CountDownTimer mTimeoutTimer;

	private Callbacks mListener;
	/**
	 * The host activity must implement this, since onAttach casts the activity to it and throws
	 * otherwise; onHostAddFailed is also used by the two dial-in buttons to hand control back.
	 */
	public interface Callbacks
    {
        void onHostAdded(String conferenceId, String cacsPartyId);
		void onHostAddFailed();
    }
	
	private void addParty(CASParty party)
	{
		AddPartyTask task = new AddPartyTask();
		task.execute(party);
	}
	
	/**
	 * Sends one party to CACS in the background and yields the id CACS gave it, or null on any
	 * failure.
	 */
	private class AddPartyTask extends AsyncTask<CASParty, Void, String>
	{
		private AlwaysOnControlActivity mContext;
		
		private AddPartyTask()
		{
			super();
			mContext = (AlwaysOnControlActivity)getAppContext();
		}
		
		@Override
		protected void onPreExecute()
		{
			mbtnAddThenCallParty.setEnabled(false);
			mlytLoadingStatus.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(CASParty... party)
		{
			IClient cacsSvc = mContext.getCacsAgent().getCacsService();
			String cacsUserId = mContext.getCacsAgent().getCurrentCacsUserId();
			
			String partyId = null;
			
			try
			{
				List<CASParty> parties = new ArrayList<CASParty>();
				parties.add(party[0]);
				// The party is wrapped in a one-element list and the id is read from the first
				// returned element, so a null or empty result leaves partyId null just as a
				// ContexCacsException does.
				parties = cacsSvc.addParties(cacsUserId, mConferenceId, parties);
				if(parties != null && parties.size()>0)
					partyId = parties.get(0).id;
			}
			catch (ContexCacsException e)
			{
				e.printStackTrace();
			}
			
			return partyId;
		}
		
		@Override
		protected void onPostExecute(String cacsPartyId)
		{
			mAddPartyTask = null;
			// A null listener means the fragment was detached, so the result is dropped without
			// touching the UI or the host.
			if (mListener == null)
				return;
			if(cacsPartyId != null)
				waitAddedParty(cacsPartyId, 0);
			else
			{
				mListener.onHostAddFailed();
				mContext.getFacade().showToastNotification(true, R.string.guest_failed_be_added, null, Toast.LENGTH_LONG); 
			}
		}
		
		@Override
		protected void onCancelled()
		{
			mAddPartyTask = null;
			mlytLoadingStatus.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each call cancels any pending retry timer and running lookup, then starts a fresh
	 * WaitAddedPartyTask, because an AsyncTask instance can be executed only once.
	 */
	private void waitAddedParty(String cacsPartyId, int count)
	{
		if (mTimeoutTimer != null) 
		{
			mTimeoutTimer.cancel();
			mTimeoutTimer = null;
		}
		
		if (mWaitAddedPartyTask == null)
	        mWaitAddedPartyTask = new WaitAddedPartyTask();
        else
        {
        	mWaitAddedPartyTask.cancel(true);
        	mWaitAddedPartyTask = null;
        	
        	mWaitAddedPartyTask = new WaitAddedPartyTask();
        }
		
		// The caller's count is carried into the new task so that the retry limit spans all
		// lookups for this party rather than resetting on each one.
		mWaitAddedPartyTask.mCount = count;
		mWaitAddedPartyTask.execute(cacsPartyId);
	}
	
	private class WaitAddedPartyTask extends AsyncTask<String, Void, CASParty>
	{
		private AlwaysOnControlActivity mContext;
		private String mPartyId;
		/**
		 * mCount starts at 0, and the first lookup raises it to 1; failures retry while mCount is
		 * at most 10, so the party is looked up at most 11 times, about 1.5 s apart, before the
		 * add is reported as failed.
		 */
		private final int MAX_TRIES = 10;
		private int mCount;
		
		private WaitAddedPartyTask()
		{
			super();
			mContext = (AlwaysOnControlActivity)getAppContext();
			mCount = 0;
		}
		
		@Override
		protected void onPreExecute()
		{
			mbtnAddThenCallParty.setEnabled(false);
			mlytLoadingStatus.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected CASParty doInBackground(String... partyId)
		{			
			mPartyId = partyId[0]; 
			mCount++;
			
			// getParty returns null while the party cannot yet be found, which onPostExecute
			// treats as a reason to retry.
			return mContext.getParty(mPartyId);
		}
		
		@Override
		protected void onPostExecute(CASParty party)
		{
			mWaitAddedPartyTask = null;
			// When detached, the lookup result is ignored and no retry is scheduled.
			if (mListener == null)
				return;
			if(party != null)
			{
				mbtnAddThenCallParty.setEnabled(true);
				mlytLoadingStatus.setVisibility(View.GONE);
				mListener.onHostAdded(mConferenceId, party.id);
			}
			else
			{
				// Each retry goes through waitAddedParty, which builds a new WaitAddedPartyTask
				// and hands it this task's mCount, so mCount counts every lookup for the party.
				if(mCount <= MAX_TRIES)
				{
					// retry after a short delay
					if(mTimeoutTimer == null)
					{
						// onTick does nothing, so only onFinish matters; the net effect is a
						// single 1500 ms delay before the next lookup.
						mTimeoutTimer = new CountDownTimer(TASK_TIMEOUT_TIMER_COUNTDOWN, TASK_TIMEOUT_TIMER_COUNTDOWN_INTERVAL)
						{
						     public void onTick(long millisUntilFinished)
						     {
						     }
						     
						     public void onFinish()
						     {
						    	 // Uses this task's mPartyId and mCount. waitAddedParty then
						    	 // cancels and clears this timer before starting the next task.
						    	 waitAddedParty(mPartyId, mCount);
						     }
						};
					}
					mTimeoutTimer.start();
				}
				else // reach max try
				{
					mListener.onHostAddFailed();
					mContext.getFacade().showToastNotification(true, R.string.guest_failed_be_added, null, Toast.LENGTH_LONG); 
				}
			}
		}
		
		@Override
		protected void onCancelled()
		{
			mWaitAddedPartyTask = null;
			// Hides the loading indicator so a cancelled lookup does not leave it showing.
			mlytLoadingStatus.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment instance, with its conference id and fields, is kept across configuration
		// changes; onAttach rebinds the listener on the new activity.
		setRetainInstance(true);
		
		Bundle args = getArguments();
		if(args != null)
		{	
			mConferenceId = args.getString(PARAM_CONFERENCE_ID);
		}
		
		getAppContext().setTitle(R.string.leader_need_phone_connection);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		final View rootView = inflater.inflate(R.layout.fragment_aoc_leader_join, container, false);
		mlytLoadingStatus = rootView.findViewById(R.id.lytLoadingStatus);
		mtxtPartyName = (TextView)rootView.findViewById(R.id.txtPartyName);
		mtxtPhoneNumber = (EditText)rootView.findViewById(R.id.txtPhoneNumber);
		mbtnAddThenCallParty = (Button)rootView.findViewById(R.id.btnCallLeader); 
		mbtnAddThenCallParty.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				getAppContext().hideKeyboard(view);
				
				String partyName = mtxtPartyName.getText().toString();
				String partyPhoneNumber = mtxtPhoneNumber.getText().toString();
				
				// Nothing happens if either field is empty; no message is shown.
				if(partyName == null || partyName.length()<=0 || partyPhoneNumber == null || partyPhoneNumber.length()<=0)
					return;
				
				// If a matching party already exists in CACS, it is reported straight to the host
				// activity and no add or polling takes place.
				CASParty party = ((AlwaysOnControlActivity)getAppContext()).searchParty(true, partyName, partyPhoneNumber); // check if the party is already registered in CACS
				if(party != null)
				{
					((AlwaysOnControlActivity)getAppContext()).onHostAdded(mConferenceId, party.id); // don't need to add more
				}
				else
				{
					// Accepts a 1 followed by exactly ten digits, e.g. 15551234567, or 011
					// followed by any digits; 5551234567 fails and shows the invalid-number toast.
					boolean isMatch = partyPhoneNumber.matches("(^1\\d{3}\\d{3}\\d{4}$)|(^011\\d*$)");
					if(isMatch)
					{
						party = new CASParty();
						party.moderator = "Moderator";
						party.name = partyName;
						party.phoneNumber = partyPhoneNumber;
										
						addParty(party);
					}
					else
					{
						AppFacade facade = getAppContext().getFacade();
						facade.showToastNotification(true, R.string.invalid_dialout_number, null, Toast.LENGTH_LONG);
					}
				}
			}
		});
		
		mbtnDialInNow = (Button)rootView.findViewById(R.id.btnDialInNow);
		mbtnDialInNow.setVisibility(getAppContext().getFacade().hasPhoneFeature()?View.VISIBLE:View.GONE);
		mbtnDialInNow.setOnClickListener(new View.OnClickListener()
		{
		    @Override
			public void onClick(View v)
			{
		    	String eventId = getEventId();
		    	StartEventTask task = new StartEventTask(getAppContext());
				StartEventTaskParam param = new StartEventTaskParam();
				// The event is started by leader id when no event id is available (null or empty)
				// and by event id otherwise; IsForceDialIn is always set for this button.
				param.IsByLeaderId = eventId == null || (eventId != null && eventId.length()<=0);
				param.LeaderId = getLeaderId();
				param.EventId = eventId;
				param.IsForceDialIn = true;
				task.execute(param);
				
				// In event mode the activity finishes only when the stored auto-AOC setting is off
				// (it defaults to on); in any other mode control is handed back through
				// onHostAddFailed.
				if(((AlwaysOnControlActivity)getAppContext()).getMode() == AlwaysOnControlActivity.MODE_BY_EVENT)
				{
					SharedPreferences settings = getAppContext().getSharedPreferences("SHARED_SETTINGS_KEY", Activity.MODE_PRIVATE);
		        	boolean isUseAOC = settings.getBoolean("SP_KEY_AUTO_USE_AOC_FOR_EVENT", true);
		        	if (isUseAOC)
		        	{
		        	}
		        	else
		        	{
		        		getAppContext().finish();
		        	}
				}
				else
				{
					mListener.onHostAddFailed();
				}
			}
		});
		
		mbtnWillDialIn = (Button)rootView.findViewById(R.id.btnWillDialIn);
		mbtnWillDialIn.setOnClickListener(new View.OnClickListener()
		{
		    @Override
			public void onClick(View v)
			{	
				// Finishes the activity only in event mode with auto-AOC off; every other case
				// reports onHostAddFailed so the host can move on.
				if(((AlwaysOnControlActivity)getAppContext()).getMode() == AlwaysOnControlActivity.MODE_BY_EVENT)
				{
					SharedPreferences settings = getAppContext().getSharedPreferences("SHARED_SETTINGS_KEY", Activity.MODE_PRIVATE);
		        	boolean isUseAOC = settings.getBoolean("SP_KEY_AUTO_USE_AOC_FOR_EVENT", true);
		        	if (!isUseAOC)
		        	{
		        		getAppContext().finish();
		        	}
		        	else
		        	{
		        		mListener.onHostAddFailed();
		        	}
				}
				else
				{
					mListener.onHostAddFailed();
				}
			}
		});
		
		Event theEvent = getEvent();
		if(theEvent != null)
		{
			// The name is shown as "Last, First". The passcodes are taken from the event when it
			// requires passcodes and from the leader otherwise, each followed by " #".
			mtxtPartyName.setText(theEvent.EventTran.Leader.getLastName() + ", " + theEvent.EventTran.Leader.getFirstName());
			mtxtPhoneNumber.setText(theEvent.EventTran.Leader.Phone1);
			
	        ((TextView)rootView.findViewById(R.id.txtDialInNbr)).setText(theEvent.EventTran.TollfreeNbr);
	        ((TextView)rootView.findViewById(R.id.txtLeaderPasscode)).setText((theEvent.EventTran.RequiresPasscode?theEvent.EventTran.LeaderPasscode:theEvent.EventTran.Leader.LeaderPasscode) + " " + "#");
	        ((TextView)rootView.findViewById(R.id.txtGuestPasscode)).setText((theEvent.EventTran.RequiresPasscode?theEvent.EventTran.GuestPasscode:theEvent.EventTran.Leader.GuestPasscode) + " " + "#");		
		}
		else
		{
			// With no event, the same fields are filled from the event leader alone; if neither
			// exists, the fields stay as the layout defines them.
			EventLeader theLeader = getEventLeader();
			if(theLeader != null)
			{
				mtxtPartyName.setText(theLeader.getLastName() + ", " + theLeader.getFirstName());
				mtxtPhoneNumber.setText(theLeader.Phone1);
				
				((TextView)rootView.findViewById(R.id.txtDialInNbr)).setText(theLeader.TollFreeNbr);
				((TextView)rootView.findViewById(R.id.txtLeaderPasscode)).setText(theLeader.LeaderPasscode + " #");
				((TextView)rootView.findViewById(R.id.txtGuestPasscode)).setText(theLeader.GuestPasscode + " #");
			}
		}
		
		// On devices with phone support, the prefilled leader number is replaced by this device's
		// country code plus its own number.
		boolean hasPhoneFeature = getAppContext().getFacade().hasPhoneFeature();
		if(hasPhoneFeature)
		{
			AppFacade facade = getAppContext().getFacade();
			String myPhoneNbr = AppFacade.getCurrentPhoneCountryCode() + facade.getMyPhoneNumber();
			if(!myPhoneNbr.equals(mtxtPhoneNumber.getText().toString()))
				mtxtPhoneNumber.setText(myPhoneNbr);
		}
		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try
        {
            // A host that does not implement Callbacks fails right away with a ClassCastException
            // naming the activity.
            mListener = (Callbacks) activity;
		}
		catch (ClassCastException e)
		{
		    throw new ClassCastException(activity.toString() + " must implement Callbacks");
		}
		
		// Timers or tasks still held from an earlier attachment are cancelled so that their
		// results do not reach the new activity.
		cancelBackendTasks();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Work is cancelled before the listener is cleared; any callback that still arrives then
		// finds a null listener and returns.
		cancelBackendTasks();
		mListener = null;
	}
	
	@Override
	protected void cancelBackendTasks()
	{
		// The timer is stopped first so that it cannot start a new lookup after the running tasks
		// are cancelled.
		if (mTimeoutTimer != null) 
		{
			mTimeoutTimer.cancel();
			mTimeoutTimer = null;
		}
		
		if(mAddPartyTask !=null)
		{
			mAddPartyTask.cancel(true);
			mAddPartyTask = null;
		}
		
		if(mWaitAddedPartyTask != null)
		{
			mWaitAddedPartyTask.cancel(true);
			mWaitAddedPartyTask = null;	
		}
	}
}
