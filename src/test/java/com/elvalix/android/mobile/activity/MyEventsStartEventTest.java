package com.elvalix.android.mobile.activity;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.service.PhoneStateMonitorService;
import com.elvalix.android.stubs.CalendarStandIn;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyEventsStartEventTest {

	private Intent mHome;
	private AppFacade mFacade;

	@Before
	public void setUp() throws Exception {
		startStandIns();
		CalendarStandIn.register();
		mHome = logIn(USER, PASSCODE);
		mFacade = new AppFacade(RuntimeEnvironment.getApplication());
	}

	private static void setPhone(boolean hasPhone) {
		// Telephony presence decides between dialling and opening Always-On Control; background
		// data is switched on in both cases.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, hasPhone);
		// A device reports background data on from Android 4 on.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setBackgroundDataSetting(true);
	}

	/** Start now from the drawer: picks the first leader, sends the invitation and comes back from the mail app. */
	private Activity startNow() {
		Activity list = Robolectric.buildActivity(MyEventsActivity.class, mHome).setup().get();
		settle();
		clickDrawerItem(list, 214);
		// clickDrawerItem is given 214 as it stands, and the screen that the click starts is then
		// built from the started intent.
		Activity a = Robolectric.buildActivity(MyEventsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		settle();
		AlertDialog leaders = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 0 picks the first leader, the same one the tests read with
		// getEventLeaders().get(0).
		shadowOf(leaders).clickOnItem(0);
		leaders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Returning RESULT_OK for the chooser lets the start go on once the invitation has been
		// sent.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
		settle();
		return a;
	}

	/** An event of the first leader, added at the API stand-in, starting minutesFromNow in its own zone. */
	private String addEventAtTheApi(int minutesFromNow) throws Exception {
		// Now plus minutesFromNow is read in US/Central, and its fields are copied into a
		// device-zone calendar; for example, 09:00 Central on a device set to UTC is stored as
		// 09:00 UTC.
		Calendar central = Calendar.getInstance(TimeZone.getTimeZone("US/Central"));
		central.add(Calendar.MINUTE, minutesFromNow);
		// The API holds the event zone's wall clock in the device zone.
		Calendar wall = Calendar.getInstance();
		wall.set(central.get(Calendar.YEAR), central.get(Calendar.MONTH), central.get(Calendar.DAY_OF_MONTH),
				central.get(Calendar.HOUR_OF_DAY), central.get(Calendar.MINUTE), 0);
		EventTransaction t = new EventTransaction();
		t.ConferenceDate = wall.getTime();
		t.CreateDate = Calendar.getInstance().getTime();
		t.ConfDuration = 30;
		t.ConfType = eEventType.OpHandled;
		t.StatusID = eEventStatus.Scheduled;
		t.TimezoneName = "Central Standard Time";
		t.ConferenceSubject = "Kick-off";
		t.RequiresPasscode = true;
		// The fields make a Scheduled, OpHandled 30-minute event for leader L-1001, and the
		// returned id identifies it from then on.
		return mFacade.getApiEventManagementService().addEvent("L-1001", t);
	}

	@Test
	public void startNowDialsTheLeaderAndWatchesTheCall() throws Exception {
		setPhone(true);
		EventLeader leader = mFacade.getDbService().getEventLeaders().get(0);
		Activity a = startNow();

		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial string is the toll-free number, five commas as dialler pauses, the leader
		// passcode and #.
		assertEquals(leader.TollFreeNbr + ",,,,," + leader.LeaderPasscode + "#", call.getData().getSchemeSpecificPart());
		Intent watch = shadowOf(a).getNextStartedService();
		assertEquals(PhoneStateMonitorService.class.getName(), watch.getComponent().getClassName());
		// The monitor receives the leader id, which it uses for the leader shown in its
		// notification.
		assertEquals(leader.LeaderId, watch.getStringExtra("START_AOC_LEADER_ID"));
		assertTrue(a.isFinishing());

		// The monitor shows the leader while the call runs, opens Always-On Control once it is connected
		// and stops when it ends.
		ServiceController<PhoneStateMonitorService> monitor = Robolectric.buildService(PhoneStateMonitorService.class, watch)
				.create().startCommand(0, 1);
		assertEquals(leader.Name + " - " + leader.LeaderPasscode + " [" + leader.Organization + "]",
				shadowOf(shadowOf(monitor.get()).getLastForegroundNotification()).getContentTitle());
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Activity.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// The monitor opens Always-On Control only some time after the call goes off-hook; idling
		// the looper 31 seconds lets that run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Intent aoc = shadowOf(monitor.get()).getNextStartedActivity();
		assertEquals(AlwaysOnControlActivity.class.getName(), aoc.getComponent().getClassName());
		assertEquals(1, aoc.getIntExtra("run_mode", 0));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Going back to idle ends the call, and the service stops itself.
		assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
	}

	@Test
	public void startNowWithoutAPhoneOpensAlwaysOnControlOnTheLeadersAccount() throws Exception {
		setPhone(false);
		EventLeader leader = mFacade.getDbService().getEventLeaders().get(0);
		Activity a = startNow();

		Intent aoc = shadowOf(a).getNextStartedActivity();
		assertEquals(AlwaysOnControlActivity.class.getName(), aoc.getComponent().getClassName());
		assertEquals(1, aoc.getIntExtra("run_mode", 0));
		// The expected account depends on which leader comes first: L-1001 maps to AC-1001, any
		// other to AC-1002.
		assertEquals(leader.LeaderId.equals("L-1001") ? "AC-1001" : "AC-1002", aoc.getStringExtra("START_WPAPP_ACCOUNT_ID"));
		// Without telephony, no monitor service is started.
		assertNull(shadowOf(a).getNextStartedService());
	}

	@Test
	public void startAScheduledEventFromItsRow() throws Exception {
		setPhone(true);
		String eventId = addEventAtTheApi(0);
		Activity a = Robolectric.buildActivity(MyEventsActivity.class, mHome).setup().get();
		settle();
		AbsListView today = (AbsListView) a.findViewById(R.id.lstEventtranitems);
		// pos stays -1 if the event has no row; when rows repeat the id, the scan keeps the last
		// match.
		int pos = -1;
		for (int i = 0; i < today.getCount(); i++) {
			if (eventId.equals(((TextView) today.getAdapter().getView(i, null, today).findViewById(R.id.txtEventId)).getText().toString())) pos = i;
		}
		// Not stored locally yet: the row's start button shows nothing.
		today.getAdapter().getView(pos, null, today).findViewById(R.id.ibtnStartEvent).performClick();
		settle();
		// No confirm dialog appears for an event that is not yet stored locally.
		assertNull(ShadowAlertDialog.getLatestDialog());
		// The user opens the event (BuildEventTask stores it), goes back and taps the row's start button.
		today.performItemClick(null, pos, pos);
		settle();
		// Opening the row has stored the event; going back returns to the list so the row can be
		// built again.
		assertNotNull(mFacade.getEvent(eventId));
		a.onBackPressed();
		settle();
		// The row view is rebuilt from the adapter, so its start button now reflects the stored
		// event.
		View start = today.getAdapter().getView(pos, null, today).findViewById(R.id.ibtnStartEvent);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		settle();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Start 'Kick-off' now?", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		EventTransaction t = mFacade.getEvent(eventId).EventTran;
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Unlike Start now, a row start dials the event's own dial-in number with its leader
		// passcode.
		assertEquals(t.LeaderDialInNbr + ",,,,," + t.LeaderPasscode + "#", call.getData().getSchemeSpecificPart());
		Intent watch = shadowOf(a).getNextStartedService();
		assertEquals(PhoneStateMonitorService.class.getName(), watch.getComponent().getClassName());
		assertEquals(getString(R.string.calling_to_start_event), ShadowToast.getTextOfLatestToast());

		ServiceController<PhoneStateMonitorService> monitor = Robolectric.buildService(PhoneStateMonitorService.class, watch)
				.create().startCommand(0, 1);
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Activity.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Going off-hook and straight back to idle, without idling the looper, still makes the
		// monitor stop itself.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
	}

	@Test
	public void anEventNotReadyOrUnknownIsNotDialled() throws Exception {
		setPhone(true);
		// Two hours ahead: the event's reminder notice opens My Events in start mode.
		Event later = new Event();
		// Stored locally 120 minutes ahead, the event is too early to start, so a message shows
		// and nothing is dialled.
		later.EventTran = mFacade.getApiEventManagementService().getEvent(addEventAtTheApi(120));
		mFacade.getDbService().addEvent(later);
		Activity a = startExisting(later.EventTran.EventId);
		assertEquals(getString(R.string.event_no_longer_available_to_start), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// An event neither stored nor known to the API gets the API's message.
		a = startExisting("EV-0");
		assertTrue(ShadowToast.showedToast("Record cannot be found (59)"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aScheduledEventStartsOnceThoughTheScreenTurnsMeanwhile() throws Exception {
		setPhone(true);
		Event now = new Event();
		now.EventTran = mFacade.getApiEventManagementService().getEvent(addEventAtTheApi(0));
		mFacade.getDbService().addEvent(now);
		// The screen is recreated right after setup and before settle(), so the start runs across
		// the turn; the second read finds no further started activity, which means exactly one
		// call.
		ActivityController<MyEventsActivity> a = Robolectric.buildActivity(MyEventsActivity.class, startIntent(now.EventTran.EventId)).setup();
		a.recreate();
		settle();
		assertEquals(Intent.ACTION_CALL, shadowOf(a.get()).getNextStartedActivity().getAction());
		assertNull(shadowOf(a.get()).getNextStartedActivity());
	}

	private static Intent startIntent(String eventId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyEventsActivity.class);
		i.putExtra(MyEventsActivity.START_MODE, MyEventsActivity.START_MODE_StartExistingEvent);
		// START_MODE selects the start-existing mode, and START_EXISTING_EVENT_ID names the event
		// to start.
		return i.putExtra(MyEventsActivity.START_EXISTING_EVENT_ID, eventId);
	}

	private Activity startExisting(String eventId) {
		Activity a = Robolectric.buildActivity(MyEventsActivity.class, startIntent(eventId)).setup().get();
		settle();
		return a;
	}

	private static String getString(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}
}
