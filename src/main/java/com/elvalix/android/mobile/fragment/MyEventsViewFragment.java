/*
 * Shows the detail pages of one event in a swipeable pager, with a save button and a hidden cancel
 * button below it. onCreate reads the event id from the arguments, loads the event through the app
 * facade and builds the page adapter. onCreateView then attaches that adapter, so onCreate must
 * run first. fillContent sets the save button from the event status and the current page's dirty
 * flag, and runs again on each page change and after a save. Child pages read the cached event
 * through getEvent(false), and onExit asks the current page to cancel its background work.
 */
package com.elvalix.android.mobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.adapter.EventViewPagerAdapter;
import com.elvalix.android.mobile.bo.Event;

public class MyEventsViewFragment extends NavBaseFragment {

	/**
	 * Argument key for the event id; without it onCreate sends the user home and builds no
	 * adapter.
	 */
	public static final String ARG_EVENT_ID = "event_id";
	
	private static final String LOG_TAG = MyEventsViewFragment.class.getName();
	
	private ViewPager mViewPager;
	private Button mbtnSave;
	private Button btnCancel;
	
	private EventViewPagerAdapter mSectionsPagerAdapter;
	
	private String mEventId;
	private Event mEvent;
	
	private void initContent() {
		mEventId = getArguments().getString(ARG_EVENT_ID);
		// getEvent(true) forces a fresh load, so the adapter gets the stored event rather than the
		// cached one.
		mSectionsPagerAdapter = new EventViewPagerAdapter(getAppContext(), getChildFragmentManager(), getEvent(true));
		mSectionsPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the cached event, loading it through the facade on first use or when isReload is
	 * true.
	 */
	public Event getEvent(boolean isReload) {
		if (mEvent == null || isReload)
		{
			mEvent = getAppContext().getFacade().getEvent(mEventId);
		}
		
		return mEvent;
	}
	
	public void fillContent(boolean alsoChildrenContent) {
		// First pass: save is shown only for scheduled events.
		mbtnSave.setVisibility(mEvent.EventTran.StatusID == eEventStatus.Scheduled ? View.VISIBLE : View.GONE);
		Fragment currentFragment = ((EventViewPagerAdapter)mViewPager.getAdapter()).getFragment(mViewPager.getCurrentItem());
		if (currentFragment != null)
		{
			// Second pass can only hide the button: it stays visible only if the current page
			// reports unsaved changes. If that page fragment does not exist yet, the first pass
			// stands. Example: a scheduled event on a clean page ends up GONE.
			mbtnSave.setVisibility(mbtnSave.getVisibility() == View.VISIBLE && ((NavBaseFragment)currentFragment).isDirty() ? View.VISIBLE : View.GONE);
		}
		
		if (alsoChildrenContent)
		{
			int pagerElements = mViewPager.getAdapter().getCount();
			for (int i = 0; i < pagerElements; i++)
			{
				// Only pages other than the current one are refilled.
				if (i != mViewPager.getCurrentItem())
				{
					Fragment fragment = ((EventViewPagerAdapter)mViewPager.getAdapter()).getFragment(i);
					((IMyEventsSingleView)fragment).fillContent();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps mEvent and the adapter across configuration changes.
		setRetainInstance(true);
		
	    if (getArguments().containsKey(ARG_EVENT_ID))
			initContent();
		else
			getAppContext().goToHome();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_view, container, false);
				
		// The subject becomes the action bar title when it is non-empty; otherwise the activity's
		// own title is set again.
		if (getEvent(false).EventTran.ConferenceSubject != null &&		
				getEvent(false).EventTran.ConferenceSubject.length() > 0)
			getAppContext().getSupportActionBar().setTitle(getEvent(false).EventTran.ConferenceSubject);
		else
			getAppContext().setTitle(getAppContext().getTitle());
		
		//--- mPager adapter embedding ----------------------------------------------------------
		mViewPager = (ViewPager) rootView.findViewById(R.id.vwpgEventDetail);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// A page switch only recomputes the save button; it does not refill any page.
				fillContent(false);
			}		
		});
		
		//--- btnSave embedding ----------------------------------------------------------------
		mbtnSave = (Button)rootView.findViewById(R.id.btnSave);
		mbtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAppContext().hideKeyboard(v);
				
				Fragment fragment = ((EventViewPagerAdapter)mViewPager.getAdapter()).getFragment(mViewPager.getCurrentItem());
				((IMyEventsSingleView)fragment).saveChange();
				// Reloads the event and rebuilds the adapter field, then recomputes the save
				// button for the current page.
				initContent();
				fillContent(false);
			}
		});
		
		//--- btnCancel embedding ----------------------------------------------------------------
		btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
		// The cancel button is always hidden here, so the listener only runs if other code shows
		// it.
		btnCancel.setVisibility(View.GONE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onExit();
			}
		});
				
		fillContent(false);
		
		return rootView;
	}

	@Override
	public void onExit() {
		// Only the current page's tasks are cancelled; the fragment is null if that page has not
		// been created.
		Fragment fragment = ((EventViewPagerAdapter)mViewPager.getAdapter()).getFragment(mViewPager.getCurrentItem());
		if (fragment != null)
		{
			((IMyEventsSingleView)fragment).cancelBackendTasks();
		}
	}
}
