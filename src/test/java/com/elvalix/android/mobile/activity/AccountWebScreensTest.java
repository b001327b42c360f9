package com.elvalix.android.mobile.activity;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountWebScreensTest {

	private Activity mHome;

	@Before
	public void setUp() throws Exception {
		startStandIns();
		mHome = Robolectric.buildActivity(MyEventsActivity.class, logIn(USER, PASSCODE)).setup().get();
		settle();
	}

	/** Drawer item, then OK in the account dialog; returns the screen it starts, or null. */
	private Intent chooseAccountOf(int drawerItemId) {
		clickDrawerItem(mHome, drawerItemId);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return shadowOf(mHome).getNextStartedActivity();
	}

	@Test
	public void eBillingOpensOnTheAccountsUrl() {
		// The user's one e-billing account is preselected, so OK opens it without a tap.
		Intent web = chooseAccountOf(402);
		assertEquals(EbillingActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra(WebViewBaseActivity.PARAM_TARGET_URL);
		assertTrue(url, url.endsWith("/web/2?AccountId=EB-1001&action=autologin&IsEmbeddedMode=true"));

		Activity screen = Robolectric.buildActivity(EbillingActivity.class, web).setup().get();
		assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void theAccountSwitcherEntersTheAccountPicked() {
		clickDrawerItem(mHome, 208);
		Intent aoc = shadowOf(mHome).getNextStartedActivity();
		assertEquals("Contoso Labs", pickAccount(aoc, 1));
		// Now the last used account (Contoso) is listed first: row 1 is the Northwind account.
		assertEquals("Northwind Traders", pickAccount(aoc, 1));
	}

	/** Opens the screen, then the drawer, picks the spinner row; returns the organization shown. */
	private static String pickAccount(Intent intent, int row) {
		AlwaysOnControlActivity screen = Robolectric.buildActivity(AlwaysOnControlActivity.class, intent).setup().get();
		settle();
		screen.toggleNavDrawer();
		// The drawer slides open frame by frame as it is drawn.
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		settle();
		screen.getSupportActionBar().setSelectedNavigationItem(row);
		settle();
		return ((TextView) screen.findViewById(R.id.txtOrganization)).getText().toString();
	}

	@Test
	public void anApplicationWithoutAccountsOpensNothing() throws Exception {
		AppFacade facade = new AppFacade(mHome);
		List<WPApplication> apps = new ArrayList<WPApplication>();
		for (WPApplication app : facade.getDbService().getWPApplications()) {
			if (app.ApplicationID == 2) {
				app.Accounts = new WPAppAccount[0];
			}
			if (app.ApplicationID != 8) {
				apps.add(app);
			}
		}
		facade.getDbService().addWPLogin(facade.getLoggedInUser(), apps.toArray(new WPApplication[apps.size()]));

		assertNull(chooseAccountOf(402));

		// Always-On Control started for an event, with no account of that application: back to start.
		Intent byEvent = new Intent(mHome, AlwaysOnControlActivity.class)
				.putExtra(AlwaysOnControlActivity.PARAM_MODE, 1).putExtra(AlwaysOnControlActivity.START_AOC_EVENT_ID, "EV-2001");
		Activity aoc = Robolectric.buildActivity(AlwaysOnControlActivity.class, byEvent).setup().get();
		settle();
		assertEquals(InitActivity.class.getName(), shadowOf(aoc).getNextStartedActivity().getComponent().getClassName());
		assertTrue(aoc.isFinishing());
	}
}
