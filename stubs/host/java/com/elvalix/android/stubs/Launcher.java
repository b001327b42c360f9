// Stands in for a phone's launcher: starts the stand-in servers, points the app's settings at them,
// starts the app's launcher activity under Robolectric and prints the screens it passes and the one that came up.
package com.elvalix.android.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class Launcher {

	/** Optional -Dstart.user=NAME -Dstart.passcode=CODE: signs in on the Login screen the start reaches. */
	public static void main(String[] args) throws Exception {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		StubServers servers = StubServers.start(0, 0, 0);
		System.setProperty("clientappsdk.url", servers.clientAppUrl);
		System.setProperty("contexcacssdk.url", servers.cacsUrl);
		System.out.println("Stand-in servers: API " + servers.apiUrl + ", client-app " + servers.clientAppUrl + ", CACS " + servers.cacsUrl);
		Result result = new JUnitCore().run(Phone.class);
		servers.stop();
		for (Failure f : result.getFailures()) System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The phone: taps the app's launcher icon and follows the screens it opens. */
	@RunWith(RobolectricTestRunner.class)
	public static class Phone {
		private final PausedExecutorService mBackground = new PausedExecutorService();

		@Test
		public void start() throws Exception {
			ShadowPausedAsyncTask.overrideExecutor(mBackground);
			Application app = RuntimeEnvironment.getApplication();
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			String user = System.getProperty("start.user");
			// Unlike a real launcher, this follows at most ten screens and only the next intent
			// each screen started; a screen that starts none ends the walk.
			for (int n = 0; next != null && n < 10; n++) {
				Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				settle();
				if (user != null && screen instanceof LoginActivity) {
					System.out.println(describe(screen));
					System.out.println("Signing in as " + user);
					((EditText) screen.findViewById(R.id.user_name)).setText(user);
					((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("start.passcode", ""));
					screen.findViewById(R.id.sign_in_button).performClick();
					settle();
					user = null;
				}
				next = shadowOf(screen).getNextStartedActivity();
				if (next != null) {
					System.out.println(screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "") + " -> " + next.getComponent().getShortClassName());
				} else {
					System.out.println("Screen that came up:");
					System.out.println(describe(screen));
				}
				if (ShadowToast.shownToastCount() > 0) System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
				ShadowToast.reset();
				for (Intent b : shadowOf(app).getBroadcastIntents()) System.out.println("  broadcast " + (b.getAction() != null ? b.getAction() : b.getComponent().getShortClassName()));
				shadowOf(app).clearBroadcastIntents();
			}
			for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
				System.out.println("Alarm set: every " + a.getIntervalMs() / 1000 + " s -> " + shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName());
			}
		}

		/** Runs queued background tasks and the main looper until both are quiet. */
		private void settle() {
			do {
				shadowOf(Looper.getMainLooper()).idle();
			} while (mBackground.runAll() > 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity's class and title, its options menu and the texts of its views as shown. */
	static String describe(Activity a) {
		StringBuilder sb = new StringBuilder("  " + a.getClass().getName() + "  title \"" + a.getTitle() + "\"\n");
		Menu menu = shadowOf(a).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) sb.append("  menu: ").append(menu.getItem(i).getTitle()).append('\n');
		texts(a.getWindow().getDecorView(), "  ", sb, false);
		return sb.toString();
	}

	/** A closed drawer is INVISIBLE: its texts are listed as it shows them when opened. */
	private static void texts(View v, String indent, StringBuilder sb, boolean isDrawer) {
		if (v.getVisibility() != View.VISIBLE && !isDrawer) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence text = t.getTransformationMethod() instanceof PasswordTransformationMethod ? t.getText().toString().replaceAll(".", "*") : t.getText();
			String s = text.length() > 0 ? "\"" + text + "\"" : t.getHint() != null ? "(hint \"" + t.getHint() + "\")" : null;
			if (t.getError() != null) s = s + " error \"" + t.getError() + "\"";
			if (s != null) sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(s).append('\n');
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			sb.append(indent).append(v.getClass().getSimpleName()).append(" (").append(ad.getCount()).append(" rows)\n");
			for (int i = 0; i < ad.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(ad.getView(i, null, (ViewGroup) v), "", row, false);
				sb.append(indent).append("  - ").append(row.toString().trim().replace("\n", " | ")).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				boolean drawer = g instanceof DrawerLayout && i > 0;
				if (drawer) sb.append(indent).append("drawer").append(((DrawerLayout) g).isDrawerOpen(c) ? " (open):" : " (closed):").append('\n');
				texts(c, drawer ? indent + "  " : indent, sb, drawer);
			}
		}
	}
}
