/*
 * Drives the Always-On Control screen against the CACS server started by the shared test support.
 * It covers the screen's three ways of opening (from a started event, from the drawer, straight to
 * the console for an account), the wizard fragments it steps through, the party console and the
 * menu actions. The visible fragment, read by top, is the main thing checked. Time advances
 * through pass, which idles the main looper one second at a time and runs the queued background
 * work after each step. Several tests change the conference through a second CACS session, as
 * another device would, so the console sees the change only on a later poll.
 */
package com.elvalix.android.mobile.activity;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.contexcacssdk.ContexCacsException;
import com.elvalix.android.contexcacssdk.IClient;
import com.elvalix.android.contexcacssdk.ServiceFactory;
import com.elvalix.android.contexcacssdk.eErrorCode;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.Constants;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.adapter.CacsPartyCtrlsAdapter;
import com.elvalix.android.mobile.bo.eCacsPartyControlType;
import com.elvalix.android.mobile.db.AppDAO;
import com.elvalix.android.mobile.fragment.AOCAccountInfoFragment;
import com.elvalix.android.mobile.fragment.AOCAddForCallGuestFragment;
import com.elvalix.android.mobile.fragment.AOCCallPartyFragment;
import com.elvalix.android.mobile.fragment.AOCConfEndedFragment;
import com.elvalix.android.mobile.fragment.AOCEntryFailureFragment;
import com.elvalix.android.mobile.fragment.AOCLeaderJoinFragment;
import com.elvalix.android.mobile.fragment.AOCMainFragment;
import com.elvalix.android.mobile.tasks.StartEventTask;
import com.elvalix.android.mobile.tasks.StartEventTaskParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Always-On Control against the CACS stand-in. Account AC-1001 (leader L-1001, conference number
 * 8005550101) has no running conference; AC-1002 (L-1002) has the seeded CF-9001 with its leader on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlwaysOnControlActivityTest {

	/**
	 * My Events after logging in: the screen that the drawer opening and the event-started opening
	 * start from.
	 */
	private MyEventsActivity mEvents;

	@Before
	public void setUp() throws Exception {
		// The database and executor must be reset before openMyEvents logs in and loads its lists.
		startStandIns();
		mEvents = openMyEvents();
	}

	/** Lets the screens' timers run for the given seconds. */
	private static void pass(int seconds) {
		// Each second is followed by settle, so a poll fired by one tick has its background call
		// and screen update finished before the next tick.
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			settle();
		}
	}

	private static ActivityController<AlwaysOnControlActivity> open(Intent i) {
		// setup runs the screen up to resumed; settle then finishes the background work the screen
		// queued on opening.
		ActivityController<AlwaysOnControlActivity> c = Robolectric.buildActivity(AlwaysOnControlActivity.class, i).setup();
		settle();
		return c;
	}

	/** Always-On Control as the drawer opens it (item 208). */
	private ActivityController<AlwaysOnControlActivity> openFromDrawer() {
		// The drawer only records the intent it starts; the test builds that screen itself from
		// the intent.
		clickDrawerItem(mEvents, 208);
		return open(shadowOf(mEvents).getNextStartedActivity());
	}

	/** Always-On Control as the phone monitor opens it once the leader is on the call. */
	private static ActivityController<AlwaysOnControlActivity> openDirectToMain(String accountId) {
		// The account id names which account's conference the console shows directly.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AlwaysOnControlActivity.class);
		i.putExtra(AlwaysOnControlActivity.PARAM_MODE, AlwaysOnControlActivity.MODE_DIRECT_TO_MAIN_CTRL);
		i.putExtra(SwitchWPAppAccountsBaseActivity.START_WPAPP_ACCOUNT_ID, accountId);
		return open(i);
	}

	/** Starts the leader's always-on conference as My Events does and opens what that starts. */
	private ActivityController<AlwaysOnControlActivity> startEventByLeader(String leaderId) {
		// The task looks the conference up by leader id. Its background part runs during settle,
		// and the screen it starts is read from My Events.
		StartEventTaskParam param = new StartEventTaskParam();
		param.IsByLeaderId = true;
		param.LeaderId = leaderId;
		new StartEventTask(mEvents).execute(param);
		settle();
		return open(shadowOf(mEvents).getNextStartedActivity());
	}

	/**
	 * Takes the last visible fragment in the manager's list as the one on top; the list may hold
	 * null entries, and the result is null when nothing is visible.
	 */
	private static Fragment top(AlwaysOnControlActivity a) {
		Fragment ret = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) ret = f;
		}
		return ret;
	}

	private static void type(Fragment f, int id, String text) {
		((EditText) f.getView().findViewById(id)).setText(text);
	}

	/** The console's row of the named party, drawn as the list draws it, or null. */
	private static View row(AlwaysOnControlActivity a, String name) {
		// Rows are built fresh with no recycled view, so a party scrolled off screen is found too.
		// The adapter is null before the list is first filled.
		ListView list = (ListView) a.findViewById(R.id.lstCacsParties);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (name.equals(text(v, R.id.txtCacsPartyName))) return v;
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the row's controls and clicks the one with the given label. */
	private static void control(View row, int labelRes) {
		// Clicking the row expands its control strip. Controls are matched by their shown label
		// from the string resource, and every match is clicked.
		row.findViewById(R.id.lytCacsPartyRow).performClick();
		ViewGroup ctrls = (ViewGroup) row.findViewById(R.id.lytCacsPartyCtrlRow);
		String label = RuntimeEnvironment.getApplication().getString(labelRes);
		for (int i = 0; i < ctrls.getChildCount(); i++) {
			TextView c = (TextView) ctrls.getChildAt(i).findViewById(R.id.txtCacsPartyCtrl);
			if (label.equals(c.getText().toString())) c.performClick();
		}
		settle();
	}

	/** Another CACS session of the same user, as another device would hold. */
	private static IClient cacs() throws ContexCacsException {
		// Points at the same CACS URL the app uses, so both sessions see one server.
		return ServiceFactory.GetCacsService(Constants.getCacsServiceUrl());
	}

	/** A session of that other device on the conference with the given billing code, and its conference id. */
	private static String[] session(IClient cacs, String billingCode) throws ContexCacsException {
		// Logs in with the billing code, takes the first conference for it and associates the
		// session with it before any party action is sent.
		String ui = cacs.logInUser(USER, PASSCODE, billingCode);
		String confId = cacs.getConferences(ui, billingCode).get(0).id;
		cacs.associateConference(ui, confId);
		return new String[] {ui, confId};
	}

	/** Removes the named party from that other session before the console reads it. */
	private static void removeElsewhere(String billingCode, String name) throws ContexCacsException {
		IClient cacs = cacs();
		String[] s = session(cacs, billingCode);
		// Every party with the given name is removed, so repeated names from earlier runs are
		// cleared as well.
		for (CASParty p : cacs.getParties(s[0], s[1], true, false)) {
			if (p.name.equals(name)) cacs.removeParties(s[0], s[1], Collections.singletonList(p.id));
		}
	}

	/**
	 * The id is null when adding, so the server assigns one; the name is null when only the number
	 * is updated.
	 */
	private static CASParty party(String id, String name, String phoneNumber) {
		CASParty p = new CASParty();
		p.id = id;
		p.name = name;
		p.phoneNumber = phoneNumber;
		return p;
	}

	@Test
	public void startedEventGoesThroughTheWizardToTheConsole() throws Exception {
		// This leader's account already has a running conference with its leader on it, so the
		// wizard goes straight to the console.
		AlwaysOnControlActivity a = startEventByLeader("L-1002").get();
		assertEquals(AlwaysOnControlActivity.MODE_BY_EVENT, a.getMode());
		assertTrue(top(a) instanceof AOCMainFragment);
		assertEquals("Moderator", a.getCurrentWebOperator().moderator);
		assertEquals("Dana Reyes", a.getCurrentWebOperator().name);
		assertEquals("OnHold", text(row(a, "Sam Patel"), R.id.txtCacsPartyStatus));
	}

	@Test
	public void drawerActivatesTheConferenceAndTheLeaderJoinsByPhone() throws Exception {
		AlwaysOnControlActivity a = openFromDrawer().get();
		Fragment info = top(a);
		assertTrue(info instanceof AOCAccountInfoFragment);
		// The leader passcode is shown followed by " #", while the host code read below has none.
		assertEquals("4411 #", text(info.getView(), R.id.txtLeaderPasscode));
		info.getView().findViewById(R.id.btnStartAOC).performClick();
		settle();

		// A second session confirms that Start activated a conference with the shown passcode as
		// host code.
		IClient cacs = cacs();
		String ui = cacs.logInUser(USER, PASSCODE, "8005550101");
		assertEquals("4411", cacs.getConferences(ui, "8005550101").get(0).hostCode);
		// nobody leads the new conference yet, so the console asks the leader to join
		Fragment join = top(a);
		assertTrue(join instanceof AOCLeaderJoinFragment);
		type(join, R.id.txtPhoneNumber, "13125550100");
		join.getView().findViewById(R.id.btnCallLeader).performClick();
		settle();
		// The first four seconds bring up the call screen; the next four bring the console once
		// the leader is connected.
		pass(4);
		assertTrue(top(a) instanceof AOCCallPartyFragment);
		pass(4);
		assertTrue(top(a) instanceof AOCMainFragment);
		assertEquals("TalkListen", text(row(a, "Reyes, Dana"), R.id.txtCacsPartyStatus));

		// The end-conference menu asks for confirmation; after OK, the screen falls back to
		// account info and the server lists no conference for the number.
		shadowOf(a).clickMenuItem(R.id.action_end_conf);
		settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(top(a) instanceof AOCAccountInfoFragment);
		assertTrue(cacs.getConferences(ui, "8005550101").isEmpty());
	}

	@Test
	public void partyAndConferenceActionsShowOnTheConsole() throws Exception {
		AlwaysOnControlActivity a = openDirectToMain("AC-1002").get();
		assertEquals("TalkListen", text(row(a, "Lee Chen"), R.id.txtCacsPartyStatus));
		// Mute is one of the row's controls, and lock is a menu item. Neither shows until a poll
		// reads back the new state, hence pass(3): a muted party reads Monitor and the menu title
		// switches to unlock.
		control(row(a, "Lee Chen"), R.string.mi_mute);
		shadowOf(a).clickMenuItem(R.id.action_toggle_lock_conf);
		settle();
		pass(3);
		assertEquals("Monitor", text(row(a, "Lee Chen"), R.id.txtCacsPartyStatus));
		assertEquals(a.getString(R.string.mi_unlock_conf),
				shadowOf(a).getOptionsMenu().findItem(R.id.action_toggle_lock_conf).getTitle().toString());
	}

	@Test
	public void aGuestIsAddedCalledAndJoined() throws Exception {
		AlwaysOnControlActivity a = openDirectToMain("AC-1002").get();
		shadowOf(a).clickMenuItem(R.id.action_dial_out);
		settle();
		Fragment add = top(a);
		assertTrue(add instanceof AOCAddForCallGuestFragment);
		type(add, R.id.txtPartyName, "Kim Park");
		type(add, R.id.txtPhoneNumber, "16465550111");
		// Adding and calling in one step keeps the call screen on top; after eight seconds the
		// party is talking with the operator, not yet in the conference.
		add.getView().findViewById(R.id.btnAddThenCallParty).performClick();
		settle();
		pass(8);
		Fragment call = top(a);
		assertTrue(call instanceof AOCCallPartyFragment);
		assertEquals(a.getString(R.string.dialout_statue_connected), text(call.getView(), R.id.txtDialoutStatus));
		assertEquals("TalkOperator", a.searchParty(false, "Kim Park", "16465550111").connectState);

		// The call screen's button joins the guest, who shows as TalkListen on the console after
		// the next poll.
		call.getView().findViewById(R.id.btnCallParty).performClick();
		settle();
		pass(3);
		assertTrue(top(a) instanceof AOCMainFragment);
		assertEquals("TalkListen", text(row(a, "Kim Park"), R.id.txtCacsPartyStatus));
	}

	/** Opens the console's conference info dialog and returns its project code field. */
	private static EditText projectCode(AlwaysOnControlActivity a) {
		// The project code field lives in the conference info dialog, which is rebuilt each time
		// the menu item is clicked.
		shadowOf(a).clickMenuItem(R.id.action_conf_info);
		settle();
		return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtProjectCode);
	}

	@Test
	public void theProjectCodeIsUpdatedFromTheConferenceInfo() throws Exception {
		AlwaysOnControlActivity a = openDirectToMain("AC-1002").get();
		EditText code = projectCode(a);
		// The seeded conference starts with this code. After OK and a poll, reopening the dialog
		// shows the new value and a visible project code row.
		assertEquals("PRJ-7", code.getText().toString());
		code.setText("PRJ-8");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		pass(3);
		code = projectCode(a);
		assertEquals("PRJ-8", code.getText().toString());
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.lytProjectCode).getVisibility());
	}

	@Test
	public void aRecycledControlShowsTheActionForThePartysNewState() throws Exception {
		// The adapter is built directly for one mute control. When the view is reused after the
		// party's state changes, its label must be worked out again from the current state.
		CASParty party = new CASParty();
		party.connectState = "Monitor";
		CacsPartyCtrlsAdapter ctrls = new CacsPartyCtrlsAdapter(openDirectToMain("AC-1002").get(), party,
				new eCacsPartyControlType[] { eCacsPartyControlType.MuteUnmute });
		View control = ctrls.getView(0, null, null);
		party.connectState = "TalkListen";
		assertEquals("Mute", ((TextView) ctrls.getView(0, control, null)).getText().toString());
	}

	@Test
	public void aConferenceEndedElsewhereEndsTheConsoleAndLeavingLogsOff() throws Exception {
		// This leader's account has no running conference, so starting the event activates one,
		// which another session then ends.
		ActivityController<AlwaysOnControlActivity> c = startEventByLeader("L-1001");
		AlwaysOnControlActivity a = c.get();
		IClient cacs = cacs();
		String ui = cacs.logInUser(USER, PASSCODE, "8005550101");
		String confId = cacs.getConferences(ui, "8005550101").get(0).id;
		cacs.associateConference(ui, confId);
		cacs.endConference(ui, confId);
		// the next poll gets 40401, forgets the conference and finds none
		pass(3);
		assertTrue(top(a) instanceof AOCConfEndedFragment);

		// The token is kept before stopping. Stopping the screen logs off CACS, so the same token
		// is then refused with InvalidUserId_40102.
		String token = a.getCacsAgent().getCurrentCacsUserId();
		c.pause().stop();
		settle();
		assertFalse(a.getCacsAgent().isLoggedInCacs());
		try {
			cacs.getBridges(token);
			fail();
		} catch (ContexCacsException e) {
			assertEquals(eErrorCode.InvalidUserId_40102, e.getErrorCode());
		}
	}

	@Test
	public void aSessionNotAssociatedWithTheConferenceIsAssociatedAgain() throws Exception {
		AlwaysOnControlActivity a = openDirectToMain("AC-1002").get();
		IClient cacs = cacs();
		// CACS has given the console a new session (40105 on the next poll)
		a.getCacsAgent().setCurrentCacsUserId(cacs.logInUser(USER, PASSCODE, "8005550202"));
		// A second session holds this party in the seeded conference; the console shows the hold
		// only after it re-associates its new session and polls.
		String other = cacs.logInUser(USER, PASSCODE, "8005550202");
		cacs.associateConference(other, "CF-9001");
		cacs.holdJoinParties(other, "CF-9001", Collections.singletonList("PT-3"), true);
		pass(6);
		assertEquals("OnHold", text(row(a, "Ana Ortiz"), R.id.txtCacsPartyStatus));
	}

	@Test
	public void refusedCacsLogInShowsTheEntryFailure() throws Exception {
		AppDAO db = new AppFacade(RuntimeEnvironment.getApplication()).getDbService();
		// Storing a changed password makes the screen's CACS login fail when Start is pressed.
		WPLogin login = db.getWPLogin();
		login.Password = "Outdated#0";
		db.addWPLogin(login, db.getWPApplications());

		AlwaysOnControlActivity a = openFromDrawer().get();
		top(a).getView().findViewById(R.id.btnStartAOC).performClick();
		settle();
		Fragment failure = top(a);
		assertTrue(failure instanceof AOCEntryFailureFragment);
		assertFalse(a.getCacsAgent().isLoggedInCacs());
		// retry runs the wizard again for the same leader
		failure.getView().findViewById(R.id.btnRetry).performClick();
		// Retry runs the wizard again, and it fails again, leaving a new failure fragment on top.
		settle();
		assertTrue(top(a) instanceof AOCEntryFailureFragment);
		assertNotSame(failure, top(a));
	}

	/** Adds and calls the named guest from the console's dial-out screen (the stand-in keeps parties between tests). */
	private static void addGuest(AlwaysOnControlActivity a, String name) {
		// Every adding test uses its own guest name, because parties stay on the server between
		// tests.
		shadowOf(a).clickMenuItem(R.id.action_dial_out);
		settle();
		Fragment add = top(a);
		type(add, R.id.txtPartyName, name);
		type(add, R.id.txtPhoneNumber, "16465550111");
		add.getView().findViewById(R.id.btnAddThenCallParty).performClick();
		settle();
	}

	@Test
	public void anAddedGuestNeverReadBackIsReportedNotAdded() throws Exception {
		AlwaysOnControlActivity a = openDirectToMain("AC-1002").get();
		addGuest(a, "Ray Moss");
		// The guest is removed before the console reads it back. After twenty seconds of polling,
		// the console gives up and returns to its main view.
		removeElsewhere("8005550202", "Ray Moss");
		pass(20);
		assertTrue(top(a) instanceof AOCMainFragment);
	}

	@Test
	public void anAddedLeaderNeverReadBackIsReportedNotAdded() throws Exception {
		AlwaysOnControlActivity a = openFromDrawer().get();
		top(a).getView().findViewById(R.id.btnStartAOC).performClick();
		settle();
		Fragment join = top(a);
		type(join, R.id.txtPhoneNumber, "13125550100");
		join.getView().findViewById(R.id.btnCallLeader).performClick();
		settle();
		// The same as for a guest, but for the leader added from the join screen.
		removeElsewhere("8005550101", "Reyes, Dana");
		pass(20);
		assertTrue(top(a) instanceof AOCMainFragment);
	}

	@Test
	public void aNumberNeverReadBackEndsTheCall() throws Exception {
		AlwaysOnControlActivity a = openDirectToMain("AC-1002").get();
		IClient cacs = cacs();
		String[] s = session(cacs, "8005550202");
		// The party is added from the other session, and pass(3) lets the console poll it in
		// before its dial-out control is used.
		String id = cacs.addParties(s[0], s[1], Collections.singletonList(party(null, "Eli Ford", "16465550111"))).get(0).id;
		pass(3);
		control(row(a, "Eli Ford"), R.string.mi_dial_out);
		Fragment call = top(a);
		// the console's copy of the party is replaced before the number is edited
		cacs.updateParty(s[0], s[1], party(id, null, "16465550333"));
		pass(3);
		type(call, R.id.txtPhoneNumber, "16465550222");
		call.getView().findViewById(R.id.btnCallParty).performClick();
		settle();
		// The number is changed again after the call is placed, so the number read back never
		// equals the one typed; the console then ends the call and returns to main.
		cacs.updateParty(s[0], s[1], party(id, null, "16465550333"));
		pass(20);
		assertTrue(top(a) instanceof AOCMainFragment);
	}

	@Test
	public void aPollLeavesTheShownPartyListToTheUiThread() throws Exception {
		AlwaysOnControlActivity a = openDirectToMain("AC-1002").get();
		IClient cacs = cacs();
		String[] s = session(cacs, "8005550202");
		cacs.addParties(s[0], s[1], Collections.singletonList(party(null, "Ivy Lane", "16465550111")));
		ListView list = (ListView) a.findViewById(R.id.lstCacsParties);
		// Only the background half of a poll runs before the count is compared, so the list must
		// not change until the main looper applies the result.
		int shown = list.getAdapter().getCount();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		runBackground();
		assertEquals(shown, list.getAdapter().getCount());
		settle();
		assertNotNull(row(a, "Ivy Lane"));
	}

	@Test
	public void theEndConferenceQuestionOutlivesARotation() throws Exception {
		ActivityController<AlwaysOnControlActivity> c = openDirectToMain("AC-1002");
		shadowOf(c.get()).clickMenuItem(R.id.action_end_conf);
		settle();
		// recreate rebuilds the activity as a rotation does; the confirmation dialog must be
		// showing again afterwards.
		c.recreate();
		settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aJoinRefusedByCacsIsToldToTheUser() throws Exception {
		AlwaysOnControlActivity a = openDirectToMain("AC-1002").get();
		addGuest(a, "Uma Diaz");
		pass(8);
		IClient cacs = cacs();
		String[] s = session(cacs, "8005550202");
		// The guest is disconnected from the other session before Call is pressed, so CACS refuses
		// the join and the screen shows the toast checked below.
		cacs.disconnectParties(s[0], s[1], Collections.singletonList(a.searchParty(false, "Uma Diaz", "16465550111").id));
		top(a).getView().findViewById(R.id.btnCallParty).performClick();
		settle();
		assertEquals("The participant could not be joined to the conference.", ShadowToast.getTextOfLatestToast());
	}
}
