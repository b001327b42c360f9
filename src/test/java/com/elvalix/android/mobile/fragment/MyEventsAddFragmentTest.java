/*
 * Robolectric tests of the schedule-event screen, which is MyEventsActivity opened through the
 * drawer's Schedule Event row (id 213). One test schedules an event with a leader, a duration, a
 * time zone and a third reminder. It then checks the invitation e-mail, the calendar row, the
 * stored event and the reminders held by the API service. Other tests cover the refusal of a past
 * date, the device's zone as the default, the redirect when no user is logged in, and a rotation
 * while the date picker is open. scheduleScreen logs in, clicks the row and builds the screen from
 * the intent that click started. saveAndGetInvitation presses Save and returns the ACTION_SEND
 * intent wrapped in the chooser.
 */
package com.elvalix.android.mobile.fragment;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.eEventReminderType;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.InitActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.bo.AndroidEvent;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.stubs.CalendarStandIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyEventsAddFragmentTest {

	private AppFacade mFacade;

	@Before
	public void setUp() throws Exception {
		startStandIns();
		CalendarStandIn.register();
		mFacade = new AppFacade(RuntimeEnvironment.getApplication());
	}

	/** Logs in and opens the drawer's schedule item; the leaders are loaded and the first one chosen. */
	private Activity openSchedule() {
		return scheduleScreen().get();
	}

	private ActivityController<MyEventsActivity> scheduleScreen() {
		Activity list = Robolectric.buildActivity(MyEventsActivity.class, logIn(USER, PASSCODE)).setup().get();
		settle();
		clickDrawerItem(list, 213);
		// The schedule screen is a second MyEventsActivity built from the intent the drawer click
		// started, which carries START_MODE 1 according to the drawer's expected list.
		ActivityController<MyEventsActivity> add = Robolectric.buildActivity(MyEventsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		settle();
		return add;
	}

	/** The invitation e-mail offered after saving; the screen then goes home. */
	private static Intent saveAndGetInvitation(Activity add) {
		add.findViewById(R.id.btnSave).performClick();
		settle();
		// Saving starts two activities in order: first the chooser with the invitation, then
		// MyEventsActivity to go home. Each getNextStartedActivity call takes the next one, so the
		// order of these checks matters.
		Intent chooser = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(MyEventsActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		// The e-mail intent is carried inside the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void scheduleAnEventWithRemindersIntoACalendar() throws Exception {
		Activity add = openSchedule();
		// The leader that is already selected is read so that its name, toll-free number and
		// passcode can build the expected values below.
		EventLeader leader = (EventLeader) ((Spinner) add.findViewById(R.id.spnEventLeaders)).getSelectedItem();
		((TextView) add.findViewById(R.id.txtEventSubject)).setText("Budget review");
		((Spinner) add.findViewById(R.id.spnEventDuration)).setSelection(2); // 45 minutes
		add.findViewById(R.id.spnEventTimezones).performClick();
		settle();
		AlertDialog zones = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The zone dialog is assumed to list mFacade.getTimeZones() in the same order, so the
		// index of US/Pacific in that list is the row to click.
		shadowOf(zones).clickOnItem(mFacade.getTimeZones().indexOf(TimeZone.getTimeZone("US/Pacific")));
		// Two reminders come with the leader; a third one is added an hour ahead.
		ViewGroup reminders = (ViewGroup) add.findViewById(R.id.lytEventReminders);
		// The leader's reminders are already on screen as two rows, so the added row is child 2.
		assertEquals(2, reminders.getChildCount());
		add.findViewById(R.id.btnAddReminder).performClick();
		((Spinner) reminders.getChildAt(2).findViewById(R.id.spnReminderPriorTime)).setSelection(4); // 1 hour
		settle();
		// The calendar spinner must show "Work" at save time; the query below expects the event in
		// the writable calendar.
		assertEquals("Work", ((Spinner) add.findViewById(R.id.spnCalendars)).getSelectedItem().toString());
		Intent send = saveAndGetInvitation(add);
		assertEquals("Invitation for event 'Budget review' with " + leader.Name, send.getStringExtra(Intent.EXTRA_SUBJECT));

		// Written into the chosen calendar, and stored with its calendar event's id.
		Cursor c = add.getContentResolver().query(Events.CONTENT_URI, new String[] { Events._ID, Events.CALENDAR_ID }, null, null, null);
		// Only the first calendar event row is read, so it must be the one that this save created.
		assertTrue(c.moveToFirst());
		long androidEventId = c.getLong(0);
		assertEquals(CalendarStandIn.WRITABLE_CALENDAR_ID, c.getLong(1));
		c.close();
		// eventIdAtTheApi finds the API's id by subject; AndroidEventId on the stored Event must
		// point to the calendar row read above.
		Event event = mFacade.getEvent(eventIdAtTheApi("Budget review"));
		assertEquals(androidEventId, event.AndroidEventId);
		EventTransaction t = event.EventTran;
		assertEquals("Pacific Standard Time", t.TimezoneName);
		AndroidEvent a = mFacade.getAndroidEvent(androidEventId);
		assertEquals("Budget review", a.Title);
		// The calendar row holds the zone id that getTimeZoneId gives for the event's stored zone
		// name, not the name itself.
		assertEquals(mFacade.getTimeZoneId(false, "Pacific Standard Time"), a.Timezone);
		Calendar pacific = Calendar.getInstance(TimeZone.getTimeZone("US/Pacific"));
		// clear() removes leftover seconds and milliseconds, and the fields of ConferenceDate are
		// then read as Pacific wall-clock time. The year is getYear() + 1900, and the month stays
		// 0-based, as Calendar expects.
		pacific.clear();
		pacific.set(t.ConferenceDate.getYear() + 1900, t.ConferenceDate.getMonth(), t.ConferenceDate.getDate(),
				t.ConferenceDate.getHours(), t.ConferenceDate.getMinutes());
		assertEquals(pacific.getTimeInMillis(), a.DtStart);
		assertEquals(45, a.getDurationInMinutes());
		// The direct-dial string is the toll-free number with every non-digit removed, then five
		// commas, the leader passcode and "#". For example, "800-555-0101" with passcode "4411"
		// gives "8005550101,,,,,4411#".
		assertEquals(leader.TollFreeNbr.replaceAll("\\D", "") + ",,,,," + leader.LeaderPasscode + "#", a.getDirectDialString());

		// The API stand-in holds the three reminders to the leader; the local copy has them too.
		List<Integer> minutes = new ArrayList<Integer>();
		// The second argument is null, and every reminder returned for the event must be of type
		// ToEventLeader.
		for (EventReminder r : mFacade.getApiEventManagementService().getEventReminders(t.EventId, null)) {
			assertEquals(eEventReminderType.ToEventLeader, r.ReminderType);
			minutes.add(r.MinutesBeforeEvent);
		}
		// The order is the leader's two reminders, 15 and 5, followed by the added 60; the local
		// transaction also holds three.
		assertEquals("[15, 5, 60]", minutes.toString());
		assertEquals(3, t.Reminders.length);
	}

	@Test
	public void aPastDateIsRefusedAndAnEventWithoutSubjectIsStillScheduled() throws Exception {
		Activity add = openSchedule();
		TextView date = (TextView) add.findViewById(R.id.btnEventFromDate);
		// The date text before the pick is kept so the test can show that a refused date leaves it
		// unchanged.
		String shown = date.getText().toString();
		date.performClick();
		settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday is taken from the device clock; confirming it must raise the
		// cannot_set_past_date toast.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_set_past_date), ShadowToast.getTextOfLatestToast());
		assertEquals(shown, date.getText().toString());

		// The code asks for no subject: the event is added and the invitation leaves the subject out.
		EventLeader leader = (EventLeader) ((Spinner) add.findViewById(R.id.spnEventLeaders)).getSelectedItem();
		Intent send = saveAndGetInvitation(add);
		// An empty subject leaves two spaces between "event" and "with" in the invitation subject.
		assertEquals("Invitation for event  with " + leader.Name, send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** The id the API stand-in gave the event with this subject, from the leader's events of the next two days. */
	private String eventIdAtTheApi(String subject) throws Exception {
		// The search window runs from now to two days ahead, written in the device zone. The
		// result is null when no event has the subject.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		String from = f.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 2);
		for (EventTransItem i : mFacade.getApiEventManagementService().getEventItems(USER, from, f.format(c.getTime()))) {
			if (subject.equals(i.ConferenceSubject)) return i.EventId;
		}
		return null;
	}

	@Test
	public void theZoneShownIsTheDevicesZoneTheEventIsStoredIn() {
		TimeZone central = TimeZone.getDefault();
		// The default zone is JVM-wide, so the finally block restores it; otherwise later tests
		// would run on Pacific time.
		TimeZone.setDefault(TimeZone.getTimeZone("US/Pacific"));
		try {
			String zone = ((TextView) openSchedule().findViewById(R.id.spnEventTimezones)).getText().toString();
			// The label is expected to begin with the zone's GMT offset, and the failure message
			// prints the whole label.
			assertTrue(zone, zone.startsWith("(GMT-08:00)"));
		} finally {
			TimeZone.setDefault(central);
		}
	}

	@Test
	public void withNoUserTheScheduleScreenGoesToTheStart() {
		// No login is done here, so schedule mode must finish the screen and start InitActivity.
		Intent schedule = new Intent().putExtra(MyEventsActivity.START_MODE, MyEventsActivity.START_MODE_ScheduleEvent);
		Activity add = Robolectric.buildActivity(MyEventsActivity.class, schedule).setup().get();
		assertTrue(add.isFinishing());
		assertEquals(InitActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDatePickerOpenWhileTheScreenTurnsDoesNotStopTheScreen() {
		ActivityController<MyEventsActivity> add = scheduleScreen();
		add.get().findViewById(R.id.btnEventFromDate).performClick();
		settle();
		// recreate tears the activity down and rebuilds it, as a rotation does, while the picker
		// is showing. Finding btnSave afterwards shows that the new screen built its layout.
		add.recreate();
		settle();
		assertNotNull(add.get().findViewById(R.id.btnSave));
	}
}
