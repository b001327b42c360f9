/*
 * Keeps a foreground service running while a conference event is active and watches the phone's
 * call state. Every start intent goes through handleIntent, which takes a partial wake lock, reads
 * the event or leader ids from the extras, registers one EventPhoneStateListener with the
 * TelephonyManager and posts a notification the user cannot clear. When an AlwaysOn leader account
 * is found, tapping that notification opens AlwaysOnControlActivity. The listener reads the
 * service's flags and ids: after a call has been off-hook for a delay it launches
 * AlwaysOnControlActivity, and when the call returns to idle it stops the service. onDestroy then
 * unregisters the listener and releases the wake lock.
 */
package com.elvalix.android.mobile.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.apisdk.models.eWPApplicationID;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;
import com.elvalix.android.mobile.activity.InitActivity;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.exception.DbAccessException;

import java.util.List;

public class PhoneStateMonitorService extends AppBaseService {

	// the keys for the intent extras
	public static final String PARAM_IS_INVOKED_BY_EVENT = "IS_INVOKED_BY_EVENT";
	public static final String PARAM_IS_DIRECT_TO_MAIN_CTRL = "IS_DIRECT_TO_MAIN_CTRL";
	/**
	 * Stays true only until a start intent carries extras; Bundle.getBoolean returns false for a
	 * missing key, so extras without this key set it to false.
	 */
	private boolean mIsInvokedByEvent = true;
	private boolean mIsDirectToMainCtrl = false;
	
	/**
	 * Set to true only when the looked-up event's type is AlwaysOn, and to false when the event is
	 * not found; a start with only a leader id leaves the previous value, initially true.
	 */
	private boolean mAlwaysOnEvent = true;
	
	/**
	 * Read from the SHARED_SETTINGS_KEY preferences on each start, defaulting to true; when false,
	 * no AlwaysOnControlActivity is launched during a call and InitActivity is opened when the
	 * call ends.
	 */
	private boolean mIsUseAOC = true;
	
	private String mEventId;
	private String mLeaderId;
	/**
	 * Account of the AlwaysOn leader, set in handleIntent and read by the listener; it keeps its
	 * value across starts unless a later match replaces it.
	 */
	private String mWpAppAccountId;
	
	/**
	 * A fixed id, so each startForeground call replaces the same notification instead of adding
	 * another.
	 */
	private static final int SERVICE_NOTIFICATION_ID = 66889;
	private static final String LOG_TAG = PhoneStateMonitorService.class.getName();
	private static final String WAKE_LOCK_TAG = "PhoneStateMonitorServiceWLTag";
	
