/*
 * Runs a four-step setup on the CACS backend before the main control page opens. The steps are:
 * check the system by logging in if needed and loading bridges; look for a conference whose host
 * code matches the event or leader passcode; activate one if none is found; then hand the
 * conference id to the hosting activity. runWizard sets mWizardStatus and starts a ReloadPageTask,
 * which shows that status's text, starts the matching step task, and arms a timer that reruns the
 * same status once that task has finished. Each step task moves on by calling runWizard with the
 * next status, or stops the timer and reports failure through Callbacks, sharing bridges and
 * conference through fields.
 */
package com.elvalix.android.mobile.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.contexcacssdk.ContexCacsException;
import com.elvalix.android.contexcacssdk.IClient;
import com.elvalix.android.contexcacssdk.models.Bridge;
import com.elvalix.android.contexcacssdk.models.CASConference;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.util.Utility;

import java.util.List;

public class AOCPreConfWizardFragment extends CacsClientBaseFragment {
	private static final String LOG_TAG = AOCPreConfWizardFragment.class.getName();
	
	/**
	 * Fragment argument read in onCreate, so the wizard can start at any status; it defaults to
	 * the system check.
	 */
	public static final String PARAM_WIZARD_STATUS = "wizard_status";
	/**
	 * Status values in step order; each step moves forward only through runWizard with the next
	 * value.
	 */
	public static final int WIZARD_STATUS_SystemCheck = 0;
	public static final int WIZARD_STATUS_ConfExistsCheck = 1;
	public static final int WIZARD_STATUS_ActivateConf = 2;
	public static final int WIZARD_STATUS_ConfActivated = 3;
	
	/**
	 * Only onFinish does work, since onTick is empty, so the 500 ms interval has no effect and the
	 * step task is checked every 1.5 s.
	 */
	private static final int RELOAD_PAGE_TIMER_COUNTDOWN = 1500;
	private static final int RELOAD_PAGE_TIMER_COUNTDOWN_INTERVAL = 500;
	
	private TextView mtxtWizardStatus;
	private ReloadPageTask mReloadPageTask;
	/**
	 * The step task that initPage started last; the timer polls its status to decide whether to
	 * rerun or keep waiting.
	 */
	private AsyncTask<?, ?, ?> mStepTask;
	private CountDownTimer mReloadPageTimer;
	private Callbacks mListener;
	
	/**
	 * Set by CheckSystemTask and read by ActivateConfTask, which is only reached when this list is
	 * non-empty.
	 */
	private List<Bridge> mCASBridges = null;
	/**
	 * Found by CheckConfTask or set by ActivateConfTask, then passed to GoToMainCtrlTask.
	 */
	private CASConference mConference = null;
	private int mWizardStatus = WIZARD_STATUS_SystemCheck;
	
	/**
	 * The hosting activity must implement these; onAttach rethrows ClassCastException when it does
	 * not.
	 */
	public interface Callbacks {
		public void onSystemCheckFailed();
		public void onConfActivated(String conferenceId);
		public void onActivateConfFailed();
	}
	
	/**
	 * Any status outside 0 to 3 falls to the default text.
	 */
	private void setWizardStatus() {
		switch (mWizardStatus) {
			case WIZARD_STATUS_SystemCheck:
				mtxtWizardStatus.setText(R.string.checking_system);
				break;
				
			case WIZARD_STATUS_ConfExistsCheck:
				mtxtWizardStatus.setText(R.string.retrieving_conf_info);
				break;
				
			case WIZARD_STATUS_ActivateConf:
				mtxtWizardStatus.setText(R.string.activating_conf);
				break;
				
			case WIZARD_STATUS_ConfActivated:
				mtxtWizardStatus.setText(R.string.entering_main_page);
				break;
				
			default:
				mtxtWizardStatus.setText(R.string.attempting_locate_activate_conf);
				break;
		}
	}
	
