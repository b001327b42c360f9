/*
 * Schedules EventNotificationService to run repeatedly through AlarmManager each time this
 * receiver gets a broadcast. It first cancels any alarm set for the same PendingIntent, then sets
 * an inexact repeating ELAPSED_REALTIME_WAKEUP alarm.
 */
package com.elvalix.android.mobile.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.elvalix.android.mobile.service.EventNotificationService;

public class BootReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = BootReceiver.class.getName();

    @Override
	public void onReceive(Context context, Intent intent) {
		if (context != null) {
			Log.d("BootReceiver", context.getClass().toString());
			int minutes = 3;
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i =  new Intent(context, EventNotificationService.class);
            // Using the same component, request code and FLAG_UPDATE_CURRENT yields a
            // PendingIntent that matches the earlier one, which lets cancel remove the previously
            // set alarm.
            PendingIntent pi = PendingIntent.getService(context, 108, 
            		i, PendingIntent.FLAG_UPDATE_CURRENT);

            am.cancel(pi);
            // The interval is minutes*60*1000, so 3 minutes gives 180000 ms between runs.
            if (minutes > 0) {
                // first run after a random delay of up to 3 seconds
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
                		SystemClock.elapsedRealtime() + 
                		(int)(Math.random() * 3 * 1000), 
                			minutes*60*1000, pi);
            }
		}
	}

}
