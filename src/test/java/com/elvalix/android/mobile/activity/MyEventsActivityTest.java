package com.elvalix.android.mobile.activity;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elvalix.android.apisdk.IEventManagementService;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.fragment.MyEventsViewFragment;
import com.elvalix.android.mobile.ui.SelectTimeZoneDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyEventsActivityTest {

	private static final String BUDGET = "Quarterly budget review";

	@Before
	public void setUp() throws Exception {
		startStandIns();
	}

	/** Drags the list down well past its top and lets go. */
	private static void pull(ListView list) {
		// All three events share down time t and are 50 ms apart; moving from y=10 to y=400 is a
		// 390-pixel drag, and settle() then runs before any check.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		settle();
	}

	@Test
	public void todayListsTheDaysEventsAndATapOpensOne() {
		MyEventsActivity activity = openMyEvents();
		ListView today = eventList(activity, 0);
		// Other tests may add events to the shared stand-in; the seeded ones of other days stay out.
		assertTrue(subjects(today).containsAll(Arrays.asList("Team stand-up", BUDGET, "Design sync")));
		assertFalse(subjects(today).contains("Lab results"));

		select(today, BUDGET);
		// On a phone, the event view replaces the list in the eventtran_list container, and its
		// subject becomes the action bar title.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.eventtran_list) instanceof MyEventsViewFragment);
		assertEquals(BUDGET, activity.getSupportActionBar().getTitle());
	}

	@Test
	public void searchShowsTheEventsOfTheChosenRange() {
		// Day offsets are relative to today: -7 to -3 spans five days holding exactly these two
		// events, in this order.
		ListView list = search(openMyEvents(), -7, -3);
		assertEquals(Arrays.asList("Team stand-up", "Product launch rehearsal"), subjects(list));
	}

	@Test
	public void aDayWithoutEventsShowsTheEmptyView() {
		// -2 to -2 is a single day with no seeded events.
		ListView list = search(openMyEvents(), -2, -2);
		assertEquals(0, list.getAdapter().getCount());
		// The empty view is looked up in the list's parent, where the screen keeps it beside the
		// list.
		assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.lytNoItemFound).getVisibility());
	}

	@Test
	public void theFilterItemOpensAndClosesTheFilterPanel() {
		MyEventsActivity activity = openMyEvents();
		View panel = ((View) eventList(activity, 1).getParent()).findViewById(R.id.lytEventSearchFilter);
		// Each click of the same menu item toggles the panel: first VISIBLE, then GONE.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_filter));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_filter));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void pullToRefreshReloadsFromTheServer() throws Exception {
		MyEventsActivity activity = openMyEvents();
		ListView today = eventList(activity, 0);
		// Only the server side changes here; the list keeps the old subject until the pull reloads
		// it.
		IEventManagementService api = new AppFacade(RuntimeEnvironment.getApplication()).getApiEventManagementService();
		EventTransaction event = api.getEvent("EV-2001");
		event.ConferenceSubject = "Budget review, moved";
		api.updateEvent(event);
		try {
			assertTrue(subjects(today).contains(BUDGET));
			pull(today);
			assertTrue(subjects(today).contains("Budget review, moved"));
		} finally {
			event.ConferenceSubject = BUDGET;
			api.updateEvent(event);
		}
	}

	@Test
	public void pullToRefreshWithoutNetworkShowsAMessageAndKeepsTheList() {
		MyEventsActivity activity = openMyEvents();
		ListView today = eventList(activity, 0);
		int rows = today.getAdapter().getCount();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(today);
		assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		// The row count is unchanged, so a refresh that fails for lack of network does not clear
		// the list.
		assertEquals(rows, today.getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onATabletTheEventOpensBesideTheList() {
		MyEventsActivity activity = openMyEvents();
		ListView today = eventList(activity, 0);
		select(today, BUDGET);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.eventtran_detail_container) instanceof MyEventsViewFragment);
		assertTrue(today.isShown());
	}

	@Test
	public void aStatusOnlyFilterIsApplied() {
		MyEventsActivity activity = openMyEvents();
		ListView list = search(activity, -7, -3);
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		((View) list.getParent()).findViewById(R.id.ckboxESComplete).performClick();
		((View) list.getParent()).findViewById(R.id.btnApply).performClick();
		settle();
		// With only Complete ticked, just Team stand-up remains of the range's two events.
		assertEquals(Arrays.asList("Team stand-up"), subjects(list));
	}

	@Test
	public void aTapAfterAFailedOpenOpensTheEvent() {
		MyEventsActivity activity = openMyEvents();
		ListView today = eventList(activity, 0);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The first tap runs while offline; putting back the same NetworkInfo must let the second
		// tap open the event, so one failure does not block later taps.
		shadowOf(cm).setActiveNetworkInfo(null);
		select(today, BUDGET);
		shadowOf(cm).setActiveNetworkInfo(network);
		select(today, BUDGET);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.eventtran_list) instanceof MyEventsViewFragment);
	}

	@Test
	public void aDatePickerOpenWhileTheScreenTurnsDoesNotStopTheScreen() {
		ActivityController<MyEventsActivity> screen = myEventsScreen();
		ListView list = eventList(screen.get(), 1);
		shadowOf(screen.get()).clickMenuItem(R.id.action_filter);
		((View) list.getParent()).findViewById(R.id.ibtnFilterBeginDate).performClick();
		// The begin-date button opens a date picker; recreating while it is open must leave a
		// screen whose search list still has an adapter.
		settle();
		screen.recreate();
		settle();
		assertNotNull(eventList(screen.get(), 1).getAdapter());
	}

	@Test
	public void aTappedTimeZoneStaysCheckedForOk() {
		MyEventsActivity activity = openMyEvents();
		new SelectTimeZoneDialog().show(activity.getSupportFragmentManager(), "SelectTimeZoneDialog");
		settle();
		AlertDialog zones = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking item 1 must keep the dialog open with item 1 checked, so that OK can apply it.
		shadowOf(zones).clickOnItem(1);
		settle();
		assertTrue(zones.isShowing());
		assertEquals(1, zones.getListView().getCheckedItemPosition());
	}
}
