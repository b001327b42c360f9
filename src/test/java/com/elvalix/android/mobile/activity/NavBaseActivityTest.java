/*
 * Robolectric tests of the navigation drawer that the app's screens share. With a logged-in user
 * they check the header name, every row and where a click on each row leads, and that log-off
 * clears the stored login. Logged out, they check the smaller drawer shown on the login screen.
 * Each test runs startStandIns in setUp and then builds the screen it tests; the helper opened
 * turns what one row click produced into a single string that can be compared.
 */
package com.elvalix.android.mobile.activity;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.ui.INavDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavBaseActivityTest {

	/**
	 * The screen under test; opened reads from it, so a test must assign it before calling opened.
	 */
	private MyEventsActivity mScreen;

	@Before
	public void setUp() throws Exception {
		startStandIns();
	}

	/** What a drawer item opened: the screen (with its START_MODE) or the account dialog (with its app_id). */
	private String opened(INavDrawerItem item) {
		// The started intent is checked first; the account dialog is looked up only when no
		// activity was started.
		Intent next = shadowOf(mScreen).getNextStartedActivity();
		DialogFragment d = (DialogFragment) mScreen.getSupportFragmentManager().findFragmentByTag("SelectWpAppAccountDialog");
		// Result format is "id label", then " -> " and the target when something opened. For
		// example, the Schedule Event row gives "213 Schedule Event -> .activity.MyEventsActivity
		// 1", while a header row that opens nothing gives just "200 Event Management".
		String seen = item.getId() + " " + item.getLabel();
		if (next != null) {
			// getNextStartedActivity removes the intent it returns, so each row's click is read
			// only once. The START_MODE value is appended only when the intent carries that extra;
			// -1 is only the read default.
			seen += " -> " + next.getComponent().getShortClassName() + (next.hasExtra("START_MODE") ? " " + next.getIntExtra("START_MODE", -1) : "");
		} else if (d != null) {
			seen += " -> accounts of app " + d.getArguments().getShort("app_id");
			// Dismissing and settling here keeps the same tagged dialog from being found again
			// when the next row is read.
			d.dismiss();
			settle();
		}
		return seen;
	}

	@Test
	public void theDrawerShowsTheUserAndOpensEachItemsScreen() throws Exception {
		mScreen = openMyEvents();
		assertEquals("Dana Reyes", ((TextView) mScreen.findViewById(R.id.txtUserLogIn)).getText().toString());
		String[] expected = { "200 Event Management", "212 MyEvents -> .activity.MyEventsActivity 0",
				"213 Schedule Event -> .activity.MyEventsActivity 1", "214 Start Event -> .activity.MyEventsActivity 2",
				"208 AlwaysOnControl -> .activity.AlwaysOnControlActivity", "205 MeetingControl -> accounts of app 5",
				"300 My Reports", "303 WebQuality -> accounts of app 3", "306 ConferenceCostManager -> accounts of app 6",
				"400 My Invoices", "402 EBilling -> accounts of app 2", "500 My Management", "507 AlwaysOnProvisioning -> accounts of app 7",
				"100 General", "101 Contact Us -> .activity.ContactActivity", "104 Settings -> .activity.SettingsActivity",
				"105 About -> .activity.AboutActivity" };
		ListView list = (ListView) mScreen.findViewById(R.id.main_drawer);
		assertEquals(expected.length, list.getCount());
		// On arrival the checked row is position 1, which is the MyEvents row in the expected
		// list.
		assertTrue(list.isItemChecked(1));
		for (int i = 0; i < expected.length; i++) {
			INavDrawerItem item = (INavDrawerItem) list.getItemAtPosition(i);
			// A row is enabled in the adapter exactly when its type is ITEM_TYPE_MENU. Header rows
			// are still clicked, and opened then finds neither an intent nor a dialog for them.
			assertEquals(item.getType() == INavDrawerItem.ITEM_TYPE_MENU, list.getAdapter().isEnabled(i));
			// A null view is enough because the list's listener receives the position and id;
			// settle lets posted work finish before opened looks.
			list.performItemClick(null, i, i);
			settle();
			assertEquals(expected[i], opened(item));
		}
	}

	@Test
	public void logOffClearsTheLoginAndAccountAndOpensLogin() throws Exception {
		mScreen = openMyEvents();
		mScreen.findViewById(R.id.ibtnUserLogOut).performClick();
		settle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Log off first asks for confirmation, and nothing is cleared until the positive button is
		// pressed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(LoginActivity.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mScreen.isFinishing());
		// A new AppFacade on the application context checks the login, the API access and the
		// account separately from the screen that logged off.
		AppFacade facade = new AppFacade(RuntimeEnvironment.getApplication());
		assertNull(facade.getLoggedInUser());
		assertNull(facade.getDbService().getApiAccess());
		assertNull(facade.getAccount());
	}

	@Test
	public void loggedOutTheDrawerOffersSignInAndTheGeneralItems() throws Exception {
		// LoginActivity hosts the same drawer. With no user, the header shows the sign-in text,
		// the log-out button is GONE, and only three rows are listed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		TextView header = (TextView) login.findViewById(R.id.txtUserLogIn);
		assertEquals(login.getString(R.string.user_sign_in), header.getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.ibtnUserLogOut).getVisibility());
		assertEquals(3, ((ListView) login.findViewById(R.id.main_drawer)).getCount());
		// Clicking the header while logged out starts LoginActivity again.
		header.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
