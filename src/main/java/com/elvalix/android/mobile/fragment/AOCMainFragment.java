/*
 * Shows and controls a live phone conference. A retained fragment polls the conference service
 * every few seconds, merges changed parties into a local list and draws them with controls for
 * each party. MonitorConfTask finds the conference; on the first poll it associates the conference
 * and picks a connected host as web operator, and after that it fetches only the changes since the
 * stored csn and psn values. Its onPostExecute refreshes the menu and the list, then starts a
 * CountDownTimer whose finish launches the next poll. Menu items and row buttons start small
 * AsyncTasks that first make the server's operator match the cached one and then send one command.
 * Polling starts in onResume and stops in onPause and onDetach through cancelBackendTasks.
 */
package com.elvalix.android.mobile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.contexcacssdk.ContexCacsException;
import com.elvalix.android.contexcacssdk.IClient;
import com.elvalix.android.contexcacssdk.eErrorCode;
import com.elvalix.android.contexcacssdk.ePartyLocation;
import com.elvalix.android.contexcacssdk.eRecordState;
import com.elvalix.android.contexcacssdk.eRecordingControl;
import com.elvalix.android.contexcacssdk.models.CASConference;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.contexcacssdk.models.ConfUpdateInfo;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.NavBaseActivity;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.bo.eCacsPartyControlType;
import com.elvalix.android.mobile.tasks.SendInvitationEmailTask;
import com.elvalix.android.mobile.tasks.SendInvitationEmailTaskParam;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Needs a host activity that implements Callbacks, and every task casts getAppContext to
 * AlwaysOnControlActivity. getEvent, getEventLeader, getConferenceNumber and the other helpers
 * used here are not declared in this class, so they come from CacsClientBaseFragment.
 */
public class AOCMainFragment extends CacsClientBaseFragment {

	private final static String LOG_TAG = AOCMainFragment.class.getName();
	
	/**
	 * Delay in milliseconds from the end of one poll to the start of the next. The 1000 ms
	 * interval only drives onTick, which does nothing.
	 */
	private final static int RUN_MONITOR_CONF_TIMER_COUNTDOWN = 3000;
	private final static int RUN_MONITOR_CONF_TIMER_COUNTDOWN_INTERVAL = 1000;
	/**
	 * Substring that, together with the Participant role, marks a party as the recorder. The match
	 * is case-sensitive.
	 */
	private final static String PARTY_NAME_RECORDER = "Recorder";


	/**
	 * Implemented by the host activity. onConfEnded is called once a poll finds the conference
	 * inactive, or ends with no conference known.
	 */
	public interface Callbacks {
		
		public void onConfEnded();
		
	}

	private Callbacks mListener;
	
	/**
	 * Null until the poll matches a conference by host code. It is replaced whenever an update
	 * carries conference data, and cleared when the service reports ConferenceNotFound.
	 */
	private CASConference mConference = null;
	/**
	 * Loaded once through getParties, then changed in place by the poll's merge on the worker
	 * thread. getParty, searchParty, the counters and the bulk tasks all read it.
	 */
	private List<CASParty> mParties = null;
	/**
	 * Latest participant counts, written by calculateGuestsStateCount and read by the options menu
	 * and the bulk toggles.
	 */
	private GuestsStateCount mGuestsStateCount = new GuestsStateCount();
	
	/**
	 * Cached host party used as operator. getWebOperator rescans for a new one when it is missing
	 * or not in a connected state.
	 */
	private CASParty mWebOperator = null;
	
	private CountDownTimer mRunMonitorConfTimer;
	private MonitorConfTask mMonitorConfTask;
	/**
	 * Holds the csn and psn values sent with the next getConferenceUpdate. Null, or both values
	 * zero, means the next poll counts as a first update.
	 */
	private ConfUpdateInfo mConfUpdateInfo;
	
	/**
	 * Id of the party whose control row was last opened, so a rebuilt list keeps that row
	 * expanded. An empty string means no row is open.
	 */
	private String mCtrlOpenedPartyId = "";
	/**
	 * Mirrors the AOC_IS_SHOWING_IDLE_PARTIES preference. When false, fillPartyList hides
	 * NotConnected, Connecting and Disconnecting parties.
	 */
	private boolean mIsShowIdleParty = true;


	/**
	 * Counts of Participant parties by state, with the recorder left out. One party can count in
	 * several fields; a TalkListen guest outside the operator range counts as both Connected and
	 * Unmuted.
	 */
	private class GuestsStateCount {
		public int Connected;
		public int Muted;
		public int Unmuted;
		public int OnHold;
	}
	
	/**
	 * Chooses which GuestsStateCount field getGuestsStateCount returns. The Gson names and _value
	 * repeat the numbers 1 to 4.
	 */
	private enum eGuestsStateCountMode {
		@SerializedName("1") Connected(1),
		@SerializedName("2") Muted(2),
		@SerializedName("3") Unmuted(3),
		@SerializedName("4") OnHold(4);

		private final int _value;
		public int get_value() {
			return _value;
		}
		
		private eGuestsStateCountMode(int value)  
	    {  
			this._value = value;  
	    }  
	}


	private View mlytLoadingStatus;
	private Button mbtnCallLeader;
	private AbsListView mlstCacsParties;
	private View mlytNoPartyFound;


	/**
	 * Needs a non-null moderator and name. A Participant named, say, Conf Recorder 2 counts as the
	 * recorder and is left out of the counts, bulk mute and hold, the control row and the roll
	 * call on icon tap.
	 */
	private boolean isPartyRecorder(CASParty party) {
		return party.moderator.equals("Participant") && party.name.contains(PARTY_NAME_RECORDER);
	}
	
	/**
	 * Linear search that returns the first party whose id equals partyId. It returns null when the
	 * list is not loaded yet or no id matches, for example after a later update removed the party.
	 */
	public CASParty getParty(String partyId) {
		CASParty result = null;
		
		if (mParties != null) {
			Iterator<CASParty> it = mParties.iterator();
			CASParty party = null;
			while (it.hasNext()) {
				party = it.next();
				
				if (party.id.equals(partyId)) {
					result = party;
					break;					
				}
				
			}
		}
		
		return result;
	}

	/**
	 * With isHost true it matches the Moderator or WOC_Operator roles, otherwise only Participant.
	 * Name and phone number must both match exactly, so a party with the same name but another
	 * number is not found. Returns the first match, or null.
	 */
	public CASParty searchParty(boolean isHost, String name, String phoneNumber) {
		CASParty result = null;
		
		if (mParties != null) {
			Iterator<CASParty> it = mParties.iterator();
			CASParty party = null;
			while (it.hasNext()) {
				party = it.next();
				
				if (isHost) {
					if ((party.moderator.equals("Moderator")
							|| party.moderator.equals("WOC_Operator"))
							&& party.name.equals(name)
							&& party.phoneNumber.equals(phoneNumber) ) {
						result = party;
						break;					
					}
				} else {
					if (party.moderator.equals("Participant")
							&& party.name.equals(name)
							&& party.phoneNumber.equals(phoneNumber) ) {
						result = party;
						break;					
					}
				}
				
			}
		}
		
		return result;
	}

	/**
	 * Recounts from scratch on each call; if mParties is null, the previous counts stay. Example:
	 * a TalkListen guest outside the WOC operator range, a Monitor guest and an OnHold guest give
	 * Connected 3, Muted 1, Unmuted 1 and OnHold 1. A NotConnected guest adds nothing.
	 */
	private void calculateGuestsStateCount() {
		
		if (mGuestsStateCount == null) {
			mGuestsStateCount = new GuestsStateCount();
		}
		
		int connectedCount = 0;
		int mutedCount = 0;
		int unmutedCount = 0;
		int onHoldCount = 0;
	
		if (mParties != null) {
			Iterator<CASParty> it = mParties.iterator();
			CASParty party = null;
			while (it.hasNext()) {
				party = it.next();
				
				if (party.moderator.equals("Participant") && !isPartyRecorder(party)) {

					
					// Every state other than NotConnected counts as connected, including
					// Connecting and the hold states.
					if (!party.connectState.equals("NotConnected")) {
						connectedCount++;
					}
					
					// A guest whose location lies inside the WOC operator range is left out of
					// both Muted and Unmuted.
					if (party.connectState.equals("Monitor")
						&& (party.location < ePartyLocation.WOCOperatorBegin || party.location > ePartyLocation.WOCOperatorEnd) ) {						
						mutedCount++;
					}

					if (party.connectState.equals("TalkListen") 
						&& (party.location < ePartyLocation.WOCOperatorBegin || party.location > ePartyLocation.WOCOperatorEnd) ) {						
						unmutedCount++;
					}

					// TalkListen inside the WOC operator range counts as on hold rather than
					// unmuted. This is the same test the HoldRejoin control uses to offer Rejoin.
					if (party.connectState.equals("OnHold")
						|| party.connectState.equals("MusicHold")
						|| party.connectState.equals("TalkOperator")
						|| (party.connectState.equals("TalkListen") 
							&& (party.location >= ePartyLocation.WOCOperatorBegin && party.location <= ePartyLocation.WOCOperatorEnd)) ) {
						onHoldCount++;
					}
					
				}
				
			}
			
			// The counters are only written inside the mParties check, so a null list leaves the
			// old values in place.
			mGuestsStateCount.Connected = connectedCount;
			mGuestsStateCount.Muted = mutedCount;
			mGuestsStateCount.Unmuted = unmutedCount;
			mGuestsStateCount.OnHold = onHoldCount;
		}
		
	}

