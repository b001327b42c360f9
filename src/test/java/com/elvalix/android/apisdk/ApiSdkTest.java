/*
 * Calls the SDK's client corner, client application and event management services through
 * ServiceFactory, against the server that StubServers starts, and checks the results against that
 * server's seed data. setUp builds a fresh ApiAccess before each test, pointed at the started
 * server with the seed login's credentials. The asserted counts, ids and subjects all come from
 * that seed data, so changing the data means changing these numbers. Two further tests check date
 * parsing and how models handle missing text fields, with no server call.
 */
package com.elvalix.android.apisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elvalix.android.apisdk.models.AudioParticipant;
import com.elvalix.android.apisdk.models.ClientApplication;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventParticipant;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.eClientAppVersionType;
import com.elvalix.android.apisdk.models.eClientApplicationID;
import com.elvalix.android.apisdk.models.eEventReminderMethod;
import com.elvalix.android.apisdk.models.eEventReminderType;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.stubs.StubServers;
import com.google.gson.JsonPrimitive;

/** apisdk's three services against the API server stand-in (seed login dreyes). */
@RunWith(RobolectricTestRunner.class)
public class ApiSdkTest {

	private ApiAccess mAccess;

	@Before
	public void setUp() throws Exception {
		mAccess = new ApiAccess();
		// startForTests returns the server's URL, and every service call below goes to it.
		mAccess.AccessUrl = StubServers.startForTests().apiUrl;
		mAccess.AccessId = "AID-dreyes";
		mAccess.AccessKey = "k7Q2mV9xR4tB";
	}

	@Test
	public void clientCornerGivesTheLoginAndItsApplications() throws Exception {
		IClientCornerService svc = ServiceFactory.getClientCorner(mAccess);
		assertEquals("Reyes", svc.getLogin("dreyes", "Secret#1").LastName);
		WPApplication[] apps = svc.getApplications("dreyes");
		// The seed login has seven applications and two accounts for application id 12.
		assertEquals(7, apps.length);
		assertEquals(2, WPApplication.getAppAccounts(apps, (short) 12).size());
	}

	@Test
	public void clientApplicationListsItsVersions() throws Exception {
		ClientApplication app = ServiceFactory.getClientAppManager(mAccess).getApplication(eClientApplicationID.ElvaLixMobileForAndroid);
		// Versions come back in a fixed order: the third entry is the Beta, and the first carries
		// a release date.
		assertEquals(3, app.Versions.length);
		assertEquals(eClientAppVersionType.Beta, app.Versions[2].Type);
		assertNotNull(app.Versions[0].ReleaseDate);
	}

	@Test
	public void eventManagementAddsFindsAndChangesEvents() throws Exception {
		IEventManagementService svc = ServiceFactory.getEventManagement(mAccess);
		assertEquals("4411", svc.getEventLeader(true, "ME-1001", null).LeaderPasscode);
		assertEquals(4, svc.getAllEventReminderMethods().size());

		EventTransaction t = new EventTransaction();
		t.ConferenceSubject = "Test call";
		t.ConfType = eEventType.OpHandled;
		t.StatusID = eEventStatus.Scheduled;
		t.TimezoneName = "Central Standard Time";
		t.ConfDuration = 30;
		t.CreateBy = "dreyes";
		t.CreateDate = new Date();
		// The start is set 3600000 ms, one hour, ahead of now, so the event is added as a future
		// one.
		t.ConferenceDate = new Date(System.currentTimeMillis() + 3600000L);
		EventReminder r = new EventReminder();
		r.ReminderMethod = eEventReminderMethod.Email;
		r.ReminderType = eEventReminderType.ToEventLeader;
		r.EmailAddress = "dana.reyes@northwind.example";
		t.Reminders = new EventReminder[] { r };
		// Besides returning the new id, addEvent writes it into the reminder, and the assertion on
		// r.EventId checks that.
		String id = svc.addEvent("L-1001", t);
		assertEquals(id, r.EventId);

		t.ConferenceSubject = "Test call, moved";
		t.LastModified = new Date();
		// updateEvent sends the changed subject and LastModified. getEvent must then return the
		// new subject and still exactly one reminder.
		svc.updateEvent(t);
		EventTransaction got = svc.getEvent(id);
		assertEquals("Test call, moved", got.ConferenceSubject);
		assertEquals(1, got.Reminders.length);

		// Adds r a second time and then removes it by the returned ids, so the event is left with
		// its single reminder for the update below.
		List<String> ids = svc.addEventReminders(Collections.singletonList(r));
		svc.removeEventReminders(ids);
		r.MinutesBeforeEvent = 20;
		// The update is aimed at the stored reminder through its id, so 20 minutes must come back
		// on the first reminder.
		r.ReminderId = got.Reminders[0].ReminderId;
		svc.updateEventReminder(r);
		assertEquals(20, svc.getEventReminders(id, null).get(0).MinutesBeforeEvent);

		// The time part of the pattern is literal text, so from and to are midnight strings for
		// today and for 30 days later.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 30);
		String from = day.format(new Date()), to = day.format(later.getTime());
		EventTransItem occurrence = null;
		// Takes the first listed item with an empty EventId, an occurrence that has no event of
		// its own yet. The seed data must hold at least one such item.
		for (EventTransItem i : svc.getEventItems("dreyes", from, to)) if (occurrence == null && i.EventId.isEmpty()) occurrence = i;
		EventTransaction built = svc.buildEvent(occurrence);
		assertEquals("Team stand-up", built.ConferenceSubject);
		// On the second listing, the item with the same SeqNum and RunID must carry the id of the
		// event that buildEvent created.
		for (EventTransItem i : svc.getEventItems("dreyes", from, to)) if (i.SeqNum == occurrence.SeqNum && i.RunID == occurrence.RunID) assertEquals(built.EventId, i.EventId);

		assertEquals(3, svc.getEventCDR("EV-2004").AudioCDRs[0].getNumberOfParts());
	}

