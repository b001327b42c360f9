package com.elvalix.android.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.bo.AndroidEvent;
import com.elvalix.android.mobile.bo.CalendarItem;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.bo.EventItem;
import com.elvalix.android.mobile.bo.EventReminderLocal;
import com.elvalix.android.mobile.bo.OlsonWinTimeZoneMap;
import com.elvalix.android.mobile.db.AppDAO;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.util.TimeSpan;
import com.elvalix.android.mobile.util.Utility;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Run by BootReceiver's alarm about every 3 minutes. Starts AndroidEventNoticeService for each
 * event of a monitored calendar that starts within the next 3 minutes, and posts a notification
 * for each stored event with a Notification reminder due in the same window; then stops itself.
 */
public class EventNotificationService extends AppBaseService {
	private static final String WAKE_LOCK_TAG = "EventNotificationServiceWLTag";
	/**
	 * The reminder window in seconds, the same 3 minutes as the alarm interval and the calendar
	 * query of getAndroidEventsForNotification.
	 */
	private static final int WINDOW_SECONDS = 3 * 60;

	private PowerManager.WakeLock mWakeLock;

	private void handleIntent() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// release a wake lock held from an earlier start before taking a new one
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
		mWakeLock.acquire();

		// Failures are only logged; each part runs regardless of the other.
		try {
			noticeAndroidEvents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			notifyEventReminders();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.stopSelf();
	}

	/**
	 * The monitored calendars are read as AndroidEventNoticeService reads them: without a stored
	 * choice, every calendar of getCalendars(false) is monitored.
	 */
	private void noticeAndroidEvents() {
		List<CalendarItem> cals = getFacade().getCalendars(false);
		String defaultValue = CalendarItem.toPreferenceValue(CalendarItem.getIDs(cals));
		SharedPreferences prefs = getSharedPreferences("SHARED_SETTINGS_KEY", MODE_PRIVATE);
		String persist = prefs.getString("SP_KEY_CALENDARS_TO_MONITOR", defaultValue);
		for (long calId : CalendarItem.fromPreferenceValue(persist)) {
			for (AndroidEvent event : getAndroidEventsForNotification(calId)) {
				Intent i = new Intent(this, AndroidEventNoticeService.class);
				i.putExtra("EventId", event.ID);
				startService(i);
			}
		}
	}

	/**
	 * Stored events are found through the today and search event lists, as the db keeps no list of
	 * all events. Only scheduled events are reminded, once per run.
	 */
	private void notifyEventReminders() throws DbAccessException {
		AppDAO db = getFacade().getDbService();
		List<OlsonWinTimeZoneMap> tzms = db.getOlsonWinTimeZoneMaps();
		Set<String> doneEventIds = new HashSet<String>();
		for (String tag : new String[] { "EVENTS_LIST_TAG_TODAY", "EVENTS_LIST_TAG_SEARCH" }) {
			for (EventItem item : db.getEventItems(true, tag)) {
				String eventId = item.EventItem.EventId;
				if (eventId == null || eventId.length() == 0 || !doneEventIds.add(eventId)) {
					continue;
				}
				Event event = getFacade().getEvent(eventId);
				if (event == null || event.EventTran.StatusID != eEventStatus.Scheduled
						|| event.EventTran.Reminders == null) {
					continue;
				}
				for (EventReminderLocal r : Utility.buildLocalEventReminders(event.EventTran, event.EventTran.Reminders, tzms)) {
					TimeSpan ts = Utility.getTimeSpanFromNow(r.LocalTime);
					if (Utility.isNotification(r.Reminder)
							&& ts.getTotalSeconds() >= 0 && ts.getTotalSeconds() < WINDOW_SECONDS) {
						postReminder(event, r);
						break;
					}
				}
			}
		}
	}

	/**
	 * Posts under (int) event.Id, the id the event's other code cancels; a tap starts the event
	 * through MyEventsActivity.
	 */
	private void postReminder(Event event, EventReminderLocal reminder) {
		EventTransaction tran = event.EventTran;
		boolean hasSubject = tran.ConferenceSubject != null && tran.ConferenceSubject.length() > 0;
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
		Calendar dtStart = (Calendar) reminder.LocalTime.clone();
		dtStart.add(Calendar.MINUTE, reminder.Reminder.MinutesBeforeEvent);
		Calendar dtEnd = (Calendar) dtStart.clone();
		dtEnd.add(Calendar.MINUTE, tran.ConfDuration);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
				.setSmallIcon(R.drawable.btn_start_event)
				.setContentTitle(hasSubject ? tran.ConferenceSubject : getText(R.string.no_subject).toString())
				.setContentText(timeFormat.format(dtStart.getTime()) + " - " + timeFormat.format(dtEnd.getTime()))
				.setTicker(getText(R.string.start_space).toString()
						+ (hasSubject ? "'" + tran.ConferenceSubject + "'" : getText(R.string.event).toString())
						+ getText(R.string.space_now).toString());

		Intent resultIntent = new Intent(this, MyEventsActivity.class);
		resultIntent.putExtra(MyEventsActivity.START_MODE, MyEventsActivity.START_MODE_StartExistingEvent);
		resultIntent.putExtra(MyEventsActivity.START_EXISTING_EVENT_ID, tran.EventId);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(PendingIntent.getActivity(
				this, (int) event.Id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify((int) event.Id, builder.build());
		getFacade().updateBadge(event.Id, true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent();
		// Not restarted if killed; the alarm starts it again.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
