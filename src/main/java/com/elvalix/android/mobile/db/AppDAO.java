package com.elvalix.android.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvalix.android.apisdk.ApiAccess;
import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventCDR;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.WPAppJoinUrl;
import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.WebEchoMeeting;
import com.elvalix.android.apisdk.models.eEventFrequency;
import com.elvalix.android.apisdk.models.eEventReminderMethod;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.bo.EventItem;
import com.elvalix.android.mobile.bo.EventItemsFilter;
import com.elvalix.android.mobile.bo.OlsonWinTimeZoneMap;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.Locale;

/**
 * Data Access Object for DB. Methods access Db and return 
 * appropriate data transfer object(s) only, never a cursor! 
 */
public class AppDAO {
	/**
	 * Tag passed to Log.e by every failing method; it is the fully qualified class name.
	 */
	private static final String LOG_TAG = AppDAO.class.getName();
	/**
	 * Shared handle that openDb replaces on each call, so a method must call openDb before using
	 * it; the transactional methods also rely on it in their finally blocks to end the
	 * transaction.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Set once in the constructor and used only by openDb to obtain database handles.
	 */
	private DbSQLHelper mDbHelper;

	/**
	 * Open DB for read/write or just for read
	 * @param isWritable TRUE=WRITE and READ, FALSE=READ only 
	 * @throws SQLException
	 */
	private void openDb(boolean isWritable) throws SQLException {
		// The choice of handle only matters for SQLite locking; both kinds are stored in the same
		// field, so the last call decides which handle later code sees.
		if (isWritable)
			mDatabase = mDbHelper.getWritableDatabase();
		else
			mDatabase = mDbHelper.getReadableDatabase();
	}

