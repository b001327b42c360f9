package com.elvalix.android.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalix.android.mobile.activity.LoginActivity;
import com.elvalix.android.mobile.ui.INavDrawerItem;
import com.elvalix.android.stubs.StubServers;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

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
}