	/**
	 * Starts the step task for the current status and keeps it in mStepTask; an unknown status
	 * starts nothing, and mStepTask keeps its previous task.
	 */
	private void initPage() {
		switch (mWizardStatus) {
			case WIZARD_STATUS_SystemCheck:
				CheckSystemTask chkTask = new CheckSystemTask();
				mStepTask = chkTask.execute();
				break;
				
			case WIZARD_STATUS_ConfExistsCheck:
				CheckConfTask confTask = new CheckConfTask();
				mStepTask = confTask.execute();
				break;
				
			case WIZARD_STATUS_ActivateConf:
				ActivateConfTask activateTask = new ActivateConfTask();
				mStepTask = activateTask.execute();
				break;
				
			case WIZARD_STATUS_ConfActivated:
				GoToMainCtrlTask mainCtrlTask = new GoToMainCtrlTask();
				// The conference is passed as a parameter, so the task gets the mConference value
				// held at this call.
				mStepTask = mainCtrlTask.execute(mConference);
				break;
		}
	}
	
	/**
	 * Nulling the timer makes the next ReloadPageTask build a new one instead of restarting this
	 * one.
	 */
	private void resetReloadPageTaskTimer() {
		if (mReloadPageTimer != null) {
			mReloadPageTimer.cancel();
			mReloadPageTimer = null;
		}
	}
	
	/**
	 * For example, runWizard(1) stores status 1, cancels the timer, replaces any reload task and
	 * starts a new one, which shows the conference-info text and launches CheckConfTask.
	 */
	private void runWizard(int wizardStatus) {
		mWizardStatus = wizardStatus;
		
		// cancel/initialize timer
		resetReloadPageTaskTimer();
			
		if (mReloadPageTask == null) {
			mReloadPageTask = new ReloadPageTask();
		}
		else {
			mReloadPageTask.cancel(true);
			mReloadPageTask = null;
			mReloadPageTask = new ReloadPageTask();
		}
		mReloadPageTask.execute();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so status, bridges and conference outlive activity recreation; onResume then
		// restarts the current status.
		setRetainInstance(true);
		
		Bundle arguments = getArguments();
	    if (arguments != null) {
	    	mWizardStatus = arguments.getInt(PARAM_WIZARD_STATUS, WIZARD_STATUS_SystemCheck);
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_aoc_preconf_wizard, container, false);
		
		mtxtWizardStatus = (TextView)rootView.findViewById(R.id.txtWizardStatus);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onStop cancels the timer and reload task, so each resume restarts the current status
		// from the beginning.
		runWizard(mWizardStatus);
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement Callbacks
        try {
            mListener = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Callbacks");
        }
        
        // Clears a timer or reload task left from an earlier activity; a running step task is not
        // cancelled here.
        cancelBackendTasks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelBackendTasks();
        mListener = null;
    }
	
	/**
	 * Reached from onAttach, onDetach and the base onStop. It stops only the timer and reload
	 * task, so a running step task can still finish and call runWizard or the listener.
	 */
	@Override
	protected void cancelBackendTasks() {
		resetReloadPageTaskTimer();
		if (mReloadPageTask != null) {
			mReloadPageTask.cancel(true);
			mReloadPageTask = null;
		}
	}
	
	/**
	 * One cycle: show the status, start its step, then arm a timer that repeats the same status
	 * after 1.5 s, or waits another 1.5 s while the step is still running. It repeats until a step
	 * changes the status or a failure path resets the timer.
	 */
	private class ReloadPageTask extends AsyncTask<Void, Void, Void> {
		
		@Override
    	protected void onPreExecute() {
			// Refresh status value
			setWizardStatus();
    	}
		
