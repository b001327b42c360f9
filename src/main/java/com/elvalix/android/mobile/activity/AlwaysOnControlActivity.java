/*
 * Runs the always-on conference control flow as a series of fragments placed in R.id.container.
 * onCreate sends a user with no stored password to LoginActivity in verify mode and finishes;
 * otherwise it reads the run mode and event id from the intent and inflates the layout. enterApp
 * looks up the EventLeader whose LeaderId matches the current account and, by mode, opens the
 * pre-conference wizard, the main control screen after a CACS login, or the account info screen.
 * Join, add-party and call-party screens are added over the hidden main fragment on the back
 * stack, and the fragment callbacks pop them and chain the next screen, while failures and
 * conference end replace the container. mMainFragment, mMode and mEventId are the state these
 * steps share.
 */
package com.elvalix.android.mobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eWPApplicationID;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.mobile.CacsAgent;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.fragment.AOCAccountInfoFragment;
import com.elvalix.android.mobile.fragment.AOCAddForCallGuestFragment;
import com.elvalix.android.mobile.fragment.AOCCallPartyFragment;
import com.elvalix.android.mobile.fragment.AOCConfEndedFragment;
import com.elvalix.android.mobile.fragment.AOCEntryFailureFragment;
import com.elvalix.android.mobile.fragment.AOCLeaderJoinFragment;
import com.elvalix.android.mobile.fragment.AOCMainFragment;
import com.elvalix.android.mobile.fragment.AOCPreConfWizardFragment;

import java.util.List;

