/*
 * Robolectric tests for the Login screen covering a successful sign-in, refused input, no network,
 * the side links, and re-verification asked for by Always-On Control. logIn from the shared
 * support signs in and returns the next intent. signIn here fills both fields on a given screen,
 * clicks sign in and calls settle(), returning the password field so a test can read its error.
 * mFacade reads the same stored data the screens write, so tests check what a login left in the
 * database and in the account manager.
 */
package com.elvalix.android.mobile.activity;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.Constants;
import com.elvalix.android.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final Context mApp = RuntimeEnvironment.getApplication();
	private final AppFacade mFacade = new AppFacade(mApp);

	@Before
	public void setUp() throws Exception {
		startStandIns();
	}

	@Test
	public void logInStoresTheLoginAndOpensMyEvents() throws Exception {
		Intent next = logIn(USER, PASSCODE);
		assertEquals(MyEventsActivity.class.getName(), next.getComponent().getClassName());
		AppFacade facade = new AppFacade(RuntimeEnvironment.getApplication());
		assertEquals(USER, facade.getLoggedInUser().LoginName);
		// A successful login also leaves API access, at least one event leader and exactly one
		// account of the app's type.
		assertNotNull(facade.getDbService().getApiAccess());
		assertFalse(facade.getDbService().getEventLeaders().isEmpty());
		assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(Constants.ACCOUNT_TYPE).length);
	}

	/** Signs in on the given Login screen; returns the password field, whose error tells why it stayed. */
	private static EditText signIn(Activity login, String user, String passcode) {
		((EditText) login.findViewById(R.id.user_name)).setText(user);
		EditText password = (EditText) login.findViewById(R.id.password);
		password.setText(passcode);
		login.findViewById(R.id.sign_in_button).performClick();
		settle();
		return password;
	}

	@Test
	public void aWrongPasscodeOrAnEmptyFieldIsRefusedOnTheLoginScreen() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A wrong passcode puts the error on the password field; an empty user name puts it on the
		// user field and leaves the password field without one.
		assertEquals(mApp.getString(R.string.error_incorrect_password), signIn(login, USER, "Wrong#1").getError().toString());
		assertNull(signIn(login, "", PASSCODE).getError());
		assertEquals(mApp.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.user_name)).getError().toString());
		assertEquals(mApp.getString(R.string.error_field_required), signIn(login, USER, "").getError().toString());
		// None of the three attempts starts a screen, finishes Login or stores a login.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertNull(mFacade.getLoggedInUser());
	}

	@Test
	public void withoutNetworkTheLoginSaysSoAndStays() throws Exception {
		// A null active network makes the device offline for the screen built after it.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signIn(login, USER, PASSCODE);
		assertEquals(mApp.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(mFacade.getLoggedInUser());
	}

	@Test
	public void forgotPasswordOpensContactAndTheTermsLinkOpensTerms() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.txtTermsAndConditions).performClick();
		assertEquals(TermsAndPolicyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Terms opens on top of Login, while Forgot password opens Contact and finishes Login.
		assertFalse(login.isFinishing());
		assertTrue(shadowOf(login).clickMenuItem(R.id.action_forgot_password));
		assertEquals(ContactActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void alwaysOnControlAsksToSignInAgainAndGetsItsAccountBack() throws Exception {
		logIn(USER, PASSCODE);
		WPLogin stored = mFacade.getLoggedInUser();
		// Saving the stored login back without its password is what sends Always-On Control to
		// Login for verification.
		stored.Password = null;
		mFacade.getDbService().addWPLogin(stored, mFacade.getDbService().getWPApplications());

		Intent aoc = new Intent(mApp, AlwaysOnControlActivity.class).putExtra("START_WPAPP_ACCOUNT_ID", "AC-1002");
		// Finishing in onCreate, the screen is not started: Android goes on to onDestroy.
		Activity control = Robolectric.buildActivity(AlwaysOnControlActivity.class, aoc).create().get();
		settle();
		// The intent Always-On Control started is handed unchanged to Login, which prefills the
		// user name with the stored email.
		Intent verify = shadowOf(control).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(LoginActivity.class, verify).setup().get();
		assertEquals(stored.Email, ((EditText) login.findViewById(R.id.user_name)).getText().toString());
		signIn(login, stored.Email, PASSCODE);
		// After verification, Login returns to Always-On Control with the same account id and
		// stores the passcode again.
		Intent back = shadowOf(login).getNextStartedActivity();
		assertEquals(AlwaysOnControlActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("AC-1002", back.getStringExtra("START_WPAPP_ACCOUNT_ID"));
		assertEquals(PASSCODE, mFacade.getLoggedInUser().Password);
	}
}