		@Override
        protected Void doInBackground(Void... params) {
			// Perform action based on current status
			initPage();
            return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Cleared so the next runWizard starts a fresh task instead of cancelling this
			// finished one.
			mReloadPageTask = null;
			// Perfom next status action
			if (mReloadPageTimer == null) {
				mReloadPageTimer = new CountDownTimer(RELOAD_PAGE_TIMER_COUNTDOWN, RELOAD_PAGE_TIMER_COUNTDOWN_INTERVAL) {
					@Override
					public void onFinish() {
						// If the step task is still running at 1.5 s, start() waits another 1.5 s
						// (checks at 1.5, 3.0, 4.5 s). Once it has finished and has not moved the
						// status, the same status runs again.
						if (mStepTask == null || mStepTask.getStatus() == AsyncTask.Status.FINISHED) runWizard(mWizardStatus); else start();
					}
					@Override
					public void onTick(long millisUntilFinished) {}
				};
			}
			mReloadPageTimer.start();
		}
		
		@Override
    	protected void onCancelled() {
			mReloadPageTask = null;
		}
	}
	/**
	 * Passes the conference through unchanged, so the result reaches onPostExecute on the UI
	 * thread.
	 */
	private class GoToMainCtrlTask extends AsyncTask<CASConference, Void, CASConference> {
		
		@Override
    	protected void onPreExecute() {}
		
		@Override
        protected CASConference doInBackground(CASConference... params) {
			return params[0];
		}
		
		@Override
		protected void onPostExecute(CASConference result) {
			// Stopping the timer first keeps the final status from rerunning after the callback.
			resetReloadPageTaskTimer();
			// conf is created, go to the main control page
			if (result != null) {
				if (mListener != null) {
					mListener.onConfActivated(result.id);
				}
			}
			else {
				if (mListener != null) {
					mListener.onActivateConfFailed();
				}
			}
		}
		
		@Override
    	protected void onCancelled() {}
	}
	
	/**
	 * Picks a bridge and a host code from the event or leader, then activates a conference on the
	 * backend. The result is stored in mConference and returned.
	 */
	private class ActivateConfTask extends AsyncTask<Void, Void, CASConference> {
		
		@Override
    	protected void onPreExecute() {}
		
