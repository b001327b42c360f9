package com.elvalix.android.mobile.activity;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalix.android.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GeneralScreensTest {

	@Before
	public void setUp() throws Exception {
		startStandIns();
	}

	@Test
	public void contactCallsAndWritesToSupport() {
		// The telephony feature is set before the activity is built, so the screen sees a phone
		// from its first lifecycle step.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Activity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();

		contact.findViewById(R.id.txtCallUs).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:15550100000"), call.getData());

		contact.findViewById(R.id.txtEmailUs).performClick();
		settle();
		// The email row starts a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT rather than from the started intent itself.
		Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "help@support.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** Opens About as the given app version and taps Check update, leaving the check to run. */
	private static ActivityController<AboutActivity> tapCheckUpdate(String versionName) {
		logIn(USER, PASSCODE);
		// The version name is written into the package info Robolectric reports for the app before
		// setup, so the About screen reads it when it builds its version label.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = versionName;
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		assertEquals("Version " + versionName, ((TextView) about.get().findViewById(R.id.txtVersionNumber)).getText().toString());
		ListView actions = (ListView) about.get().findViewById(R.id.lstAboutActions);
		// Position 1 is the second row, Check update; the view is passed as null, and the position
		// and id are both 1.
		actions.performItemClick(null, 1, 1);
		return about;
	}

	/** Checks for an update as the given app version; returns the dialog shown. */
	private static Dialog checkUpdate(String versionName) {
		tapCheckUpdate(versionName);
		settle();
		// getLatestDialog returns the most recently shown dialog, so it is read only after
		// settle() has run.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void checkUpdateOffersTheNewerVersion() {
		Dialog d = checkUpdate("1.0.0");
		assertEquals("A newer version is available:", ((TextView) d.findViewById(R.id.txtUpdateInfo)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.txtVersionInfo)).getText().toString().startsWith("1.2.0"));
		URLSpan[] link = ((Spanned) ((TextView) d.findViewById(R.id.txtVersionDownload)).getText()).getSpans(0, 100, URLSpan.class);
		// The assertion message carries the actual URL, so a failure shows what the link pointed
		// to.
		assertTrue(link[0].getURL(), link[0].getURL().endsWith("/web/4/download?Version=1.2.0"));
	}

	@Test
	public void checkUpdateOnTheLatestVersionSaysSo() {
		// Equal version strings give the up-to-date message instead of an offer.
		Dialog d = checkUpdate("1.2.0");
		assertEquals("You have the latest version.", ((TextView) d.findViewById(R.id.txtUpdateInfo)).getText().toString());
	}

	@Test
	public void aTurnDuringTheCheckAndAKilledProcessAfterItAreSurvived() {
		ActivityController<AboutActivity> about = tapCheckUpdate("1.0.0");
		// recreate() turns the screen while the check started by the tap may still be running; the
		// tap is then repeated on the new instance.
		about.recreate();
		settle();
		((ListView) about.get().findViewById(R.id.lstAboutActions)).performItemClick(null, 1, 1);
		settle();
		// The system brings the dialog back in a new process from the saved state.
		Bundle saved = new Bundle();
		// Pausing, stopping and saving state before destroy follows the system's order, and the
		// filled Bundle seeds the next activity's setup.
		about.pause().stop().saveInstanceState(saved).destroy();
		AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup(saved).get();
		// The restored dialog is found by the fragment tag "VersionUpdateDialog", so the test
		// relies on the screen showing the dialog under that tag.
		Dialog d = ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("VersionUpdateDialog")).getDialog();
		assertEquals("A newer version is available:", ((TextView) d.findViewById(R.id.txtUpdateInfo)).getText().toString());
	}
}
