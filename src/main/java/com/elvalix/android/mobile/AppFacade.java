/*
 * Gathers the app's access to local storage, the API services, the account system, the calendar
 * provider, the launcher badge and toasts behind one object built on a Context. One AppDAO is
 * created on first use and shared by most methods. API services are built from the ApiAccess read
 * from that store, and only while a network is connected. Most methods catch their failures, print
 * them and return null, an empty list, false or zero instead of throwing. Event times are rebuilt
 * in the Olson zone that getTimeZoneId(false, ...) maps from the event's zone name before they are
 * measured or written to the calendar provider, and the badge state lives in the SHARED_BADGE_KEY
 * preferences.
 */
package com.elvalix.android.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccess;
import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.IClientCornerService;
import com.elvalix.android.apisdk.IEventManagementService;
import com.elvalix.android.apisdk.ServiceFactory;
import com.elvalix.android.apisdk.models.ClientApplication;
import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eClientApplicationID;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.InitActivity;
import com.elvalix.android.mobile.bo.AndroidEvent;
import com.elvalix.android.mobile.bo.AppVersion;
import com.elvalix.android.mobile.bo.CalendarItem;
import com.elvalix.android.mobile.bo.Duration;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.bo.OlsonWinTimeZoneMap;
import com.elvalix.android.mobile.db.AppDAO;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.receiver.BootReceiver;
import com.elvalix.android.mobile.tasks.JoinAndroidEventTask;
import com.elvalix.android.mobile.tasks.JoinAndroidEventTaskParam;
import com.elvalix.android.mobile.ui.IBadgeManager;
import com.elvalix.android.mobile.ui.SamsungBadgeMgr;
import com.elvalix.android.mobile.ui.UnknownBadgeMgr;
import com.elvalix.android.mobile.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * One entry point for activities and services to the local database, the API services, the
 * calendar provider, the account, the badge and toasts.
 */
public class AppFacade {
	private static final String LOG_TAG = AppFacade.class.getName();

	private final Context mContext;
	/**
	 * Created by the first getDbService call and reused for the facade's lifetime.
	 */
	private AppDAO mDbService;

	public AppFacade(Context context) {
		// Kept as passed: joinAndroidEvent needs the activity itself.
		mContext = context;
	}

	/*
	 * Database and API services
	 */
	public AppDAO getDbService() {
		if (mDbService == null) {
			mDbService = new AppDAO(mContext);
		}
		return mDbService;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Without an active network getActiveNetworkInfo returns null, which counts as
		// unavailable, as does a network that is only connecting.
		return ni != null && ni.isConnected();
	}

