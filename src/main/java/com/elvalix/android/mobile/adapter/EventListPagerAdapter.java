/*
 * Supplies a two-page pager of MyEventsListFragment instances, titled "Today" and "Search". The
 * Search page is built with the constructor flag true and the Today page with false. getItem
 * creates a fragment for a position only when none is cached, stores it in a position-keyed map,
 * and returns the cached one. destroyItem drops the entry, so the next getItem for that page
 * builds a new fragment.
 */
package com.elvalix.android.mobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elvalix.android.mobile.fragment.MyEventsListFragment;

import java.util.HashMap;
import java.util.Map;

public class EventListPagerAdapter extends FragmentStatePagerAdapter {

	// Used to hold a reference to the current fragment of each page
	private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
	

	public EventListPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	
	@Override
	public CharSequence getPageTitle(int position) {

		switch (position) {
		case 0: return "Today";
		case 1: return "Search";
		// Positions other than 0 and 1 have no title; getCount limits the pager to those two.
		default: return null;
		}
	}	
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment;

		switch (position) {
		case 1:
			if (mPageReferenceMap.get(position) == null) {
				fragment = new MyEventsListFragment(true);
				mPageReferenceMap.put(position, fragment);
			}	
			break;
			
		// Position 0, and any position other than 1, gets the non-search list.
		default:
			if (mPageReferenceMap.get(position) == null) {
				fragment = new MyEventsListFragment(false);
				mPageReferenceMap.put(position, fragment);
			}	
			break;
		}
		
		// Returns the cached fragment, which is the new one when it was just created.
		return getFragment(position);
	}

	
	
	@Override
	public int getCount() {
		return 2;
	}

	
	
	/**
	 * Remove the saved reference from our Map on the Page Destroy
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    super.destroyItem(container, position, object);
	    mPageReferenceMap.remove(position);
	}

	
	/**
	 * Get the current fragment for the page
	 */
	public Fragment getFragment(int key) {
		// Returns null for a page that was never created or has been destroyed.
		return mPageReferenceMap.get(key);
	}
	
	
}
