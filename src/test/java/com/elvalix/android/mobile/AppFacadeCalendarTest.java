/*
 * Checks that AppFacade writes an API event into a device calendar and removes it again, using the
 * calendar provider that CalendarStandIn.register installs. getCalendars(true) lists only writable
 * calendars. syncWithCalendar inserts the event, returns the new row id and stores it on the
 * Event. getAndroidEvent reads the row back with its title, zone, start, duration and dial string.
 * A second sync of the same event, once its status is Cancelled, returns 0 and deletes the row.
 */
package com.elvalix.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.mobile.bo.AndroidEvent;
import com.elvalix.android.mobile.bo.CalendarItem;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.stubs.CalendarStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppFacadeCalendarTest {

	/**
	 * Builds a scheduled operator-handled event; the Event carries nothing but its EventTran.
	 */
	private static Event event() throws Exception {
		EventTransaction t = new EventTransaction();
		t.EventId = "E-1"; t.StatusID = eEventStatus.Scheduled; t.ConfType = eEventType.OpHandled;
		t.ConferenceSubject = "Budget review"; t.TimezoneName = "Central Standard Time"; t.ConfDuration = 45;
		// The event zone's wall clock, held in the device zone as the API delivers it.
		t.ConferenceDate = new SimpleDateFormat(EventTransaction.EVENT_DATE_FORMAT).parse("03/05/2030 02:30:00 PM");
		// Because RequiresPasscode is true, the leader passcode becomes part of the dial string
		// checked below.
		t.LeaderDialInNbr = "1 (800) 555-0100"; t.RequiresPasscode = true; t.LeaderPasscode = "4321";
		t.Leader = new EventLeader();
		// The leader's toll-free number is set but does not appear in the expected dial string;
		// the dial-in number does.
		t.Leader.Name = "Jane Doe"; t.Leader.Organization = "Example"; t.Leader.TollFreeNbr = "18005550199";
		Event e = new Event();
		e.EventTran = t;
		return e;
	}

	@Test
	public void anEventIsWrittenIntoTheChosenCalendarAndRemovedWhenCancelled() throws Exception {
		CalendarStandIn.register();
		AppFacade facade = new AppFacade(RuntimeEnvironment.getApplication());

		List<CalendarItem> writable = facade.getCalendars(true);
		// The provider holds two calendars and only one is writable, so the filtered list has one
		// entry.
		assertEquals(1, writable.size());
		assertEquals(CalendarStandIn.WRITABLE_CALENDAR_ID, writable.get(0).ID);
		assertEquals(2, facade.getCalendars(false).size());

		Event event = event();
		long id = facade.syncWithCalendar(event, CalendarStandIn.WRITABLE_CALENDAR_ID);
		assertTrue(id > 0);
		// The id is also kept on the event, and the cancelling sync below removes exactly this
		// row.
		assertEquals(id, event.AndroidEventId);
		assertEquals(CalendarStandIn.WRITABLE_CALENDAR_ID, facade.getCalenderId(id));

		AndroidEvent a = facade.getAndroidEvent(id);
		assertEquals("Budget review", a.Title);
		// The Windows-style zone name "Central Standard Time" is stored as the zone id
		// "US/Central".
		assertEquals("US/Central", a.Timezone);
		// 14:30 central standard time is 20:30 UTC, whatever the device zone.
		assertEquals(Date.UTC(130, 2, 5, 20, 30, 0), a.DtStart);
		assertEquals(45, a.getDurationInMinutes());
		// "1 (800) 555-0100" with every non-digit dropped gives 18005550100, followed by five
		// comma pauses and the passcode ending in #.
		assertEquals("18005550100,,,,,4321#", a.getDirectDialString());

		event.EventTran.StatusID = eEventStatus.Cancelled;
		// A cancelled event returns 0 instead of a row id, and its row is gone afterwards.
		assertEquals(0, facade.syncWithCalendar(event, CalendarStandIn.WRITABLE_CALENDAR_ID));
		assertNull(facade.getAndroidEvent(id));
	}
}