	/**
	 * Close Db if it is open
	 */
	private void closeDb(){
		// The null and isOpen checks let this run before any openDb call, or twice in a row,
		// without throwing.
		if (mDatabase != null && mDatabase.isOpen())
			mDatabase.close();
	}

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private OlsonWinTimeZoneMap cursorToOlsonWinTimeZoneMap(Cursor cursor) {
		// Columns are looked up by name, so their order in the projection does not matter, but
		// each name must be in the query's column list; a missing name gives index -1 and the read
		// fails.
		OlsonWinTimeZoneMap ret = new OlsonWinTimeZoneMap();
		ret.OlsonId = cursor.getString(cursor.getColumnIndex("OlsonId"));
		ret.WinId = cursor.getString(cursor.getColumnIndex("WinId"));
		return ret;
	}	

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private ApiAccess cursorToApiAccess(Cursor cursor) {
		// Builds the one stored API access record from its three text columns.
		ApiAccess ret = new ApiAccess();
		ret.AccessUrl = cursor.getString(cursor.getColumnIndex("AccessUrl"));
		ret.AccessId = cursor.getString(cursor.getColumnIndex("AccessId"));
		ret.AccessKey = cursor.getString(cursor.getColumnIndex("AccessKey"));
		return ret;
	}	

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private EventReminderMethod cursorToEventReminderMethod(Cursor cursor) {
		EventReminderMethod ret = new EventReminderMethod();
		// The stored Id is the enum's get_value() integer written by addEventReminderMethods.
		int enumCompareVal = cursor.getInt(cursor.getColumnIndex("Id")); 
		// Call, SMS and Notification are matched explicitly; any other integer, including an id
		// unknown to this build, is read as Email instead of failing.
		if (enumCompareVal == eEventReminderMethod.Call.get_value())
			ret.Id = eEventReminderMethod.Call;
		else if (enumCompareVal == eEventReminderMethod.SMS.get_value())
			ret.Id = eEventReminderMethod.SMS;
		else if (enumCompareVal == eEventReminderMethod.Notification.get_value())
			ret.Id = eEventReminderMethod.Notification;
		else
			ret.Id = eEventReminderMethod.Email;
		// The remaining columns are copied as stored; integer columns holding NULL read as 0.
		ret.Name = cursor.getString(cursor.getColumnIndex("Name"));
		ret.MaxNumPerRecipient = cursor.getInt(cursor.getColumnIndex("MaxNumPerRecipient"));
		ret.MinutesBeforeEvent = cursor.getInt(cursor.getColumnIndex("MinutesBeforeEvent"));
		ret.Instruction = cursor.getString(cursor.getColumnIndex("Instruction"));
		return ret;
	}	

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private String cursorToWPLoginTimeStamp(Cursor cursor) {
		// Only the TimeStamp column of the login row is read; addWPLogin does not set it, so its
		// value comes from the table definition.
		return cursor.getString(cursor.getColumnIndex("TimeStamp"));
	}	

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private WPLogin cursorToWPLogin(Cursor cursor) {
		// ApplicationsJson is not read here; getWPApplications parses it separately from the same
		// row.
		WPLogin ret = new WPLogin();
		ret.Address1 = cursor.getString(cursor.getColumnIndex("Address1"));
		ret.Address2 = cursor.getString(cursor.getColumnIndex("Address2"));
		ret.City = cursor.getString(cursor.getColumnIndex("City"));
		ret.Country = cursor.getString(cursor.getColumnIndex("Country"));
		ret.Email = cursor.getString(cursor.getColumnIndex("Email"));
		ret.Fax = cursor.getString(cursor.getColumnIndex("Fax"));
		ret.FirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
		ret.LastName = cursor.getString(cursor.getColumnIndex("LastName"));
		ret.LoginName = cursor.getString(cursor.getColumnIndex("LoginName"));
		ret.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
		ret.State = cursor.getString(cursor.getColumnIndex("State"));
		ret.Zip = cursor.getString(cursor.getColumnIndex("Zip"));
		ret.Password = cursor.getString(cursor.getColumnIndex("Password"));
		return ret;
	}	

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private EventLeader cursorToEventLeader(Cursor cursor) {
		EventLeader ret = new EventLeader();
		ret.LeaderId = cursor.getString(cursor.getColumnIndex("LeaderId"));
		// Each JSON column is parsed in its own try, so a bad meeting value leaves WEMeeting unset
		// while the join URLs and plain columns are still read.
		try {
			// The JSON was written by WebEchoMeeting.toJson in addEventLeaders or
			// updateEventLeader.
			ret.WEMeeting = WebEchoMeeting.fromJson(cursor.getString(cursor.getColumnIndex("WEMeetingJson")));
		} catch (ApiAccessException e1) {
			e1.printStackTrace();
		}
		try {
			// Same pattern for the join URL list, written by WPAppJoinUrl.toJson.
			ret.AppJoinUrls = WPAppJoinUrl.fromJson(cursor.getString(cursor.getColumnIndex("AppJoinUrlsJson")));
		} catch (ApiAccessException e1) {
			e1.printStackTrace();
		}
		
		ret.Name = cursor.getString(cursor.getColumnIndex("Name"));  
		ret.Email = cursor.getString(cursor.getColumnIndex("Email"));
		ret.Organization = cursor.getString(cursor.getColumnIndex("Organization"));
		ret.ConferenceNumber = cursor.getString(cursor.getColumnIndex("ConferenceNumber")); 
		ret.LeaderPasscode = cursor.getString(cursor.getColumnIndex("LeaderPasscode"));
		ret.GuestPasscode = cursor.getString(cursor.getColumnIndex("GuestPasscode"));
		ret.TollFreeNbr = cursor.getString(cursor.getColumnIndex("TollFreeNbr")); 
		ret.MeetMeNbr = cursor.getString(cursor.getColumnIndex("MeetMeNbr")); 
		ret.Phone1 = cursor.getString(cursor.getColumnIndex("Phone1"));
		ret.Phone2 = cursor.getString(cursor.getColumnIndex("Phone2")); 
		ret.Fax =	cursor.getString(cursor.getColumnIndex("Fax"));
		ret.TollFreeBrNameHash = cursor.getString(cursor.getColumnIndex("TollFreeBrNameHash")); 
		ret.MeetMeBrNameHash = cursor.getString(cursor.getColumnIndex("MeetMeBrNameHash"));
		return ret;
	}	

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private EventItem cursorToEventItem(Cursor cursor) {
		// Combines the row id (_id), the event fields mapped by cursorToEventTransItem from the
		// same row, and the list Tag the row belongs to.
		EventItem ret = new EventItem();

		//Base props
		ret.Id = cursor.getInt(cursor.getColumnIndex("_id"));
		
		//Event Item props
		ret.EventItem = cursorToEventTransItem(cursor);
		
		//Derived props
		ret.Tag = cursor.getString(cursor.getColumnIndex("Tag"));
		return ret;
	}	

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private EventTransItem cursorToEventTransItem(Cursor cursor) {
		EventTransItem ret = new EventTransItem();
		// Reads the columns written by addEventItems; ConferenceDate stays the stored text here
		// rather than being parsed.
		ret.EventId = cursor.getString(cursor.getColumnIndex("EventId"));
		ret.ConferenceNumber = cursor.getString(cursor.getColumnIndex("ConferenceNumber"));
		// ConfFrequency holds the enum's integer value.
		int enumCompareVal = cursor.getInt(cursor.getColumnIndex("ConfFrequency")); 
		// OneTime, ASAP, RecurringByDates and RecurringByPeriod are matched explicitly; any other
		// integer falls back to OnDemand.
		if (enumCompareVal == eEventFrequency.OneTime.get_value())
			ret.ConfFrequency = eEventFrequency.OneTime;
		else if (enumCompareVal == eEventFrequency.ASAP.get_value())
			ret.ConfFrequency = eEventFrequency.ASAP;
		else if (enumCompareVal == eEventFrequency.RecurringByDates.get_value())
			ret.ConfFrequency = eEventFrequency.RecurringByDates;
		else if (enumCompareVal == eEventFrequency.RecurringByPeriod.get_value())
			ret.ConfFrequency = eEventFrequency.RecurringByPeriod;
		else
			ret.ConfFrequency = eEventFrequency.OnDemand;
		ret.ConferenceDate = cursor.getString(cursor.getColumnIndex("ConferenceDate"));
		ret.TimezoneName = cursor.getString(cursor.getColumnIndex("TimezoneName"));
		ret.ConfDuration = cursor.getInt(cursor.getColumnIndex("ConfDuration"));
		// The same local variable is reused for the status integer.
		enumCompareVal = cursor.getInt(cursor.getColumnIndex("StatusID")); 
		// Cancelled, Complete and Deleted are matched explicitly; any other integer, including
		// NULL read as 0 if 0 is not one of them, falls back to Scheduled.
		if (enumCompareVal == eEventStatus.Cancelled.get_value())
			ret.StatusID = eEventStatus.Cancelled;
		else if (enumCompareVal == eEventStatus.Complete.get_value())
			ret.StatusID = eEventStatus.Complete;
		else if (enumCompareVal == eEventStatus.Deleted.get_value())
			ret.StatusID = eEventStatus.Deleted;
		else
			ret.StatusID = eEventStatus.Scheduled;
		ret.ConferenceSubject = cursor.getString(cursor.getColumnIndex("ConferenceSubject"));
		ret.WEConfRunID = cursor.getString(cursor.getColumnIndex("WEConfRunID"));
		ret.RunID = cursor.getInt(cursor.getColumnIndex("RunID"));
		ret.SeqNum = cursor.getInt(cursor.getColumnIndex("SeqNum"));
		ret.Organization = cursor.getString(cursor.getColumnIndex("Organization"));
		ret.LeaderFName = cursor.getString(cursor.getColumnIndex("LeaderFName"));
		ret.LeaderLName = cursor.getString(cursor.getColumnIndex("LeaderLName"));
		// Booleans are stored as integers; only 1 reads as true, so 0, NULL or any other value
		// reads as false.
		ret.RequiresPasscode = cursor.getInt(cursor.getColumnIndex("RequiresPasscode")) == 1;
		ret.IsRecurringMaster = cursor.getInt(cursor.getColumnIndex("IsRecurringMaster")) == 1;
		return ret;
	}	

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private EventItemsFilter cursorToEventItemsSearchFilter(Cursor cursor) {
		// The whole filter is kept as one JSON text column written by addEventItemsSearch.
		String sJson = cursor.getString(cursor.getColumnIndex("FilterJson"));
		// Stays null when parsing throws ApiAccessException, so callers get null both for no row
		// and for an unreadable filter.
		EventItemsFilter ret = null;
		try {
			ret = EventItemsFilter.fromJson(sJson);
		} catch (ApiAccessException e) {
			e.printStackTrace();
		}
		return ret;
	}	

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private EventTransaction cursorToEventTransaction(Cursor cursor) {
		// Maps one event_trans row; cursorToEvent and the per-event getters all go through this
		// method.
		EventTransaction ret = new EventTransaction();
		ret.EventId = cursor.getString(cursor.getColumnIndex("EventId"));
		try {
			// If the leader JSON cannot be parsed, Leader is left unset and the rest of the row is
			// still read.
			ret.Leader = EventLeader.fromJson(cursor.getString(cursor.getColumnIndex("LeaderJson")));
		} catch (ApiAccessException e1) {
			e1.printStackTrace();
		}
		
		// Only OpHandled is matched; every other stored integer becomes AlwaysOn.
		int enumCompareVal = cursor.getInt(cursor.getColumnIndex("ConfType")); 
		if (enumCompareVal == eEventType.OpHandled.get_value())
			ret.ConfType = eEventType.OpHandled;
		else
			ret.ConfType = eEventType.AlwaysOn;

		// Same pattern used when writing in addEvent, updateEvent and updateEventItem; hh is the
		// 12-hour clock and a adds the marker, so 13:30 is stored as 01:30:00 PM, and Locale.US
		// keeps the AM/PM text fixed whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		try {
			// Only ParseException is caught here; other failures, such as a NULL column, leave
			// this method and are wrapped by the calling public method.
			ret.ConferenceDate = sdf.parse(cursor.getString(cursor.getColumnIndex("ConferenceDate")));
		} catch (ParseException e) {
			// Unparseable text becomes the current time rather than failing the whole row.
			ret.ConferenceDate = Calendar.getInstance().getTime();
		}
		ret.TimezoneName = cursor.getString(cursor.getColumnIndex("TimezoneName"));
		ret.ConfDuration = cursor.getInt(cursor.getColumnIndex("ConfDuration"));
		enumCompareVal = cursor.getInt(cursor.getColumnIndex("StatusID")); 
		if (enumCompareVal == eEventStatus.Cancelled.get_value())
			ret.StatusID = eEventStatus.Cancelled;
		else if (enumCompareVal == eEventStatus.Complete.get_value())
			ret.StatusID = eEventStatus.Complete;
		else if (enumCompareVal == eEventStatus.Deleted.get_value())
			ret.StatusID = eEventStatus.Deleted;
		else
			ret.StatusID = eEventStatus.Scheduled;
		ret.ConferenceSubject = cursor.getString(cursor.getColumnIndex("ConferenceSubject"));
		ret.ConferenceDetails = cursor.getString(cursor.getColumnIndex("ConferenceDetails"));
		ret.OwnerName = cursor.getString(cursor.getColumnIndex("OwnerName"));
		ret.OwnerPhone = cursor.getString(cursor.getColumnIndex("OwnerPhone"));
		ret.OwnerEmail = cursor.getString(cursor.getColumnIndex("OwnerEmail"));
		// The text must be a valid UUID as written by addEvent; bad text throws
		// IllegalArgumentException, which the calling public method wraps in DbAccessException.
		ret.iCalendarID = UUID.fromString(cursor.getString(cursor.getColumnIndex("iCalendarID")));
		// Integer flags written from Java booleans; only 1 means true.
		ret.RequiresPasscode = cursor.getInt(cursor.getColumnIndex("RequiresPasscode")) == 1;
		ret.LeaderPasscode = cursor.getString(cursor.getColumnIndex("LeaderPasscode"));
		ret.GuestPasscode = cursor.getString(cursor.getColumnIndex("GuestPasscode"));
		ret.HasWebEcho = cursor.getInt(cursor.getColumnIndex("HasWebEcho")) == 1;
		ret.RunID = cursor.getInt(cursor.getColumnIndex("RunID"));
		ret.SeqNum = cursor.getInt(cursor.getColumnIndex("SeqNum"));
		ret.RegRequired = cursor.getInt(cursor.getColumnIndex("RegRequired")) == 1;
		ret.LeaderDialInNbr = cursor.getString(cursor.getColumnIndex("LeaderDialInNbr"));
		ret.TollfreeNbr = cursor.getString(cursor.getColumnIndex("TollfreeNbr"));
		ret.InternationalNbr = cursor.getString(cursor.getColumnIndex("InternationalNbr"));
		ret.CreateBy = cursor.getString(cursor.getColumnIndex("CreateBy"));
		// Same fallback to the current time as ConferenceDate when the stored text does not parse.
		try {
			ret.CreateDate = sdf.parse(cursor.getString(cursor.getColumnIndex("CreateDate")));
		} catch (ParseException e) {
			ret.CreateDate = Calendar.getInstance().getTime();
		}
		ret.LastModifiedBy = cursor.getString(cursor.getColumnIndex("LastModifiedBy"));
		// Same handling for the last-modified time.
		try {
			ret.LastModified = sdf.parse(cursor.getString(cursor.getColumnIndex("LastModified")));
		} catch (ParseException e) {
			ret.LastModified = Calendar.getInstance().getTime();
		}
		try {
			// RemindersJson is written by addEvent only for a non-empty array, or later by
			// setEventReminders.
			ret.Reminders = EventReminder.fromJson(cursor.getString(cursor.getColumnIndex("RemindersJson")));
		} catch (ApiAccessException e1) {
			e1.printStackTrace();
		}
		try {
			// CDRJson is written only by setEventCDR; addEvent does not fill it.
			ret.CDRInfo = EventCDR.fromJson(cursor.getString(cursor.getColumnIndex("CDRJson")));
		} catch (ApiAccessException e1) {
			e1.printStackTrace();
		}
		return ret;
	}	

	/**
	 * Transform cursor input into object
	 * @param cursor
	 */
	private Event cursorToEvent(Cursor cursor) {
		// Reads the event's own columns and then the transaction fields from the same row, so the
		// query must include both sets of columns.
		Event ret = new Event();

		//Base props
		ret.Id = cursor.getInt(cursor.getColumnIndex("_id"));

		//Event props
		ret.AndroidEventId = cursor.getInt(cursor.getColumnIndex("AndroidEventId"));

		//Transaction props
		ret.EventTran = cursorToEventTransaction(cursor);

		return ret;
	}	

	/**
	 * @param context
	 */
	public AppDAO(Context context){
		// Only the helper is stored here; no database is opened until a method calls openDb.
		mDbHelper = DbSQLHelper.getInstance(context);
	}

	/**
	 * Table CRUD
	 */

	/**
	 * Get all items
	 * @throws DbAccessException
	 */
	public List<OlsonWinTimeZoneMap> getOlsonWinTimeZoneMaps() throws DbAccessException {
		// Returns an empty list, never null, when the table has no rows.
		List<OlsonWinTimeZoneMap> eventItems = new ArrayList<OlsonWinTimeZoneMap>();
		Cursor cursor = null;
		try {
			openDb(false);
			// Reads every mapping row without filter or order, so the list follows the table's
			// storage order.
			cursor=mDatabase.query("sys_olson_win_timezone_mapping", 
					DbSQLHelper.ALL_COLS_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING, null, null, null, null, null);
			// On an empty cursor moveToFirst returns false and isAfterLast is true, so the loop
			// below does not run.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				OlsonWinTimeZoneMap item = cursorToOlsonWinTimeZoneMap(cursor);
				eventItems.add(item);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			String msg = "Calling getAllOlsonWinTimeZoneMaps() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			// Closed in finally so an exception while mapping a row does not leave the cursor
			// open.
			if (cursor != null)
				cursor.close();
		}
		return eventItems;
	}

	/**
	 * Replace all items in one TRAN
	 * @throws DbAccessException
	 */
	public void addOlsonWinTimeZoneMaps(List<OlsonWinTimeZoneMap> items) throws DbAccessException {
		// An empty list leaves the table empty after commit; a null list throws inside the try, so
		// the delete is rolled back.
		try {
			openDb(true);
			// Opened before the delete so the clear and all inserts commit together or not at all.
			mDatabase.beginTransaction();

			// Clears every old mapping so the table ends up holding exactly the passed items.
			mDatabase.delete("sys_olson_win_timezone_mapping", null, null);

			ContentValues values;
			for (OlsonWinTimeZoneMap x : items) {
				values = new ContentValues();
				values.put("OlsonId", x.OlsonId);
				values.put("WinId", x.WinId);
				// insertOrThrow turns a constraint violation into an exception, which rolls back
				// the whole replace.
				mDatabase.insertOrThrow("sys_olson_win_timezone_mapping", null, values);
			}

			// Only reached when every insert succeeded; without it endTransaction rolls back.
			mDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			String msg = "Calling addEventReminderMethods() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			// Ends the transaction whether or not it was marked successful, which commits or rolls
			// back.
			mDatabase.endTransaction();
		}
	}

	/**
	 * Replace the stored API access in one TRAN
	 * @throws DbAccessException
	 */
	public long addApiAccess(ApiAccess access) throws DbAccessException {
		// Returned only after a successful insert; on failure the method throws instead.
		long insertId = -1;
		try {
			openDb(true);
			mDatabase.beginTransaction();
			
			// The table keeps a single access record, so the old one is removed before the insert
			// in the same transaction.
			mDatabase.delete("api_access", null, null);
			ContentValues values = new ContentValues();
			values.put("AccessUrl", access.AccessUrl);
			values.put("AccessId", access.AccessId);
			values.put("AccessKey", access.AccessKey);
			// The row id of the new record is returned to the caller.
			insertId = mDatabase.insertOrThrow("api_access", null, values);

			mDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			String msg = "Calling addApiAccess() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			mDatabase.endTransaction();
		}
		return insertId;
	}	

	/**
	 * Get the stored API access, or null if none
	 * @throws DbAccessException
	 */
	public ApiAccess getApiAccess() throws DbAccessException {
		// Remains null when the table has no row.
		ApiAccess ret = null;
		Cursor cursor = null;
		try {
			openDb(false);
			cursor=mDatabase.query("api_access", 
					DbSQLHelper.ALL_COLS_TBL_API_ACCESS, null, null, null, null, null);
			// The count check avoids reading from an empty cursor; with several rows only the
			// first is used.
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				ret = cursorToApiAccess(cursor);
			}
		} catch (Exception ex) {
			String msg = "Calling getApiAccess() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}	

	/**
	 * Delete all items
	 * @throws DbAccessException
	 */
	public void removeApiAccess() throws DbAccessException {
		// A single delete statement with no transaction; getApiAccess returns null afterwards.
		try {
			openDb(true);
			mDatabase.delete("api_access", null, null);
		} catch (Exception ex) {
			String msg = "Calling removeApiAccess() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		}
	}

	/**
	 * Get all items
	 * @throws DbAccessException
	 */
	public List<EventReminderMethod> getAllEventReminderMethods() throws DbAccessException {
		// Empty list when the table has no rows.
		List<EventReminderMethod> eventItems = new ArrayList<EventReminderMethod>();
		Cursor cursor = null;
		try {
			openDb(false);
			cursor=mDatabase.query("sys_event_reminder_methods", 
					DbSQLHelper.ALL_COLS_TBL_SYS_EVENT_REMINDER_METHODS, null, null, null, null, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				EventReminderMethod item = cursorToEventReminderMethod(cursor);
				eventItems.add(item);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			String msg = "Calling getAllEventReminderMethods() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventItems;
	}

	/**
	 * Replace all items in one TRAN
	 * @throws DbAccessException
	 */
	public void addEventReminderMethods(List<EventReminderMethod> items) throws DbAccessException {
		try {
			openDb(true);
			mDatabase.beginTransaction();

			// Clears all methods first so the table mirrors the passed list exactly.
			mDatabase.delete("sys_event_reminder_methods", null, null);

			ContentValues values;
			for (EventReminderMethod x : items) {
				values = new ContentValues();
				// Stores the enum's integer so cursorToEventReminderMethod can map it back; a null
				// Id throws and rolls back the replace.
				values.put("Id", x.Id.get_value());
				values.put("Name", x.Name);
				values.put("MaxNumPerRecipient", x.MaxNumPerRecipient);
				values.put("MinutesBeforeEvent", x.MinutesBeforeEvent);
				values.put("Instruction", x.Instruction);
				mDatabase.insertOrThrow("sys_event_reminder_methods", null, values);
			}

			mDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			String msg = "Calling addEventReminderMethods() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * Replace the stored login and its applications in one TRAN
	 * @throws DbAccessException
	 */
	public long addWPLogin(WPLogin login, WPApplication[] applications) throws DbAccessException {
		// Stays -1 only on the path that throws, so callers see either a row id or an exception.
		long insertId = -1;
		try {
			openDb(true);
			mDatabase.beginTransaction();
			
			// Only one login row is kept; the old one is removed in the same transaction as the
			// insert.
			mDatabase.delete("wp_login", null, null);
			ContentValues values = new ContentValues();
			values.put("LoginName", login.LoginName);
			values.put("FirstName", login.FirstName);
			values.put("LastName", login.LastName);
			values.put("Email", login.Email);
			values.put("Phone", login.Phone);
			values.put("Fax", login.Fax);
			values.put("Address1", login.Address1);
			values.put("Address2", login.Address2);
			values.put("City", login.City);
			values.put("State", login.State);
			values.put("Zip", login.Zip);
			values.put("Country", login.Country);
			// The applications are serialized into this row rather than a separate table, so
			// getWPApplications depends on this column.
			values.put("ApplicationsJson", WPApplication.toJson(applications));
			values.put("Password", login.Password);
			
			// Returns the row id of the new login row.
			insertId = mDatabase.insertOrThrow("wp_login", null, values);

			mDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			String msg = "Calling addWPLogin() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			mDatabase.endTransaction();
		}
		return insertId;
	}	

	/**
	 * Get the stored login, or null if none
	 * @throws DbAccessException
	 */
	public WPLogin getWPLogin() throws DbAccessException {
		// Null when no login row is stored.
		WPLogin ret = null;
		Cursor cursor = null;
		try {
			openDb(false);
			cursor=mDatabase.query("wp_login", 
					DbSQLHelper.ALL_COLS_TBL_WP_LOGIN, null, null, null, null, null);
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				ret = cursorToWPLogin(cursor);
			}
		} catch (Exception ex) {
			String msg = "Calling getWPLogin() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}	

	/**
	 * Get the time stamp of the stored login, or empty if none
	 * @throws DbAccessException
	 */
	public String getWPLoginTimeStamp() throws DbAccessException {
		// An empty string, not null, is returned when no login row exists.
		String ret = "";
		Cursor cursor = null;
		try {
			openDb(false);
			// Queries the full login column list but reads only TimeStamp from the first row.
			cursor=mDatabase.query("wp_login", 
					DbSQLHelper.ALL_COLS_TBL_WP_LOGIN, null, null, null, null, null);
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				ret = cursorToWPLoginTimeStamp(cursor);
			}
		} catch (Exception ex) {
			String msg = "Calling getWPLoginTimeStamp() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}	

	/**
	 * Get the applications of the stored login, or null if none
	 * @throws DbAccessException
	 */
	public WPApplication[] getWPApplications() throws DbAccessException {
		// Null when no login row is stored.
		WPApplication[] ret = null;
		Cursor cursor = null;
		try {
			openDb(false);
			cursor=mDatabase.query("wp_login", 
					DbSQLHelper.ALL_COLS_TBL_WP_LOGIN, null, null, null, null, null);
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				// Parses the JSON stored by addWPLogin; a parse failure is caught below and
				// rethrown as DbAccessException.
				ret = WPApplication.fromJson(cursor.getString(cursor.getColumnIndex("ApplicationsJson")));
			}
		} catch (Exception ex) {
			String msg = "Calling getWPApplications() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}	

	/**
	 * Delete all items
	 * @throws DbAccessException
	 */
	public void removeWPLogin() throws DbAccessException {
		// After this getWPLogin and getWPApplications return null and getWPLoginTimeStamp returns
		// an empty string.
		try {
			openDb(true);
			mDatabase.delete("wp_login", null, null);
		} catch (Exception ex) {
			String msg = "Calling removeWPLogin() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		}
	}

	/**
	 * Add all items in one TRAN, replacing those with the same leader id
	 * @throws DbAccessException
	 */
	public void addEventLeaders(List<EventLeader> items) throws DbAccessException {
		try {
			openDb(true);
			mDatabase.beginTransaction();

			// Leaders are written one by one inside one transaction, so an exception on any leader
			// rolls back all of them.
			for (EventLeader leader : items){
				// Deleting by LeaderId before inserting makes each write a replace; if the list
				// holds two leaders with the same id, the second delete removes the first one's
				// new row and only the last survives.
				mDatabase.delete("event_leaders", "LeaderId = ?", new String[] { String.valueOf(leader.LeaderId) });
			
				ContentValues values = new ContentValues();
				values.put("LeaderId", leader.LeaderId);
				values.put("Name", leader.Name);
				values.put("Email", leader.Email);
				values.put("Organization", leader.Organization);
				values.put("ConferenceNumber", leader.ConferenceNumber);
				values.put("LeaderPasscode", leader.LeaderPasscode);
				values.put("GuestPasscode", leader.GuestPasscode);
				values.put("TollFreeNbr", leader.TollFreeNbr);
				values.put("MeetMeNbr", leader.MeetMeNbr);
				values.put("Phone1", leader.Phone1);
				values.put("Phone2", leader.Phone2);
				values.put("Fax", leader.Fax);
				values.put("TollFreeBrNameHash", leader.TollFreeBrNameHash);
				values.put("MeetMeBrNameHash", leader.MeetMeBrNameHash);
				// Meeting and join URLs are stored as JSON columns and parsed back by
				// cursorToEventLeader.
				values.put("WEMeetingJson", WebEchoMeeting.toJson(leader.WEMeeting));
				values.put("AppJoinUrlsJson", WPAppJoinUrl.toJson(leader.AppJoinUrls));
				mDatabase.insertOrThrow("event_leaders", null, values);
			}

			mDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			String msg = "Calling addEventLeader() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * Update the stored leader with the same id
	 * @return number of updated rows
	 * @throws DbAccessException
	 */
	public long updateEventLeader(EventLeader leader) throws DbAccessException {
		// Stays -1 only when an exception is thrown, and then the method throws instead of
		// returning it.
		long updatedRows = -1;
		try {
			openDb(true);
			
			ContentValues values = new ContentValues();
			values.put("LeaderId", leader.LeaderId);
			values.put("Name", leader.Name);
			values.put("Email", leader.Email);
			values.put("Organization", leader.Organization);
			values.put("ConferenceNumber", leader.ConferenceNumber);
			values.put("LeaderPasscode", leader.LeaderPasscode);
			values.put("GuestPasscode", leader.GuestPasscode);
			values.put("TollFreeNbr", leader.TollFreeNbr);
			values.put("MeetMeNbr", leader.MeetMeNbr);
			values.put("Phone1", leader.Phone1);
			values.put("Phone2", leader.Phone2);
			values.put("Fax", leader.Fax);
			values.put("TollFreeBrNameHash", leader.TollFreeBrNameHash);
			values.put("MeetMeBrNameHash", leader.MeetMeBrNameHash);
			values.put("WEMeetingJson", WebEchoMeeting.toJson(leader.WEMeeting));
			values.put("AppJoinUrlsJson", WPAppJoinUrl.toJson(leader.AppJoinUrls));
	
			// Updates only; when no row has this LeaderId it returns 0 and inserts nothing.
			// String.valueOf turns a null id into the text "null", so that case matches no SQL
			// NULL.
			updatedRows = mDatabase.update("event_leaders", values, "LeaderId = ?", new String[] { String.valueOf(leader.LeaderId) });
			
		} catch (Exception ex) {
			String msg = "Calling updateEventLeader() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		}
		return updatedRows;
	}	

	/**
	 * Get the leader with the given id, or null if none
	 * @throws DbAccessException
	 */
	public EventLeader getEventLeader(String leaderId) throws DbAccessException {
		EventLeader ret = null;
		Cursor cursor = null;
		try {
			openDb(false);
			cursor=mDatabase.query("event_leaders", 
					DbSQLHelper.ALL_COLS_TBL_EVENT_LEADERS, "LeaderId = ?", new String[] { String.valueOf(leaderId) }, null, null, null);
			// Takes only the first matching row; the moveToNext after mapping does not change the
			// result.
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				ret = cursorToEventLeader(cursor);
				
				cursor.moveToNext();
			}
			
		} catch (Exception ex) {
			String msg = "Calling getEventLeader() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}	

	/**
	 * Get all items
	 * @throws DbAccessException
	 */
	public List<EventLeader> getEventLeaders() throws DbAccessException {
		// Empty list when no leaders are stored.
		List<EventLeader> leaders = new ArrayList<EventLeader>();
		Cursor cursor = null;
		try {
			openDb(false);
			cursor=mDatabase.query("event_leaders", 
					DbSQLHelper.ALL_COLS_TBL_EVENT_LEADERS, null, null, null, null, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				EventLeader item = cursorToEventLeader(cursor);
				leaders.add(item);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			String msg = "Calling addEventReminderMethods() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return leaders;
	}

	/**
	 * Delete all items
	 * @throws DbAccessException
	 */
	public void removeEventLeaders() throws DbAccessException {
		try {
			openDb(true);
			mDatabase.delete("event_leaders", null, null);
		} catch (Exception ex) {
			String msg = "Calling removeEventLeaders() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		}
	}

	/**
	 * Replace the search filter stored for the tag in one TRAN
	 * @throws DbAccessException
	 */
	public void addEventItemsSearch(String tag, EventItemsFilter search) throws DbAccessException {
		try {
			openDb(true);
			mDatabase.beginTransaction();

			// One filter is kept per tag: the old row for the tag is removed and the new one
			// inserted in the same transaction.
			mDatabase.delete("event_items_searches", "Tag = ?", new String[] { String.valueOf(tag) });

			ContentValues values = new ContentValues();
			values.put("Tag", tag);
			// The filter is serialized to JSON and read back by cursorToEventItemsSearchFilter.
			values.put("FilterJson", EventItemsFilter.toJson(search));
			mDatabase.insertOrThrow("event_items_searches", null, values);

			mDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			String msg = "Calling addEventItemsSearch() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * Get the search filter stored for the tag, or null if none
	 * @throws DbAccessException
	 */
	public EventItemsFilter getEventItemsSearch(String tag) throws DbAccessException {
		// Null both when no filter is stored for the tag and when its JSON cannot be parsed.
		EventItemsFilter ret = null;
		Cursor cursor = null;
		try {
			openDb(false);
			cursor=mDatabase.query("event_items_searches", 
					DbSQLHelper.ALL_COLS_TBL_EVENT_ITEMS_SEARCHES, "Tag = ?", new String[] { String.valueOf(tag) }, null, null, null);
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				ret = cursorToEventItemsSearchFilter(cursor);
				
				cursor.moveToNext();
			}
			
		} catch (Exception ex) {
			String msg = "Calling getEventItemsSearch() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}	

	/**
	 * Delete all items
	 * @throws DbAccessException
	 */
	public void removeEventItemsSearch() throws DbAccessException {
		try {
			openDb(true);
			// Removes the filters of every tag, not just one.
			mDatabase.delete("event_items_searches", null, null);
		} catch (Exception ex) {
			String msg = "Calling removeEventItemsSearch() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		}
	}

	/**
	 * Get all items with the given tag or event id
	 * @throws DbAccessException
	 */
	public List<EventItem> getEventItems(boolean isByTag, String tagOrEventId) throws DbAccessException {
		// Empty list when nothing matches.
		List<EventItem> eventItems = new ArrayList<EventItem>();
		Cursor cursor = null;
		try {
			// The flag selects which column the single argument matches; both forms bind the value
			// as a parameter.
			String where = "EventId = ?";
			if (isByTag)
				where = "Tag = ?";
			openDb(false);
			cursor=mDatabase.query("event_items", 
					DbSQLHelper.ALL_COLS_TBL_EVENT_ITEMS, where, new String[] { String.valueOf(tagOrEventId) }, null, null, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				EventItem item = cursorToEventItem(cursor);
				eventItems.add(item);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			String msg = "Calling getEventItems() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventItems;
	}

	/**
	 * Add all items in one TRAN
	 * @throws DbAccessException
	 */
	public void addEventItems(String tag, List<EventItem> items, boolean isCleanBeforeAdd) throws DbAccessException {
		// The tag parameter is only used to choose what to clear when items is empty; each
		// inserted row stores its item's own Tag.
		try {
			openDb(true);
			mDatabase.beginTransaction();

			// When cleaning, rows are deleted by tag, not by event id, in the same transaction as
			// the inserts.
			if (isCleanBeforeAdd){
				List<String> tags = new ArrayList<String>();
				// Collects each distinct tag in items; for example items tagged TODAY, TODAY and
				// SEARCH give the list TODAY, SEARCH, and both lists are cleared.
				for (EventItem i : items) {
					if (!tags.contains(i.Tag))
						tags.add(i.Tag);
				}
				// With no items there are no tags, so the tag parameter is cleared instead, except
				// for the EVENTS_LIST_TAG_NOT_IN marker, for which nothing is deleted.
				if (tags.size() <= 0 && !"EVENTS_LIST_TAG_NOT_IN".equals(tag))
					tags.add(tag);
				for (String t : tags){
					mDatabase.delete("event_items", "Tag = ?", new String[] { String.valueOf(t) });
				}
			}

			ContentValues values;
			for (EventItem i : items) {
				values = new ContentValues();
				values.put("EventId", i.EventItem.EventId);
				values.put("ConferenceNumber", i.EventItem.ConferenceNumber);
				// Enums are stored as their integer values; a null ConfFrequency or StatusID
				// throws and rolls back the batch.
				values.put("ConfFrequency", i.EventItem.ConfFrequency.get_value());
				values.put("ConferenceDate", i.EventItem.ConferenceDate);
				values.put("TimezoneName", i.EventItem.TimezoneName);
				values.put("ConfDuration", i.EventItem.ConfDuration);
				values.put("StatusID", i.EventItem.StatusID.get_value());
				values.put("ConferenceSubject", i.EventItem.ConferenceSubject);
				values.put("WEConfRunID", i.EventItem.WEConfRunID);
				values.put("RunID", i.EventItem.RunID);
				values.put("SeqNum", i.EventItem.SeqNum);
				values.put("Organization", i.EventItem.Organization);
				values.put("LeaderFName", i.EventItem.LeaderFName);
				values.put("LeaderLName", i.EventItem.LeaderLName);
				// Booleans are stored as integers and read back as true only when 1.
				values.put("RequiresPasscode", i.EventItem.RequiresPasscode);
				values.put("IsRecurringMaster", i.EventItem.IsRecurringMaster);
				values.put("Tag", i.Tag);
				// Each item gets its new row id as it is inserted, before the transaction commits.
				i.Id = mDatabase.insertOrThrow("event_items", null, values);
			}

			mDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			String msg = "Calling addEventItems() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * Sync the list items of the event with its new values and with the lists it now belongs to
	 * @throws DbAccessException
	 */
	public void updateEventItem(Event event) throws DbAccessException {
		// With no event, no transaction or an empty event id the method returns without touching
		// the database and without throwing.
		if (event != null && event.EventTran != null && event.EventTran.EventId != null && event.EventTran.EventId.length() > 0)
			try {
				// Reads the existing list rows first; this call opens and closes its own cursor
				// before the write transaction starts.
				List<EventItem> items = getEventItems(false, event.EventTran.EventId);
				// If the event is on no list there is nothing to sync, and no transaction is
				// begun.
				if (items.size() > 0){
					openDb(true);
					mDatabase.beginTransaction();

					// Utility.getEventItemTags decides from the event and the two saved filters
					// which list tags the event belongs to now; the filters are read while the
					// transaction is open.
					List<String> tags = Utility.getEventItemTags(event.EventTran, getEventItemsSearch("EVENTS_LIST_TAG_TODAY"), getEventItemsSearch("EVENTS_LIST_TAG_SEARCH"));
					// NOT_IN means the event fits no list, so every list row for it is removed.
					if (tags.contains("EVENTS_LIST_TAG_NOT_IN"))
						mDatabase.delete("event_items", "EventId = ?", new String[] { event.EventTran.EventId });
					else {
						//update main values
						ContentValues values = new ContentValues();
						// These columns are refreshed on every row of the event, whatever list it
						// sits in.
						values.put("EventId", event.EventTran.EventId);
						// Same pattern as cursorToEventTransaction and addEvent, so list rows and
						// event rows hold dates in one text format.
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
						values.put("ConferenceDate", sdf.format(event.EventTran.ConferenceDate));
						values.put("TimezoneName", event.EventTran.TimezoneName);
						values.put("ConfDuration", event.EventTran.ConfDuration);
						values.put("StatusID", event.EventTran.StatusID.get_value());
						values.put("ConferenceSubject", event.EventTran.ConferenceSubject);
						values.put("RequiresPasscode", event.EventTran.RequiresPasscode);
						mDatabase.update("event_items", values, "EventId = ?", new String[] { event.EventTran.EventId });

						// Runs when the event now fits at most one of the two lists; tags must not
						// be empty here, because tags.get(0) below would throw and roll back the
						// whole sync.
						if (!tags.contains("EVENTS_LIST_TAG_TODAY") || !tags.contains("EVENTS_LIST_TAG_SEARCH")){
							//if there is more than 1 delete the first one
							if (items.size() > 1) {
								// Deletes the first row returned by getEventItems; the _id is a
								// number read from the database, so it is inlined into the where
								// clause.
								mDatabase.delete("event_items", "_id = " + items.get(0).Id, null);
							}
							//move existing one if needed
							ContentValues values1 = new ContentValues();
							// Every remaining row of the event is moved to the first tag; with
							// rows TODAY and SEARCH and tags holding only SEARCH, the TODAY row is
							// deleted and the other is set to SEARCH.
							values1.put("Tag", tags.get(0));
							mDatabase.update("event_items", values1, "EventId = ?", new String[] { event.EventTran.EventId });
						}
						else if (items.size() == 1 && tags.contains("EVENTS_LIST_TAG_TODAY") && tags.contains("EVENTS_LIST_TAG_SEARCH")) {
							//add new item with diff tag
							values = new ContentValues();
							values.put("EventId", event.EventTran.EventId);
							// Needs EventTran.Leader set; a null leader throws here and the catch
							// rolls back the update above as well.
							values.put("ConferenceNumber", event.EventTran.Leader.ConferenceNumber);
							// The frequency is derived from the conference type: OpHandled gives
							// OneTime, any other type gives OnDemand.
							if (event.EventTran.ConfType == eEventType.OpHandled)
								values.put("ConfFrequency", eEventFrequency.OneTime.get_value());
							else values.put("ConfFrequency", eEventFrequency.OnDemand.get_value());
							values.put("ConferenceDate", sdf.format(event.EventTran.ConferenceDate));
							values.put("TimezoneName", event.EventTran.TimezoneName);
							values.put("ConfDuration", event.EventTran.ConfDuration);
							values.put("StatusID", event.EventTran.StatusID.get_value());
							values.put("ConferenceSubject", event.EventTran.ConferenceSubject);
							values.put("Organization", event.EventTran.Leader.Organization);
							values.put("LeaderFName", event.EventTran.Leader.getFirstName());
							values.put("LeaderLName", event.EventTran.Leader.getLastName());
							values.put("RequiresPasscode", event.EventTran.RequiresPasscode);
							values.put("IsRecurringMaster", false);
							// The new row takes the list the existing row is not in: an existing
							// SEARCH row gets a TODAY partner, any other tag gets a SEARCH
							// partner.
							String tagVal = "EVENTS_LIST_TAG_SEARCH";
							if (items.get(0).Tag.equals("EVENTS_LIST_TAG_SEARCH"))
								tagVal = "EVENTS_LIST_TAG_TODAY";
							values.put("Tag", tagVal);
							mDatabase.insertOrThrow("event_items", null, values);
						}
					}

					// Reached only on the path that began a transaction.
					mDatabase.setTransactionSuccessful();
				}
			} catch (Exception ex) {
				String msg = "Calling updateEventItem() failed!";
				Log.e(LOG_TAG, msg, ex);
				throw new DbAccessException(msg, ex);
			} finally {
				// The check is needed because the no-items path returns here without beginning a
				// transaction, and endTransaction would then fail.
				if (mDatabase.inTransaction())
					mDatabase.endTransaction();
			}
	}	

	/**
	 * Delete all items
	 * @throws DbAccessException
	 */
	public void removeEventItems() throws DbAccessException {
		try {
			openDb(true);
			// Clears the rows of every tag in one statement.
			mDatabase.delete("event_items", null, null);
		} catch (Exception ex) {
			String msg = "Calling removeEventItems() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		}
	}

	/**
	 * Replace the stored event with the same event id in one TRAN
	 * @return row id of the added event
	 * @throws DbAccessException
	 */
	public long addEvent(Event event) throws DbAccessException {
		// Returns the new row id and also stores it in event.Id.
		try {
			openDb(true);
			mDatabase.beginTransaction();

			// Replaces any stored row with the same EventId; that removes any CDRJson saved by
			// setEventCDR, which this insert does not write.
			mDatabase.delete("event_trans", "EventId = ?", new String[] { String.valueOf(event.EventTran.EventId) });

			ContentValues values = new ContentValues();
			values.put("AndroidEventId", event.AndroidEventId);
			values.put("EventId", event.EventTran.EventId);
			// The leader is kept as JSON inside the event row, separate from the event_leaders
			// table.
			values.put("LeaderJson", EventLeader.toJson(event.EventTran.Leader));
			values.put("ConfType", event.EventTran.ConfType.get_value());
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
			// Same date pattern that cursorToEventTransaction parses; a null date throws and rolls
			// back the delete too.
			values.put("ConferenceDate", sdf.format(event.EventTran.ConferenceDate));
			values.put("TimezoneName", event.EventTran.TimezoneName);
			values.put("ConfDuration", event.EventTran.ConfDuration);
			values.put("StatusID", event.EventTran.StatusID.get_value());
			values.put("ConferenceSubject", event.EventTran.ConferenceSubject);
			values.put("ConferenceDetails", event.EventTran.ConferenceDetails);
			values.put("OwnerName", event.EventTran.OwnerName);
			values.put("OwnerPhone", event.EventTran.OwnerPhone);
			values.put("OwnerEmail", event.EventTran.OwnerEmail);
			// Stored as text and parsed back with UUID.fromString, so iCalendarID must not be null
			// here.
			values.put("iCalendarID", event.EventTran.iCalendarID.toString());
			values.put("RequiresPasscode", event.EventTran.RequiresPasscode);
			values.put("LeaderPasscode", event.EventTran.LeaderPasscode);
			values.put("GuestPasscode", event.EventTran.GuestPasscode);
			values.put("HasWebEcho", event.EventTran.HasWebEcho);
			values.put("RunID", event.EventTran.RunID);
			values.put("SeqNum", event.EventTran.SeqNum);
			values.put("RegRequired", event.EventTran.RegRequired);
			values.put("LeaderDialInNbr", event.EventTran.LeaderDialInNbr);
			values.put("TollfreeNbr", event.EventTran.TollfreeNbr);
			values.put("InternationalNbr", event.EventTran.InternationalNbr);
			values.put("CreateBy", event.EventTran.CreateBy);
			values.put("CreateDate", sdf.format(event.EventTran.CreateDate));
			values.put("LastModifiedBy", event.EventTran.LastModifiedBy);
			values.put("LastModified", sdf.format(event.EventTran.LastModified));
			
			// A null or empty reminder array leaves RemindersJson unset on the new row.
			if (event.EventTran.Reminders != null && event.EventTran.Reminders.length > 0) {
				// A serialization failure is only printed; the event is still inserted without
				// reminders.
				try {
					values.put("RemindersJson", EventReminder.toJson(event.EventTran.Reminders));
				} catch (ApiAccessException e1) {
					e1.printStackTrace();
				}
			}
			
			// insertOrThrow turns a constraint failure into an exception, which rolls back the
			// earlier delete.
			event.Id = mDatabase.insertOrThrow("event_trans", null, values);

			mDatabase.setTransactionSuccessful();
			// Returning inside try is fine because finally still ends the transaction after the
			// commit mark is set.
			return event.Id;
		} catch (Exception ex) {
			String msg = "Calling addEvent() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * Update the stored event with the same event id
	 * @return number of updated rows
	 * @throws DbAccessException
	 */
	public long updateEvent(Event event) throws DbAccessException {
		// Stays -1 only when an exception is thrown, which then propagates instead.
		long updatedRows = -1;
		try {
			openDb(true);
			
			// Only a subset of columns is written; EventId, ConfType, ConferenceDetails,
			// iCalendarID, RunID, SeqNum, the creation fields, reminders and CDR keep their stored
			// values.
			ContentValues values = new ContentValues();
			values.put("AndroidEventId", event.AndroidEventId);
			// A null leader keeps the stored LeaderJson rather than clearing it.
			if (event.EventTran.Leader != null)
				values.put("LeaderJson", EventLeader.toJson(event.EventTran.Leader));
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
			values.put("ConferenceDate", sdf.format(event.EventTran.ConferenceDate));
			values.put("TimezoneName", event.EventTran.TimezoneName);
			values.put("ConfDuration", event.EventTran.ConfDuration);
			values.put("StatusID", event.EventTran.StatusID.get_value());
			values.put("ConferenceSubject", event.EventTran.ConferenceSubject);
			values.put("OwnerName", event.EventTran.OwnerName);
			values.put("OwnerPhone", event.EventTran.OwnerPhone);
			values.put("OwnerEmail", event.EventTran.OwnerEmail);
			values.put("RequiresPasscode", event.EventTran.RequiresPasscode);
			values.put("LeaderPasscode", event.EventTran.LeaderPasscode);
			values.put("GuestPasscode", event.EventTran.GuestPasscode);
			values.put("HasWebEcho", event.EventTran.HasWebEcho);
			values.put("RegRequired", event.EventTran.RegRequired);
			values.put("LeaderDialInNbr", event.EventTran.LeaderDialInNbr);
			values.put("TollfreeNbr", event.EventTran.TollfreeNbr);
			values.put("InternationalNbr", event.EventTran.InternationalNbr);
			values.put("LastModifiedBy", event.EventTran.LastModifiedBy);
			values.put("LastModified", sdf.format(event.EventTran.LastModified));
	
			// Updates only; returns 0 when no row has this EventId.
			updatedRows = mDatabase.update("event_trans", values, "EventId = ?", new String[] { String.valueOf(event.EventTran.EventId) });
			
		} catch (Exception ex) {
			String msg = "Calling updateEventTran() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		}
		return updatedRows;
	}	

	/**
	 * Get the event with the given event id, or null if none
	 * @throws DbAccessException
	 */
	public Event getEvent(String eventId) throws DbAccessException {
		// Null when no row has this EventId.
		Event ret = null;
		Cursor cursor = null;
		try {
			openDb(false);
			cursor=mDatabase.query("event_trans", 
					DbSQLHelper.ALL_COLS_TBL_EVENT_TRANS, "EventId = ?", new String[] { String.valueOf(eventId) }, null, null, null);
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				// Only the first matching row is mapped; the moveToNext after it does not change
				// the result.
				ret = cursorToEvent(cursor);
				
				cursor.moveToNext();
			}
			
		} catch (Exception ex) {
			String msg = "Calling getEvent() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}	

	/**
	 * Delete all items
	 * @throws DbAccessException
	 */
	public void removeEvents() throws DbAccessException {
		try {
			openDb(true);
			mDatabase.delete("event_trans", null, null);
		} catch (Exception ex) {
			String msg = "Calling removeEvents() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		}
	}

	/**
	 * Get the reminders of the event with the given event id
	 * @throws DbAccessException
	 */
	public EventReminder[] getEventEventReminders(String eventId) throws DbAccessException {
		// An empty array is returned when no event row exists; otherwise whatever the mapper
		// parsed replaces it.
		EventReminder[] ret = new EventReminder[0];
		Cursor cursor = null;
		try {
			openDb(false);
			cursor=mDatabase.query("event_trans", 
					DbSQLHelper.ALL_COLS_TBL_EVENT_TRANS, "EventId = ?", new String[] { String.valueOf(eventId) }, null, null, null);
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				// Maps the whole row just to reach the reminders, so an unreadable column such as
				// a bad iCalendarID fails this call too.
				ret = cursorToEvent(cursor).EventTran.Reminders;
				
				cursor.moveToNext();
			}
			
		} catch (Exception ex) {
			String msg = "Calling getEventEventReminders() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}	

	/**
	 * Store the reminders of the event with the given event id
	 * @throws DbAccessException
	 */
	public void setEventReminders(String eventId, List<EventReminder> items) throws DbAccessException {
		try {
			// A null or empty id or a null list is skipped without error; an empty list writes an
			// empty reminder array.
			if (eventId != null && eventId.length() > 0 && items != null) {
				openDb(true);
	
				// A presized array lets toArray fill this same array.
				EventReminder[] reminders = new EventReminder[items.size()];
				items.toArray(reminders);  
	
				ContentValues values = new ContentValues();
				// If serialization fails, values stays empty and the update call rejects it with
				// an exception that the outer catch wraps.
				try {
					values.put("RemindersJson", EventReminder.toJson(reminders));
				} catch (ApiAccessException e1) {
					e1.printStackTrace();
				}
				// Only changes an existing event row; nothing is inserted when the EventId is not
				// stored.
				mDatabase.update("event_trans", values, "EventId = ?", new String[] { eventId });
				
			}
		} catch (Exception ex) {
			String msg = "Calling addEventReminders() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		}
	}

	/**
	 * Get the CDR of the event with the given event id, or null if none
	 * @throws DbAccessException
	 */
	public EventCDR getEventCDR(String eventId) throws DbAccessException {
		// Null when no row has this EventId.
		EventCDR ret = null;
		Cursor cursor = null;
		try {
			openDb(false);
			cursor=mDatabase.query("event_trans", 
					DbSQLHelper.ALL_COLS_TBL_EVENT_TRANS, "EventId = ?", new String[] { String.valueOf(eventId) }, null, null, null);
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				// Maps the full row to take the CDR, so a failure in any other column fails this
				// call as well.
				ret = cursorToEvent(cursor).EventTran.CDRInfo;
				
				cursor.moveToNext();
			}
			
		} catch (Exception ex) {
			String msg = "Calling getEventEventCDR() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}	

	/**
	 * Store the CDR of the event with the given event id
	 * @throws DbAccessException
	 */
	public void setEventCDR(String eventId, EventCDR cdr) throws DbAccessException {
		try {
			// A null or empty id or a null CDR is skipped without error.
			if (eventId != null && eventId.length() > 0 && cdr != null) {
				openDb(true);
	
				ContentValues values = new ContentValues();
				try {
					// If serialization fails, values stays empty and the update below throws,
					// which the outer catch wraps.
					values.put("CDRJson", EventCDR.toJson(cdr));
				} catch (ApiAccessException e1) {
					e1.printStackTrace();
				}
				// Writes only CDRJson on an existing row; a later addEvent for the same event
				// replaces the row without it.
				mDatabase.update("event_trans", values, "EventId = ?", new String[] { eventId });
				
			}
		} catch (Exception ex) {
			String msg = "Calling addEventCDRs() failed!";
			Log.e(LOG_TAG, msg, ex);
			throw new DbAccessException(msg, ex);
		}
	}
}
