/*
 * Fills the local database with two kinds of static data when the stored copy is empty or the
 * Boolean argument forces a reload. The reminder methods come from the API, and the
 * Olson-to-Windows time-zone pairs come from TimeZoneHelper. The reminder step runs first, and the
 * time-zone step is skipped if the task was cancelled in between. Each exception is printed and
 * swallowed, so callers get no result, and onPostExecute does nothing.
 */
package com.elvalix.android.mobile.tasks;

import android.os.AsyncTask;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.TimeZoneHelper;
import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.bo.OlsonWinTimeZoneMap;
import com.elvalix.android.mobile.exception.DbAccessException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * 
 * This background process loads system data when it is missing or when a reload is requested.
 * 
 * Such data consists of some static data such as:
 * 1) EventReminderMethod 
 * 2) OlsonWinTimeZoneMap
 * 
 */
public class LoadSystemDataTask extends AsyncTask<Boolean, Void, Void> {
	
	@SuppressWarnings("unused")
	private static final String LOG_TAG = LoadSystemDataTask.class.getName();
	
	private AppBaseActivity mContext = null;
	
	public LoadSystemDataTask(final AppBaseActivity context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onCancelled() {
	}
	
	@Override
	protected Void doInBackground(Boolean... args) {
		try {
			assert mContext != null;
			// The first argument is the reload flag; a null would fail on unboxing and land in the
			// generic catch.
			Boolean param = args[0];
     		assert param != null;
     		boolean isReload = param;
			
     		// Load and save Event Reminder Methods.
     			
			List<EventReminderMethod> erms = mContext.getFacade().getDbService()
					.getAllEventReminderMethods();
			// The API is queried when nothing is stored yet, or always on reload.
			if (erms == null || erms.size() <= 0 || isReload) {
				erms = mContext.getFacade()
						.getApiEventManagementService()
						.getAllEventReminderMethods();
				// An empty or null API answer is not saved, so the rows already stored stay as
				// they are.
				if (erms != null && erms.size() > 0) {
					mContext.getFacade().getDbService()
							.addEventReminderMethods(erms);
				}
			}
			
			// Checked between the two steps so that a cancel skips the time-zone rebuild.
			if (!isCancelled()) {
     		    // Load and save OlsonWinTimeZoneMaps.
     			 
          	    List<OlsonWinTimeZoneMap> tzms = mContext.getFacade()
          			    .getDbService().getOlsonWinTimeZoneMaps();
          	    if (tzms == null || tzms.size() <= 0 || isReload) {
     	    	    Hashtable<String, String> mapping = TimeZoneHelper.getOlson2WinMapping();
     	    		// Collections.list copies the Hashtable keys into a list, in the table's own
     	    		// iteration order.
     	    		List<String> olsonIds = Collections.list(mapping.keys());
     	    	    int size = olsonIds.size();
     	    		List<OlsonWinTimeZoneMap> newTzms = new ArrayList<OlsonWinTimeZoneMap>(
     	    					size);
     	            // Each Olson id becomes one row paired with its Windows id; for example, a
     	            // mapping of three keys yields three rows.
     	            for (String key : olsonIds) {
     	        	   OlsonWinTimeZoneMap map = new OlsonWinTimeZoneMap();
     	        	   map.OlsonId = key;
     	        	   map.WinId = mapping.get(key);
     	        	   newTzms.add(map);
     		    	}
     	            
     	            mContext.getFacade().getDbService()
     	          		    .addOlsonWinTimeZoneMaps(newTzms);
          	    }
			}
		} catch (ApiAccessException aae) {
			aae.printStackTrace();
		} catch (DbAccessException dae) {
			dae.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!isCancelled()) {
		}
	}

	
}
