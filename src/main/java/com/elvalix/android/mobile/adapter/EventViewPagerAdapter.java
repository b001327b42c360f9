/*
 * Supplies the tab fragments for an event's detail pager. The content of page 1 depends on the
 * event's status: participants for a Complete event and reminders otherwise, and getPageTitle and
 * getItem make the same choice. Fragments it creates are kept in a map keyed by position so
 * getFragment can reach the live page, and destroyItem drops them. getCount returns 2, so the
 * pager asks only for positions 0 and 1.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.fragment.MyEventsViewInfoFragment;
import com.elvalix.android.mobile.fragment.MyEventsViewPartsFragment;
import com.elvalix.android.mobile.fragment.MyEventsViewRegFragment;
import com.elvalix.android.mobile.fragment.MyEventsViewRemFragment;

import java.util.HashMap;
import java.util.Map;

public class EventViewPagerAdapter extends FragmentStatePagerAdapter {
	private Context mContext;
	private Event mEvent;
	/**
	 * Holds only fragments created by getItem that the pager has not yet destroyed.
	 */
	private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
	
	public EventViewPagerAdapter(Context context, FragmentManager fm, Event event) {
		super(fm);
		mContext = context;
		mEvent = event;		
	}

	@Override
	public CharSequence getPageTitle(int position) {
	    switch (position) {
	        case 0:
	            return mContext.getResources().getString(R.string.event_view_tab_information);
	        case 1:
	            // This must match the status test in getItem, or the tab title would not match its
	            // content.
	            return (mEvent.EventTran.StatusID==eEventStatus.Complete?
	            		mContext.getResources().getString(R.string.event_view_tab_participants):
	            		mContext.getResources().getString(R.string.event_view_tab_reminders));
	        case 2:
	            return mContext.getResources().getString(R.string.event_view_tab_participants);
	        case 3:
		            return mContext.getResources().getString(R.string.event_view_tab_registration);
	    }
	    return null;
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		
		switch(position){
		case 0:
			// A fragment is created only when the position has no entry, otherwise fragment stays
			// null and the stored one is returned below.
			if (mPageReferenceMap.get(position) == null) {
				fragment = new MyEventsViewInfoFragment();
			}
			break;
		case 1:
			if (mPageReferenceMap.get(position) == null) {
	            fragment = (mEvent.EventTran.StatusID==eEventStatus.Complete?
	            		new MyEventsViewPartsFragment():
	            		new MyEventsViewRemFragment());
			}
			break;
		case 2:
			if (mPageReferenceMap.get(position) == null) {
				fragment = new MyEventsViewPartsFragment();
			}
			break;
		case 3:
			if (mPageReferenceMap.get(position) == null) {
				fragment = new MyEventsViewRegFragment();
			}
			break;		
	  }
	  
	  if(fragment!=null) 
		  mPageReferenceMap.put(position, fragment);
	  
	  // Returns the map entry, whether it was just created or already stored.
	  return getFragment(position);
	}

	@Override
	public int getCount() {
		return 2;		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Removing the entry makes the next getItem for this position build a fresh fragment
		// instead of returning the destroyed one.
		mPageReferenceMap.remove(position);
	}

	/**
	 * Returns null for a position whose fragment is not currently alive.
	 */
	public Fragment getFragment(int key) {
		return mPageReferenceMap.get(key);
	}
}
