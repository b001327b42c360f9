package com.elvalix.android.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.adapter.EventListPagerAdapter;

public class MyEventsMainFragment extends NavBaseFragment {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = MyEventsMainFragment.class.getName();
	
	/**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next sections.
     */
    private ViewPager mViewPager;
    /**
     * The adapter that will provide fragments for each of the sections.
     */
    private EventListPagerAdapter mSectionsPagerAdapter;
    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane = false; 
    
  	@Override
    public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setHasOptionsMenu(true);
        setRetainInstance(true);
        // Read once here and not refreshed later.
        mTwoPane = ((MyEventsActivity)getAppContext()).isTwoPane();
        
        // Create the adapter that will return a fragment for each of the pages.
        mSectionsPagerAdapter = new EventListPagerAdapter(getChildFragmentManager());
  	}
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_main, container, false);
        
        // refresh the title
        getAppContext().setTitle( getAppContext().getTitle() ); //trigger my-events page title display logic
        
        // Set up the view pager.
		mViewPager = (ViewPager) rootView.findViewById(R.id.vwpgEventsList);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// In two-pane mode any swipe or page change hides the list pane.
				if (mTwoPane) {
					((MyEventsActivity)getAppContext()).showList(false);
					mViewPager.invalidate();
				}
			}
			@Override
			public void onPageSelected(int position) {
				if (mTwoPane) {
					((MyEventsActivity)getAppContext()).showList(false);
					mViewPager.invalidate();
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
        
        return rootView;
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.my_events_main, menu);
    	
    	// hide options menu if nav drawer is open
		boolean isNavDrawerOpened = ( (MyEventsActivity)getAppContext() ).isNavDrawerOpened();
		menu.findItem(R.id.action_schedule_event).setVisible(!isNavDrawerOpened);
		menu.findItem(R.id.action_start_event).setVisible(!isNavDrawerOpened);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves other item ids to other handlers.
		boolean isHandled = false;
		switch (item.getItemId()) {
			case R.id.action_start_event:
				((MyEventsActivity)getAppContext()).startEventByLeader();
				
				isHandled = true;
				break;
				
			case R.id.action_schedule_event:
				// show add event page
				Intent i = new Intent(getAppContext(), MyEventsActivity.class);
				i.putExtra(MyEventsActivity.START_MODE, MyEventsActivity.START_MODE_ScheduleEvent);
				startActivity(i);
				// The current activity is finished so the new one, opened with START_MODE,
				// replaces it.
				getAppContext().finish();
				
				isHandled = true;
				break;
		}
		
		return isHandled;
    }

	/**
	 * Not a framework callback, so the activity must forward key presses. Only back is offered,
	 * and only to the list page on screen. Other keys are never consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				EventListPagerAdapter adapter = (EventListPagerAdapter)(mViewPager.getAdapter());
				Fragment f = adapter.getFragment(mViewPager.getCurrentItem());
				// A page not yet created gives null, and back is then left unconsumed.
				if (f != null) {
					MyEventsListFragment listFragment = (MyEventsListFragment)f;
			    	isConsumed = listFragment.onKeyDown(keyCode, event);
				}
		    	break;
		}
		
		return isConsumed;
	}
	
	@Override 
	public void onExit() {
		EventListPagerAdapter adapter = (EventListPagerAdapter)(mViewPager.getAdapter());
		Fragment f = adapter.getFragment(mViewPager.getCurrentItem());
		if (f != null) {
			MyEventsListFragment listFragment = (MyEventsListFragment)f;
			listFragment.onExit();
		}
	}
	
	public void refreshList() {
		// update the list
    	EventListPagerAdapter pagerAdapter = (EventListPagerAdapter)mViewPager.getAdapter();
    	// Every page is treated as a MyEventsListFragment and refreshed; a page not yet created
    	// gives null and is left out.
    	for (int a = 0; a < pagerAdapter.getCount(); a++) {
    		MyEventsListFragment f = (MyEventsListFragment)pagerAdapter.getFragment(a);
    		if (f != null) {
    			f.refreshContent();
    		}
    	}
	}
}
