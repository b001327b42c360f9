/*
 * Runs one background sync pass for an account. When a login is stored, it loads or creates the
 * "today" filter, fetches the event items for that filter's range from the API, replaces the
 * stored today list and saves the filter with a new timestamp. Then, for each scheduled item with
 * an event id, it fetches the full event, adds it to the db or updates it there, and stores that
 * event's leader reminders. The context must be an AppBaseService, whose facade provides both the
 * db and API services. Errors are caught and counted in the SyncResult stats rather than thrown.
 */
package com.elvalix.android.mobile.adapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eEventReminderType;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.bo.EventItem;
import com.elvalix.android.mobile.bo.EventItemsFilter;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.service.AppBaseService;
import com.elvalix.android.mobile.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	private static final String LOG_TAG = SyncAdapter.class.getName();
    private final Context mContext;
    private ContentResolver mContentResolver;

	/**
	 * @see android.content.AbstractThreadedSyncAdapter#AbstractThreadedSyncAdapter(android.content.Context, boolean)
	 */
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContext = context;
        mContentResolver = context.getContentResolver();
	}
	
	/**
	 * @see android.content.AbstractThreadedSyncAdapter#AbstractThreadedSyncAdapter(android.content.Context, boolean, boolean)
	 */
	public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
		mContext = context;
        mContentResolver = context.getContentResolver();
	}

	/**
	 * @see android.content.AbstractThreadedSyncAdapter#onPerformSync(android.accounts.Account, android.os.Bundle, java.lang.String, android.content.ContentProviderClient, android.content.SyncResult)
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		Log.d(LOG_TAG, "onPerformSync()");
		
		// A null account makes the pass do nothing and record no stats.
		if(account != null){
			try{
				WPLogin login = ((AppBaseService)mContext).getFacade().getDbService().getWPLogin();
				// With no stored login the pass ends quietly, and nothing is counted.
				if(login!=null){
					EventItemsFilter filter = ((AppBaseService)mContext).getFacade().getDbService().getEventItemsSearch("EVENTS_LIST_TAG_TODAY");
					// On the first run a default today filter is built with false and stored. A
					// stored filter is reset with true and saved later, after the items.
					if(filter == null){
						filter = new EventItemsFilter();
						Utility.setDefaultTodayFilter(filter, false);
						((AppBaseService)mContext).getFacade().getDbService().addEventItemsSearch("EVENTS_LIST_TAG_TODAY", filter);
					}else{
						Utility.setDefaultTodayFilter(filter, true);
					}
		    		
		    		List<EventItem> eventItems = new ArrayList<EventItem>();
					// The query covers the filter's begin and end times for this login.
					List<EventTransItem> items = ((AppBaseService)mContext).getFacade().getApiEventManagementService().getEventItems(login.LoginName, filter.getBeginDT(), filter.getEndDT());
		    		for(EventTransItem item:items){
		    			EventItem i = new EventItem();
		    			i.EventItem = item;
		    			// Each item is tagged so it is stored under the today list.
		    			i.Tag = "EVENTS_LIST_TAG_TODAY";
		    			eventItems.add(i);
		    		}
		    		//refresh db event items
					((AppBaseService)mContext).getFacade().getDbService().addEventItems("EVENTS_LIST_TAG_TODAY", eventItems, true);
					// The timestamp is set only after the items are saved, so an exception before
					// this point leaves the stored timestamp unchanged.
					filter.setTimeStamp(Utility.getNowTimeStamp());
					((AppBaseService)mContext).getFacade().getDbService().addEventItemsSearch("EVENTS_LIST_TAG_TODAY", filter);
					
					//load into db only those events that are scheduled and have event ids
					for(EventItem eti:eventItems){						
						// Only Scheduled items with a non-empty EventId are fetched in full, and
						// all other items stay in the list only.
						if(eti.EventItem.StatusID==eEventStatus.Scheduled && eti.EventItem.EventId!=null && eti.EventItem.EventId.length()>0){
							Event event = ((AppBaseService)mContext).getFacade().getEvent(eti.EventItem.EventId);
							// An event not yet in the db is fetched and added. A stored one is
							// refetched and updated. If the API returns null, a stored event stays
							// as it was, and a new one is not created.
							if(event==null){
								//first load event itself
								EventTransaction eventTran = ((AppBaseService)mContext).getFacade().getApiEventManagementService().getEvent(eti.EventItem.EventId);
								if(eventTran!=null){
									event = new Event();
									event.EventTran = eventTran;
									((AppBaseService)mContext).getFacade().getDbService().addEvent(event);
								}
							}else{
								//refresh existing event
								EventTransaction eventTran = ((AppBaseService)mContext).getFacade().getApiEventManagementService().getEvent(eti.EventItem.EventId);
								if(eventTran!=null){
									event.EventTran = eventTran;
									((AppBaseService)mContext).getFacade().getDbService().updateEvent(event);
								}
							}
							
							// event is null only when it was neither stored nor returned by the
							// API, and in that case reminders are skipped.
							if(event!=null){
								//load event reminders
								List<EventReminder> allServerReminders = ((AppBaseService)mContext).getFacade().getApiEventManagementService().getEventReminders(event.EventTran.EventId, null);
								// The null argument requests reminders without a filter, and only
								// the ToEventLeader type is kept.
								EventReminder[] serverReminders =  Utility.filterEventReminderByType(allServerReminders, eEventReminderType.ToEventLeader);
								// The filtered array is copied into a list because
								// setEventReminders takes a list.
								List<EventReminder> mEventReminders = new ArrayList<EventReminder>();
								for(EventReminder r: serverReminders){
									mEventReminders.add(r);
								}
								
								//save event reminders
								((AppBaseService)mContext).getFacade().getDbService().setEventReminders(event.EventTran.EventId, mEventReminders);
							}
						}
					}
				}
			} catch (DbAccessException ex) {
				// The first failure ends the pass. Anything already written to the db stays, and
				// later events are not processed. No network counts as an I/O error, which the
				// sync manager retries; the others are hard errors.
				syncResult.stats.numParseExceptions++;
	            Log.e(LOG_TAG, "DbAccessException", ex);
		     } catch (NoNetworkException ex) {
				syncResult.stats.numIoExceptions++;
	            Log.e(LOG_TAG, "NoNetworkException", ex);
		     } catch (ApiAccessException ex) {
				syncResult.stats.numParseExceptions++;
	            Log.e(LOG_TAG, "ApiAccessException", ex);
			}
		}		
	}
}