	private EventPhoneStateListener mPhoneListener;
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Runs on every start request of the same instance, so fields set by an earlier start remain
	 * unless the new extras overwrite them.
	 */
	private void handleIntent(Intent intent) {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// release a wake lock held from an earlier start before taking a new one
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
		// Acquired without a timeout and released on the next start or in onDestroy; it is taken
		// even when background data is off, and stopSelf then leads to onDestroy releasing it.
		mWakeLock.acquire();

        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // With background data disabled the service stops without registering the listener or
        // posting the notification.
        if (!cm.getBackgroundDataSetting()) {
        	stopSelf();
        } else {
			Bundle params = intent.getExtras();
			if ( params != null ) {
				mIsInvokedByEvent = params.getBoolean(PARAM_IS_INVOKED_BY_EVENT);
				mIsDirectToMainCtrl = params.getBoolean(PARAM_IS_DIRECT_TO_MAIN_CTRL);
				// The event id uses the same extra key that buildAOCIntent passes on to
				// AlwaysOnControlActivity.
				mEventId = params.getString("START_AOC_EVENT_ID");
				mLeaderId = params.getString("START_AOC_LEADER_ID");
			}
			
			mIsUseAOC = getSharedPreferences("SHARED_SETTINGS_KEY", Context.MODE_PRIVATE).getBoolean("SP_KEY_AUTO_USE_AOC_FOR_EVENT", true);
            
			// Reused across starts, so onDestroy unregisters the same listener object that was
			// registered.
			if (mPhoneListener == null) {
				mPhoneListener = new EventPhoneStateListener();
			}
	    	          
	    	TelephonyManager telephonyManager =
	          ( TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE );
	    	telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE );
		
	    	// Create a notification to display when the service is running
		    NotificationCompat.Builder nftBuilder = new NotificationCompat.Builder(this)
			.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
		    .setSmallIcon(R.drawable.ic_meeting)
		    .setContentText(getText(R.string.event_in_process).toString());
		    
		    Event theEvent = null;
		    EventLeader evtLeader = null;

		    // find the event, if can and if event is AlwaysOn, set its leader to be run with
		    if ((mEventId != null) && (mEventId.length() > 0)) {
		    	// An event id takes precedence over a leader id; the leader is then taken from the
		    	// event only when the event is AlwaysOn.
		    	theEvent = getFacade().getEvent(mEventId);
		    	if (theEvent != null) {
		    		mAlwaysOnEvent = (theEvent.EventTran.ConfType == eEventType.AlwaysOn);
		    	} else {
		    		mAlwaysOnEvent = false;
		    	}
				if (mAlwaysOnEvent) {
					// theEvent is non-null here, because a missing event has already set
					// mAlwaysOnEvent to false.
					evtLeader = theEvent.EventTran.Leader;
				}
		    } else if ((mLeaderId != null) && (mLeaderId.length() > 0)) {
		    	try {
			    	// Linear search over locally stored leaders; a database failure is only
			    	// printed, which leaves evtLeader null so no title or account comes from it.
			    	List<EventLeader> eventLeaders = getFacade().getDbService().getEventLeaders();
			    	for (EventLeader l : eventLeaders) {
			    		if ( l.LeaderId.equals(mLeaderId) ) {
		    		        evtLeader = l;
		    		        break;
		    	        }
			    	}
		    	} catch (DbAccessException e) {
					e.printStackTrace();
				}
		    }
		    
		    // event title
		    if ( theEvent != null ) {
		    	// A non-empty subject is shown in single quotes, so Budget becomes 'Budget';
		    	// otherwise the no_subject string is used.
		    	nftBuilder.setContentTitle((theEvent.EventTran.ConferenceSubject != null) && (theEvent.EventTran.ConferenceSubject.length() > 0) ?
		    		    "'"+theEvent.EventTran.ConferenceSubject+"'"
		    		    : getText(R.string.no_subject).toString());
		    } else if ( evtLeader != null ) {
		        // The title reads name - passcode [organization].
		        nftBuilder.setContentTitle(evtLeader.Name + " - "+evtLeader.LeaderPasscode + " [" + evtLeader.Organization + "]");
		    }
		    
		    // In the leader-id path mAlwaysOnEvent keeps its earlier value, initially true, so a
		    // found leader is handled as AlwaysOn.
		    if ( mAlwaysOnEvent && (evtLeader != null) ) {
		        // find the app account of the leader, if any
		        List<WPAppAccount> appAccounts = getFacade().getWPAppAccounts(eWPApplicationID.AlwaysOnControl);
		        
		        for (WPAppAccount account : appAccounts) {
		        	// The first account whose LeaderId matches wins; with no match mWpAppAccountId
		        	// keeps any earlier value.
		        	if ( evtLeader.LeaderId.equals(account.LeaderId) ) {
		        		mWpAppAccountId = account.AccountId;
		        		break;
		        	}
		        }
		        
		        if (mIsInvokedByEvent) {
		    		// tapping the notification starts AlwaysOnControlActivity
		    		if ((mWpAppAccountId != null) && (mWpAppAccountId.length() > 0)) {
		    			Intent resultIntent = buildAOCIntent(mWpAppAccountId);
		    	
		    			// Using the account id's hash as the request code gives each account its
		    			// own PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras on later
		    			// starts.
		    			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, mWpAppAccountId
		    					.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    			nftBuilder.setContentIntent(resultPendingIntent);
		    		}
		    	}
		    }
		    
			Notification note = nftBuilder.build();
			
			// add FLAG_NO_CLEAR so that the user can not clear it up
			note.flags |= Notification.FLAG_NO_CLEAR;					
	    	startForeground(SERVICE_NOTIFICATION_ID, note);
        }
	}
	
	/**
	 * Builds the AlwaysOnControlActivity launch intent shared by the notification and the
	 * listener; NEW_TASK is needed to start an activity from a service, and empty ids are left out
	 * of the extras.
	 */
	private Intent buildAOCIntent(String wpAppAccountId) {
		Intent intent = new Intent(this, AlwaysOnControlActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// run_mode is MODE_DIRECT_TO_MAIN_CTRL or MODE_BY_EVENT, depending on the flag read from
		// the start extras.
		intent.putExtra("run_mode", (mIsDirectToMainCtrl ? AlwaysOnControlActivity.MODE_DIRECT_TO_MAIN_CTRL
				: AlwaysOnControlActivity.MODE_BY_EVENT));

		if ((wpAppAccountId != null) && (wpAppAccountId.length() > 0)) {
			intent.putExtra("START_WPAPP_ACCOUNT_ID", wpAppAccountId);
		}
    	if ((mEventId != null) && (mEventId.length() > 0)) {
    		intent.putExtra("START_AOC_EVENT_ID", mEventId);
    	}

		return intent;
	}
	
	/**
	 * EventPhoneStateListener to handle the incoming/ending phone calls.
	 */
	private class EventPhoneStateListener extends PhoneStateListener {
		
		/**
		 * Only the total duration matters, because both timers ignore their ticks.
		 */
		private static final int RUN_AOC_TIMER_COUNTDOWN_INTERVAL = 5000; // 5 seconds
		private static final String LOG_TAG = "EventPhoneStateListener";
		
		/** Whether a call is in process. */
		private boolean mIsCalling;
		/**
		 * Created on the first OFFHOOK and set to null when it fires or the call ends, so the next
		 * call builds a new one.
		 */
		private CountDownTimer mRunAOCTimer;
		/**
		 * Stops the service 45 seconds after the latest state change unless a call is off-hook; it
		 * is cancelled once AlwaysOnControl is launched or the call ends.
		 */
		private CountDownTimer mShutdownTimer;

		public EventPhoneStateListener() {
			mIsCalling =  false;
		}

		/**If there is a phone call in process, run the AlwaysOnControlActivity.
		 * 
		 */
		private void handlePhoneCallInProcess() {
			// Set to null because this runs from that timer's onFinish; the next OFFHOOK then
			// builds a fresh timer.
			mRunAOCTimer = null;
			
			// Cancelling the shutdown timer keeps the service alive for the rest of the call.
			if (mShutdownTimer != null) {
				mShutdownTimer.cancel();
				mShutdownTimer = null;
			}

			// A launch needs the preference, an AlwaysOn event, a start by an event and a known
			// leader account.
			if (mIsUseAOC && mAlwaysOnEvent && mIsInvokedByEvent)
			{
				// to always on control
				if ((mWpAppAccountId != null) && (mWpAppAccountId.length() > 0)) {
    				Intent i = buildAOCIntent(mWpAppAccountId);
    				startActivity(i);
				}
			}
		}
		
		/**Cancel the timers, start up the app if AlwaysOnControl is not used, and stop the Service.
		 * 
		 */
		private void handlePhoneCallEnded() {
			// Cancelling both timers keeps a pending AlwaysOnControl launch or shutdown from
			// firing after the call.
			if (mRunAOCTimer != null) {
				mRunAOCTimer.cancel();
				mRunAOCTimer = null;
			}
			if (mShutdownTimer != null) {
				mShutdownTimer.cancel();
				mShutdownTimer = null;
			}
			if (!mIsUseAOC) {
				Intent i = new Intent(PhoneStateMonitorService.this, InitActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			// The end of a call stops the service, and onDestroy then unregisters this listener.
			stopSelf();
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber ) {
			
			// Every state change calls start on the 45-second shutdown countdown again; if no call
			// has gone off-hook by the time it finishes, the service stops.
			if (mShutdownTimer == null) {
				mShutdownTimer = new CountDownTimer(45000, 5000) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						if (!mIsCalling) {
							stopSelf();
						}
					}
					
				};
			}
			mShutdownTimer.start();

			if( TelephonyManager.CALL_STATE_RINGING == state ) 
			{
			  Log.i(LOG_TAG, "RINGING, number: " + incomingNumber );
			}

			if( TelephonyManager.CALL_STATE_OFFHOOK == state )
			{
			  // the call is in process, run AlwaysOnControl after a delay
			  Log.i(LOG_TAG, "OFFHOOK - mIsCalling: " + Boolean.toString(mIsCalling) );
			  // Marks the call as active, so the IDLE branch treats the next idle state as the
			  // call's end.
			  mIsCalling = true;
			  
			  if (mRunAOCTimer == null) {
				  // Delay before AlwaysOnControl is launched: 20 s when going directly to main
				  // control, 30 s otherwise.
				  mRunAOCTimer = new CountDownTimer( 
						  mIsDirectToMainCtrl ? 20000 : 30000, 
						  RUN_AOC_TIMER_COUNTDOWN_INTERVAL) {
	
					public void onTick(long millisUntilFinished) {
					}
	
					public void onFinish() {
						handlePhoneCallInProcess();
					}
					  
				  };
			  }
			  
			  mRunAOCTimer.start();
			}

			if( TelephonyManager.CALL_STATE_IDLE == state ) 
			{
			  // the call has ended if it went offhook before
			  Log.i(LOG_TAG, "IDLE - mIsCalling: " + Boolean.toString(mIsCalling) );
			  // An IDLE with no earlier OFFHOOK, such as a missed ringing call, leaves the service
			  // running until the shutdown timer fires.
			  if (mIsCalling) {
				  handlePhoneCallEnded();
			  } else {
			      mIsCalling = false;
			  }
			}
			}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// START_NOT_STICKY keeps the system from calling handleIntent again with a null intent
		// after the process is killed.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( mPhoneListener != null )
	    {
	      TelephonyManager telephonyManager =
	          ( TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE );
	      // LISTEN_NONE stops call-state callbacks, so the listener no longer acts on the
	      // destroyed service.
	      telephonyManager.listen( mPhoneListener, PhoneStateListener.LISTEN_NONE );
	    }
		stopForeground(true);
		mWakeLock.release();
	}

}
