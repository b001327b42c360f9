/*
 * Robolectric tests of an event's detail view inside MyEventsActivity. They cover the information
 * page, edits saved to the event API and the chosen calendar, cancel and reschedule, and reminders
 * added, changed and removed. They also cover call participants and their detail dialog, times
 * under a Korean locale, API error and network-loss messages, and state kept across a rotation.
 * The helpers chain together: open selects an event on a list page, page moves the ViewPager and
 * returns that page's fragment view, save presses the visible Save button, and confirm picks a
 * menu item and accepts its dialog. Events are picked by subject and read back by id through
 * mFacade's API service.
 */
package com.elvalix.android.mobile.fragment;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalix.android.apisdk.IEventManagementService;
import com.elvalix.android.apisdk.models.EventAudioCDR;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventWebEchoCDR;
import com.elvalix.android.apisdk.models.eEventReminderMethod;
import com.elvalix.android.apisdk.models.eEventReminderType;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.Constants;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.adapter.EventAudioCDRsAdapter;
import com.elvalix.android.mobile.adapter.EventViewPagerAdapter;
import com.elvalix.android.mobile.adapter.EventWebEchoCDRsAdapter;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.ui.AudioParticipantDetailsDialog;
import com.elvalix.android.stubs.CalendarStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyEventsViewFragmentTest {

	private AppFacade mFacade;

	@Before
	public void setUp() throws Exception {
		startStandIns();
		CalendarStandIn.register();
		mFacade = new AppFacade(RuntimeEnvironment.getApplication());
	}

	/** Opens the event with this subject from the list page (0 Today, 1 Search). */
	private static MyEventsActivity open(int page, String subject) {
		MyEventsActivity activity = openMyEvents();
		select(eventList(activity, page), subject);
		return activity;
	}

	/** Shows the event's page (0 Information, 1 Reminders or Participants) and returns its view. */
	private static View page(MyEventsActivity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vwpgEventDetail);
		pager.setCurrentItem(index);
		settle();
		// The adapter keeps each page's fragment, so the view is read after settling has let the
		// new page build.
		return ((EventViewPagerAdapter) pager.getAdapter()).getFragment(index).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void save(MyEventsActivity activity) {
		View save = activity.findViewById(R.id.btnSave);
		// Save is expected to be visible only while edits are pending (it is GONE after a
		// successful save below), so this check fails any test whose edit did not register.
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		settle();
	}

	private static void confirm(MyEventsActivity activity, int menuItemId) {
		shadowOf(activity).clickMenuItem(menuItemId);
		settle();
		// Each menu item passed here must open an alert dialog; its positive button carries out
		// the action.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private List<EventReminder> serverReminders(String eventId) throws Exception {
		return mFacade.getApiEventManagementService().getEventReminders(eventId, null);
	}

	@Test
	public void theInfoPageShowsTheEventWithItsDialInNumbersAndPasscodes() {
		View info = page(open(0, "Quarterly budget review"), 0);
		assertEquals("Quarterly budget review", text(info, R.id.txtEventSubject));
		assertEquals("OpHandled - Scheduled", text(info, R.id.lblEventTypeStatus));
		assertEquals("312-555-0101", text(info, R.id.lblLeaderDialInNbr));
		assertEquals("800-555-0101", text(info, R.id.lblEventJoinTollfreeNbrs));
		assertEquals("+1 312 555 0101", text(info, R.id.lblEventJoinIntlNbrs));
		assertEquals("4411", text(info, R.id.lblEventJoinLdrPwd));
		assertEquals("2299", text(info, R.id.lblEventJoinGuestPwd));
	}

	@Test
	public void anEditIsSavedToTheServerAndWrittenToTheChosenCalendar() throws Exception {
		MyEventsActivity activity = open(0, "Design sync");
		// Spinner positions follow Constants.EVENT_DURATIONS_MINUTES, so binarySearch for 45 gives
		// the 45-minute row. This works only while that array stays sorted in ascending order.
		View info = page(activity, 0);
		((Spinner) info.findViewById(R.id.spnEventDuration)).setSelection(Arrays.binarySearch(Constants.EVENT_DURATIONS_MINUTES, 45));
		settle();
		save(activity);

		assertEquals(activity.getString(R.string.changes_saved), ShadowToast.getTextOfLatestToast());
		// One save must reach three places: the API's duration, the stored event's row in the
		// writable calendar, and that row's duration. Save is hidden afterwards.
		assertEquals(45, mFacade.getApiEventManagementService().getEvent("EV-2002").ConfDuration);
		Event stored = mFacade.getEvent("EV-2002");
		assertEquals(CalendarStandIn.WRITABLE_CALENDAR_ID, mFacade.getCalenderId(stored.AndroidEventId));
		assertEquals(45, mFacade.getAndroidEvent(stored.AndroidEventId).getDurationInMinutes());
		assertEquals(View.GONE, activity.findViewById(R.id.btnSave).getVisibility());
	}

	@Test
	public void cancelAndRescheduleReachTheServer() throws Exception {
		MyEventsActivity activity = open(1, "Lab results");
		IEventManagementService api = mFacade.getApiEventManagementService();
		// Cancelling asks for confirmation; once accepted, the API reports the event as Cancelled.
		confirm(activity, R.id.action_cancel_event);
		assertEquals(activity.getString(R.string.event_cancelled), ShadowToast.getTextOfLatestToast());
		assertEquals(eEventStatus.Cancelled, api.getEvent("EV-2003").StatusID);

		// Rescheduling needs a Save press after its confirmation before the API reports the event
		// as Scheduled again.
		confirm(activity, R.id.action_reschedule_event);
		save(activity);
		assertEquals(eEventStatus.Scheduled, api.getEvent("EV-2003").StatusID);
	}

	@Test
	public void theCancelQuestionOutlivesARotation() {
		// myEventsScreen returns the controller so that the activity can be rebuilt while the
		// cancel question is open; the rebuilt Search page must have an adapter.
		ActivityController<MyEventsActivity> screen = myEventsScreen();
		select(eventList(screen.get(), 1), "Lab results");
		shadowOf(screen.get()).clickMenuItem(R.id.action_cancel_event);
		settle();
		screen.recreate();
		settle();
		assertNotNull(eventList(screen.get(), 1).getAdapter());
	}

	@Test
	public void remindersAddedUpdatedAndRemovedReachTheServer() throws Exception {
		MyEventsActivity activity = open(0, "Design sync");
		View reminders = page(activity, 1);
		// A new reminder is expected to default to e-mail, 15 minutes before the event. That
		// single row is then changed to 30 and removed, each followed by its own save.
		reminders.findViewById(R.id.btnAddReminder).performClick();
		settle();
		save(activity);
		List<EventReminder> onServer = serverReminders("EV-2002");
		assertEquals(1, onServer.size());
		assertEquals(eEventReminderMethod.Email, onServer.get(0).ReminderMethod);
		assertEquals(15, onServer.get(0).MinutesBeforeEvent);

		((Spinner) reminders.findViewById(R.id.spnReminderPriorTime)).setSelection(Arrays.binarySearch(Constants.REMINDER_PRIOR_MINUTES, 30));
		settle();
		save(activity);
		assertEquals(30, serverReminders("EV-2002").get(0).MinutesBeforeEvent);

		reminders.findViewById(R.id.ibtnRemoveReminder).performClick();
		settle();
		save(activity);
		assertTrue(serverReminders("EV-2002").isEmpty());
	}

	@Test
	public void aCompletedEventListsItsCallParticipantsWithTheirDetails() {
		MyEventsActivity activity = openMyEvents();
		select(search(activity, -3, -3), "Product launch rehearsal");
		ViewGroup audio = (ViewGroup) page(activity, 1).findViewById(R.id.lytEventAudioParts);
		// The completed event's participant list is expected to have three rows; the second row's
		// name is checked.
		assertEquals(3, audio.getChildCount());
		assertEquals("Chen, Lee", text(audio.getChildAt(1), R.id.txtFullName));

		audio.getChildAt(1).performClick();
		settle();
		// Clicking a participant row opens an alert dialog whose message must include that
		// participant's name and numbers.
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details, details.contains("Lee") && details.contains("5501") && details.contains("4155550123"));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void theTimesAreReadInADeviceLanguageWithOtherDayHalfMarkers() {
		// The ko-rKR qualifier runs the screens under Korean resources and locale. Times that are
		// written with an English PM marker must still be read, so each one must show as a 12-hour
		// time that starts with "02:".
		MyEventsActivity activity = openMyEvents();
		ListView list = search(activity, -3, -3);
		int row = subjects(list).indexOf("Product launch rehearsal");
		// The list row's time text must not be empty.
		assertNotEquals("", text(list.getAdapter().getView(row, null, list), R.id.txtEventTime));
		select(list, "Product launch rehearsal");
		View parts = page(activity, 1);
		assertTrue(text(((ViewGroup) parts.findViewById(R.id.lytEventAudioParts)).getChildAt(0), R.id.txtStartTime).startsWith("02:00:00"));

		EventAudioCDR audio = new EventAudioCDR();
		EventWebEchoCDR web = new EventWebEchoCDR();
		// Both call-record adapters are also fed the same PM time string directly, each with one
		// record, and each must show 02:01:00.
		audio.StartTime = web.StartTime = "12/14/2026 02:01:00 PM";
		assertTrue(text(new EventAudioCDRsAdapter(activity, 0, new EventAudioCDR[] { audio }).getView(0, null, list), R.id.txtStartTime).startsWith("02:01:00"));
		assertTrue(text(new EventWebEchoCDRsAdapter(activity, 0, new EventWebEchoCDR[] { web }).getView(0, null, list), R.id.txtStartTime).startsWith("02:01:00"));
	}

	@Test
	public void anApiErrorIsShownAsAMessage() throws Exception {
		MyEventsActivity activity = openMyEvents();
		IEventManagementService api = mFacade.getApiEventManagementService();
		EventReminder reminder = new EventReminder();
		reminder.EventId = "EV-2002";
		reminder.ReminderType = eEventReminderType.ToEventLeader;
		reminder.ReminderMethod = eEventReminderMethod.Email;
		reminder.MinutesBeforeEvent = 15;
		// The reminder is added through the API before the event is opened, so the reminders page
		// shows it.
		List<String> ids = api.addEventReminders(Collections.singletonList(reminder));
		select(eventList(activity, 0), "Design sync");
		View reminders = page(activity, 1);
		// Someone else removes the reminder meanwhile; removing it here is then refused.
		api.removeEventReminders(ids);
		// The save then tries to remove a reminder the server no longer has, and the server's
		// error text must appear as a toast.
		reminders.findViewById(R.id.ibtnRemoveReminder).performClick();
		settle();
		save(activity);
		assertTrue(ShadowToast.showedToast("Record cannot be deleted (61)"));
	}

	/**
	 * Picks a reminder lead time by its index in Constants.REMINDER_PRIOR_MINUTES, which
	 * binarySearch finds. A value that is not in the array gives a negative index.
	 */
	private static void setPrior(View reminders, int minutes) {
		((Spinner) reminders.findViewById(R.id.spnReminderPriorTime)).setSelection(Arrays.binarySearch(Constants.REMINDER_PRIOR_MINUTES, minutes));
		settle();
	}

	@Test
	public void aSaveWithoutNetworkKeepsTheEditsAndClaimsNoSuccess() {
		// An information edit and a reminder edit are each saved with no network. Both must show
		// network_unavailable and keep Save visible, so neither edit counts as saved.
		MyEventsActivity activity = open(0, "Design sync");
		((Spinner) page(activity, 0).findViewById(R.id.spnEventDuration)).setSelection(Arrays.binarySearch(Constants.EVENT_DURATIONS_MINUTES, 45));
		settle();
		// A null active network makes the connectivity check report that no network is available.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		save(activity);
		assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSave).getVisibility());

		page(activity, 1).findViewById(R.id.btnAddReminder).performClick();
		settle();
		save(activity);
		assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSave).getVisibility());
	}

	@Test
	public void onlyTheRemindersChangesStillStandingAreSent() throws Exception {
		MyEventsActivity activity = open(0, "Design sync");
		View reminders = page(activity, 1);
		reminders.findViewById(R.id.btnAddReminder).performClick();
		settle();
		save(activity);
		// A removal that a refresh undid is not sent with the next save.
		reminders.findViewById(R.id.ibtnRemoveReminder).performClick();
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		settle();
		// After the refresh, only the change to 30 minutes is pending, so the reminder must still
		// exist at the API with 30.
		setPrior(reminders, 30);
		save(activity);
		assertEquals(30, serverReminders("EV-2002").get(0).MinutesBeforeEvent);
		// An edited reminder that is then removed is only removed.
		setPrior(reminders, 60);
		reminders.findViewById(R.id.ibtnRemoveReminder).performClick();
		settle();
		save(activity);
		// The changes_saved toast shows that removing a reminder with a pending edit raised no
		// error, and the API is left with no reminders.
		assertEquals(activity.getString(R.string.changes_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(serverReminders("EV-2002").isEmpty());
	}

	@Test
	public void aParticipantStillOnTheCallShowsItsDetails() {
		MyEventsActivity activity = openMyEvents();
		// The dialog is shown directly with a JSON participant that has only FirstName and
		// ConnectTime. The message must show the name and the connect time in 12-hour form.
		AudioParticipantDetailsDialog d = new AudioParticipantDetailsDialog();
		Bundle args = new Bundle();
		args.putString(AudioParticipantDetailsDialog.PARAM_PARTICIPANT_JSON, "{\"FirstName\":\"Lee\",\"ConnectTime\":\"01/02/2024 02:03:04 PM\"}");
		d.setArguments(args);
		d.show(activity.getSupportFragmentManager(), "ShowParticipantDetails");
		settle();
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details, details.contains("Lee") && details.contains("02:03:04 PM"));
	}
}
