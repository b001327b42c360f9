/*
 * Robolectric tests of refreshing the logged-in user from the events screen. A tap on the user's
 * name in the drawer header shows a working overlay and reloads event leaders, reminder methods
 * and the Olson-to-Windows zone map into the local database, then shows a toast when done. Without
 * a network the user stays logged in. With a rejected access key the refresh logs the user off and
 * sends the app through InitActivity to LoginActivity. setUp runs startStandIns and opens a fresh
 * MyEventsActivity through openMyEvents for each test.
 */
package com.elvalix.android.mobile.tasks;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.elvalix.android.apisdk.ApiAccess;
import com.elvalix.android.apisdk.TimeZoneHelper;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.InitActivity;
import com.elvalix.android.mobile.activity.LoginActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.bo.OlsonWinTimeZoneMap;
import com.elvalix.android.mobile.db.AppDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RefreshUserTaskTest {

	private final Context mApp = RuntimeEnvironment.getApplication();
	private final AppFacade mFacade = new AppFacade(mApp);
	private MyEventsActivity mScreen;

	@Before
	public void setUp() throws Exception {
		startStandIns();
		mScreen = openMyEvents();
	}

	/** Taps the user's name in the drawer header: RefreshUserTask and LoadSystemDataTask(true). */
	private void refresh() {
		mScreen.findViewById(R.id.txtUserLogIn).performClick();
		// The overlay is checked before settle(), while the tasks are still pending.
		assertEquals(View.VISIBLE, mScreen.findViewById(R.id.lytTaskWorking).getVisibility());
		settle();
	}

	@Test
	public void tappingTheUserRefreshesLeadersReminderMethodsAndTimeZones() throws Exception {
		AppDAO db = mFacade.getDbService();
		// Emptying the three tables first means the later checks prove the refresh refilled them.
		db.removeEventLeaders();
		db.addEventReminderMethods(new ArrayList<EventReminderMethod>());
		db.addOlsonWinTimeZoneMaps(new ArrayList<OlsonWinTimeZoneMap>());
		refresh();
		assertEquals(View.GONE, mScreen.findViewById(R.id.lytTaskWorking).getVisibility());
		assertEquals(mApp.getString(R.string.user_refresh_completed), ShadowToast.getTextOfLatestToast());
		TreeSet<String> leaders = new TreeSet<>();
		for (EventLeader l : db.getEventLeaders()) leaders.add(l.LeaderId);
		// The TreeSet sorts the ids, so the check does not depend on the order the database
		// returns them in.
		assertEquals("[L-1001, L-1002]", leaders.toString());
		List<String> methods = new ArrayList<>();
		for (EventReminderMethod m : db.getAllEventReminderMethods()) methods.add(m.Name);
		assertTrue(methods.containsAll(Arrays.asList("Email", "Phone call", "Text message", "Notification")));
		// Every entry of the SDK's zone mapping is stored, so the counts match; the next line
		// rules out both being empty.
		assertEquals(TimeZoneHelper.getOlson2WinMapping().size(), db.getOlsonWinTimeZoneMaps().size());
		assertFalse(db.getOlsonWinTimeZoneMaps().isEmpty());
	}

	@Test
	public void withoutNetworkTheUserStaysButAnApiErrorLogsOff() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored for the second half of the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		refresh();
		assertTrue(ShadowToast.showedToast(mApp.getString(R.string.network_unavailable)));
		// The user is still logged in and no screen was started: a missing network is not handled
		// as a failed log-in.
		assertEquals(USER, mFacade.getLoggedInUser().LoginName);
		assertNull(shadowOf(mScreen).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(network);
		ApiAccess revoked = mFacade.getDbService().getApiAccess();
		// Signatures made with this key no longer match the server's key, so signed API calls
		// fail.
		revoked.AccessKey = "revoked";
		mFacade.getDbService().addApiAccess(revoked);
		refresh();
		assertTrue(ShadowToast.showedToast(mApp.getString(R.string.error_logging_in_user_failed)));
		assertNull(mFacade.getLoggedInUser());
		Intent start = shadowOf(mScreen).getNextStartedActivity();
		// The logged-off app restarts at InitActivity, which then forwards to LoginActivity
		// because no user is stored.
		assertEquals(InitActivity.class.getName(), start.getComponent().getClassName());
		InitActivity init = Robolectric.buildActivity(InitActivity.class, start).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
	}
}
