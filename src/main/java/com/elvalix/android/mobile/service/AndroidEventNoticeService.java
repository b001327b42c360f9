/*
 * Posts or clears a notification for a single calendar event whose ID arrives in the start
 * intent's EventId extra. On each start it holds a partial wake lock and stops at once if
 * background data is off. Otherwise it loads the event through the facade. When the event has a
 * non-empty direct dial string and belongs to a monitored calendar, it posts a notification whose
 * tap opens JoinAndroidEventActivity. When the dial string is empty, it cancels that event's
 * notification. The service stops itself after each request and asks not to be recreated after
 * being killed.
 */
package com.elvalix.android.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.JoinAndroidEventActivity;
import com.elvalix.android.mobile.bo.AndroidEvent;
import com.elvalix.android.mobile.bo.CalendarItem;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class AndroidEventNoticeService extends AppBaseService {
    private static final String LOG_TAG = AndroidEventNoticeService.class.getName();

	private static final String WAKE_LOCK_TAG = "AndroidEventNoticeServiceWLTag";
	/**
	 * Holds the wake lock from the most recent start and is null before the first start.
	 */
	private PowerManager.WakeLock mWakeLock;

	private void handleIntent(Intent intent)
	{
	    // A new partial wake lock is taken on every start, after releasing one held from an
	    // earlier start; onDestroy releases the last.
	    PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    if (mWakeLock != null && mWakeLock.isHeld()) {
	        mWakeLock.release();
	    }
	    mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
	    mWakeLock.acquire();
	        
		ConnectivityManager cnctMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// When the user has turned off background data, nothing is posted or cancelled and the
		// service stops.
		if (cnctMgr.getBackgroundDataSetting() == false) {
			stopSelf();
		} else {
			// Intents without extras skip straight to stopSelf. So do intents with an EventId of 0
			// or less, and a missing EventId reads as 0.
			Bundle params = intent.getExtras();
			if (params != null) {
				long eventId = params.getLong("EventId");
				if (eventId > 0) {
					try {
						// get the event
					    AndroidEvent theEvent = getFacade().getAndroidEvent(eventId);
					    
					    // The dial string chooses the outcome. A non-empty string leads to the
					    // calendar check and a notification, while an empty one removes any
					    // notification posted under this event's ID.
					    if (theEvent != null && theEvent.getDirectDialString().length() > 0) {
					    	// must belong to a calendar that is being watched
					    	List<CalendarItem> cals = getFacade().getCalendars(false);
					    	// If the user never chose calendars, the default is every calendar
					    	// returned by getCalendars(false), so every one of them counts as
					    	// monitored.
					    	String defaultValue = CalendarItem.toPreferenceValue(CalendarItem.getIDs(cals));
				            SharedPreferences prefs = getSharedPreferences("SHARED_SETTINGS_KEY", MODE_PRIVATE);
				            String persist = prefs.getString("SP_KEY_CALENDARS_TO_MONITOR", defaultValue);
				            List<Long> chosenCalendarIds = CalendarItem.fromPreferenceValue(persist);
				            boolean isCalMonitored = false;
				            // A single match on the event's CalendarID is enough. An empty stored
				            // list matches nothing, so no notification is posted.
				            for (long calId : chosenCalendarIds) {
				            	if (theEvent.CalendarID == calId) {
				            		isCalMonitored = true;
				            		break;
				            	}
				            }
				            if (isCalMonitored) {
    					    	// Start and end are formatted with the device's time format,
    					    	// giving content text such as "10:00 AM - 11:00 AM" or "10:00 -
    					    	// 11:00".
    					    	java.text.DateFormat mTimeFormat = 
    								android.text.format.DateFormat.getTimeFormat(this);
    					    	Calendar dtStart = theEvent.getLocalTime(true);
    					    	Calendar dtEnd = theEvent.getLocalTime(false);
				                
				                /* Build the notification
				                 * with a NotificationCompat.Builder.
				                 */
				                NotificationCompat.Builder mBuilder =
				                    new NotificationCompat.Builder(this)
   				                	.setAutoCancel(true)
   				                	.setDefaults(
   				                		Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
   				                	.setLargeIcon(
   				                		BitmapFactory.decodeResource(
   				                				this.getResources(), 
   				                				R.drawable.ic_launcher))
   				                	.setSmallIcon(R.drawable.btn_start_event)
   				                    .setContentTitle(theEvent.Title != null && theEvent.Title.length() > 0 ? 
   				                    		theEvent.Title : 
   				                    			getText(R.string.join_event_now).toString())
   				                    .setContentText(
   				                    		mTimeFormat.format(dtStart.getTime())+" - "+
   				                    		mTimeFormat.format(dtEnd.getTime()))
   				                    .setTicker(
   				                    		getText(R.string.join_space).toString() + 
   				                    		(theEvent.Title != null && theEvent.Title.length() > 0 ? 
   				                    				"'"+theEvent.Title+"'" : getText(R.string.event).toString()) + 
   				                    		getText(R.string.space_now).toString());

   				                // What Activity to launch
   				                Intent resultIntent = new Intent(this, JoinAndroidEventActivity.class);
   				                // Include information needed for setting up the activity
   				                resultIntent.putExtra(JoinAndroidEventActivity.START_MODE, JoinAndroidEventActivity.START_MODE_JoinAndroidEvent);
   				                // The activity receives the event ID and the join start mode so it
   				                // can open straight into joining this event.
   				                resultIntent.putExtra(JoinAndroidEventActivity.JOIN_ANDROID_EVENT_ID, theEvent.ID);

   				                // start the activity in a new task
   				                resultIntent.setFlags(
   				                  Intent.FLAG_ACTIVITY_NEW_TASK);

   				                // Make the intent that will start the JoinAndroidEventActivity
   				                // when the user clicks the notification
   				                PendingIntent resultPendingIntent =
   				                    PendingIntent.getActivity(
   				                        this,
   				                        (int)theEvent.ID,
   				                        resultIntent,
   				                        PendingIntent.FLAG_UPDATE_CURRENT
   				                );

   				                // Uses the PendingIntent created above to respond to clicking the notification
   				                mBuilder.setContentIntent(resultPendingIntent);
   				                NotificationManager notificationManager =
   				                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
   				                
   				                // Builds the Notification object
   				                // and notifies the NotificationManager that it exists
   				                Notification n = mBuilder.build();
				                // The event ID, cast to int, is both the PendingIntent request
				                // code and the notification ID. A later start for the same event
				                // therefore replaces its notification and tap intent instead of
				                // adding another, and the cancel branch can remove it. The cast
				                // keeps only the low 32 bits of the ID.
				                notificationManager.notify((int)theEvent.ID, n);
				            }
					    } else if (theEvent != null) {
					        NotificationManager notificationManager =
					                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					            notificationManager.cancel((int)theEvent.ID);
				        }
					 } catch (Exception e) {
					        // Any failure during lookup or posting is printed and swallowed, so
					        // the service still reaches stopSelf.
					        e.printStackTrace();
					}
				}
			}
			// Stopping after each request leads to onDestroy, which releases the wake lock.
			this.stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId)
	{
		// Both start entry points funnel into handleIntent, so each start request is handled the
		// same way.
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleIntent(intent);
		// START_NOT_STICKY means the system does not recreate the service after its process is
		// killed until a new start request arrives.
		return Service.START_NOT_STICKY;
	}
	
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This releases the lock taken by the latest start. Locks from earlier starts were already
        // released in handleIntent.
        this.mWakeLock.release();
    }

}