	@Test
	public void aNonZeroResultCodeOrAnEmptyAnswerIsAnApiAccessException() throws Exception {
		// A wrong password makes the server answer with result code 100, and the exception message
		// puts that code in parentheses after the text.
		try {
			ServiceFactory.getClientCorner(mAccess).getLogin("dreyes", "wrong");
			fail();
		} catch (ApiAccessException e) {
			assertEquals("Invalid login information (100)", e.getMessage());
		}
		try {
			// A URL path the server does not serve returns an empty answer, and the
			// ApiAccessException raised for it has a NullPointerException as its cause.
			ServiceFactory.getClientCorner(mAccess.AccessUrl + "missing/", mAccess.AccessId, mAccess.AccessKey).getApplications("dreyes");
			fail();
		} catch (ApiAccessException e) {
			assertTrue(e.getCause() instanceof NullPointerException);
		}
	}

	@Test
	public void wrappedDatesKeepTheirMillisecondsAndUtcMapsToItsWindowsName() {
		GsonDateDeserializer d = new GsonDateDeserializer();
		// The +0100 offset does not shift the value: the milliseconds inside the wrapper are taken
		// as they stand. A negative count is kept as well.
		assertEquals(1367403630000L, d.deserialize(new JsonPrimitive("/Date(1367403630000+0100)/"), Date.class, null).getTime());
		assertEquals(-86400000L, d.deserialize(new JsonPrimitive("/Date(-86400000)/"), Date.class, null).getTime());
		// The Olson name UTC maps to the Windows name UTC.
		assertEquals("UTC", TimeZoneHelper.getOlson2WinMapping().get("UTC"));
	}

	@Test
	public void missingTextFieldsAreNoFault() throws Exception {
		EventParticipant p = new EventParticipant();
		p.LastName = "Doe";
		// With only a last name, the full name is that name alone, with no stray space. The same
		// holds for a first name alone.
		assertEquals("Doe", p.getFullName());
		AudioParticipant a = new AudioParticipant();
		a.FirstName = "Jane";
		assertEquals("Jane", a.getFullName());

		EventTransaction t = new EventTransaction();
		t.Leader = new EventLeader();
		t.ConferenceDate = new Date();
		// A leader with no fields and only a date still gives a default subject that starts with
		// Conference at.
		assertTrue(EventTransaction.getDefaultConfSubject(EventTransaction.fromHtml(t)).startsWith("Conference at "));
		EventTransItem i = new EventTransItem();
		i.ConferenceDate = "05/01/2013 10:00:00 AM";
		i.TimezoneName = "Central Standard Time";
		// The item's default subject is the time part of ConferenceDate, then TimezoneName, then
		// the whole ConferenceDate string, as the expected value shows.
		assertEquals("Conference at 10:00:00 AM Central Standard Time on 05/01/2013 10:00:00 AM", EventTransItem.getDefaultConfSubject(EventTransItem.fromHtml(i)));

		List<WPApplication> apps = Arrays.asList(WPApplication.fromJson("[{\"ApplicationID\":12}]"));
		// An entry parsed from JSON with only ApplicationID 12 counts neither as having the
		// application nor as having any accounts for it.
		assertFalse(WPApplication.hasApplication(apps, (short) 12));
		assertEquals(0, WPApplication.getAppAccounts(apps.toArray(new WPApplication[1]), (short) 12).size());
	}
}
