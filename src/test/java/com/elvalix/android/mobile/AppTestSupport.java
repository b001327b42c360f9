package com.elvalix.android.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalix.android.mobile.activity.LoginActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.adapter.EventListPagerAdapter;
import com.elvalix.android.mobile.bo.EventItem;
import com.elvalix.android.mobile.ui.INavDrawerItem;
import com.elvalix.android.stubs.StubServers;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What the job tests share: the stand-in servers, the app's background tasks run to their end on
 * the test's thread, and a log in through the Login screen.
 */
public final class AppTestSupport {

	public static final String USER = "dreyes";
	public static final String PASSCODE = "Secret#1";

	private static PausedExecutorService sBackground;

	private AppTestSupport() {
	}

	/** Starts the stand-ins and queues the app's AsyncTasks until {@link #settle()}. */
	public static void startStandIns() throws Exception {
		StubServers.startForTests();
		// The app keeps one database helper per process: each test gets a fresh store in its own data directory.
		Field helper = Class.forName("com.elvalix.android.mobile.db.DbSQLHelper").getDeclaredField("mInstance");
		helper.setAccessible(true);
		helper.set(null, null);
		sBackground = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(sBackground);
	}

	/** Runs queued background work and the main looper until both are quiet. */
	public static void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (sBackground.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the queued background work alone, leaving what it posts to the main looper. */
	public static void runBackground() {
		sBackground.runAll();
	}

	/** Types the user and passcode on the Login screen, signs in and returns the screen it opens (or null). */
	public static Intent logIn(String user, String passcode) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_name)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(passcode);
		login.findViewById(R.id.sign_in_button).performClick();
		settle();
		return shadowOf(login).getNextStartedActivity();
	}

	/** Taps the drawer row of the given item id on a screen with the navigation drawer. */
	public static void clickDrawerItem(Activity screen, int itemId) {
		ListView list = (ListView) screen.findViewById(R.id.main_drawer);
		for (int i = 0; i < list.getCount(); i++) {
			if (((INavDrawerItem) list.getItemAtPosition(i)).getId() == itemId) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no drawer item " + itemId);
	}

	/** Logs in as the stand-in user and opens My Events with its lists loaded. */
	public static MyEventsActivity openMyEvents() {
		return myEventsScreen().get();
	}

	/** As openMyEvents, keeping the screen's controller, e.g. to turn it. */
	public static ActivityController<MyEventsActivity> myEventsScreen() {
		logIn(USER, PASSCODE);
		ActivityController<MyEventsActivity> screen = Robolectric.buildActivity(MyEventsActivity.class).setup();
		settle();
		return screen;
	}

	/** Shows My Events' page 0 (Today) or 1 (Search) and returns its event list. */
	public static ListView eventList(MyEventsActivity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vwpgEventsList);
		pager.setCurrentItem(page);
		settle();
		return (ListView) ((EventListPagerAdapter) pager.getAdapter()).getFragment(page).getView()
				.findViewById(R.id.lstEventtranitems);
	}

	/** The subjects of the list's rows, in order. */
	public static List<String> subjects(ListView list) {
		List<String> subjects = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			subjects.add(((EventItem) list.getAdapter().getItem(i)).EventItem.ConferenceSubject);
		}
		return subjects;
	}

	/** Taps the row of the event with this subject and lets its opening finish. */
	public static void select(ListView list, String subject) {
		int position = subjects(list).indexOf(subject);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Sets the Search page's date filter to fromDay..toDay (days from today) and applies it. */
	public static ListView search(MyEventsActivity activity, int fromDay, int toDay) {
		ListView list = eventList(activity, 1);
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		View filter = (View) list.getParent();
		pickDate(filter.findViewById(R.id.ibtnFilterBeginDate), fromDay);
		pickDate(filter.findViewById(R.id.ibtnFilterEndDate), toDay);
		filter.findViewById(R.id.btnApply).performClick();
		settle();
		return list;
	}

	private static void pickDate(View button, int day) {
		button.performClick();
		settle();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, day);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}
}