public class AlwaysOnControlActivity extends SwitchWPAppAccountsBaseActivity
		implements AOCMainFragment.Callbacks, AOCAddForCallGuestFragment.Callbacks,
				AOCCallPartyFragment.Callbacks, AOCLeaderJoinFragment.Callbacks,
				AOCPreConfWizardFragment.Callbacks {
	private static final String LOG_TAG = AlwaysOnControlActivity.class
			.getName();
	
	/**
	 * The mode picks the first screen enterApp shows: account info, the pre-conference wizard, or
	 * main control with a CACS login.
	 */
	public static final int	MODE_NORMAL = 0;
	public static final int	MODE_BY_EVENT = 1;
	public static final int	MODE_DIRECT_TO_MAIN_CTRL = 2;
	public static final String PARAM_MODE = "run_mode";
	public static final String START_AOC_EVENT_ID = "START_AOC_EVENT_ID";
	public static final String START_AOC_LEADER_ID = "START_AOC_LEADER_ID";
	/**
	 * Milliseconds a first back press stays armed for the double-press exit.
	 */
	private static int EXIT_TIME_OUT = 2500;
	
	private CacsAgent mCacsAgent;
	/**
	 * Set only by doMainCtrl; until then the lookup methods below return null and the overlay
	 * methods have no main fragment to hide.
	 */
	private AOCMainFragment mMainFragment;
	private boolean mIsExit = false;
	/**
	 * Passed as "event_id" to most fragments; null when the intent has no extras or after an
	 * account is picked from the drawer.
	 */
	private String mEventId;
	private int		mMode = MODE_NORMAL;
	
	/**
	 * Reads all event leaders from the database on every call and returns the first whose LeaderId
	 * equals the current account's; null if none match or the database read throws, which is only
	 * printed. Callers treat null as nothing to show, or leave out leader_id.
	 */
	private EventLeader getEventLeader() {
		EventLeader ret = null;
		
		try {
			WPAppAccount account = this.getCurrentWpAppAccount();
			List<EventLeader> eventLeaders = this.getFacade().getDbService().getEventLeaders();
			for (EventLeader leader : eventLeaders) {
				if (leader.LeaderId.equals(account.LeaderId)) {
					ret = leader;
					break;
				}
			}
		} catch (DbAccessException e1) {
			e1.printStackTrace();
		}
		
		return ret;
	}
	
	private void showAccountInfo(EventLeader evtleader) {
		// The account info fragment replaces the container without a back stack entry, so back
		// from it goes to the default handling in onKeyDown.
		AOCAccountInfoFragment f = new AOCAccountInfoFragment();
		Bundle args = new Bundle();
		args.putString("event_id", mEventId);
		args.putString("leader_id", evtleader.LeaderId);
		args.putString("conference_number", evtleader.ConferenceNumber);
		f.setArguments(args);
		
		this.getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, f)
			.commit();
	}
	
	public AlwaysOnControlActivity() {
		// The app id is set in the constructor, before any lifecycle call; since mCacsAgent starts
		// out null, every new instance gets its own CacsAgent built with this activity.
		this.setAppId(eWPApplicationID.AlwaysOnControl);
		if (this.getCacsAgent()==null) {
			this.setCacsAgent(new CacsAgent(this));
		}
	}
	
	private void setCacsAgent(CacsAgent mCacsAgent) {
		this.mCacsAgent = mCacsAgent;
	}

	public int getMode() {
		return mMode;
	}
	
	public CacsAgent getCacsAgent() {
		return mCacsAgent;
	}
	
	/**
	 * Delegates to the main control fragment; null until doMainCtrl has created it, as with the
	 * two lookups below.
	 */
	public CASParty getParty(String partyId) {
		return this.mMainFragment!=null?
				this.mMainFragment.getParty(partyId):null;
	}

	public CASParty searchParty(boolean isHost, String name, String phoneNumber) {
		return this.mMainFragment!=null?
				this.mMainFragment.searchParty(isHost, name, phoneNumber):null;
	}
	
	public CASParty getCurrentWebOperator(){
		return this.mMainFragment!=null?
				this.mMainFragment.getWebOperator():null;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WPLogin login = this.getFacade().getLoggedInUser();
        // A null or empty stored password sends the user to verify credentials; the redirect class
        // name and, when known, the account id let the login screen come back here. finish()
        // removes this screen and the else branch is skipped, so no layout is inflated.
        if (login.Password==null || login.Password.length()==0) {
        	Intent i = new Intent(this, LoginActivity.class);
        	i.putExtra(LoginActivity.START_MODE, LoginActivity.START_MODE_Verify);
        	i.putExtra("REDIRECT_ACTIVITY_CLASS_NAME", AlwaysOnControlActivity.class.getName());
        	String wpAppAccountId = this.getCurrentWpAppAccountId();
        	if (wpAppAccountId!=null && wpAppAccountId.length()>0) {
        		i.putExtra("START_WPAPP_ACCOUNT_ID", wpAppAccountId);
        	}
        	startActivity(i);
        	finish();
        }
        else {
	        Bundle params = getIntent().getExtras();
		    if (params!=null) {
		    	// A missing PARAM_MODE falls back to MODE_NORMAL; without any extras both mode and
		    	// event id keep their defaults.
		    	this.mMode = params.getInt(PARAM_MODE, MODE_NORMAL);
		    	mEventId = params.getString(START_AOC_EVENT_ID);
		    }
		    this.setRequestedOrientation(getResources().getConfiguration().orientation);
	        // The layout goes into the base class's content holder instead of setContentView, so
	        // the base activity's surrounding view stays in place.
	        this.getLayoutInflater().inflate(
	        		R.layout.activity_alwayson_control, 
	        		this.getContentHolder());
        }
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	this.setTitle(R.string.title_activity_alwayson_control);
        	
        	// Index 1 is checked for the overlay screens because they are added over the main
        	// fragment at index 0; in those cases, or on the account info screen, back uses the
        	// default handling, popping the overlay or leaving.
        	List<Fragment> fs = getSupportFragmentManager().getFragments();
        	if (fs!=null && 
        		fs.size()>1 && 
        		((fs.get(1) instanceof AOCLeaderJoinFragment)
        		|| (fs.get(1) instanceof AOCAddForCallGuestFragment)
        		|| (fs.get(1) instanceof AOCCallPartyFragment))) {
        		return super.onKeyDown(keyCode, event);
        	} else if (fs!=null && fs.size()>0 && fs.get(0) instanceof AOCAccountInfoFragment) {
        		return super.onKeyDown(keyCode, event);
        	}
        	
        	// first back press only warns; a second one within the timeout leaves
        	if (!mIsExit) {
	            mIsExit = true;
	            // Example: back at 0 ms shows the toast and arms the flag; back at 1000 ms reaches
	            // super and leaves; back at 3000 ms finds the flag reset and shows the toast
	            // again.
	            new Handler().postDelayed(new Runnable() {
	    			@Override
	    			public void run() {
	    				mIsExit = false;
	    			}
	            }, EXIT_TIME_OUT);
	            getFacade().showToastNotification(true, R.string.exit_back_prompt, null, Toast.LENGTH_SHORT);
            }
            else {
            	return super.onKeyDown(keyCode, event);
            }
            break;
        default:
        	return super.onKeyDown(keyCode, event);
        }
        
        // Returning true consumes the first press so the activity stays.
        return true;
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "onResume()");
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "onStop()");
		// The CACS session is logged off each time the screen stops, not only when it is
		// destroyed.
		this.getCacsAgent().logOffCacs();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void startControl(EventLeader evtleader) {
		// The wizard opens at its system-check step and replaces the container with no back stack
		// entry; mMainFragment is not set on this path.
		AOCPreConfWizardFragment f = new AOCPreConfWizardFragment();
		Bundle args = new Bundle();
		args.putString("event_id", mEventId);
		args.putString("leader_id", evtleader.LeaderId);
		args.putString("conference_number", evtleader.ConferenceNumber);
		args.putInt(AOCPreConfWizardFragment.PARAM_WIZARD_STATUS, AOCPreConfWizardFragment.WIZARD_STATUS_SystemCheck);
		f.setArguments(args);
		
		this.getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, f)
			.commit();
	}
	
	/*
	 * Start <AOCLeaderJoinFragment>
	 */
	public void doLeaderJoin(String confId) {
		//pop out an existing <AOCLeaderJoinFragment> if necessary
    	FragmentManager fmgr = getSupportFragmentManager();
    	// Popping an earlier join screen keeps only one stacked over the main fragment; the pop
    	// still happens when no leader is found below, and then nothing new is added.
    	List<Fragment> fs = fmgr.getFragments();
    	if (fs!=null && 
    		fs.size()>1 && 
    		(fs.get(1) instanceof AOCLeaderJoinFragment)) {
    		fmgr.popBackStack();
    	}
		
		EventLeader evtleader = this.getEventLeader();
		if (evtleader!=null) {
			AOCLeaderJoinFragment mLeaderJoinFragment = new AOCLeaderJoinFragment();
			Bundle args = new Bundle();
			args.putString("event_id", mEventId);
			args.putString("leader_id", evtleader.LeaderId);
			args.putString("conference_id", confId);
			mLeaderJoinFragment.setArguments(args);
			
			// Hiding instead of replacing keeps the main fragment and its state; the back stack
			// entry lets a pop or the back key undo both the hide and the add. This needs
			// mMainFragment set by doMainCtrl first.
			this.getSupportFragmentManager()
				.beginTransaction()
					.hide(this.mMainFragment)
					.add(R.id.container, mLeaderJoinFragment)
					.addToBackStack(null)
					.commit();
		}
	}
	/*
	 * End <AOCLeaderJoinFragment>
	 */
	
	/*
	 * Start <AOCAddForCallGuestFragment>
	 */
	public void doAddForCallGuest(String confId) {
		// Only the conference id is passed; this screen needs no leader lookup.
		AOCAddForCallGuestFragment mAddForCallGuestFragment = new AOCAddForCallGuestFragment();
		Bundle args = new Bundle();
		args.putString("conference_id", confId);
		mAddForCallGuestFragment.setArguments(args);
		
		this.getSupportFragmentManager()
			.beginTransaction()
				.hide(this.mMainFragment)
				.add(R.id.container, mAddForCallGuestFragment)
				.addToBackStack(null)
				.commit();
	}
	/*
	 * End <AOCAddForCallGuestFragment>
	 */
	
	/*
	 * Start <AOCCallPartyFragment>
	 */
	public void doCallParty(boolean isForLeader, String confId, String partyId) {
		AOCCallPartyFragment mCallPartyFragment = new AOCCallPartyFragment();
		Bundle args = new Bundle();
		args.putBoolean("is_for_leader", isForLeader);
		args.putString("event_id", mEventId);
		// leader_id is simply left out when no leader matches, while the screen still opens in the
		// not-connected state.
		EventLeader evtleader = this.getEventLeader();
		if (evtleader!=null) {
			args.putString("leader_id", evtleader.LeaderId);
		}
		args.putString("conference_id", confId);
		args.putString("party_id", partyId);
		args.putInt(AOCCallPartyFragment.PARAM_DIALOUT_STATUS, AOCCallPartyFragment.DIALOUT_STATUS_NotConnected);
		mCallPartyFragment.setArguments(args);
		
		this.getSupportFragmentManager()
			.beginTransaction()
				.hide(this.mMainFragment)
				.add(R.id.container, mCallPartyFragment)
				.addToBackStack(null)
				.commit();
	}
	/*
	 * End <AOCCallPartyFragment>
	 */
	
	public void doMainCtrl(boolean needsToLogin) {
		//pop out an existing <AOCLeaderJoinFragment> if necessary
    	FragmentManager fmgr = getSupportFragmentManager();
    	// Same pop as in doLeaderJoin, so a join screen left open does not stay over the new main
    	// fragment.
    	List<Fragment> fs = fmgr.getFragments();
    	if (fs!=null && 
    		fs.size()>1 && 
    		(fs.get(1) instanceof AOCLeaderJoinFragment)) {
    		fmgr.popBackStack();
    	}

		EventLeader evtleader = this.getEventLeader();
		if (evtleader!=null) {
			// needsToLogin is true when enterApp runs in MODE_DIRECT_TO_MAIN_CTRL and false from
			// onConfActivated, so CACS is logged in only on the direct path.
			if (needsToLogin) {
				//login CACS
		        WPLogin login = this.getFacade().getLoggedInUser();
		        this.getCacsAgent().logInCacs(login, evtleader.ConferenceNumber);
			}

			// A new main fragment replaces the container on every call and the field then points
			// to it, so getParty and the overlay hides use the newest one.
			mMainFragment = new AOCMainFragment();
			Bundle args = new Bundle();
			args.putString("event_id", mEventId);
			args.putString("leader_id", evtleader.LeaderId);
			args.putString("conference_number", evtleader.ConferenceNumber);
			mMainFragment.setArguments(args);
			
			this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, mMainFragment)
				.commit();
		}
	}
	
	@Override
    public boolean onNavigationItemSelected(int position, long id) {
		// Only selections the base class did not handle are treated as account picks.
		if(!super.onNavigationItemSelected(position, id)) {
	        if (this.isNavDrawerOpened()) {
	            this.toggleNavDrawer();
	        }
	        
	        try {
	        	// Resetting to MODE_NORMAL and dropping the event id makes enterApp show account
	        	// info for the newly picked account.
	        	this.mMode = MODE_NORMAL;
	        	mEventId = null;
	            
	            // position indexes the account list directly; any exception here, such as a
	            // position past the end, falls back to goToHome. The method returns true either
	            // way.
	            WPAppAccount account = this.getAppAccounts(false).get(position);
	            this.enterApp(account.AccountId);
	        } catch (Exception e) {
	        	this.goToHome();
	        }
		}
		
	    return true;
    }
	
	@Override
	protected void enterApp(String accountId) {
		super.enterApp(accountId);
		
		// If no leader matches, this method adds no fragment after the base class has entered the
		// account.
		EventLeader evtleader = getEventLeader();
		if (evtleader!=null) {
			if (this.getMode()==MODE_BY_EVENT) {
				this.startControl(evtleader);
			}  else if (this.getMode()==MODE_DIRECT_TO_MAIN_CTRL) {
				this.doMainCtrl(true);
			} else {
				this.showAccountInfo(evtleader);
			}
		}
	}
	
	@Override
	public void goToHome() {
		// In by-event mode home is left to the base class; otherwise the account info screen is
		// home when a leader is found.
		if (this.getMode()==MODE_BY_EVENT) {
			super.goToHome();
		} else {
			EventLeader leader = getEventLeader();
			if (leader!=null) {
				this.showAccountInfo(leader);
			} else {
				super.goToHome();
			}
		}
	}

	public void onGuestAdded(String confId, String partyId) {
		this.setTitle(R.string.title_activity_alwayson_control);
    	FragmentManager fmgr = getSupportFragmentManager();
    	// The pop removes the add screen, then a call-party screen opens already in the calling
    	// state, for a guest since is_for_leader is false.
    	fmgr.popBackStack();
    	//start <AOCCallPartyFragment>
		AOCCallPartyFragment mCallPartyFragment = new AOCCallPartyFragment();
		Bundle args = new Bundle();
		args.putBoolean("is_for_leader", false);
		args.putString("event_id", mEventId);
		EventLeader evtleader = this.getEventLeader();
		if (evtleader!=null) {
			args.putString("leader_id", evtleader.LeaderId);
		}
		args.putString("conference_id", confId);
		args.putString("party_id", partyId);
		args.putInt(AOCCallPartyFragment.PARAM_DIALOUT_STATUS, AOCCallPartyFragment.DIALOUT_STATUS_Calling);
		mCallPartyFragment.setArguments(args);
		
		this.getSupportFragmentManager()
			.beginTransaction()
				.hide(this.mMainFragment)
				.add(R.id.container, mCallPartyFragment)
				.addToBackStack(null)
				.commit();
	}

	public void onGuestAddFailed() {
		// Only pops the add screen back to main control; no call screen follows.
		this.setTitle(R.string.title_activity_alwayson_control);
		FragmentManager fmgr = getSupportFragmentManager();
    	fmgr.popBackStack();
	}

	public void onCallPartyCompleted(String partyId) {
		this.setTitle(R.string.title_activity_alwayson_control);
    	FragmentManager fmgr = getSupportFragmentManager();
    	fmgr.popBackStack();
    	
    	if (this.getMode()==MODE_BY_EVENT) {
			// In by-event mode the activity closes after the call only when the stored auto-use
			// setting is false; a missing setting reads as true and keeps it open. Example:
			// setting false in by-event mode gives finish(); in normal mode the main screen simply
			// shows again.
			SharedPreferences sharedPreferences = getSharedPreferences("SHARED_SETTINGS_KEY", 0);
			boolean isUseAOC = sharedPreferences.getBoolean("SP_KEY_AUTO_USE_AOC_FOR_EVENT", true);
			if (!isUseAOC) {
				finish();
			}
		} 
	}

	public void onCallPartyCancelled(String partyId) {
		this.setTitle(R.string.title_activity_alwayson_control);
    	FragmentManager fmgr = getSupportFragmentManager();
    	// Same close rule as onCallPartyCompleted, applied after a cancelled call.
    	fmgr.popBackStack();
    	
    	if (this.getMode()==MODE_BY_EVENT) {
			SharedPreferences sharedPreferences = getSharedPreferences("SHARED_SETTINGS_KEY", 0);
			boolean isUseAOC = sharedPreferences.getBoolean("SP_KEY_AUTO_USE_AOC_FOR_EVENT", true);
			if (!isUseAOC) {
				finish();
			}
		} 
	}
	
	public void onHostAdded(String confId, String partyId) {
		this.setTitle(R.string.title_activity_alwayson_control);
    	FragmentManager fmgr = getSupportFragmentManager();
    	// Same as onGuestAdded, except the new call-party screen is for the leader.
    	fmgr.popBackStack();

    	//start <AOCCallPartyFragment>
		AOCCallPartyFragment mCallPartyFragment = new AOCCallPartyFragment();
		Bundle args = new Bundle();
		args.putBoolean("is_for_leader", true);
		args.putString("event_id", mEventId);
		EventLeader evtleader = this.getEventLeader();
		if (evtleader!=null) {
			args.putString("leader_id", evtleader.LeaderId);
		}
		args.putString("conference_id", confId);
		args.putString("party_id", partyId);
		args.putInt(AOCCallPartyFragment.PARAM_DIALOUT_STATUS, AOCCallPartyFragment.DIALOUT_STATUS_Calling);
		mCallPartyFragment.setArguments(args);
		
		this.getSupportFragmentManager()
			.beginTransaction()
				.hide(this.mMainFragment)
				.add(R.id.container, mCallPartyFragment)
				.addToBackStack(null)
				.commit();
	}

	public void onHostAddFailed() {
		this.setTitle(R.string.title_activity_alwayson_control);
		FragmentManager fmgr = getSupportFragmentManager();
    	fmgr.popBackStack();
	}

	public void onConfActivated(String confId) {
		this.setTitle(R.string.title_activity_alwayson_control);
		// Main control is opened without a CACS login.
		this.doMainCtrl(false);
	}

	/*
	 * Start <AOCEntryFailureFragment>
	 */
	public void onSystemCheckFailed() {
		FragmentManager fmgr = getSupportFragmentManager();
		List<Fragment> fs = fmgr.getFragments();
		// When more than one fragment is present an overlay is popped before the failure screen
		// replaces the container; the failure screen gets no back stack entry.
		if (fs!=null && fs.size()>1) {
			fmgr.popBackStack();
		}
		
		this.setTitle(R.string.title_activity_alwayson_control);
		AOCEntryFailureFragment f = new AOCEntryFailureFragment();
		Bundle args = new Bundle();
		args.putString("event_id", mEventId);
		EventLeader evtleader = this.getEventLeader();
		if (evtleader!=null) {
			args.putString("leader_id", evtleader.LeaderId);
		}
		f.setArguments(args);
		this.getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, f)
			.commit();
	}
	public void onActivateConfFailed() {
		FragmentManager fmgr = getSupportFragmentManager();
		List<Fragment> fs = fmgr.getFragments();
		// Same handling as onSystemCheckFailed.
		if (fs!=null && fs.size()>1) {
			fmgr.popBackStack();
		}
		
		this.setTitle(R.string.title_activity_alwayson_control);
		AOCEntryFailureFragment f = new AOCEntryFailureFragment();
		Bundle args = new Bundle();
		args.putString("event_id", mEventId);
		EventLeader evtleader = this.getEventLeader();
		if (evtleader!=null) {
			args.putString("leader_id", evtleader.LeaderId);
		}
		f.setArguments(args);
		this.getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, f)
			.commit();
	}
	/*
	 * End <AOCEntryFailureFragment>
	 */
	
	/*
	 * Start <AOCConfEndedFragment>
	 */
	public void onConfEnded() {
		// Same pop-then-replace as the failure handlers; the ended screen gets no arguments.
		FragmentManager fmgr = getSupportFragmentManager();
		List<Fragment> fs = fmgr.getFragments();
		if (fs!=null && fs.size()>1) {
			fmgr.popBackStack();
		}
		
		this.setTitle(R.string.title_activity_alwayson_control);
		AOCConfEndedFragment f = new AOCConfEndedFragment();
		this.getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, f)
			.commit();
	}
	/*
	 * End <AOCConfEndedFragment>
	 */
	
}