		@Override
        protected CASConference doInBackground(Void... params) {
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			
			try {
				// default to the last bridge
				String bridgeId = mCASBridges.get(mCASBridges.size() - 1).id;
				// get event/leader info
				Event evt = getEvent();
				EventLeader ldr;
				String lastName = "";
				String firstName = "";
				String hostCode = null;
				if (evt != null) {
					// get default bridge associated with leader/event
					for (Bridge bid : mCASBridges) {
						if (Utility.toMD5Hash(bid.name).equals(evt.EventTran.Leader.TollFreeBrNameHash)) {
							bridgeId = bid.id;
							break;
						}
						else if (Utility.toMD5Hash(bid.name).equals(evt.EventTran.Leader.MeetMeBrNameHash)) {
							bridgeId = bid.id;
							break;
						}
					}
					// get host code for leader/event
					if (evt.EventTran.RequiresPasscode) {
						hostCode = evt.EventTran.LeaderPasscode;
					}
					else {
						hostCode = evt.EventTran.Leader.LeaderPasscode;
					}
					
					lastName = evt.EventTran.Leader.getLastName();
					firstName = evt.EventTran.Leader.getFirstName();
				}
				else {
					ldr = getEventLeader();
					// get default bridge associated with leader
					for (Bridge bid : mCASBridges) {
						if (Utility.toMD5Hash(bid.name).equals(ldr.TollFreeBrNameHash)) {
							bridgeId = bid.id;
							break;
						}
						else if (Utility.toMD5Hash(bid.name).equals(ldr.MeetMeBrNameHash)) {
							bridgeId = bid.id;
							break;
						}
					}
					// get host code for leader
					hostCode = ldr.LeaderPasscode;
					
					lastName = ldr.getLastName();
					firstName = ldr.getFirstName();
				}
				// Without a host code nothing is activated, and mConference is returned with its
				// earlier value, which may be null.
				if ((bridgeId != null) && (hostCode != null)) {
					// activate the conf
					String ch = "*" + hostCode + "/" + lastName + ", " + firstName;
					mConference = cacsSvc.activateConference(cacsUserId, bridgeId, hostCode);
				}
				return mConference;
			}
			catch (ContexCacsException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(CASConference result) {
			// conf is created, go to the main control page
			if (result != null) {
				runWizard(WIZARD_STATUS_ConfActivated);
			}
			else {
				if (mListener != null) {
					// The timer is stopped only when a listener is present; with none, the timer
					// reruns activation 1.5 s later.
					resetReloadPageTaskTimer();
					mListener.onActivateConfFailed();
				}
			}
		}
		
		@Override
    	protected void onCancelled() {}
	}
	
	/**
	 * Returns the first conference under the configured conference number whose host code equals
	 * the expected passcode. That passcode is chosen the same way as in ActivateConfTask.
	 */
	private class CheckConfTask extends AsyncTask<Void, Void, CASConference> {
		
		@Override
    	protected void onPreExecute() {}
		
		@Override
        protected CASConference doInBackground(Void... params) {
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			
			try {
				List<CASConference> confs = cacsSvc.getConferences(cacsUserId, getConferenceNumber());
				Event evt = getEvent();
				EventLeader ldr;
				for (CASConference conf : confs) {
					// make sure the conference matches maintainer code
					if (evt != null) {
						if (conf.hostCode.equals( ((evt.EventTran.RequiresPasscode) ? evt.EventTran.LeaderPasscode : evt.EventTran.Leader.LeaderPasscode) )) {	
							return conf;
						}
					}
					else {
						ldr = getEventLeader();
						if (conf.hostCode.equals(ldr.LeaderPasscode)) {	
							return conf;
						}
					}
				}
			}
			catch (ContexCacsException e) {
				e.printStackTrace();
			}
			
			// No match or a backend error gives null, which leads to the activation step.
			return null;
		}
		
		@Override
		protected void onPostExecute(CASConference result) {
			// conf already exists, go to the main control page
			if (result != null) {
				mConference = result;
				runWizard(WIZARD_STATUS_ConfActivated);
			}
			else {
				runWizard(WIZARD_STATUS_ActivateConf);
			}
		}
		
		@Override
    	protected void onCancelled() {}
	}
	
	/**
	 * Without a CACS user id, logs in with the app's logged-in user and the leader's conference
	 * number, and stores the id in the agent. It then loads bridges, or returns null on error.
	 */
	private class CheckSystemTask extends AsyncTask<Void, Void, List<Bridge>> {
		
		@Override
    	protected void onPreExecute() {}
		
		@Override
        protected List<Bridge> doInBackground(Void... params) {
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			List<Bridge> bridges = null;
			
			try {
				// get list of bridges
				if (cacsUserId == null) {
					// get corresponding conference number
					EventLeader evtleader = getEventLeader();
					if (evtleader != null) {
						// log in to CACS with the logged-in user's credentials
						WPLogin login = context.getFacade().getLoggedInUser();
						cacsUserId = cacsSvc.logInUser(login.LoginName, login.Password, evtleader.ConferenceNumber);
						context.getCacsAgent().setCurrentCacsUserId(cacsUserId);
						cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
					}
				}
				
				bridges = cacsSvc.getBridges(cacsUserId);
			}
			catch (ContexCacsException e) {
				e.printStackTrace();
			}
			
			return bridges;
		}
		
		@Override
		protected void onPostExecute(List<Bridge> result) {
			mCASBridges = result;
			// A null or empty list fails the check, since ActivateConfTask needs at least one
			// bridge to fall back on.
			if ((mCASBridges != null) && (mCASBridges.size() > 0)) {
				runWizard(WIZARD_STATUS_ConfExistsCheck);
			}
			else {
				if (mListener != null) {
					resetReloadPageTaskTimer();
					mListener.onSystemCheckFailed();
				}
			}
		}
		
		@Override
    	protected void onCancelled() {}
	}
}