	/**
	 * The stored API access, read fresh each time since login stores it just before use.
	 */
	private ApiAccess getApiAccess() throws NoNetworkException, ApiAccessException {
		// The network is checked before the store is read, so an offline device gets
		// NoNetworkException even when an access is stored.
		if (!isNetworkAvailable()) {
			throw new NoNetworkException();
		}
		try {
			ApiAccess access = getDbService().getApiAccess();
			// A missing access and an unreadable store both surface as ApiAccessException, so
			// callers handle one exception type for either case.
			if (access == null) {
				throw new ApiAccessException("No API access is stored");
			}
			return access;
		} catch (DbAccessException ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}

	public IEventManagementService getApiEventManagementService() throws NoNetworkException, ApiAccessException {
		return ServiceFactory.getEventManagement(getApiAccess());
	}

	public IClientCornerService getApiClientCornerService() throws NoNetworkException, ApiAccessException {
		return ServiceFactory.getClientCorner(getApiAccess());
	}

	/**
	 * This app's entry in the client application service, or null when it cannot be read.
	 */
	public ClientApplication getCurrentClientApp() {
		try {
			// Every failure, including no network and no stored access, ends in null, so callers
			// cannot tell offline from a missing entry.
			return ServiceFactory.getClientAppManager(getApiAccess())
					.getApplication(eClientApplicationID.ElvaLixMobileForAndroid);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public AppVersion getCurrentVersion() {
		try {
			// The package's versionName is handed to AppVersion; if the package cannot be found,
			// 0.0.0 is returned instead.
			return new AppVersion(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
			return new AppVersion(0, 0, 0);
		}
	}

	/*
	 * User and session
	 */
	public WPLogin getLoggedInUser() {
		try {
			return getDbService().getWPLogin();
		} catch (DbAccessException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public boolean isUserLoggedIn() {
		// A database failure makes getLoggedInUser return null, so it counts as logged out.
		return getLoggedInUser() != null;
	}

	/**
	 * True when the stored login is older than Constants.RELOGIN_AGE_MINUTES; storing the login
	 * again resets its time stamp.
	 */
	public boolean isReLogInNeeded() {
		try {
			String timeStamp = getDbService().getWPLoginTimeStamp();
			// An empty stamp never asks for a relogin. With RELOGIN_AGE_MINUTES of 1440, a stamp
			// 25 hours old gives 1500 minutes, so the result is true.
			return timeStamp.length() > 0
					&& Utility.getTimeSpanBetweenNow(timeStamp).getTotalMinutes() > Constants.RELOGIN_AGE_MINUTES;
		} catch (DbAccessException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Removes the local session: stored data, API access, account, notifications and badge.
	 */
	@SuppressWarnings("deprecation")
	public void logOffUser() {
		try {
			AppDAO db = getDbService();
			// The removals run in this order; a DbAccessException stops at the failing step and
			// skips the rest, but the account, notifications and badge below are still cleared.
			db.removeWPLogin();
			db.removeApiAccess();
			db.removeEventLeaders();
			db.removeEventItems();
			db.removeEventItemsSearch();
			db.removeEvents();
		} catch (DbAccessException ex) {
			ex.printStackTrace();
		}
		Account account = getAccount();
		if (account != null) {
			// With no callback or handler, removal runs asynchronously and this method does not
			// wait for it.
			AccountManager.get(mContext).removeAccount(account, null, null);
		}
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// True also forgets the counted event ids, so a later login starts from a zero count.
		clearBadge(true);
	}

	public List<WPAppAccount> getWPAppAccounts(short appId) {
		try {
			return WPApplication.getAppAccounts(getDbService().getWPApplications(), appId);
		} catch (DbAccessException ex) {
			ex.printStackTrace();
			return new ArrayList<WPAppAccount>();
		}
	}

	/*
	 * Account and sync
	 */
	public void addAccount(WPLogin login) {
		// The account is named after the login name and added with no password, so it carries no
		// credentials.
		Account account = new Account(login.LoginName, Constants.ACCOUNT_TYPE);
		AccountManager.get(mContext).addAccountExplicitly(account, null, null);
		// Sync settings are applied right away so the new account syncs without a further call.
		setAccountSync(account);
	}

	public Account getAccount() {
		Account[] accounts = AccountManager.get(mContext).getAccountsByType(Constants.ACCOUNT_TYPE);
		// Only the first account of the type is used; any others are ignored.
		return accounts.length > 0 ? accounts[0] : null;
	}

	/**
	 * Applies the sync settings SP_KEY_SYNC_ENABLED and SP_KEY_SYNC_FREQUENCY (hours) to the account.
	 */
	public void setAccountSync(Account account) {
		SharedPreferences settings = mContext.getSharedPreferences("SHARED_SETTINGS_KEY", Context.MODE_PRIVATE);
		// The defaults, enabled and 6 hours, apply until the user saves settings; 6 hours becomes
		// 21600 seconds below.
		boolean isEnabled = settings.getBoolean("SP_KEY_SYNC_ENABLED", true);
		int hours = settings.getInt("SP_KEY_SYNC_FREQUENCY", 6);
		// The account is marked syncable even when automatic sync is off.
		ContentResolver.setIsSyncable(account, Constants.AUTHORITY, 1);
		ContentResolver.setSyncAutomatically(account, Constants.AUTHORITY, isEnabled);
		if (isEnabled) {
			// The period is in seconds and is computed in long arithmetic, e.g. 6 * 3600L = 21600.
			ContentResolver.addPeriodicSync(account, Constants.AUTHORITY, Bundle.EMPTY, hours * 3600L);
		} else {
			// Periodic syncs are matched by account, authority and extras, so the same empty
			// Bundle used when adding one must be passed to remove it.
			ContentResolver.removePeriodicSync(account, Constants.AUTHORITY, Bundle.EMPTY);
		}
	}

	/*
	 * Events
	 */
	public Event getEvent(String eventId) {
		try {
			return getDbService().getEvent(eventId);
		} catch (DbAccessException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * A scheduled event can be started from Constants.READY_TO_START_MINUTES_BEFORE minutes
	 * before its start until its end.
	 */
	public boolean isReadyToStart(EventTransaction eventTran) {
		// Only scheduled events with a date can start; anything else, or null, gives false.
		if (eventTran == null || eventTran.StatusID != eEventStatus.Scheduled || eventTran.ConferenceDate == null) {
			return false;
		}
		// The start is rebuilt in the event's own zone before the minutes to it are measured.
		Calendar start = toEventZoneTime(eventTran.ConferenceDate, getTimeZoneId(false, eventTran.TimezoneName));
		return isInStartWindow(Utility.getTimeSpanFromNow(start).getTotalMinutes(), eventTran.ConfDuration);
	}

	public boolean isReadyToStart(EventTransItem eventItem) {
		if (eventItem == null || eventItem.StatusID != eEventStatus.Scheduled) {
			return false;
		}
		// The span is now minus start, so its negation is the time left until the start.
		return isInStartWindow(-Utility.getTimeSpanBetweenNow(eventItem.ConferenceDate,
				getTimeZoneId(false, eventItem.TimezoneName)).getTotalMinutes(), eventItem.ConfDuration);
	}

	public static boolean isInStartWindow(double minutesToStart, int durationMinutes) {
		// Both bounds are inclusive. With 15 minutes before and a 60 minute event: 10 minutes to
		// start gives true, 20 gives false, -30 (half an hour in) gives true and -61 gives false.
		return minutesToStart <= Constants.READY_TO_START_MINUTES_BEFORE && minutesToStart >= -durationMinutes;
	}

	/**
	 * The conference date holds the event zone's wall clock in the device zone; this rebuilds it
	 * in the event zone, as Utility.buildLocalEventReminders does.
	 */
	@SuppressWarnings("deprecation")
	private static Calendar toEventZoneTime(Date conferenceDate, String olsonId) {
		// The deprecated Date getters give the wall clock fields in the device zone; setting them
		// on a Calendar in olsonId keeps the same clock time but moves it to that zone, e.g. 10:00
		// becomes 10:00 there. getYear counts from 1900.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(olsonId));
		c.set(conferenceDate.getYear() + 1900, conferenceDate.getMonth(), conferenceDate.getDate(),
				conferenceDate.getHours(), conferenceDate.getMinutes(), conferenceDate.getSeconds());
		// set() leaves the current milliseconds from getInstance untouched, so they are cleared to
		// keep the instant on a whole second.
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public List<EventReminderMethod> getAllEventReminderMethods() {
		try {
			return getDbService().getAllEventReminderMethods();
		} catch (DbAccessException ex) {
			ex.printStackTrace();
			// On failure callers get an empty list rather than null.
			return new ArrayList<EventReminderMethod>();
		}
	}

	public List<Duration> getReminderPriorDurations() {
		return toDurations(Constants.REMINDER_PRIOR_MINUTES);
	}

	public List<Duration> getEventDurations() {
		return toDurations(Constants.EVENT_DURATIONS_MINUTES);
	}

	private static List<Duration> toDurations(int[] minutes) {
		List<Duration> ret = new ArrayList<Duration>();
		for (int i = 0; i < minutes.length; i++) {
			Duration d = new Duration();
			// The ID is the index into the constants array, so it stays stable only while that
			// array's order is kept.
			d.ID = i;
			d.Minutes = minutes[i];
			// Days are tested first so that 1440 reads "1 day" and not "24 hours". For example,
			// 120 is not a whole day but is a whole hour, so it reads "2 hours"; 90 falls through
			// to "90 minutes".
			if (minutes[i] % 1440 == 0) {
				d.Name = toCountText(minutes[i] / 1440, "day");
			} else if (minutes[i] % 60 == 0) {
				d.Name = toCountText(minutes[i] / 60, "hour");
			} else {
				d.Name = toCountText(minutes[i], "minute");
			}
			ret.add(d);
		}
		return ret;
	}

	private static String toCountText(int count, String unit) {
		// An "s" is added for every count except 1, e.g. "1 hour" but "2 hours".
		return count + " " + unit + (count == 1 ? "" : "s");
	}

	/*
	 * Time zones
	 */
	/**
	 * True maps an Olson id to a Windows id, false a Windows id to an Olson id.
	 */
	public String getTimeZoneId(boolean isByOlsonId, String tzId) {
		List<OlsonWinTimeZoneMap> tzms = null;
		try {
			tzms = getDbService().getOlsonWinTimeZoneMaps();
		} catch (DbAccessException ex) {
			// On a read failure tzms stays null and is still passed to Utility.getTimeZoneId.
			ex.printStackTrace();
		}
		return Utility.getTimeZoneId(isByOlsonId, tzId, tzms);
	}

	/**
	 * The Olson zones of the stored time zone map, ordered by offset; null when it cannot be read.
	 */
	public List<TimeZone> getTimeZones() {
		try {
			List<TimeZone> ret = new ArrayList<TimeZone>();
			for (OlsonWinTimeZoneMap tzm : getDbService().getOlsonWinTimeZoneMaps()) {
				// TimeZone.getTimeZone returns GMT for an id it does not know, so an unknown map
				// entry shows up as GMT.
				ret.add(TimeZone.getTimeZone(tzm.OlsonId));
			}
			Collections.sort(ret, new Comparator<TimeZone>() {
				@Override
				public int compare(TimeZone tz1, TimeZone tz2) {
					// Zones are ordered by raw offset, which ignores daylight saving, and ties go
					// by id. For example, a -5h zone comes before a +1h zone, and two +1h zones
					// are in alphabetical order.
					return tz1.getRawOffset() != tz2.getRawOffset()
							? (tz1.getRawOffset() < tz2.getRawOffset() ? -1 : 1) : tz1.getID().compareTo(tz2.getID());
				}
			});
			return ret;
		} catch (DbAccessException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/*
	 * Calendar provider
	 */
	/**
	 * The device's calendars; only those the user can write to when isWritableOnly.
	 */
	public List<CalendarItem> getCalendars(boolean isWritableOnly) {
		List<CalendarItem> ret = new ArrayList<CalendarItem>();
		Cursor cur = null;
		try {
			// When isWritableOnly is set, only calendars whose access level is at least
			// CAL_ACCESS_CONTRIBUTOR are kept; that is contributor, editor, owner and root.
			cur = mContext.getContentResolver().query(Calendars.CONTENT_URI, Constants.CALENDAR_QUERY_PROJECTION,
					isWritableOnly ? Calendars.CALENDAR_ACCESS_LEVEL + " >= ?" : null,
					isWritableOnly ? new String[] { Integer.toString(Calendars.CAL_ACCESS_CONTRIBUTOR) } : null, null);
			// A null cursor yields an empty list.
			while (cur != null && cur.moveToNext()) {
				CalendarItem item = new CalendarItem();
				item.ID = cur.getLong(cur.getColumnIndex(Calendars._ID));
				String owner = cur.getString(cur.getColumnIndex(Calendars.OWNER_ACCOUNT));
				// A null owner is stored as an empty string so callers need not check for null.
				item.OwnerAccount = owner != null ? owner : "";
				item.DisplayName = cur.getString(cur.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME));
				// Callers add the alpha themselves.
				item.Color = cur.getInt(cur.getColumnIndex(Calendars.CALENDAR_COLOR)) & 0xffffff;
				ret.add(item);
			}
		} catch (Exception ex) {
			// Any failure, such as a missing calendar permission, returns the calendars read so
			// far.
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}

	/**
	 * The calendar event with the given id, or null when there is none.
	 */
	public AndroidEvent getAndroidEvent(long id) {
		AndroidEvent ret = null;
		Cursor cur = null;
		try {
			// The id is appended to the URI, so at most one row comes back.
			cur = mContext.getContentResolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, id),
					Constants.EVENT_QUERY_PROJECTION_AFTER_ICS, null, null, null);
			// No row leaves ret null, which callers treat as a deleted event.
			if (cur != null && cur.moveToFirst()) {
				ret = new AndroidEvent();
				ret.ID = cur.getLong(cur.getColumnIndex(Events._ID));
				ret.Status = cur.getInt(cur.getColumnIndex(Events.STATUS));
				ret.DtStart = cur.getLong(cur.getColumnIndex(Events.DTSTART));
				ret.DtEnd = cur.getLong(cur.getColumnIndex(Events.DTEND));
				ret.Timezone = cur.getString(cur.getColumnIndex(Events.EVENT_TIMEZONE));
				ret.CalendarID = cur.getInt(cur.getColumnIndex(Events.CALENDAR_ID));
				ret.Title = cur.getString(cur.getColumnIndex(Events.TITLE));
				ret.Location = cur.getString(cur.getColumnIndex(Events.EVENT_LOCATION));
				ret.Description = cur.getString(cur.getColumnIndex(Events.DESCRIPTION));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}

	/**
	 * The calendar id of the given calendar event, or 0 when there is none.
	 */
	public long getCalenderId(long androidEventId) {
		// A non-positive id gives 0 without a query, and so does a calendar event that no longer
		// exists.
		AndroidEvent androidEvent = androidEventId > 0 ? getAndroidEvent(androidEventId) : null;
		return androidEvent != null ? androidEvent.CalendarID : 0;
	}

	/**
	 * Writes the event into calendar calendarId (0: none), moving or removing the calendar event
	 * as needed; cancelled and deleted events are removed. Sets and returns event.AndroidEventId.
	 */
	public long syncWithCalendar(Event event, long calendarId) {
		try {
			ContentResolver cr = mContext.getContentResolver();
			EventTransaction tran = event.EventTran;
			boolean isRemoved = tran.StatusID == eEventStatus.Cancelled || tran.StatusID == eEventStatus.Deleted;
			// The old calendar event is deleted when the event is cancelled or deleted, or when it
			// sits in another calendar. Example: stored in calendar 3, target 5, so it is deleted
			// and reinserted into 5. With a target of 0 it is only deleted. A vanished calendar
			// event reads as calendar 0, so its stale id is reset too.
			if (event.AndroidEventId > 0 && (isRemoved || calendarId != getCalenderId(event.AndroidEventId))) {
				cr.delete(ContentUris.withAppendedId(Events.CONTENT_URI, event.AndroidEventId), null, null);
				event.AndroidEventId = 0;
			}
			if (!isRemoved && calendarId > 0) {
				String olsonId = getTimeZoneId(false, tran.TimezoneName);
				// The start is taken in the event zone, and the same Olson id is stored as
				// EVENT_TIMEZONE so the provider shows it consistently.
				long start = toEventZoneTime(tran.ConferenceDate, olsonId).getTimeInMillis();
				ContentValues values = new ContentValues();
				values.put(Events.CALENDAR_ID, calendarId);
				values.put(Events.TITLE, tran.ConferenceSubject);
				values.put(Events.DESCRIPTION, Utility.getJoinEventBody(tran, true));
				// The location is the "<number> Passcode <code> #" text AndroidEvent dials.
				values.put(Events.EVENT_LOCATION, Utility.getJoinEventLocation(tran, true));
				values.put(Events.DTSTART, start);
				// Duration minutes become milliseconds in long arithmetic, e.g. 90 gives
				// 5,400,000.
				values.put(Events.DTEND, start + tran.ConfDuration * 60000L);
				values.put(Events.EVENT_TIMEZONE, olsonId);
				// An update is tried only for a positive id. With no id, or when the update
				// touches no row (for example the user deleted the event), a new row is inserted.
				if (event.AndroidEventId <= 0 || cr.update(ContentUris.withAppendedId(Events.CONTENT_URI,
						event.AndroidEventId), values, null, null) <= 0) {
					Uri uri = cr.insert(Events.CONTENT_URI, values);
					// A null URI from a failed insert leaves the id at 0.
					event.AndroidEventId = uri != null ? ContentUris.parseId(uri) : 0;
				}
			}
		} catch (Exception ex) {
			// After a failure the id keeps whatever was set before it, e.g. 0 right after a
			// delete.
			ex.printStackTrace();
		}
		return event.AndroidEventId;
	}

	/**
	 * Dials into the calendar event; the facade's context must be the activity to finish after.
	 */
	public void joinAndroidEvent(long androidEventId) {
		JoinAndroidEventTaskParam param = new JoinAndroidEventTaskParam();
		param.EventId = androidEventId;
		// The cast throws ClassCastException unless the facade was built with an AppBaseActivity.
		new JoinAndroidEventTask((AppBaseActivity) mContext).execute(param);
	}

	/**
	 * (Re)schedules the repeating alarm of the event notification service.
	 */
	public void startEventNotificationService() {
		// The explicit intent reaches only BootReceiver, which reuses its own scheduling path.
		mContext.sendBroadcast(new Intent(mContext, BootReceiver.class));
	}

	/*
	 * Badge
	 */
	/**
	 * Counts (isAdd) or uncounts the event with the given row id on the launcher badge.
	 */
	public void updateBadge(long eventRowId, boolean isAdd) {
		SharedPreferences settings = mContext.getSharedPreferences("SHARED_BADGE_KEY", Context.MODE_PRIVATE);
		// The set returned by getStringSet must not be modified, so it is copied before any
		// change.
		Set<String> ids = new HashSet<String>(settings.getStringSet(Constants.BADGE_EVENT_IDS, new HashSet<String>()));
		if (isAdd) {
			// Ids are kept as strings in a set, so adding the same event twice counts it once.
			ids.add(Long.toString(eventRowId));
		} else {
			ids.remove(Long.toString(eventRowId));
		}
		// commit writes synchronously, so the stored count matches what the badge shows next.
		settings.edit().putStringSet(Constants.BADGE_EVENT_IDS, ids).commit();
		IBadgeManager badgeManager = getBadgeManager();
		// An empty set clears the badge instead of showing 0.
		if (ids.isEmpty()) {
			badgeManager.clearBadge();
		} else {
			badgeManager.updateBadge(ids.size());
		}
	}

	/**
	 * Clears the launcher badge; isResetCount also forgets the counted events.
	 */
	public void clearBadge(boolean isResetCount) {
		if (isResetCount) {
			mContext.getSharedPreferences("SHARED_BADGE_KEY", Context.MODE_PRIVATE).edit()
					.remove(Constants.BADGE_EVENT_IDS).commit();
		}
		getBadgeManager().clearBadge();
	}

	/**
	 * The badge manager of the launcher, checked once and kept in SHARED_BADGE_KEY until reset.
	 */
	private IBadgeManager getBadgeManager() {
		SharedPreferences settings = mContext.getSharedPreferences("SHARED_BADGE_KEY", Context.MODE_PRIVATE);
		// The launcher is probed only once; the result stays in preferences until the app's data
		// is cleared.
		if (!settings.getBoolean("BADGE_SUPPORTED_CHECKED", false)) {
			boolean isSamsung = false;
			Cursor cur = null;
			try {
				cur = mContext.getContentResolver().query(Constants.SAMSUNG_BADGE_CONTENT_PROVIDER_URI,
						null, null, null, null);
				// A non-null cursor means the badge provider exists. An exception, such as a
				// denied query, counts as not Samsung.
				isSamsung = cur != null;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
			// The checked flag and the provider are written in one commit, so a later read never
			// sees one without the other.
			settings.edit().putBoolean("BADGE_SUPPORTED_CHECKED", true)
					.putBoolean("BADGE_SUPPORTED", isSamsung)
					.putInt("BADGE_RPOVIDER", (isSamsung ? IBadgeManager.eProvider.Samsung
							: IBadgeManager.eProvider.Unknown).getValue())
					.commit();
		}
		// Without a stored provider the default is Unknown, which falls through to
		// UnknownBadgeMgr.
		if (settings.getInt("BADGE_RPOVIDER", IBadgeManager.eProvider.Unknown.getValue())
				== IBadgeManager.eProvider.Samsung.getValue()) {
			return new SamsungBadgeMgr(mContext);
		}
		return new UnknownBadgeMgr();
	}

	/*
	 * Device
	 */
	public boolean hasPhoneFeature() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * The phone country code of the default locale's country, e.g. "1".
	 */
	public static String getCurrentPhoneCountryCode() {
		// The country is upper-cased with Locale.US so locale rules such as the Turkish dotless i
		// do not change the code looked up.
		return Utility.getPhoneCoutryCode(Locale.getDefault().getCountry().toUpperCase(Locale.US));
	}

	/**
	 * The device's own number as digits, without the country code; empty when unknown.
	 */
	public String getMyPhoneNumber() {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Reading the line number can throw SecurityException without the phone permission;
			// that is caught and leaves number null.
			number = Utility.toDigitsOnly(tm.getLine1Number());
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
		if (number == null) {
			return "";
		}
		String countryCode = getCurrentPhoneCountryCode();
		// A leading country code is stripped, e.g. code "1" and "15551234567" give "5551234567".
		return number.startsWith(countryCode) ? number.substring(countryCode.length()) : number;
	}

	/**
	 * Adds a launcher shortcut to the app once.
	 */
	public void addHomeShortcut() {
		SharedPreferences settings = mContext.getSharedPreferences("SHARED_SETTINGS_KEY", Context.MODE_PRIVATE);
		// The flag makes the shortcut request go out only once per install.
		if (!settings.getBoolean(Constants.SP_KEY_HOME_SHORTCUT_ADDED, false)) {
			Intent shortcut = new Intent(mContext, InitActivity.class);
			shortcut.setAction(Intent.ACTION_MAIN);
			// A launcher broadcast request; the "duplicate" extra set to false asks the launcher
			// not to add a second icon.
			Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
			install.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString());
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(mContext, mContext.getApplicationInfo().icon));
			install.putExtra("duplicate", false);
			mContext.sendBroadcast(install);
			// The flag is set once the broadcast is sent, whether or not the launcher acted on it.
			settings.edit().putBoolean(Constants.SP_KEY_HOME_SHORTCUT_ADDED, true).commit();
		}
	}

	/**
	 * Shows the string resource resId when useRes, otherwise text. Callable from any thread.
	 */
	public void showToastNotification(boolean useRes, int resId, String text, final int duration) {
		// The application context keeps a posted toast from holding on to an activity.
		final Context appContext = mContext.getApplicationContext();
		// The text is resolved on the calling thread, before any posting.
		final CharSequence message = useRes ? mContext.getText(resId) : text;
		// A Toast must be shown from a thread with a Looper, so calls from other threads are
		// posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, message, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, message, duration).show();
				}
			});
		}
	}
}
