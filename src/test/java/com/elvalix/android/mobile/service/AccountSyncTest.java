/*
 * Robolectric tests of the account and sync side of the app. After a log-in, a sync run driven
 * through the sync service's binder must fill today's event list and keep the event's leader
 * reminders. A run without a network must report a soft error and store nothing. The
 * authenticator's addAccount must answer with an intent for the log-in screen. setUp calls
 * startStandIns and registers the calendar provider before each test, which then works through one
 * AppFacade over the Robolectric application. The sync helper blocks on a latch until the adapter
 * reports onFinished, so results are read only after the run has ended.
 */
package com.elvalix.android.mobile.service;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;

import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.eEventReminderType;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.Constants;
import com.elvalix.android.mobile.activity.LoginActivity;
import com.elvalix.android.mobile.bo.EventItem;
import com.elvalix.android.stubs.CalendarStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

	private Application mApp;
	/**
	 * One facade over the test application, used to read the account, the local database and the
	 * API service.
	 */
	private AppFacade mFacade;

	@Before
	public void setUp() throws Exception {
		startStandIns();
		// The sync authority is the calendar provider's; the system runs no sync without it.
		CalendarStandIn.register();
		mApp = RuntimeEnvironment.getApplication();
		mFacade = new AppFacade(mApp);
	}

	/** Runs a sync of the account as the sync manager does: through SyncService's binder, on the adapter's thread. */
	private SyncResult sync(Account account) throws Exception {
		// create() runs the service's onCreate before onBind, as the system does when it binds a
		// sync service.
		SyncService service = Robolectric.buildService(SyncService.class).create().get();
		// Wrapping the binder with asInterface makes the test call the adapter through the
		// ISyncAdapter interface, the way the sync manager reaches it, instead of calling the
		// adapter object directly.
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
		// One-element arrays let the anonymous callback hand its result back, since it can only
		// capture effectively final locals.
		final SyncResult[] result = new SyncResult[1];
		// Count of one: the single onFinished call releases the waiting test thread.
		final CountDownLatch done = new CountDownLatch(1);
		// Makes the binder call appear to come from the system uid, the identity the platform's
		// sync manager calls with.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult r) {
				// The result is stored before the count-down, so the thread returning from await
				// sees it.
				result[0] = r;
				done.countDown();
			}
		}, Constants.AUTHORITY, account, new Bundle());
		// The sync runs on the adapter's own thread; if it does not finish within 60 seconds, the
		// test fails instead of hanging.
		assertTrue(done.await(60, TimeUnit.SECONDS));
		return result[0];
	}

	private List<String> todaysEventIds() throws Exception {
		List<String> ids = new ArrayList<String>();
		// Collects the event ids of the rows stored under today's list tag, in the order the
		// database returns them.
		for (EventItem i : mFacade.getDbService().getEventItems(true, "EVENTS_LIST_TAG_TODAY")) {
			ids.add(i.EventItem.EventId);
		}
		return ids;
	}

	@Test
	public void aSyncRunStoresTheDaysEventsAndTheirReminders() throws Exception {
		logIn(USER, PASSCODE);
		Account account = mFacade.getAccount();
		// Logging in must already have turned on automatic sync for the account under the app's
		// authority.
		assertTrue(ContentResolver.getSyncAutomatically(account, Constants.AUTHORITY));

		SyncResult result = sync(account);
		// result.toString() is the failure message, so a failed run shows its counters.
		assertFalse(result.toString(), result.hasError());
		List<String> ids = todaysEventIds();
		assertTrue(ids.contains("EV-2001"));
		assertTrue(ids.contains("EV-2002"));
		assertFalse(ids.contains("EV-2003"));
		assertEquals("Quarterly budget review", mFacade.getEvent("EV-2001").EventTran.ConferenceSubject);
		// Only the leader's own reminders are kept, not a participant's (R-4002 of the seed).
		List<String> leaders = new ArrayList<String>(), stored = new ArrayList<String>();
		// The expected list comes from the API: the event's reminders filtered to the leader type,
		// in the API's order. The stored list must match it element by element, so order counts as
		// well as content.
		for (EventReminder r : mFacade.getApiEventManagementService().getEventReminders("EV-2001", null)) {
			if (r.ReminderType == eEventReminderType.ToEventLeader) leaders.add(r.ReminderId);
		}
		for (EventReminder r : mFacade.getEvent("EV-2001").EventTran.Reminders) {
			stored.add(r.ReminderId);
		}
		assertEquals(leaders, stored);
		assertFalse(stored.contains("R-4002"));
	}

	@Test
	public void aSyncWithNoNetworkStoresNothingAndIsRetried() throws Exception {
		logIn(USER, PASSCODE);
		// With no active network the device looks offline to the sync.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		SyncResult result = sync(mFacade.getAccount());
		// A soft error, not a hard one, is the kind the sync manager retries later.
		assertTrue(result.hasSoftError());
		assertFalse(result.hasHardError());
		assertTrue(todaysEventIds().isEmpty());
		// The event is unknown locally as well, so nothing partial was written.
		assertNull(mFacade.getEvent("EV-2001"));
	}

	@Test
	public void addingTheAccountFromTheSystemOpensLogIn() throws Exception {
		// The system's account manager holds this permission when it calls the authenticator.
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		// Built and created like the sync service, then reached through its binder as the account
		// manager would reach it.
		AuthenticatorService service = Robolectric.buildService(AuthenticatorService.class).create().get();
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				service.onBind(new Intent("android.accounts.AccountAuthenticator")));
		final Bundle[] result = new Bundle[1];
		// Only onResult is recorded, and result[0] is read right after the call returns. The test
		// therefore expects the authenticator to answer synchronously; a later answer would leave
		// it null.
		authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
			@Override
			public void onResult(Bundle b) {
				result[0] = b;
			}

			@Override
			public void onRequestContinued() {
			}

			@Override
			public void onError(int code, String message) {
			}
		}, Constants.ACCOUNT_TYPE, null, null, new Bundle());
		// Instead of an account, the bundle carries an intent under KEY_INTENT, which the account
		// manager then starts.
		Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
	}
}