	/**
	 * Reads counts from the last calculateGuestsStateCount run, or zeros before its first run.
	 */
	private int getGuestsStateCount(eGuestsStateCountMode mode) {
		int result = 0;
		
		switch (mode) {
		case Connected:
			result = mGuestsStateCount.Connected;
			break;
		case Muted:
			result = mGuestsStateCount.Muted;
			break;
		case Unmuted:
			result = mGuestsStateCount.Unmuted;
			break;
		case OnHold:
			result = mGuestsStateCount.OnHold;
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Returns null whenever mParties is null, even if an operator is cached. When the cached
	 * operator is absent, NotConnected, Connecting or Disconnecting, it caches the first connected
	 * Moderator or WOC_Operator in the list, or clears the cache if there is none. Example: a
	 * cached host now in NotConnected is replaced on the next call by another connected host.
	 */
	public CASParty getWebOperator() {
		CASParty result = null;
		
		if (mParties != null) {
			if (mWebOperator == null
				|| (mWebOperator != null
					&& (mWebOperator.connectState.equals("NotConnected")
						|| mWebOperator.connectState.equals("Connecting")
						|| mWebOperator.connectState.equals("Disconnecting") )) ) {
				
				boolean isFound = false;
				
				Iterator<CASParty> it = mParties.iterator();
				CASParty party = null;
				while (it.hasNext()) {
					party = it.next();
					
					if ((party.moderator.equals("Moderator") || party.moderator.equals("WOC_Operator"))
						&& !party.connectState.equals("NotConnected")
						&& !party.connectState.equals("Connecting")
						&& !party.connectState.equals("Disconnecting") ) {
						
						setWebOperator(CASParty.clone(party));						
						isFound = true;
						break;					
					}				
				}
				
				if (!isFound) {
					setWebOperator(null);
				}				
				
			}
			
			result = mWebOperator;
		}
		
		return result;
	}
	
	private void setWebOperator(CASParty operator) {
		mWebOperator = operator;
	}
	
	/**
	 * True before any update has been applied: no stored values, or csn and psn both zero as set
	 * by onCreate and startMonitorConf(true).
	 */
	private boolean isFirstConfUpdate() {
		return mConfUpdateInfo == null 
			|| (mConfUpdateInfo != null && mConfUpdateInfo.csn == 0 && mConfUpdateInfo.psn == 0);
	}
	
	/**
	 * With isFirstLoad true, csn and psn are reset to zero, so the next poll associates the
	 * conference again and fully refreshes the screen; false keeps them, so only changes are asked
	 * for. Any pending timer and any earlier poll task are cancelled before the new task starts.
	 */
	private void startMonitorConf(boolean isFirstLoad) {
		
		if (mConfUpdateInfo == null || isFirstLoad) {
			mConfUpdateInfo = new ConfUpdateInfo();
			mConfUpdateInfo.csn = 0;
			mConfUpdateInfo.psn = 0;
		}
		
			
		resetMonitorConfTaskTimer();
		
		if (mMonitorConfTask == null) {
			mMonitorConfTask = new MonitorConfTask();			
		} else {
			mMonitorConfTask.cancel(true);
			mMonitorConfTask = null;
			mMonitorConfTask = new MonitorConfTask();
		}
		
		mMonitorConfTask.execute();		
	}
	
	/**
	 * Cancels the pending countdown and forgets it, so its onFinish cannot start another poll, and
	 * the next onPostExecute builds a new timer.
	 */
	private void resetMonitorConfTaskTimer() {
		if (mRunMonitorConfTimer != null) {
			mRunMonitorConfTimer.cancel();
			mRunMonitorConfTimer = null;
		}
	}

	
	/**
	 * Sends a partial conference to updateConference; ConfInfoPrjCodeDialog builds it with only id
	 * and projectCode set. Failures are only printed.
	 */
	private class UpdateConfTask extends AsyncTask<CASConference, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(CASConference... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();

			
			try {
				cacsSvc.updateConference(cacsUserId, params[0]);
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Each command task in this class keeps the same order. It reads the cached web operator, asks
	 * the server for its current operator, and calls ensureOperator when none is set or the ids
	 * differ, all before sending its command. A ContexCacsException only prints its stack trace,
	 * with no retry. Here the command is updateParty, with the partial party built by
	 * EditPartyNameDialog.
	 */
	private class UpdatePartyTask extends AsyncTask<CASParty, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(CASParty... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {								
				if (operator != null) {					
					// Reads mConference.id, so the poll must have found the conference before this
					// task runs.
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					
				}				
				
				cacsSvc.updateParty(cacsUserId, mConference.id, params[0]);
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {

			
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Removes one party by id, wrapped in a one-element list for removeParties. It is started from
	 * ConfirmRemovePartyDialog, which the row offers only for NotConnected parties.
	 */
	private class RemovePartyTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(String... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {								
				if (operator != null) {					
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					
				}				
				
				List<String> partyIds = new ArrayList<String>();
				partyIds.add(params[0]);
				cacsSvc.removeParties(cacsUserId, mConference.id, partyIds);
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Disconnects one party through disconnectParties, again as a one-element list, after the
	 * operator check.
	 */
	private class HangUpPartyTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(String... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {								
				if (operator != null) {					
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					
				}				
				
				List<String> partyIds = new ArrayList<String>();
				partyIds.add(params[0]);
				cacsSvc.disconnectParties(cacsUserId, mConference.id, partyIds);
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Calls rollCallParty for one party id, with false always passed as the last argument.
	 */
	private class RollCallPartyTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(String... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {								
				if (operator != null) {					
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					
				}				
				
				cacsSvc.rollCallParty(cacsUserId, mConference.id, params[0], false);
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Carries one party id and the direction: IsHold true puts the party on hold and false rejoins
	 * it, as the HoldRejoin control decides.
	 */
	private class HoldPartyControlTaskParam {
		String PartyId;
		boolean IsHold;
	}
	
	private class HoldPartyControlTask extends AsyncTask<HoldPartyControlTaskParam, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(HoldPartyControlTaskParam... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {								
				if (operator != null) {					
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					
				}				
				
				List<String> partyIds = new ArrayList<String>();
				partyIds.add(params[0].PartyId);				
				cacsSvc.holdJoinParties(cacsUserId, mConference.id, partyIds, params[0].IsHold);				
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Carries one party id and IsMute: true mutes and false unmutes, as the MuteUnmute control
	 * decides from the Monitor state.
	 */
	private class MutePartyControlTaskParam {
		String PartyId;
		boolean IsMute;
	}
	
	private class MutePartyControlTask extends AsyncTask<MutePartyControlTaskParam, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(MutePartyControlTaskParam... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {								
				if (operator != null) {					
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					
				}				
				
				List<String> partyIds = new ArrayList<String>();
				partyIds.add(params[0].PartyId);				
				cacsSvc.muteUnmuteParties(cacsUserId, mConference.id, partyIds, params[0].IsMute);
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Locks the conference when the argument is true and unlocks it when false. The menu passes
	 * the opposite of mConference.secure.
	 */
	private class SecureConfTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(Boolean... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {								
				if (operator != null) {					
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					
				}				
				
				cacsSvc.lockUnlockConference(cacsUserId, mConference.id, params[0]);
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Raises (true) or cancels (false) the operator help signal for the cached operator. Unlike
	 * the other command tasks it does not check the server's operator first, and it needs
	 * getWebOperator to return non-null.
	 */
	private class SignalOpHelpTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(Boolean... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {			
				cacsSvc.raiseCancelSingal(cacsUserId, mConference.id, operator.id, params[0]);
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Asks before ending the conference. OK runs EndConfTask, which reads the conference id
	 * through the target fragment that endConf sets.
	 */
	public static class ConfirmEndConfDialog extends DialogFragment {
				
		private EndConfTask mEndConfTask;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AppBaseActivity context = (AppBaseActivity)getActivity();        	
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_action_warning);
			builder.setTitle(R.string.confirm_end_conf_title);
			builder.setMessage(R.string.confirm_end_conf);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					if (mEndConfTask == null) {
						mEndConfTask = new EndConfTask();
					} else {
						mEndConfTask.cancel(true);
					}
					
					mEndConfTask.execute();
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Close	        	
				}
			});

			return builder.create();
		}

		/**
		 * Shows a cancelable progress dialog and calls endConference on the worker thread. It then
		 * dismisses the dialog and calls goToHome, whether or not the call threw.
		 */
		private class EndConfTask extends AsyncTask<Void, Void, Void> {
			ProgressDialog mDialog = null;
			/**
			 * Taken at construction because getActivity returns null once the dialog is detached.
			 * The cast needs the host to be an AlwaysOnControlActivity.
			 */
			final AlwaysOnControlActivity mContext;

			public EndConfTask() {		
				mContext = (AlwaysOnControlActivity)getActivity();
			}
			
			@Override
			protected void onPreExecute() {
				
				if (mDialog == null) {
					mDialog = new ProgressDialog(mContext);        				
					mDialog.setTitle(getText(R.string.ending_conf));
					mDialog.setMessage(getText(R.string.msg_please_wait));
					mDialog.setIndeterminate(true);
					mDialog.setCancelable(true);
					// Backing out of the progress dialog cancels the task and forgets it.
					mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
						@Override
						public void onCancel(DialogInterface dialog) {
							
							if (mEndConfTask != null) {
								mEndConfTask.cancel(true);
								mEndConfTask = null;
							}
							
						}
					});
					mDialog.show();
				}
				
			}
				
			@Override
			protected Void doInBackground(Void... params) {			
				IClient cacsSvc = mContext.getCacsAgent().getCacsService();
				String cacsUserId = mContext.getCacsAgent().getCurrentCacsUserId();
				
				try {
					cacsSvc.endConference(cacsUserId, ((AOCMainFragment) getTargetFragment()).mConference.id);
				} catch (ContexCacsException exp) {
					exp.printStackTrace();
				}
				
				return null;
				
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				if (mDialog != null) {
					mDialog.dismiss();
				}				
				mContext.goToHome();
				
			}

			@Override
			protected void onCancelled() {
				

			}
		}

	}
	
	/**
	 * Shows the leader and dial-in details and lets the user edit the project code. The dialog is
	 * retained across configuration changes.
	 */
	public static class ConfInfoPrjCodeDialog extends DialogFragment {
		
		EditText mtxtProjectCode;

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			setRetainInstance(true);        	
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AppBaseActivity context = (AppBaseActivity)getActivity();
			final AOCMainFragment f = (AOCMainFragment) getTargetFragment();
			LayoutInflater inflater = context.getLayoutInflater();        		            
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_info);
			builder.setTitle(R.string.conf_info_and_project_code);

			// Inflate and set the content for the dialog
			// Pass null as the parent view because its going in the dialog layout	    	
			View confInfo = inflater.inflate(R.layout.view_aoc_conf_info, null);
			builder.setView(confInfo);
			confInfo.findViewById(R.id.lytConfInfo).requestFocus();

			mtxtProjectCode = (EditText) confInfo.findViewById(R.id.txtProjectCode);

			View lytProjectCode = confInfo.findViewById(R.id.lytProjectCode);

			// The project code row shows only when allowProjectCode is non-zero, but the current
			// code is loaded into the field either way.
			lytProjectCode.setVisibility(f.mConference.allowProjectCode != 0 ? View.VISIBLE : View.GONE);	    	

			mtxtProjectCode.setText(f.mConference.projectCode);

			Event theEvent = f.getEvent();

			// Event details come first. The dial-in number is the event's toll-free number when it
			// is non-empty, else the leader's. Each passcode comes from the event when
			// RequiresPasscode is set, else from the leader, and is shown followed by a space and
			// #.
			if (theEvent != null) {
				((TextView) confInfo.findViewById(R.id.txtLeaderName)).setText(theEvent.EventTran.Leader.getLastName() + ", " + theEvent.EventTran.Leader.getFirstName());
				((TextView) confInfo.findViewById(R.id.txtConfNumber)).setText(theEvent.EventTran.Leader.Organization);

				((TextView) confInfo.findViewById(R.id.txtDialInNbr)).setText(theEvent.EventTran.TollfreeNbr != null && theEvent.EventTran.TollfreeNbr.length() > 0 ? theEvent.EventTran.TollfreeNbr : theEvent.EventTran.Leader.TollFreeNbr);

				((TextView) confInfo.findViewById(R.id.txtLeaderPasscode)).setText((theEvent.EventTran.RequiresPasscode ? theEvent.EventTran.LeaderPasscode : theEvent.EventTran.Leader.LeaderPasscode) + " " + "#");

				((TextView) confInfo.findViewById(R.id.txtGuestPasscode)).setText((theEvent.EventTran.RequiresPasscode ? theEvent.EventTran.GuestPasscode: theEvent.EventTran.Leader.GuestPasscode) + " " + "#");
			} else {

				// With no event, the EventLeader fills every field. With neither, the dialog
				// dismisses itself.
				EventLeader theLeader = f.getEventLeader();

				if (theLeader != null) {
					((TextView) confInfo.findViewById(R.id.txtLeaderName)).setText(theLeader.getLastName() + ", " + theLeader.getFirstName());
					((TextView) confInfo.findViewById(R.id.txtConfNumber)).setText(theLeader.Organization);

					((TextView) confInfo.findViewById(R.id.txtDialInNbr)).setText(theLeader.TollFreeNbr);

					((TextView) confInfo.findViewById(R.id.txtLeaderPasscode)).setText(theLeader.LeaderPasscode + " " + "#");

					((TextView) confInfo.findViewById(R.id.txtGuestPasscode)).setText(theLeader.GuestPasscode + " " + "#");
				} else {
					dismiss();
				}
			}

			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					//update project code
					if (mtxtProjectCode != null && !mtxtProjectCode.getText().toString().equals(f.mConference.projectCode)) {
						CASConference conf = new CASConference();
						conf.id = f.mConference.id;
						conf.projectCode = mtxtProjectCode.getText().toString();
						
						// Built as an inner task of the target fragment, so it uses that
						// fragment's conference and activity.
						UpdateConfTask task = f.new UpdateConfTask();
			        	task.execute(conf);			        	
					}
					
					dismiss();
				}
			});

			return builder.create();
		}

	}
	
	/**
	 * Renames a party. The party id arrives in the arguments bundle, so a recreated dialog can
	 * look the party up again in the fragment's current list.
	 */
	public static class EditPartyNameDialog extends DialogFragment {
		
		public static final String PARAM_PARTY_ID = "party_id";
		
		private String mPartyId;		
		EditText mtxtPartyName;
		CASParty mParty = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			setRetainInstance(true);
			
			Bundle args = getArguments();
			if (args != null) {
				mPartyId = args.getString(PARAM_PARTY_ID);
			}
			
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AppBaseActivity context = (AppBaseActivity)getActivity();
			final AOCMainFragment f = (AOCMainFragment) getTargetFragment();
			LayoutInflater inflater = context.getLayoutInflater();        		            
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_info);
			builder.setTitle(R.string.edit_party_name);

			// Inflate and set the content for the dialog
			// Pass null as the parent view because its going in the dialog layout	    	
			View partyInfo = inflater.inflate(R.layout.view_aoc_party_edit_name, null);
			builder.setView(partyInfo);

			// Null when the party has left the list since its row was drawn; the dialog then
			// dismisses itself.
			mParty = f.getParty(mPartyId);
			
			if (mParty != null) {
				partyInfo.findViewById(R.id.lytConfInfo).requestFocus();

				mtxtPartyName = (EditText) partyInfo.findViewById(R.id.txtPartyName);

				mtxtPartyName.setText(mParty.name);
				((TextView) partyInfo.findViewById(R.id.txtPhoneNumber)).setText(mParty.phoneNumber);				
			} else {
				dismiss();
			}

			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					//update party
					if (mtxtPartyName != null && !mtxtPartyName.getText().toString().equals(mParty.name)) {
						CASParty party = new CASParty();
						party.id = mParty.id;
						party.hostCtrlLevel = mParty.hostCtrlLevel;
						party.name = mtxtPartyName.getText().toString();	
						
						UpdatePartyTask task = f.new UpdatePartyTask();
			        	task.execute(party);			        	
					}
					
					dismiss();
				}
			});

			return builder.create();
		}

	}
	
	/**
	 * Confirms a hang-up. The task is created only on the first OK, so later presses on the same
	 * dialog instance do nothing.
	 */
	public static class ConfirmHangUpPartyDialog extends DialogFragment {
		
		public static final String PARAM_PARTY_ID = "party_id";
		
		private String mPartyId;
		private HangUpPartyTask mHangUpPartyTask;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
			Bundle args = getArguments();
			
			if (args != null) {
				mPartyId = args.getString(PARAM_PARTY_ID);
			}
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AppBaseActivity context = (AppBaseActivity)getActivity();        	
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_action_warning);
			builder.setTitle(R.string.confirm_disconnect_party_title);
			builder.setMessage(R.string.confirm_are_you_sure);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					if (mHangUpPartyTask == null) {
						mHangUpPartyTask = ((AOCMainFragment) getTargetFragment()).new HangUpPartyTask();
						mHangUpPartyTask.execute(mPartyId);	
					}
					
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Close	        	
				}
			});

			return builder.create();
		}

	}
	
	/**
	 * Works like ConfirmHangUpPartyDialog, but takes the party out of the conference with
	 * RemovePartyTask.
	 */
	public static class ConfirmRemovePartyDialog extends DialogFragment {
		
		public static final String PARAM_PARTY_ID = "party_id";
		
		private String mPartyId;
		private RemovePartyTask mRemovePartyTask;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
			Bundle args = getArguments();
			
			if (args != null) {
				mPartyId = args.getString(PARAM_PARTY_ID);
			}
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AppBaseActivity context = (AppBaseActivity)getActivity();        	
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_action_warning);
			builder.setTitle(R.string.confirm_remove_party_title);
			builder.setMessage(R.string.confirm_are_you_sure);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					if (mRemovePartyTask == null) {
						mRemovePartyTask = ((AOCMainFragment) getTargetFragment()).new RemovePartyTask();
						mRemovePartyTask.execute(mPartyId);	
					}
					
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Close	        	
				}
			});

			return builder.create();
		}

	}
	
	/**
	 * Confirmation used only when raising the operator help signal. OK starts SignalOpHelpTask
	 * with true.
	 */
	public static class ConfirmOpHelpDialog extends DialogFragment {
				
		private SignalOpHelpTask mSignalOpHelpTask;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AppBaseActivity context = (AppBaseActivity)getActivity();        	
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_info);
			builder.setTitle(R.string.confirm_op_help_title);
			builder.setMessage(R.string.confirm_op_help);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					if (mSignalOpHelpTask == null) {
						mSignalOpHelpTask = ((AOCMainFragment) getTargetFragment()).new SignalOpHelpTask();
						mSignalOpHelpTask.execute(true);		
					}
					
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Close	        	
				}
			});

			return builder.create();
		}

	}

	/**
	 * Expects mParties to be loaded. When idle parties are hidden, a filtered copy drops
	 * NotConnected, Connecting and Disconnecting parties. Otherwise a copy of mParties is passed, so
	 * the poll's merge on its worker thread never changes the list being shown.
	 */
	private void fillPartyList() {

		List<CASParty>lstParties = new ArrayList<CASParty>(mParties);
		
		if (!mIsShowIdleParty) {
			lstParties = new ArrayList<CASParty>();
			Iterator<CASParty> it = mParties.iterator();
			CASParty party = null;
			while (it.hasNext()) {
				party = it.next();
				
				if (!party.connectState.equals("NotConnected")
					&& !party.connectState.equals("Connecting")
					&& !party.connectState.equals("Disconnecting") ) {
					lstParties.add(party);
				}
				
			}
		}
		
		mlstCacsParties.setAdapter(new CacsPartiesAdapter(getAppContext(),
				R.layout.view_eventtran_item,
				lstParties));
		
		SharedPreferences settings = getAppContext().getSharedPreferences("SHARED_USAGE_KEY", Context.MODE_PRIVATE);
		// Restores the row last tapped, which the row click listener stores. Position 0 and any
		// position at or past the list end are skipped. Example: a stored 7 with a filtered list
		// of 5 rows leaves the selection alone. If setSelection throws, the stored position is
		// reset to 0.
		int selectionPosition = settings.getInt("AOC_VIEWING_PARTY_POSITION", 0);

		if (selectionPosition > 0 && selectionPosition < lstParties.size()) {
			try {
				mlstCacsParties.setSelection(selectionPosition);
			} catch (Exception err) {
				err.printStackTrace();

				SharedPreferences.Editor editor = settings.edit();            
				editor.putInt("AOC_VIEWING_PARTY_POSITION", 0);
				editor.commit();
			}
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Retained, so the conference, parties, operator and poll state survive activity
		// recreation. The idle-party preference defaults to showing every party, and csn and psn
		// start at zero so the first poll is a full one.
		setRetainInstance(true);
		
		SharedPreferences settings = getAppContext().getSharedPreferences("SHARED_USAGE_KEY", Context.MODE_PRIVATE);
	    mIsShowIdleParty = settings.getBoolean("AOC_IS_SHOWING_IDLE_PARTIES", true);
			
		mConfUpdateInfo = new ConfUpdateInfo();
		mConfUpdateInfo.csn = 0;
		mConfUpdateInfo.psn = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_aoc_main, container, false);

		mlytLoadingStatus = rootView.findViewById(R.id.lytLoadingStatus);
		mbtnCallLeader = (Button) rootView.findViewById(R.id.btnCallLeader);
		// Joins the leader to the found conference. The poll shows this button only while no web
		// operator exists.
		mbtnCallLeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
				context.doLeaderJoin(mConference.id);
			}
		});
		
		mlstCacsParties = (AbsListView) rootView.findViewById(R.id.lstCacsParties);
		mlytNoPartyFound = rootView.findViewById(R.id.lytNoPartyFound);
		
		// return view
		return rootView;
	}

	/**
	 * Rebuilt whenever supportInvalidateOptionsMenu runs, which the poll triggers when conference
	 * data changes. The main actions hide while the navigation drawer is open. With no conference,
	 * every item looked up here is hidden.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Devices below API 14 use the aoc_main_v8 menu resource.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			inflater.inflate(R.menu.aoc_main, menu);
		} else {
			inflater.inflate(R.menu.aoc_main_v8, menu);
		}

		boolean isNavDrawerOpened = false;

		// The drawer state is read only when the host is a NavBaseActivity; otherwise the drawer
		// counts as closed.
		if (getAppContext() instanceof NavBaseActivity) {
			NavBaseActivity navAppBaseActivity = (NavBaseActivity) getAppContext();

			isNavDrawerOpened = navAppBaseActivity.isNavDrawerOpened();
		}

		MenuItem miaction_toggle_recording = menu.findItem(R.id.action_toggle_recording);
		miaction_toggle_recording.setVisible(!isNavDrawerOpened);
		
		MenuItem miaction_dial_out = menu.findItem(R.id.action_dial_out);
		miaction_dial_out.setVisible(!isNavDrawerOpened);
		
		MenuItem miaction_more = menu.findItem(R.id.action_more);
		if (miaction_more != null)
			miaction_more.setVisible(!isNavDrawerOpened);		
		
		MenuItem miaction_toggle_display_idle_party = menu.findItem(R.id.action_toggle_display_idle_party);
		MenuItem miaction_roll_call_to_all = menu.findItem(R.id.action_roll_call_to_all);
		MenuItem miaction_toggle_mute_all_guests = menu.findItem(R.id.action_toggle_mute_all_guests);
		MenuItem miaction_toggle_hold_all_guests = menu.findItem(R.id.action_toggle_hold_all_guests);
		MenuItem miaction_toggle_talker = menu.findItem(R.id.action_toggle_talker);
		MenuItem miaction_toggle_lock_conf = menu.findItem(R.id.action_toggle_lock_conf);
		MenuItem miaction_toggle_op_help = menu.findItem(R.id.action_toggle_op_help);
		MenuItem miaction_end_conf = menu.findItem(R.id.action_end_conf);
		MenuItem miaction_conf_info = menu.findItem(R.id.action_conf_info);
		MenuItem miaction_invite_guest = menu.findItem(R.id.action_invite_guest);

		if (mConference != null) {
			
			CASParty operator = getWebOperator();
			
			// The recording toggle needs an operator and a recordState no greater than
			// eRecordState.PlaybackPaused. It offers Stop while BeingRecorded and Start otherwise.
			miaction_toggle_recording.setVisible(miaction_toggle_recording.isVisible()
					&& mConference.recordState <= eRecordState.PlaybackPaused
					&& operator != null);
			if (mConference.recordState == eRecordState.BeingRecorded) {
				miaction_toggle_recording.setIcon(R.drawable.ic_stop_recording);
				miaction_toggle_recording.setTitle(R.string.mi_stop_recording);
			} else {
				miaction_toggle_recording.setIcon(R.drawable.ic_start_recording);
				miaction_toggle_recording.setTitle(R.string.mi_start_recording);
			}
			
			miaction_dial_out.setVisible(miaction_dial_out.isVisible() && operator != null);
			
			// The idle-party toggle appears only once parties are loaded. Its icon and title name
			// the action a tap will take.
			miaction_toggle_display_idle_party.setVisible(mConference != null
					&& mParties != null
					&& mParties.size() > 0);
			if (mIsShowIdleParty) {
				miaction_toggle_display_idle_party.setIcon(R.drawable.ic_action_non_idle_person);
				miaction_toggle_display_idle_party.setTitle(R.string.mi_hide_idle_party);
			} else {
				miaction_toggle_display_idle_party.setIcon(R.drawable.ic_action_cc_bcc);
				miaction_toggle_display_idle_party.setTitle(R.string.mi_show_idle_party);
			}
			
			// Mute-all offers Unmute while any guest is muted, otherwise Mute while any guest is
			// unmuted, and hides when neither count is positive. onOptionsItemSelected checks in
			// the same order.
			miaction_toggle_mute_all_guests.setVisible(operator != null);
			if (operator != null) {
				if (getGuestsStateCount(eGuestsStateCountMode.Muted) > 0) {
					miaction_toggle_mute_all_guests.setIcon(R.drawable.ic_unmute);
					miaction_toggle_mute_all_guests.setTitle(R.string.mi_unmute_all_guests);
				} else if (getGuestsStateCount(eGuestsStateCountMode.Unmuted) > 0) {
					miaction_toggle_mute_all_guests.setIcon(R.drawable.ic_mute);
					miaction_toggle_mute_all_guests.setTitle(R.string.mi_mute_all_guests);
				} else {
					miaction_toggle_mute_all_guests.setVisible(false);
				}
			}
			
			// Hold-all hides when no guest is connected. With connected guests it offers Hold when
			// none is on hold, and Rejoin as soon as one is. Example: Connected 4 and OnHold 1
			// show Rejoin all.
			miaction_toggle_hold_all_guests.setVisible(operator != null);
			if (operator != null) {
				if (getGuestsStateCount(eGuestsStateCountMode.Connected) > 0) {
					
					if (getGuestsStateCount(eGuestsStateCountMode.OnHold) <= 0) {
						miaction_toggle_hold_all_guests.setIcon(R.drawable.ic_hold_call);
						miaction_toggle_hold_all_guests.setTitle(R.string.mi_hold_all_guests);
					} else {
						miaction_toggle_hold_all_guests.setIcon(R.drawable.ic_rejoin_call);
						miaction_toggle_hold_all_guests.setTitle(R.string.mi_rejoin_all_guests);
					}					
					
				} else {
					miaction_toggle_hold_all_guests.setVisible(false);
				}				
			}			
			
			// The talker toggle shows whether or not an operator exists and follows
			// talkersEnabled, which the first poll turns on if it was off.
			if (mConference.talkersEnabled) {
				miaction_toggle_talker.setIcon(R.drawable.ic_sound_off);
				miaction_toggle_talker.setTitle(R.string.mi_hide_talker);
			} else {
				miaction_toggle_talker.setIcon(R.drawable.ic_sound_on);
				miaction_toggle_talker.setTitle(R.string.mi_show_talker);
			}
			
			// The lock toggle needs an operator and offers Unlock while the conference is secure.
			miaction_toggle_lock_conf.setVisible(operator != null);
			if (operator != null) {
				if (mConference.secure) {
					miaction_toggle_lock_conf.setIcon(R.drawable.ic_unlock);
					miaction_toggle_lock_conf.setTitle(R.string.mi_unlock_conf);
				} else {
					miaction_toggle_lock_conf.setIcon(R.drawable.ic_lock);
					miaction_toggle_lock_conf.setTitle(R.string.mi_lock_conf);
				}				
			}
			
			// The op-help toggle needs an operator. While operatorSignal is set, the next tap
			// cancels the signal.
			miaction_toggle_op_help.setVisible(operator != null);
			if (operator != null) {
				if (operator.operatorSignal) {
					miaction_toggle_op_help.setIcon(R.drawable.ic_cancel_help);
					miaction_toggle_op_help.setTitle(R.string.mi_cancel_op_help);
				} else {
					miaction_toggle_op_help.setIcon(R.drawable.ic_action_help);
					miaction_toggle_op_help.setTitle(R.string.mi_signal_op_help);
				}
			}
			
		} else {
			miaction_toggle_recording.setVisible(false);
			miaction_dial_out.setVisible(false);
			
			if (miaction_more != null)
				miaction_more.setVisible(false);
			
			miaction_toggle_display_idle_party.setVisible(false);
			miaction_roll_call_to_all.setVisible(false);
			miaction_toggle_mute_all_guests.setVisible(false);
			miaction_toggle_hold_all_guests.setVisible(false);
			miaction_toggle_talker.setVisible(false);
			miaction_toggle_lock_conf.setVisible(false);
			miaction_toggle_op_help.setVisible(false);
			
			miaction_end_conf.setVisible(false);
			miaction_conf_info.setVisible(false);
			miaction_invite_guest.setVisible(false);
		}
	}

	/**
	 * Fire-and-forget: the menu shows the new record state only after a later poll returns
	 * conference data.
	 */
	private void doRecordControl(eRecordingControl recordControl) {
				
		RecordControlTask task = new RecordControlTask();
		task.execute(recordControl);
	}
	
	/**
	 * Starts or stops recording through recordConference, after the usual operator check.
	 */
	private class RecordControlTask extends AsyncTask<eRecordingControl, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(eRecordingControl... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			
			CASParty operator = getWebOperator();
			
			try {							
				
				if (operator != null) {					
					
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					 
				}
				
				cacsSvc.recordConference(cacsUserId, mConference.id, params[0]);
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Raising the signal asks for confirmation first; cancelling it runs SignalOpHelpTask at once
	 * with false.
	 */
	private void signalOpHelp(boolean isRaise) {
	
		if (isRaise) {
			ConfirmOpHelpDialog confirm = new ConfirmOpHelpDialog();
			confirm.setTargetFragment(this, 0);
			confirm.show(getAppContext().getSupportFragmentManager(), "ConfirmOpHelpDialog");
		} else {		
			SignalOpHelpTask task = new SignalOpHelpTask();
			task.execute(isRaise);
		}		
	}
	
	private void secureConf(boolean isLock) {
		SecureConfTask task = new SecureConfTask();
		task.execute(isLock);
	}
	
	private void rollCallToAll() {
		RollCallToPartiesTask task = new RollCallToPartiesTask();
		task.execute(true);
	}
	
	/**
	 * Plays names for every party by calling rollCallAllParties with true, after the operator
	 * check.
	 */
	private class RollCallToPartiesTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(Boolean... params) {
		
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {								
				if (operator != null) {
					
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					
					
				}
				
				cacsSvc.rollCallAllParties(cacsUserId, mConference.id, params[0]);
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}

	private void doMuteGuestsControl(boolean isMute) {
		MuteGuestsControlTask task = new MuteGuestsControlTask();
		task.execute(isMute);		
	}
	
	/**
	 * Builds the id list from the local party list. Muting (true) picks TalkListen participants
	 * and unmuting (false) picks Monitor ones, skipping the recorder. Example: guests in
	 * TalkListen, Monitor and OnHold, with true, give one id. No call is made when the list is
	 * empty.
	 */
	private class MuteGuestsControlTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(Boolean... params) {
		
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {								
				if (operator != null) {					
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					
				}
				
				if(mParties != null){					
					
					List<String> partyIds = new ArrayList<String>();
					
					Iterator<CASParty> it = mParties.iterator();
					CASParty party = null;
					while (it.hasNext()) {
						party = it.next();
						
						if (party.moderator.equals("Participant") && !isPartyRecorder(party)) {
							
							if (params[0]) {
								
								if (party.connectState.equals("TalkListen")) {						
									partyIds.add(party.id);						
								}								
							} else {
								
								if (party.connectState.equals("Monitor")) {						
									partyIds.add(party.id);						
								}
								
							}
							
						}
						
					}
					
					if (partyIds.size() > 0) {
						cacsSvc.muteUnmuteParties(cacsUserId, mConference.id, partyIds, params[0]);
					}
					
				}
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	private void doHoldGuestsControl(boolean isHold) {
		HoldGuestsControlTask task = new HoldGuestsControlTask();
		task.execute(isHold);
	}
	
	/**
	 * Hold (true) picks participants in any state except NotConnected, Connecting, Disconnecting
	 * and OnHold. Rejoin (false) picks OnHold, MusicHold, or TalkListen inside the WOC operator
	 * range. The recorder is skipped, and an empty list sends nothing.
	 */
	private class HoldGuestsControlTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(Boolean... params) {
		
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			CASParty operator = getWebOperator();
			
			try {								
				if (operator != null) {					
					CASParty currOperator = cacsSvc.getOperator(cacsUserId, mConference.id);
					
					if (currOperator == null
							|| (currOperator != null && !operator.id.equals(currOperator.id)) ) {
						cacsSvc.ensureOperator(cacsUserId, mConference.id, operator);
					}					
				}
				
				if(mParties != null){					
					
					List<String> partyIds = new ArrayList<String>();
					
					Iterator<CASParty> it = mParties.iterator();
					CASParty party = null;
					while (it.hasNext()) {
						party = it.next();
						
						if (party.moderator.equals("Participant") && !isPartyRecorder(party)) {
							
							if (params[0]) {
								
								if (!party.connectState.equals("NotConnected")
									&& !party.connectState.equals("Disconnecting")
									&& !party.connectState.equals("Connecting")
									&& !party.connectState.equals("OnHold") ) {
									partyIds.add(party.id);
								}
								
							} else {
								
								if (party.connectState.equals("OnHold")
									|| party.connectState.equals("MusicHold")
									|| (party.connectState.equals("TalkListen") 
										&& (party.location >= ePartyLocation.WOCOperatorBegin && party.location <= ePartyLocation.WOCOperatorEnd)) ) {
									partyIds.add(party.id);
								}								
							}						
							
						}						
					}
					
					if (partyIds.size() > 0) {
						cacsSvc.holdJoinParties(cacsUserId, mConference.id, partyIds, params[0]);
					}
				}
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}

	private void doTalkerControl(boolean isEnable) {		
		ToggleTalkerTask task = new ToggleTalkerTask();
		task.execute(isEnable);
	}	
	
	/**
	 * Turns talker updates on or off, without the operator check the other tasks make.
	 */
	private class ToggleTalkerTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {

		}
			
		@Override
		protected Void doInBackground(Boolean... params) {
			
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
			
			try {								
				
				cacsSvc.enableDisableTalkerUpdate(cacsUserId, mConference.id, params[0]);
				
			} catch (ContexCacsException exp) {
				exp.printStackTrace();
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Invites by leader id when the event id is null or empty, otherwise by the event id.
	 * IsForStartEvent is always false here.
	 */
	private void sendInvitationEmail() {
		
		String eventId = getEventId();
		
		SendInvitationEmailTaskParam param = new SendInvitationEmailTaskParam();
		
		param.IsForStartEvent = false;
		param.IsByLeaderId = eventId == null || (eventId != null && eventId.length() <= 0);
		param.EventId = eventId;
		param.LeaderId = getLeaderId();
		
		SendInvitationEmailTask sendInviteEmail = new SendInvitationEmailTask(getAppContext());
		sendInviteEmail.execute(param);
		
	}

	/**
	 * endConf and showConfInfo set this fragment as target, so the dialogs can read mConference.
	 */
	private void endConf() {
	
		ConfirmEndConfDialog confirm = new ConfirmEndConfDialog();
		confirm.setTargetFragment(this, 0);
		confirm.show(getAppContext().getSupportFragmentManager(), "ConfirmEndConfDialog");
		
	}

	private void showConfInfo() {
	
		ConfInfoPrjCodeDialog dlg = new ConfInfoPrjCodeDialog();
		dlg.setTargetFragment(this, 0);
		dlg.show(getAppContext().getSupportFragmentManager(), "ConfInfoPrjCodeDialog");
		
	}
	
	/**
	 * Each call builds a new AsyncTask, because an AsyncTask instance can run only once.
	 */
	private void doMutePartyControl(String partyId, boolean isMute) {
		MutePartyControlTaskParam param = new MutePartyControlTaskParam();
		param.PartyId = partyId;
		param.IsMute = isMute;
		
		MutePartyControlTask task = new MutePartyControlTask();
		task.execute(param);		
	}
	
	private void doHoldPartyControl(String partyId, boolean isHold) {
		HoldPartyControlTaskParam param = new HoldPartyControlTaskParam();
		param.PartyId = partyId;
		param.IsHold = isHold;
		
		HoldPartyControlTask task = new HoldPartyControlTask();
		task.execute(param);		
	}
	
	private void rollCallParty(String partyId) {

		RollCallPartyTask task = new RollCallPartyTask();
		task.execute(partyId);		
	}
	
	/**
	 * Hang-up, remove and rename all go through dialogs that get the party id as an argument and
	 * share the same fragment manager tag.
	 */
	private void hangUpParty(String partyId) {
		
		ConfirmHangUpPartyDialog dlg = new ConfirmHangUpPartyDialog();
		
		Bundle args = new Bundle();
	    args.putString(ConfirmHangUpPartyDialog.PARAM_PARTY_ID, partyId);
	    dlg.setArguments(args);
	    dlg.setTargetFragment(this, 0);
		
		if (dlg != null) {
	    	dlg.show(getAppContext().getSupportFragmentManager(), "ShowParticipantDetails");					    	
		}
	}
	
	private void removeParty(String partyId) {
		
		ConfirmRemovePartyDialog dlg = new ConfirmRemovePartyDialog();
		
		Bundle args = new Bundle();
	    args.putString(ConfirmRemovePartyDialog.PARAM_PARTY_ID, partyId);
	    dlg.setArguments(args);
	    dlg.setTargetFragment(this, 0);
		
		if (dlg != null) {
	    	dlg.show(getAppContext().getSupportFragmentManager(), "ShowParticipantDetails");					    	
		}
		
	}
	
	private void editPartyName(String partyId) {
		
		EditPartyNameDialog dlg = new EditPartyNameDialog();
		
		Bundle args = new Bundle();
	    args.putString(EditPartyNameDialog.PARAM_PARTY_ID, partyId);
	    dlg.setArguments(args);
	    dlg.setTargetFragment(this, 0);
		
		if (dlg != null) {
	    	dlg.show(getAppContext().getSupportFragmentManager(), "ShowParticipantDetails");					    	
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Evaluated for every selection, so any tap may also refresh the cached operator.
		CASParty operator = getWebOperator();
		
		switch (item.getItemId()) {
		case R.id.action_toggle_recording:
			if (mConference != null) {
				// Every state other than RecordingStopped sends Stop.
				if (mConference.recordState == eRecordState.RecordingStopped) {
					doRecordControl(eRecordingControl.Start);
				} else {
					doRecordControl(eRecordingControl.Stop);
				}			
			}
			
			handled = true;
			break;
		case R.id.action_dial_out:
			// Dial-out hands the cached operator to ensureWebOperator before opening the add-guest
			// screen. Without an operator, the screen still opens.
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			if (operator != null) {
				
				context.getCacsAgent().ensureWebOperator(mConference.id, operator);				
			}
			
			context.doAddForCallGuest(mConference.id);
			handled = true;
			break;
		case R.id.action_roll_call_to_all:
			rollCallToAll();
			handled = true;
			break;
		case R.id.action_toggle_mute_all_guests:		
			// Same order as the menu: unmute is chosen when any guest is muted.
			if (getGuestsStateCount(eGuestsStateCountMode.Muted) > 0) {
				doMuteGuestsControl(false);
			} else if (getGuestsStateCount(eGuestsStateCountMode.Unmuted) > 0) {
				doMuteGuestsControl(true);
			}
			handled = true;
			break;
		case R.id.action_toggle_hold_all_guests:		
			// Holds everyone when no guest is on hold, otherwise rejoins the held ones.
			if (getGuestsStateCount(eGuestsStateCountMode.OnHold) <= 0) {
				doHoldGuestsControl(true);
			} else {
				doHoldGuestsControl(false);
			}
					
			handled = true;
			break;
		case R.id.action_toggle_talker:
			if (mConference != null) {
				doTalkerControl(!mConference.talkersEnabled);
			}			
			handled = true;
			break;
		case R.id.action_toggle_lock_conf:
			if (mConference != null) {
				secureConf(!mConference.secure);
			}			
			handled = true;
			break;
		case R.id.action_toggle_op_help:
			if (operator != null) {				
				signalOpHelp(!operator.operatorSignal);		
			}
			handled = true;
			break;
		case R.id.action_end_conf:
			endConf();						
			handled = true;
			break;
		case R.id.action_conf_info:
			showConfInfo();						
			handled = true;
			break;
		case R.id.action_invite_guest:
			sendInvitationEmail();
			handled = true;
			break;
		case R.id.action_toggle_display_idle_party:
			// The new setting is saved to preferences, the menu is rebuilt for the new icon and
			// title, and the list is refilled from mParties at once, without waiting for a poll.
			mIsShowIdleParty = !mIsShowIdleParty;
			
			SharedPreferences settings = getAppContext().getSharedPreferences("SHARED_USAGE_KEY", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();  
		    editor.putBoolean("AOC_IS_SHOWING_IDLE_PARTIES", mIsShowIdleParty);
		    editor.commit();
		    
		    getAppContext().supportInvalidateOptionsMenu();
		    
		    fillPartyList();
			handled = true;
			break;
		default:
			break;
		}

		return handled;
	}
	
	/**
	 * Throws when the activity does not implement Callbacks. It also stops any poll left over from
	 * an earlier attachment, which a retained fragment can carry across.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {

			mListener = (Callbacks) activity;
		} catch (ClassCastException exp) {

			throw new ClassCastException(activity.toString()
					+ " must implement Callbacks");
		}

		cancelBackendTasks();
	}

	/**
	 * Stops polling and drops the listener, so a later onPostExecute finds mListener null and does
	 * not call the old activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		cancelBackendTasks();
		
		mListener = null;
	}
	
	/**
	 * Every resume starts with csn and psn at zero, so the first poll reloads the state and
	 * refreshes the screen.
	 */
	@Override
	public void onResume(){
		super.onResume();
		
		startMonitorConf(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		cancelBackendTasks();
	}
	
	/**
	 * Also clears mConfUpdateInfo, so startMonitorConf must recreate it before the next poll reads
	 * csn. It also collapses any open control row by clearing mCtrlOpenedPartyId.
	 */
	@Override
	protected void cancelBackendTasks() 
	{
		resetMonitorConfTaskTimer();
		mConfUpdateInfo = null;
		mCtrlOpenedPartyId = "";
		
        if (mMonitorConfTask != null) 
        {
        	mMonitorConfTask.cancel(true);
        	mMonitorConfTask = null;
        }		
	}
	
	/**
	 * One poll cycle. onPostExecute schedules the next cycle through the CountDownTimer, chaining
	 * cycles one after another.
	 */
	private class MonitorConfTask extends AsyncTask<Void, Void, ConfUpdateInfo> {
				
		@Override
		protected void onPreExecute() {
			// The loading indicator shows only on a first update.
			mlytLoadingStatus.setVisibility(isFirstConfUpdate() ? View.VISIBLE : View.GONE);
		}
		
		@Override
		protected ConfUpdateInfo doInBackground(Void... params) {

			ConfUpdateInfo confUpdate = null;
			AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
			IClient cacsSvc = context.getCacsAgent().getCacsService();
			String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();

			try {

				// Searches the conferences for this conference number, comparing hostCode with a
				// leader passcode. It uses the event's own passcode when RequiresPasscode is set,
				// else the event leader's, or the EventLeader's when there is no event. If nothing
				// matches, mConference stays null and onPostExecute reports the conference ended.
				if (mConference == null) {
					List<CASConference> confs = cacsSvc.getConferences(cacsUserId, getConferenceNumber());

					Event evt = getEvent();

					Iterator<CASConference> it = confs.iterator();

					while (it.hasNext()) {
						CASConference conf = it.next();

						if (evt != null) {
							if (conf.hostCode.equals(evt.EventTran.RequiresPasscode ? evt.EventTran.LeaderPasscode : evt.EventTran.Leader.LeaderPasscode)) {
								mConference = conf;
								break;
							}
						} else {
							EventLeader leader = getEventLeader();
							if (conf.hostCode.equals(leader.LeaderPasscode)) {
								mConference = conf;
								break;
							}											
						}
					}
				}

				if (mConference != null) {
					// Associating the conference and turning on talker updates happen only on the
					// first update after a reset.
					if (isFirstConfUpdate()) {
						//Associate Conf during first conf update...					
						cacsSvc.associateConference(cacsUserId, mConference.id);

						if (!mConference.talkersEnabled) {
							cacsSvc.enableDisableTalkerUpdate(cacsUserId, mConference.id, true);
						}

					}

					// The full list is fetched once; later polls only merge changes into it.
					if (mParties == null) {
						mParties = cacsSvc.getParties(cacsUserId, mConference.id, true, false);
					}
					
					CASParty operator = getWebOperator();

					// When no connected host is cached, the first connected Moderator or
					// WOC_Operator is made operator on the server and cached.
					if (operator == null) {
						if (mParties != null) {
							Iterator<CASParty> it = mParties.iterator();
							CASParty party = null;
							while (it.hasNext()) {
								party = it.next();

								if (!party.connectState.equals("NotConnected")
										&& !party.connectState.equals("Connecting")
										&& !party.connectState.equals("Disconnecting")
										&& (party.moderator.equals("Moderator") || party.moderator.equals("WOC_Operator")) ) {						

									cacsSvc.ensureOperator(cacsUserId, mConference.id, party);
									setWebOperator(party);						

									break;
								}						
							}
						}				
					}

					// Sends the stored csn and psn, both zero on a first update, and onPostExecute
					// stores the returned values for the next call. Example: the first call sends
					// 0 and 0; if the reply carries 5 and 12, the next poll sends 5 and 12.
					confUpdate = cacsSvc.getConferenceUpdate(context.getCacsAgent().getCurrentCacsUserId(),
							mConference.id,
							mConfUpdateInfo.csn,
							mConfUpdateInfo.psn);


					// A returned conference replaces the local one entirely.
					if (confUpdate.conference != null) {
						//Update Conference
						mConference = confUpdate.conference;
					}

					// Merges changed parties into mParties by id. Removed entries are deleted; any
					// other state replaces the matching entry, or is appended when the id is new.
					// A changed entry for the cached operator also refreshes the cache. Example:
					// an update with party 9 in TalkListen replaces entry 9, or adds it if absent.
					if (confUpdate.parties != null) {
						//Update Parties
						operator = getWebOperator();

						if (mParties != null) {
							Iterator<CASParty> it = confUpdate.parties.iterator();
							CASParty party = null;

							int idx = 0;
							boolean isIn = false;
							while (it.hasNext()) {
								party = it.next();

								if (party.connectState.equals("Removed")) {							            

									idx = 0;
									while (idx < mParties.size()) {
										if (mParties.get(idx).id.equals(party.id)) {
											isIn = true;
											mParties.remove(idx);
											break;
										}

										if (operator != null) {
											if (party.id.equals(operator.id)) {
												setWebOperator(null);						
											}
										}

										idx++;
									}

								} else if (!party.connectState.equals("Connecting")
										&& !party.connectState.equals("OnHold")) {						

									idx = 0;
									isIn = false;
									while (idx < mParties.size()) {
										if (mParties.get(idx).id.equals(party.id)) {
											isIn = true;
											mParties.set(idx, CASParty.clone(party));

											if (operator != null) {
												if (party.id.equals(operator.id)) {
													setWebOperator(CASParty.clone(party));						
												}
											}

											break;
										}

										idx++;
									}

									if (!isIn) {
										mParties.add(CASParty.clone(party));						
									}

								} else {

									idx = 0;
									isIn = false;
									while (idx < mParties.size()) {
										if (mParties.get(idx).id.equals(party.id)) {
											isIn = true;
											mParties.set(idx, CASParty.clone(party));

											if (operator != null) {
												if (party.id.equals(operator.id)) {
													setWebOperator(CASParty.clone(party));													
												}
											}

											break;
										}

										idx++;
									}

									if (!isIn) {
										mParties.add(CASParty.clone(party));						
									}
								}

							}
						}
					}

					// Counts are recomputed after every poll that gets this far with a conference,
					// even when no party changed.
					calculateGuestsStateCount();
				}

			} catch (ContexCacsException exp) {
				// A failed poll still reaches onPostExecute with a null update. While a conference
				// is known, the timer then schedules another try. If ConferenceNotFound cleared
				// mConference, that same onPostExecute reports the conference ended.
				exp.printStackTrace();
				
				if (exp.getErrorCode() == eErrorCode.ConferenceNotFound_40401) {
					//Forget the conference so the next run searches for it again
					mConference = null;
				}
				
				if (exp.getErrorCode() == eErrorCode.UserNotAssociated_40105 && mConference != null) {
					//Re-associate the conference
					context.getCacsAgent().associateConf(mConference.id);
				}
				
				if (!context.getCacsAgent().isLoggedInCacs()) {
					//Log in again...
					WPLogin login = context.getFacade().getLoggedInUser();
					context.getCacsAgent().logInCacs(login, getConferenceNumber());
				}
			}

			return confUpdate;
		}		

		@Override
		protected void onPostExecute(ConfUpdateInfo confUpdate) {

			// Clears its own reference first, so startMonitorConf sees no running task.
			mMonitorConfTask = null;
			mlytLoadingStatus.setVisibility(View.GONE);
			// Attaching the empty view only now keeps the no-party layout hidden until a poll has
			// finished.
			mlstCacsParties.setEmptyView(mlytNoPartyFound);
			
			// Read before csn and psn are overwritten below, so it still tells whether this poll
			// was a first update.
			boolean isUIRefresh = isFirstConfUpdate();
			
			if (confUpdate != null) {
				AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
				CASParty operator = getWebOperator();
				
				if (isUIRefresh && operator == null) {
					//automatically make the leader join
					context.doLeaderJoin(mConference.id);
				}
				
				boolean isConfUpdated = confUpdate.conference != null;
				
				boolean isPartiesUpdated = confUpdate.parties != null;
				
				isUIRefresh = isUIRefresh || isConfUpdated || isPartiesUpdated;
								
				// An inactive conference stops polling and notifies the activity; the timer is not
				// restarted.
				if (confUpdate.conference != null && !confUpdate.conference.active && mListener != null) {
					cancelBackendTasks();
					mListener.onConfEnded();
					return;
				}
				
				// Stored only after the ended check; the next poll asks for changes after these
				// values.
				mConfUpdateInfo.csn = confUpdate.csn;
				mConfUpdateInfo.psn = confUpdate.psn;
				
				if (isUIRefresh) {
					
					if (isConfUpdated) {
						//Update options menu...						
						getAppContext().supportInvalidateOptionsMenu();
					}
					
					if (isPartiesUpdated) {				    	
				    	fillPartyList();   	
					}
					
					// The call-leader button is offered only while no web operator exists.
					mbtnCallLeader.setVisibility(operator != null ? View.GONE : View.VISIBLE);					
				}
				
				
			} else if (mConference == null && mListener != null) {
				cancelBackendTasks();
				mListener.onConfEnded();
				return;
			}
			
			
			// startMonitorConf nulls the timer through resetMonitorConfTaskTimer on each cycle, so
			// a new 3-second timer is normally built here. Its onFinish starts the next poll with
			// the stored csn and psn.
			if (mRunMonitorConfTimer == null) {
				mRunMonitorConfTimer = new CountDownTimer(RUN_MONITOR_CONF_TIMER_COUNTDOWN, RUN_MONITOR_CONF_TIMER_COUNTDOWN_INTERVAL) {

					@Override
					public void onTick(long millisUntilFinished) {
						//Do nothing
					}

					@Override
					public void onFinish() {						
						startMonitorConf(false);
					}
				};

			} 

			mRunMonitorConfTimer.start();
		}

		@Override
		protected void onCancelled() {
			// Cancellation hides the loader and drops both the task and the timer, so no further
			// poll is scheduled.
			mlytLoadingStatus.setVisibility(View.GONE);
			
			mMonitorConfTask = null;
			resetMonitorConfTaskTimer();
		}
	}

	/**
	 * Draws each party as a tappable row with a roll-call icon and an expandable row of controls,
	 * chosen from the party's state.
	 */
	private class CacsPartiesAdapter extends ArrayAdapter<CASParty> {
		
		/**
		 * Flips the control row and records the open party in mCtrlOpenedPartyId. Closing a row
		 * clears the id only if it belongs to that party, so the id of another open row is kept.
		 */
		private void togglePartyCtrlsRow(ViewHolder viewHolder, CASParty party) {
			viewHolder.lytCacsPartyCtrlRow.setVisibility(
					viewHolder.lytCacsPartyCtrlRow.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			
	    	if (viewHolder.lytCacsPartyCtrlRow.getVisibility() == View.VISIBLE) {
	    		mCtrlOpenedPartyId = party.id;
	    	} else if (party.id.equals(mCtrlOpenedPartyId)) {
	    		mCtrlOpenedPartyId = "";
	    	}
			
		}
		/**
		 * Builds one control button from view_aoc_party_ctrl. Its label, icon and action follow
		 * the party's state as captured when the row was drawn.
		 */
		private View buildCtrlView(LayoutInflater inflater, final CASParty party, eCacsPartyControlType ctrlType) {
			View ctrlView = inflater.inflate(R.layout.view_aoc_party_ctrl, null);
			
			TextView txControl = (TextView)ctrlView.findViewById(R.id.txtCacsPartyCtrl);
			
        	switch (ctrlType) {
        	case PlayName:
        		txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_person, 0, 0);        		
        		txControl.setText(R.string.mi_roll_call);
        		txControl.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						rollCallParty(party.id);					
					}        					
        		});
        		break;
        	case EditName:
        		txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_edit, 0, 0);
        		txControl.setText(R.string.mi_edit_name);
        		txControl.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						editPartyName(party.id);						
					}        					
        		});
        		break;
			case MuteUnmute:
				// A Monitor party is offered Unmute, and the click sends isMute false. Any other
				// state is offered Mute, which sends true.
				if (party.connectState.equals("Monitor")) {
					txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unmute, 0, 0);
	        		txControl.setText(R.string.mi_unmute);	        		
				} else {
					txControl.setText(R.string.mi_mute);	        					
	        		txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute, 0, 0);
				}
				
				txControl.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						doMutePartyControl(party.id, !party.connectState.equals("Monitor"));
						
					}        					
        		});
				break;
			case HoldRejoin:
				// Same on-hold test as the OnHold count: OnHold, MusicHold, TalkOperator, or
				// TalkListen inside the WOC operator range offers Rejoin and sends isHold false.
				// Otherwise Hold sends true.
				if (party.connectState.equals("OnHold")
					|| party.connectState.equals("MusicHold")
					|| party.connectState.equals("TalkOperator")
					|| (party.connectState.equals("TalkListen") 
						&& (party.location >= ePartyLocation.WOCOperatorBegin && party.location <= ePartyLocation.WOCOperatorEnd)) ) {				
	        		txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_rejoin_call, 0, 0);
	        		txControl.setText(R.string.mi_rejoin);
				}
				else
				{
	        		txControl.setText(R.string.mi_hold);	        					
	        		txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hold_call, 0, 0);
				}
				
				txControl.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						doHoldPartyControl(party.id, !(party.connectState.equals("OnHold")
								|| party.connectState.equals("MusicHold")
								|| party.connectState.equals("TalkOperator")
								|| (party.connectState.equals("TalkListen") 
									&& (party.location >= ePartyLocation.WOCOperatorBegin && party.location <= ePartyLocation.WOCOperatorEnd))));				
						
					}        					
        		});
				
				break;
			case DialHangUp:
				//Either one only
				if (party.connectState.equals("NotConnected")) {
					txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_rejoin_call, 0, 0);
	        		txControl.setText(R.string.mi_dial_out);	        		
	        		
	        		txControl.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
														
							AlwaysOnControlActivity context = (AlwaysOnControlActivity)getContext();
							context.doCallParty(party.moderator.equals("Moderator"), mConference.id, party.id);									
						}        					
	        		});
					
				} else {
	        		txControl.setText(R.string.mi_hang_up);	        		
	        		txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_end_call, 0, 0);
	        		
	        		txControl.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {					
							hangUpParty(party.id);						
						}        					
	        		});
				}
				
				break;
			case Remove:
				// Only a NotConnected party gets a working Remove button; getView adds this
				// control only in that state.
				if (party.connectState.equals("NotConnected")) {
					txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_discard, 0, 0);
	        		txControl.setText(R.string.mi_remove);
	        		
	        		txControl.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {						
							removeParty(party.id);						
						}        					
	        		});
				}				
				break;			
			}
			
			return ctrlView;			
		}
	
		public CacsPartiesAdapter(Context context, int viewResourceId,
				List<CASParty> objects) {
			super(context, viewResourceId, objects);
		}
	
		/**
		 * Reuses convertView through ViewHolder. The control row is still cleared and rebuilt on
		 * every call, because its buttons bind to the party at this position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = convertView;
			ViewHolder viewHolder;
			if(view == null) {
				view = inflater.inflate(R.layout.view_aoc_party, null);
				viewHolder = new ViewHolder();			
			
				viewHolder.lytCacsPartyRow = view.findViewById(R.id.lytCacsPartyRow);
				viewHolder.txtCacsPartyStatus = (TextView)view.findViewById(R.id.txtCacsPartyStatus);
	            viewHolder.imgCacsPartyIcon = (ImageView)view.findViewById(R.id.imgCacsPartyIcon);
	            viewHolder.txtCacsPartyName = (TextView)view.findViewById(R.id.txtCacsPartyName);
	            viewHolder.txtCacsPartyPhone = (TextView)view.findViewById(R.id.txtCacsPartyPhone);
	            viewHolder.eventTimeView =(TextView)view.findViewById( R.id.txtEventTime );
	            viewHolder.eventTimezoneView =(TextView)view.findViewById( R.id.txtEventTimezone );
	            
	            viewHolder.lytCacsPartyCtrlRow = (LinearLayout)view.findViewById(R.id.lytCacsPartyCtrlRow);
			    
				view.setTag(viewHolder);
			} else {			
				viewHolder = (ViewHolder)view.getTag();
			}
			final CASParty party = getItem(position);
			
        	
        	// The background is chosen by state first and role second, so a NotConnected Moderator
        	// gets the NotConnected colour.
        	if (party.connectState.equals("NotConnected")) {
        		view.setBackgroundColor(0x2F666666); //Translucent grey
        	} else if (party.moderator.equals("Moderator")) {
        		view.setBackgroundColor(0xFFCBE5E5); //Light blue-green	
        	} else {
        		view.setBackgroundColor(0xFFF9F9F9);	//Off-white	
        	}
			
        	
        	viewHolder.imgCacsPartyIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
										
					if (!isPartyRecorder(party)) {
						rollCallParty(party.id);
					}
									
				}
			});
        	viewHolder.txtCacsPartyName.setText(party.name);
        	viewHolder.txtCacsPartyPhone.setText(party.phoneNumber);
        	viewHolder.txtCacsPartyStatus.setText(party.connectState);
        	
        	if (party.isTalking) {
        		viewHolder.imgCacsPartyIcon.setImageResource(R.drawable.ic_sound_on);
        	} else {
        		viewHolder.imgCacsPartyIcon.setImageResource(R.drawable.ic_action_person);
        	}
        	
        	if (isPartyRecorder(party)) {
        		viewHolder.lytCacsPartyCtrlRow.setVisibility(View.GONE);
        		
        	} else {
        		
	        	// Controls by state. Example: a TalkListen guest gets PlayName, EditName,
	        	// MuteUnmute, HoldRejoin and DialHangUp as hang-up. A NotConnected guest gets
	        	// PlayName, EditName, DialHangUp as dial-out, and Remove. A Monitor guest inside
	        	// the WOC operator range gets no MuteUnmute.
	        	List<eCacsPartyControlType> ctrlTypesLst = new ArrayList<eCacsPartyControlType>();
	        	ctrlTypesLst.add(eCacsPartyControlType.PlayName);
	        	ctrlTypesLst.add(eCacsPartyControlType.EditName);
	        	
	        	if (party.connectState.equals("TalkListen")
	        		|| (party.connectState.equals("Monitor") 
	        			&& (party.location < ePartyLocation.WOCOperatorBegin || party.location > ePartyLocation.WOCOperatorEnd)) ) {
					ctrlTypesLst.add(eCacsPartyControlType.MuteUnmute);
				}
				
				if (!party.connectState.equals("NotConnected")
					&& !party.connectState.equals("Connecting")
					&& !party.connectState.equals("Disconnecting") ) {
					ctrlTypesLst.add(eCacsPartyControlType.HoldRejoin);
				}
	        	
				ctrlTypesLst.add(eCacsPartyControlType.DialHangUp);
				
				if (party.connectState.equals("NotConnected")) {
					ctrlTypesLst.add(eCacsPartyControlType.Remove);
				}
				
				viewHolder.lytCacsPartyCtrlRow.removeAllViews();
				for (eCacsPartyControlType ctrlType : ctrlTypesLst) {
    				viewHolder.lytCacsPartyCtrlRow.addView(buildCtrlView(inflater, party, ctrlType));
        		}
        		
        		// The control row of every party other than mCtrlOpenedPartyId is collapsed; the
        		// open party's row keeps its current visibility.
        		if (!party.id.equals(mCtrlOpenedPartyId)) {
	        		viewHolder.lytCacsPartyCtrlRow.setVisibility(View.GONE);
	        	}
        	}
        	
        	final ViewHolder holder = viewHolder;
        	// Tapping a row stores its position for fillPartyList to restore after the next
        	// rebuild. This happens even for the recorder, whose control row never opens.
        	viewHolder.lytCacsPartyRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SharedPreferences settings = getContext().getSharedPreferences("SHARED_USAGE_KEY", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();            
					editor.putInt("AOC_VIEWING_PARTY_POSITION", position);
					editor.commit();

					if (!isPartyRecorder(party)) {
						togglePartyCtrlsRow(holder, party);			
					}				
				}
			});        	            
        	            
            return view;				
		}
		
		/**
		 * Caches the child views found when a row is first inflated, stored as that view's tag.
		 */
		private class ViewHolder {
	        public View lytCacsPartyRow;
			public TextView txtCacsPartyStatus;
	        public ImageView imgCacsPartyIcon;
	        public TextView txtCacsPartyName;
	        public TextView txtCacsPartyPhone;
	        public TextView eventTimeView;
	        public TextView eventTimezoneView;
	        
	        public LinearLayout lytCacsPartyCtrlRow;
		}
	}
}
