/*
 * Robolectric test of event reminders. Events fetched from the API are stored as starting six
 * minutes from now, each with one five-minute reminder. One run of EventNotificationService must
 * then post a notice for each reminder sent by notification and count those notices on the
 * launcher badge. A tapped notice must lead to dialling in. setUp logs in and registers the badge
 * counter before storeEvent writes each event and its list row through the facade's database.
 * Opening the reminder lowers the badge by one, and opening the events list clears it.
 */
package com.elvalix.android.mobile.service;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.eEventReminderMethod;
import com.elvalix.android.apisdk.models.eEventReminderType;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.bo.EventItem;
import com.elvalix.android.stubs.BadgeStandIn;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReminderTest {

	private Application mApp;
	private BadgeStandIn mBadge;

	@Before
	public void setUp() throws Exception {
		startStandIns();
		mApp = RuntimeEnvironment.getApplication();
		mBadge = BadgeStandIn.register();
		logIn(USER, PASSCODE);
	}

	/** Stores the stand-in's event as starting in 6 minutes, on today's list, with one 5-minute reminder. */
	private Event storeEvent(String eventId, eEventReminderMethod method) throws Exception {
		AppFacade facade = new AppFacade(mApp);
		EventTransaction t = facade.getApiEventManagementService().getEvent(eventId);
		// Formats a time in US/Central, then parses that text in the device zone. For example, if
		// the device zone is six hours ahead of US/Central and it will be 15:06 there,
		// ConferenceDate holds 09:06 device time.
		SimpleDateFormat eventZone = new SimpleDateFormat(EventTransaction.EVENT_DATE_FORMAT);
		eventZone.setTimeZone(TimeZone.getTimeZone("US/Central"));
		// The event zone's wall clock, held in the device zone as the API delivers it.
		t.ConferenceDate = new SimpleDateFormat(EventTransaction.EVENT_DATE_FORMAT)
				.parse(eventZone.format(new Date(System.currentTimeMillis() + 6 * 60 * 1000)));
		EventReminder r = new EventReminder();
		r.EventId = eventId;
		r.ReminderMethod = method;
		r.ReminderType = eEventReminderType.ToEventLeader;
		// The reminder falls due five minutes before the start, about a minute from now, yet the
		// test expects the service's run to notify it already.
		r.MinutesBeforeEvent = 5;
		t.Reminders = new EventReminder[] { r };
		Event event = new Event();
		event.EventTran = t;
		facade.getDbService().addEvent(event);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// One day in milliseconds, as a long: 86 400 000.
		long day = 24 * 60 * 60 * 1000L;
		// Fetches the items from yesterday through three days ahead, a range that holds the
		// event's date. Only the item with this event id is stored under today's tag.
		for (EventTransItem i : facade.getApiEventManagementService().getEventItems(USER,
				sdf.format(new Date(System.currentTimeMillis() - day)), sdf.format(new Date(System.currentTimeMillis() + 3 * day)))) {
			if (eventId.equals(i.EventId)) {
				EventItem item = new EventItem();
				item.Tag = "EVENTS_LIST_TAG_TODAY";
				item.EventItem = i;
				facade.getDbService().addEventItems(item.Tag, Collections.singletonList(item), false);
			}
		}
		return event;
	}

	@Test
	public void dueRemindersAreNotifiedAndCountedOnTheBadgeUntilOpened() throws Exception {
		Event budget = storeEvent("EV-2001", eEventReminderMethod.Notification);
		Event design = storeEvent("EV-2002", eEventReminderMethod.Notification);
		Event lab = storeEvent("EV-2003", eEventReminderMethod.Email);

		// One run of the service, with start id 1, checks the stored reminders.
		Robolectric.buildService(EventNotificationService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notices are keyed by the stored event's row id, cast to int.
		Notification n = shadowOf(nm).getNotification((int) budget.Id);
		assertEquals("Quarterly budget review", shadowOf(n).getContentTitle());
		assertNotNull(shadowOf(nm).getNotification((int) design.Id));
		// A reminder by e-mail is the server's to send.
		assertNull(shadowOf(nm).getNotification((int) lab.Id));
		// Two notices were posted, so the badge shows 2.
		assertEquals(2, mBadge.count(mApp.getPackageName()));

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The tap intent asks MyEventsActivity to start the existing event with this id.
		assertEquals(MyEventsActivity.START_MODE_StartExistingEvent, tap.getIntExtra(MyEventsActivity.START_MODE, 0));
		assertEquals("EV-2001", tap.getStringExtra(MyEventsActivity.START_EXISTING_EVENT_ID));
		MyEventsActivity a = Robolectric.buildActivity(MyEventsActivity.class, tap).setup().get();
		settle();
		// Opening the reminder starts the event: it dials in.
		assertEquals(Intent.ACTION_CALL, shadowOf(a).getNextStartedActivity().getAction());
		// Opening one reminder lowers the count from 2 to 1.
		assertEquals(1, mBadge.count(mApp.getPackageName()));

		// The events list clears the badge.
		Robolectric.buildActivity(MyEventsActivity.class).setup();
		settle();
		assertEquals(0, mBadge.count(mApp.getPackageName()));
	}
}
