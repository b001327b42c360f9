/*
 * Base class for the app's services. It provides a lazily created AppFacade and a calendar query
 * for upcoming events. getAndroidEventsForNotification asks the calendar content provider for one
 * calendar's events that start between now and three minutes from now, sorted by start time, and
 * maps each row into an AndroidEvent. The URI and projection depend on platform level: Ice Cream
 * Sandwich and later use CalendarContract's Events URI with the after-ICS projection, and older
 * releases use a literal events URI with the before-ICS projection. Row mapping is identical in
 * both branches.
 */
package com.elvalix.android.mobile.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.CalendarContract.Events;

import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.Constants;
import com.elvalix.android.mobile.bo.AndroidEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class AppBaseService extends Service {
    private static final String LOG_TAG = AppBaseService.class.getName();

    /**
     * Created on the first getFacade call and reused for the rest of the service's lifetime.
     */
    private AppFacade mAppFacade;
    
    /*
     * Support routines with the app Facade
     */
    public AppFacade getFacade() {
    	if (mAppFacade == null) {
    		// The facade receives this service as its context.
    		mAppFacade = new AppFacade(this);
    	}
    	return mAppFacade;
    }


    /*
     * Events - AOC Data via URI
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public List<AndroidEvent> getAndroidEventsForNotification(long calendarId) {
        List<AndroidEvent> ret = new ArrayList<AndroidEvent>();

        ContentResolver cr;
        Cursor cur = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // query the events of the calendar
            // between begin and end
            Calendar beginTime = Calendar.getInstance();
            // The window is [now, now + 3 minutes] in epoch milliseconds. For example, at
            // 1,000,000 ms the bounds are 1,000,000 and 1,180,000, both inclusive because of >=
            // and <=.
            long startMillis = beginTime.getTimeInMillis();
            beginTime.add(Calendar.MINUTE,3);
            long endMillis = beginTime.getTimeInMillis();
            
            Uri uri = Events.CONTENT_URI;
            // only get events of the given calendar
            // that start within 3 minutes
            String selection = "((" + Events.CALENDAR_ID + 
                    " = ?) AND (" + 
                    Events.DTSTART + " >= ?) AND (" + 
                    Events.DTSTART + " <= ?))";
            // The values bind to the ? placeholders in order: calendar ID, window start, window
            // end.
            String selectionArgs[] = new String[] {
                    Long.toString(calendarId),
                    Long.toString(startMillis),
                    Long.toString(endMillis)
            };
            cr = this.getContentResolver();
            // Sorting by DTSTART puts the earliest-starting event first in the returned list.
            cur = cr.query(uri, Constants.EVENT_QUERY_PROJECTION_AFTER_ICS, 
                            selection, selectionArgs, Events.DTSTART);

            try{
                // Any exception while reading rows, including a null cursor, is printed, and the
                // rows collected so far are returned.
                while(cur.moveToNext()) {
                    AndroidEvent item = new AndroidEvent();
                    // getColumnIndex returns -1 for a column absent from the cursor, so every
                    // column read here must be in EVENT_QUERY_PROJECTION_AFTER_ICS.
                    item.ID = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
                    item.Status = cur.getInt(cur.getColumnIndex(Events.STATUS));
                    item.DtStart = cur.getLong(cur.getColumnIndex(Events.DTSTART));
                    item.DtEnd = cur.getLong(cur.getColumnIndex(Events.DTEND));
                    item.Timezone = cur.getString(cur.getColumnIndex(Events.EVENT_TIMEZONE));
                    item.CalendarID = cur.getInt(cur.getColumnIndex(Events.CALENDAR_ID));
                    item.Title = cur.getString(cur.getColumnIndex(Events.TITLE));
                    item.Location = cur.getString(cur.getColumnIndex(Events.EVENT_LOCATION));
                    item.Description = cur.getString(cur.getColumnIndex(Events.DESCRIPTION));

                    ret.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed whether reading finished or threw.
                if (cur != null) {
                    cur.close();
                }
            }
        } else {
            // query the events of the calendar
            // between begin and end
            Calendar beginTime = Calendar.getInstance();
            long startMillis = beginTime.getTimeInMillis();
            beginTime.add(Calendar.MINUTE,3);
            long endMillis = beginTime.getTimeInMillis();
            
            // This literal URI serves platforms before Ice Cream Sandwich. The Events column names
            // used below are compile-time string constants inlined into this class.
            Uri uri = Uri.parse("content://com.android.calendar/events");
            // only get events of the given calendar
            // that start within 3 minutes
            String selection = "((" + Events.CALENDAR_ID + 
                    " = ?) AND (" + 
                    Events.DTSTART + " >= ?) AND (" + 
                    Events.DTSTART + " <= ?))";
            String selectionArgs[] = new String[] {
                    Long.toString(calendarId),
                    Long.toString(startMillis),
                    Long.toString(endMillis)
            };
            cr = this.getContentResolver();
            // The selection and window are the same as in the newer branch; only the URI and
            // projection differ. Every column read below must be in
            // EVENT_QUERY_PROJECTION_BEFORE_ICS.
            cur = cr.query(uri, Constants.EVENT_QUERY_PROJECTION_BEFORE_ICS, 
                            selection, selectionArgs, Events.DTSTART);

            try{
                while(cur.moveToNext()) {
                    AndroidEvent item = new AndroidEvent();
                    item.ID = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
                    item.Status = cur.getInt(cur.getColumnIndex(Events.STATUS));
                    item.DtStart = cur.getLong(cur.getColumnIndex(Events.DTSTART));
                    item.DtEnd = cur.getLong(cur.getColumnIndex(Events.DTEND));
                    item.Timezone = cur.getString(cur.getColumnIndex(Events.EVENT_TIMEZONE));
                    item.CalendarID = cur.getInt(cur.getColumnIndex(Events.CALENDAR_ID));
                    item.Title = cur.getString(cur.getColumnIndex(Events.TITLE));
                    item.Location = cur.getString(cur.getColumnIndex(Events.EVENT_LOCATION));
                    item.Description = cur.getString(cur.getColumnIndex(Events.DESCRIPTION));

                    ret.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        // The list is empty when no event of the calendar starts in the window or when the query
        // fails before any row is read.
        return ret;
    }
    
}
