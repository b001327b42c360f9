/*
 * Defines the app's local SQLite schema and opens it through one shared SQLiteOpenHelper. For each
 * table it keeps a table name, public column-name constants, an ALL_COLS projection array, and
 * private create and drop statements. createDbEntities runs every create statement;
 * resetDbEntities drops every table and then calls createDbEntities. A fresh install gets the full
 * schema through onCreate. onUpgrade adds the missing columns one version at a time from 102 to
 * 106, and wipes and rebuilds all tables for any version without its own step. A downgrade always
 * wipes and rebuilds.
 */
package com.elvalix.android.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The class is package-private, so its public constants can only be named from inside this
 * package. Instances come only from getInstance, because the constructor is private.
 */
class DbSQLHelper extends SQLiteOpenHelper {

	/*
	 * Database specifics
	 */
	private static final String DATABASE_NAME = "ca_mobile.db";
	/**
	 * Passed to the SQLiteOpenHelper constructor, and compared with the version stored in the
	 * database file when it is first opened. A stored value below 106 leads to onUpgrade, and a
	 * value above 106 leads to onDowngrade. 106 is the highest version that has its own onUpgrade
	 * branch.
	 */
	private static final int DATABASE_VERSION = 106;


	/**********************************************************************************************

	                                       Shared columns

	 **********************************************************************************************/
	public static final String COL_ID = "_id";
	/**
	 * Every table created here starts with an _id integer autoincrement primary key, which is the
	 * column name Android cursor adapters expect. Next comes this TimeStamp column, which SQLite
	 * fills with the current UTC time as text when an insert leaves it out.
	 */
	public static final String COL_TIMESTAMP = "TimeStamp";
	public static final String COL_CREATED_BY = "CreatedBy";
	public static final String COL_CREATED_ON = "CreatedOn";
	public static final String COL_MODIFIED_BY = "ModifiedBy";
	public static final String COL_MODIFIED_ON = "ModifiedOn";


	/**********************************************************************************************

	                                   TABLE NAMES AND COLUMNS

	 **********************************************************************************************/


	/*
	 TABLE sys_olson_win_timezone_mapping
	 _id integer primary key autoincrement
	 TimeStamp timestamp not null default current_timestamp
	 OlsonId text not null unique -- the id to key on
	 WinId text not null <-- the value to return
	 */
	public static final String TABLE_SYS_OLSON_WIN_TIMEZONE_MAPPING = "sys_olson_win_timezone_mapping";
	/**
	 * OlsonId is unique, so inserting a second row with the same OlsonId breaks the constraint.
	 * SQLiteDatabase.insert then returns -1 instead of adding a duplicate.
	 */
	public static final String COL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_OlsonId = "OlsonId";
	public static final String COL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_WinId = "WinId";
	/**
	 * When a query uses one of these ALL_COLS arrays as its projection, cursor column i is array
	 * entry i, whatever the physical column order of the table. Here _id is at 0 and TimeStamp is
	 * at 1, then the table's own columns follow.
	 */
	public final static String[] ALL_COLS_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING = {COL_ID, COL_TIMESTAMP, COL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_OlsonId, COL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_WinId};
	private static final String SQL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_CREATE =
			"create table " + TABLE_SYS_OLSON_WIN_TIMEZONE_MAPPING + "(" +
					COL_ID + " integer primary key autoincrement, " +
					COL_TIMESTAMP + " timestamp not null default current_timestamp, " +
					COL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_OlsonId + " text not null unique, " +
					COL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_WinId + " text not null);";
	/**
	 * "if exists" lets the drop succeed when the table is missing, so resetDbEntities works on a
	 * database where only some tables were ever built.
	 */
	private static final String SQL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_DROP = "drop table if exists " + TABLE_SYS_OLSON_WIN_TIMEZONE_MAPPING;


	/*
	 	TABLE sys_event_reminder_methods
	 	_id integer primary key autoincrement
	 	TimeStamp timestamp not null default current_timestamp
	 	Id integer  not null unique
	 	Name text not null
	 	MinutesBeforeEvent integer not null
	 	MaxNumPerRecipient integer not null
	 	Instruction text
	 */
	public static final String TABLE_SYS_EVENT_REMINDER_METHODS = "sys_event_reminder_methods";
	/**
	 * Id is a separate unique integer, apart from the local autoincrement _id. Two rows can never
	 * share an Id value, even when their _id values differ.
	 */
	public static final String COL_TBL_SYS_EVENT_REMINDER_METHODS_Id = "Id";
	public static final String COL_TBL_SYS_EVENT_REMINDER_METHODS_Name = "Name";
	public static final String COL_TBL_SYS_EVENT_REMINDER_METHODS_MinutesBeforeEvent = "MinutesBeforeEvent";
	public static final String COL_TBL_SYS_EVENT_REMINDER_METHODS_MaxNumPerRecipient = "MaxNumPerRecipient";
	public static final String COL_TBL_SYS_EVENT_REMINDER_METHODS_Instruction = "Instruction";
	public final static String[] ALL_COLS_TBL_SYS_EVENT_REMINDER_METHODS = {COL_ID, COL_TIMESTAMP, COL_TBL_SYS_EVENT_REMINDER_METHODS_Id, COL_TBL_SYS_EVENT_REMINDER_METHODS_Name, COL_TBL_SYS_EVENT_REMINDER_METHODS_MinutesBeforeEvent, COL_TBL_SYS_EVENT_REMINDER_METHODS_MaxNumPerRecipient, COL_TBL_SYS_EVENT_REMINDER_METHODS_Instruction};
	/**
	 * Instruction is the only column in this table that may be null. Inserts must supply the other
	 * four columns besides _id and TimeStamp.
	 */
	private static final String SQL_TBL_SYS_EVENT_REMINDER_METHODS_CREATE =
			"create table " + TABLE_SYS_EVENT_REMINDER_METHODS + "(" +
					COL_ID + " integer primary key autoincrement, " +
					COL_TIMESTAMP + " timestamp not null default current_timestamp, " +
					COL_TBL_SYS_EVENT_REMINDER_METHODS_Id + " integer not null unique, " +
					COL_TBL_SYS_EVENT_REMINDER_METHODS_Name + " text not null, " +
					COL_TBL_SYS_EVENT_REMINDER_METHODS_MinutesBeforeEvent + " integer not null, " +
					COL_TBL_SYS_EVENT_REMINDER_METHODS_MaxNumPerRecipient + " integer not null, " +
					COL_TBL_SYS_EVENT_REMINDER_METHODS_Instruction + " text" +
					");";
	private static final String SQL_TBL_SYS_EVENT_REMINDER_METHODS_DROP = "drop table if exists " + TABLE_SYS_EVENT_REMINDER_METHODS;


	/*
	 	TABLE api_access
	 	_id integer primary key autoincrement
	 	TimeStamp timestamp not null default current_timestamp
	 	AccessUrl text not null
	 	AccessId text not null
	 	AccessKey text not null
	 */
	public static final String TABLE_API_ACCESS = "api_access";
	/**
	 * No column of api_access is unique, so each insert adds a new row. The schema keeps nothing
	 * to one row per AccessUrl or AccessId.
	 */
	public static final String COL_TBL_API_ACCESS_AccessUrl = "AccessUrl";
	public static final String COL_TBL_API_ACCESS_AccessId = "AccessId";
	public static final String COL_TBL_API_ACCESS_AccessKey = "AccessKey";
	public final static String[] ALL_COLS_TBL_API_ACCESS = {COL_ID, COL_TIMESTAMP, COL_TBL_API_ACCESS_AccessUrl, COL_TBL_API_ACCESS_AccessId, COL_TBL_API_ACCESS_AccessKey};
	private static final String SQL_TBL_API_ACCESS_CREATE =
			"create table " + TABLE_API_ACCESS + "(" +
					COL_ID + " integer primary key autoincrement, " +
					COL_TIMESTAMP + " timestamp not null default current_timestamp, " +
					COL_TBL_API_ACCESS_AccessUrl + " text not null, " +
					COL_TBL_API_ACCESS_AccessId + " text not null, " +
					COL_TBL_API_ACCESS_AccessKey + " text not null);";
	private static final String SQL_TBL_API_ACCESS_DROP = "drop table if exists " + TABLE_API_ACCESS;


	/*
	 	TABLE wp_login
	 	_id	integer	primary key autoincrement
	 	TimeStamp timestamp not null default current_timestamp
	 	LoginName text not null unique
	 	FirstName text not null
	 	LastName text not null
	 	Email text not null
	 	Phone text
	 	Fax	text
	 	Address1 text
	 	Address2 text
	 	City text
	 	State text
	 	Zip text
	 	Country text
	 	ApplicationsJson text
	 	Password text
	 */
	public static final String TABLE_WP_LOGIN = "wp_login";
	/**
	 * LoginName is the only unique column, so a second login with the same name is rejected on
	 * insert. Every column after Email may be null.
	 */
	public static final String COL_TBL_WP_LOGIN_LoginName = "LoginName";
	public static final String COL_TBL_WP_LOGIN_FirstName = "FirstName";
	public static final String COL_TBL_WP_LOGIN_LastName = "LastName";
	public static final String COL_TBL_WP_LOGIN_Email = "Email";
	public static final String COL_TBL_WP_LOGIN_Phone = "Phone";
	public static final String COL_TBL_WP_LOGIN_Fax = "Fax";
	public static final String COL_TBL_WP_LOGIN_Address1 = "Address1";
	public static final String COL_TBL_WP_LOGIN_Address2 = "Address2";
	public static final String COL_TBL_WP_LOGIN_City = "City";
	public static final String COL_TBL_WP_LOGIN_State = "State";
	public static final String COL_TBL_WP_LOGIN_Zip = "Zip";
	public static final String COL_TBL_WP_LOGIN_Country = "Country";
	/**
	 * Stored as plain text. SQLite does not check that the content is valid JSON.
	 */
	public static final String COL_TBL_WP_LOGIN_ApplicationsJson = "ApplicationsJson";
	/**
	 * Added by the version 105 step of onUpgrade. Databases that went through that step have it as
	 * their last column, the same as a fresh install.
	 */
	public static final String COL_TBL_WP_LOGIN_Password = "Password";
	public final static String[] ALL_COLS_TBL_WP_LOGIN = {COL_ID, COL_TIMESTAMP, COL_TBL_WP_LOGIN_LoginName, COL_TBL_WP_LOGIN_FirstName, COL_TBL_WP_LOGIN_LastName, COL_TBL_WP_LOGIN_Email, COL_TBL_WP_LOGIN_Phone, COL_TBL_WP_LOGIN_Fax, COL_TBL_WP_LOGIN_Address1, COL_TBL_WP_LOGIN_Address2, COL_TBL_WP_LOGIN_City, COL_TBL_WP_LOGIN_State, COL_TBL_WP_LOGIN_Zip, COL_TBL_WP_LOGIN_Country, COL_TBL_WP_LOGIN_ApplicationsJson, COL_TBL_WP_LOGIN_Password};
	private static final String SQL_TBL_WP_LOGIN_CREATE =
			"create table " + TABLE_WP_LOGIN + "(" +
					COL_ID + " integer primary key autoincrement, " +
					COL_TIMESTAMP + " timestamp not null default current_timestamp, " +
					COL_TBL_WP_LOGIN_LoginName + " text not null unique, " +
					COL_TBL_WP_LOGIN_FirstName + " text not null, " +
					COL_TBL_WP_LOGIN_LastName + " text not null, " +
					COL_TBL_WP_LOGIN_Email + " text not null, " +
					COL_TBL_WP_LOGIN_Phone + " text, " +
					COL_TBL_WP_LOGIN_Fax + " text, " +
					COL_TBL_WP_LOGIN_Address1 + " text, " +
					COL_TBL_WP_LOGIN_Address2 + " text, " +
					COL_TBL_WP_LOGIN_City + " text, " +
					COL_TBL_WP_LOGIN_State + " text, " +
					COL_TBL_WP_LOGIN_Zip + " text, " +
					COL_TBL_WP_LOGIN_Country + " text, " +
					COL_TBL_WP_LOGIN_ApplicationsJson + " text, " +
					COL_TBL_WP_LOGIN_Password + " text);";
	private static final String SQL_TBL_WP_LOGIN_DROP = "drop table if exists " + TABLE_WP_LOGIN;


	/*
	 	TABLE event_leaders
		_id	integer	primary key autoincrement
		TimeStamp timestamp not null default current_timestamp
		LeaderId text not null unique
		Name text not null
		Email text not null
		Organization text not null
		ConferenceNumber text not null
		LeaderPasscode text not null
		GuestPasscode text not null
		TollFreeNbr text
		MeetMeNbr text
		Phone1 text
		Phone2 text
		Fax	text
		WEMeetingJson text
		AppJoinUrlsJson text
		TollFreeBrNameHash text
		MeetMeBrNameHash text

	 */
	public static final String TABLE_EVENT_LEADERS = "event_leaders";
	/**
	 * LeaderId is text and unique, so each leader has at most one row. Seven columns are required
	 * on insert: LeaderId, Name, Email, Organization, ConferenceNumber, LeaderPasscode and
	 * GuestPasscode.
	 */
	public static final String COL_TBL_EVENT_LEADERS_LeaderId = "LeaderId";
	public static final String COL_TBL_EVENT_LEADERS_Name = "Name";
	public static final String COL_TBL_EVENT_LEADERS_Email = "Email";
	public static final String COL_TBL_EVENT_LEADERS_Organization = "Organization";
	public static final String COL_TBL_EVENT_LEADERS_ConferenceNumber = "ConferenceNumber";
	public static final String COL_TBL_EVENT_LEADERS_LeaderPasscode = "LeaderPasscode";
	public static final String COL_TBL_EVENT_LEADERS_GuestPasscode = "GuestPasscode";
	public static final String COL_TBL_EVENT_LEADERS_TollFreeNbr = "TollFreeNbr";
	public static final String COL_TBL_EVENT_LEADERS_MeetMeNbr = "MeetMeNbr";
	public static final String COL_TBL_EVENT_LEADERS_Phone1 = "Phone1";
	public static final String COL_TBL_EVENT_LEADERS_Phone2 = "Phone2";
	public static final String COL_TBL_EVENT_LEADERS_Fax = "Fax";
	public static final String COL_TBL_EVENT_LEADERS_WEMeetingJson = "WEMeetingJson";
	public static final String COL_TBL_EVENT_LEADERS_AppJoinUrlsJson = "AppJoinUrlsJson";
	/**
	 * This and MeetMeBrNameHash come from the version 106 step. Upgraded databases have them after
	 * AppJoinUrlsJson, while the create statement puts them before WEMeetingJson.
	 */
	public static final String COL_TBL_EVENT_LEADERS_TollFreeBrNameHash = "TollFreeBrNameHash";
	public static final String COL_TBL_EVENT_LEADERS_MeetMeBrNameHash = "MeetMeBrNameHash";
	/**
	 * The physical column order of event_leaders depends on whether the table was created fresh or
	 * upgraded. Cursors read by position must therefore use this projection or getColumnIndex, and
	 * never the table order.
	 */
	public final static String[] ALL_COLS_TBL_EVENT_LEADERS = {COL_ID, COL_TIMESTAMP, COL_TBL_EVENT_LEADERS_LeaderId, COL_TBL_EVENT_LEADERS_Name, COL_TBL_EVENT_LEADERS_Email, COL_TBL_EVENT_LEADERS_Organization, COL_TBL_EVENT_LEADERS_ConferenceNumber, COL_TBL_EVENT_LEADERS_LeaderPasscode, COL_TBL_EVENT_LEADERS_GuestPasscode, COL_TBL_EVENT_LEADERS_TollFreeNbr, COL_TBL_EVENT_LEADERS_MeetMeNbr, COL_TBL_EVENT_LEADERS_Phone1, COL_TBL_EVENT_LEADERS_Phone2, COL_TBL_EVENT_LEADERS_Fax, COL_TBL_EVENT_LEADERS_WEMeetingJson, COL_TBL_EVENT_LEADERS_AppJoinUrlsJson, COL_TBL_EVENT_LEADERS_TollFreeBrNameHash, COL_TBL_EVENT_LEADERS_MeetMeBrNameHash};
	/**
	 * A fresh table orders the two hash columns before the two Json columns, unlike the ALL_COLS
	 * array and unlike upgraded tables. No read may depend on the position of a column in the
	 * table.
	 */
	private static final String SQL_TBL_EVENT_LEADERS_CREATE =
			"create table " + TABLE_EVENT_LEADERS + "(" +
					COL_ID + " integer primary key autoincrement, " +
					COL_TIMESTAMP + " timestamp not null default current_timestamp, " +
					COL_TBL_EVENT_LEADERS_LeaderId + " text not null unique, " +
					COL_TBL_EVENT_LEADERS_Name + " text not null, " +
					COL_TBL_EVENT_LEADERS_Email + " text not null, " +
					COL_TBL_EVENT_LEADERS_Organization + " text not null, " +
					COL_TBL_EVENT_LEADERS_ConferenceNumber + " text not null, " +
					COL_TBL_EVENT_LEADERS_LeaderPasscode + " text not null, " +
					COL_TBL_EVENT_LEADERS_GuestPasscode + " text not null, " +
					COL_TBL_EVENT_LEADERS_TollFreeNbr + " text, " +
					COL_TBL_EVENT_LEADERS_MeetMeNbr + " text, " +
					COL_TBL_EVENT_LEADERS_Phone1 + " text, " +
					COL_TBL_EVENT_LEADERS_Phone2 + " text, " +
					COL_TBL_EVENT_LEADERS_Fax + " text, " +
					COL_TBL_EVENT_LEADERS_TollFreeBrNameHash + " text, " +
					COL_TBL_EVENT_LEADERS_MeetMeBrNameHash + " text, " +
					COL_TBL_EVENT_LEADERS_WEMeetingJson + " text, " +
					COL_TBL_EVENT_LEADERS_AppJoinUrlsJson + " text" +
					");";
	/**
	 * A plain drop, with no constraint across tables to worry about. No table in this schema
	 * declares a foreign key.
	 */
	private static final String SQL_TBL_EVENT_LEADERS_DROP = "drop table if exists " + TABLE_EVENT_LEADERS;


	/*
	 	TABLE event_items
		_id	integer	primary key autoincrement
		TimeStamp timestamp not null default current_timestamp
		EventId text
		ConferenceNumber text not null
		ConfFrequency	integer not null
		ConferenceDate text not null
		TimezoneName text not null
		ConfDuration integer
		StatusID integer not null
		ConferenceSubject text
		WEConfRunID text
		RunID	integer
		SeqNum integer
		Organization text
		LeaderFName text
		LeaderLName text
		RequiresPasscode integer not null
		IsRecurringMaster integer not null
		Tag text not null
	 */
	public static final String TABLE_EVENT_ITEMS = "event_items";
	/**
	 * EventId may be null here, unlike the unique, required EventId of event_trans, so an item row
	 * can exist without one.
	 */
	public static final String COL_TBL_EVENT_ITEMS_EventId = "EventId";
	public static final String COL_TBL_EVENT_ITEMS_ConferenceNumber = "ConferenceNumber";
	/**
	 * ConfFrequency, ConferenceDate, TimezoneName and StatusID are required. ConfDuration, RunID
	 * and SeqNum may be null, and have no default in this table.
	 */
	public static final String COL_TBL_EVENT_ITEMS_ConfFrequency = "ConfFrequency";
	public static final String COL_TBL_EVENT_ITEMS_ConferenceDate = "ConferenceDate";
	public static final String COL_TBL_EVENT_ITEMS_TimezoneName = "TimezoneName";
	public static final String COL_TBL_EVENT_ITEMS_ConfDuration = "ConfDuration";
	public static final String COL_TBL_EVENT_ITEMS_StatusID = "StatusID";
	public static final String COL_TBL_EVENT_ITEMS_ConferenceSubject = "ConferenceSubject";
	public static final String COL_TBL_EVENT_ITEMS_WEConfRunID = "WEConfRunID";
	public static final String COL_TBL_EVENT_ITEMS_RunID = "RunID";
	public static final String COL_TBL_EVENT_ITEMS_SeqNum = "SeqNum";
	public static final String COL_TBL_EVENT_ITEMS_Organization = "Organization";
	public static final String COL_TBL_EVENT_ITEMS_LeaderFName = "LeaderFName";
	public static final String COL_TBL_EVENT_ITEMS_LeaderLName = "LeaderLName";
	/**
	 * The two flag-like columns are integers and must be given on every insert, since they have no
	 * default.
	 */
	public static final String COL_TBL_EVENT_ITEMS_RequiresPasscode = "RequiresPasscode";
	public static final String COL_TBL_EVENT_ITEMS_IsRecurringMaster = "IsRecurringMaster";
	/**
	 * Tag is required but not unique, so many event_items rows can carry the same Tag value.
	 */
	public static final String COL_TBL_EVENT_ITEMS_Tag = "Tag";
	/**
	 * Same projection rule as the other ALL_COLS arrays. For event_items this order matches the
	 * create statement.
	 */
	public final static String[] ALL_COLS_TBL_EVENT_ITEMS = {COL_ID, COL_TIMESTAMP, COL_TBL_EVENT_ITEMS_EventId, COL_TBL_EVENT_ITEMS_ConferenceNumber, COL_TBL_EVENT_ITEMS_ConfFrequency, COL_TBL_EVENT_ITEMS_ConferenceDate, COL_TBL_EVENT_ITEMS_TimezoneName, COL_TBL_EVENT_ITEMS_ConfDuration, COL_TBL_EVENT_ITEMS_StatusID, COL_TBL_EVENT_ITEMS_ConferenceSubject, COL_TBL_EVENT_ITEMS_WEConfRunID, COL_TBL_EVENT_ITEMS_RunID, COL_TBL_EVENT_ITEMS_SeqNum, COL_TBL_EVENT_ITEMS_Organization, COL_TBL_EVENT_ITEMS_LeaderFName, COL_TBL_EVENT_ITEMS_LeaderLName, COL_TBL_EVENT_ITEMS_RequiresPasscode, COL_TBL_EVENT_ITEMS_IsRecurringMaster, COL_TBL_EVENT_ITEMS_Tag};
	private static final String SQL_TBL_EVENT_ITEMS_CREATE =
			"create table " + TABLE_EVENT_ITEMS + "(" +
					COL_ID + " integer primary key autoincrement, " +
					COL_TIMESTAMP + " timestamp not null default current_timestamp, " +
					COL_TBL_EVENT_ITEMS_EventId + " text, " +
					COL_TBL_EVENT_ITEMS_ConferenceNumber + " text not null, " +
					COL_TBL_EVENT_ITEMS_ConfFrequency + " integer not null, " +
					COL_TBL_EVENT_ITEMS_ConferenceDate + " text not null, " +
					COL_TBL_EVENT_ITEMS_TimezoneName + " text not null, " +
					COL_TBL_EVENT_ITEMS_ConfDuration + " integer, " +
					COL_TBL_EVENT_ITEMS_StatusID + " integer not null, " +
					COL_TBL_EVENT_ITEMS_ConferenceSubject + " text, " +
					COL_TBL_EVENT_ITEMS_WEConfRunID + " text, " +
					COL_TBL_EVENT_ITEMS_RunID + " integer, " +
					COL_TBL_EVENT_ITEMS_SeqNum + " integer, " +
					COL_TBL_EVENT_ITEMS_Organization + " text, " +
					COL_TBL_EVENT_ITEMS_LeaderFName + " text, " +
					COL_TBL_EVENT_ITEMS_LeaderLName + " text, " +
					COL_TBL_EVENT_ITEMS_RequiresPasscode + " integer not null, " +
					COL_TBL_EVENT_ITEMS_IsRecurringMaster + " integer not null, " +
					COL_TBL_EVENT_ITEMS_Tag + " text not null);";
	private static final String SQL_TBL_EVENT_ITEMS_DROP = "drop table if exists " + TABLE_EVENT_ITEMS;


	/*
 	TABLE event_items_searches
	_id	integer	primary key autoincrement
	TimeStamp timestamp not null default current_timestamp
	Tag	text not null unique
	FilterJson text not null
 */
	public static final String TABLE_EVENT_ITEMS_SEARCHES = "event_items_searches";
	/**
	 * Tag is unique here, so each Tag maps to at most one FilterJson row. A second insert with the
	 * same Tag fails on the constraint.
	 */
	public static final String COL_TBL_EVENT_ITEMS_SEARCHES_Tag = "Tag";
	public static final String COL_TBL_EVENT_ITEMS_SEARCHES_FilterJson = "FilterJson";
	public final static String[] ALL_COLS_TBL_EVENT_ITEMS_SEARCHES = {COL_ID, COL_TIMESTAMP, COL_TBL_EVENT_ITEMS_SEARCHES_Tag, COL_TBL_EVENT_ITEMS_SEARCHES_FilterJson};
	private static final String SQL_TBL_EVENT_ITEMS_SEARCHES_CREATE =
			"create table " + TABLE_EVENT_ITEMS_SEARCHES + "(" +
					COL_ID + " integer primary key autoincrement, " +
					COL_TIMESTAMP + " timestamp not null default current_timestamp, " +
					COL_TBL_EVENT_ITEMS_SEARCHES_Tag + " text not null unique, " +
					COL_TBL_EVENT_ITEMS_SEARCHES_FilterJson + " text not null);";
	private static final String SQL_TBL_EVENT_ITEMS_SEARCHES_DROP = "drop table if exists " + TABLE_EVENT_ITEMS_SEARCHES;

	
	/*
	 * Table names that this helper does not create.
	 */
	public static final String TABLE_EVENT_REMINDERS = "event_reminders";
	public static final String TABLE_EVENT_REG_PARTICIPANTS = "event_reg_participants";
	

	/*
	 	TABLE event_trans
		_id	integer	primary key autoincrement
		TimeStamp timestamp not null default current_timestamp
		AndroidEventId integer default 0
		EventId text not null unique
		LeaderJson text not null
		ConfType integer not null
		ConferenceDate text not null
		TimezoneName text not null
		ConfDuration integer not null
		StatusID integer not null
		ConferenceSubject text
		ConferenceDetails text
		OwnerName text
		OwnerPhone text
		OwnerEmail text
		iCalendarID text not null
		RequiresPasscode integer not null
		LeaderPasscode text
		GuestPasscode text
		HasWebEcho integer not null
		RunID integer not null default 0
		SeqNum integer not null default 0
		RegRequired integer not null
		LeaderDialInNbr text
		TollfreeNbr text
		InternationalNbr text
		CreateBy text not null
		CreateDate text not null
		LastModifiedBy text
		LastModified text
		RemindersJson text
		CDRJson	text
	 */
	public static final String TABLE_EVENT_TRANS = "event_trans";
	/**
	 * Defaults to 0 when an insert leaves it out. The column also allows null, because it has no
	 * "not null".
	 */
	public static final String COL_TBL_EVENT_TRANS_AndroidEventId = "AndroidEventId";
	/**
	 * The table's only unique key besides _id. It is text and required, so it has to be known
	 * before the insert.
	 */
	public static final String COL_TBL_EVENT_TRANS_EventId = "EventId";
	public static final String COL_TBL_EVENT_TRANS_LeaderJson = "LeaderJson";
	public static final String COL_TBL_EVENT_TRANS_ConfType = "ConfType";
	public static final String COL_TBL_EVENT_TRANS_ConferenceDate = "ConferenceDate";
	public static final String COL_TBL_EVENT_TRANS_TimezoneName = "TimezoneName";
	public static final String COL_TBL_EVENT_TRANS_ConfDuration = "ConfDuration";
	/**
	 * ConfType, ConferenceDate, TimezoneName, ConfDuration, StatusID, iCalendarID,
	 * RequiresPasscode, HasWebEcho, RegRequired, CreateBy, CreateDate and LeaderJson are required
	 * on insert.
	 */
	public static final String COL_TBL_EVENT_TRANS_StatusID = "StatusID";
	public static final String COL_TBL_EVENT_TRANS_ConferenceSubject = "ConferenceSubject";
	public static final String COL_TBL_EVENT_TRANS_ConferenceDetails = "ConferenceDetails";
	public static final String COL_TBL_EVENT_TRANS_OwnerName = "OwnerName";
	public static final String COL_TBL_EVENT_TRANS_OwnerPhone = "OwnerPhone";
	public static final String COL_TBL_EVENT_TRANS_OwnerEmail = "OwnerEmail";
	public static final String COL_TBL_EVENT_TRANS_iCalendarID = "iCalendarID";
	public static final String COL_TBL_EVENT_TRANS_RequiresPasscode = "RequiresPasscode";
	public static final String COL_TBL_EVENT_TRANS_LeaderPasscode = "LeaderPasscode";
	public static final String COL_TBL_EVENT_TRANS_GuestPasscode = "GuestPasscode";
    public static final String COL_TBL_EVENT_TRANS_HasWebEcho = "HasWebEcho";
    /**
     * RunID and SeqNum are required, but default to 0, so an insert may leave them out. In
     * event_items the same names are nullable with no default.
     */
    public static final String COL_TBL_EVENT_TRANS_RunID = "RunID";
    public static final String COL_TBL_EVENT_TRANS_SeqNum = "SeqNum";
    public static final String COL_TBL_EVENT_TRANS_RegRequired = "RegRequired";
    /**
     * LeaderDialInNbr, TollfreeNbr and InternationalNbr are added by the version 103 step. In
     * upgraded tables they follow RemindersJson at the end.
     */
    public static final String COL_TBL_EVENT_TRANS_LeaderDialInNbr = "LeaderDialInNbr";
    public static final String COL_TBL_EVENT_TRANS_TollfreeNbr = "TollfreeNbr";
    public static final String COL_TBL_EVENT_TRANS_InternationalNbr = "InternationalNbr";
    public static final String COL_TBL_EVENT_TRANS_CreateBy = "CreateBy";
    public static final String COL_TBL_EVENT_TRANS_CreateDate = "CreateDate";
    public static final String COL_TBL_EVENT_TRANS_LastModifiedBy = "LastModifiedBy";
    public static final String COL_TBL_EVENT_TRANS_LastModified = "LastModified";
    /**
     * Added in the version 102 step, so on upgraded databases it sits before the three dial-in
     * columns. A fresh table puts it near the end.
     */
    public static final String COL_TBL_EVENT_TRANS_RemindersJson = "RemindersJson";
    /**
     * Added in the version 104 step. It is the last column in both fresh and upgraded tables.
     */
    public static final String COL_TBL_EVENT_TRANS_CDRJson = "CDRJson";
    /**
     * Matches the create order of a fresh table. Upgraded tables place RemindersJson and the
     * dial-in numbers differently, so reads should go through this projection or by column name.
     */
    public final static String[] ALL_COLS_TBL_EVENT_TRANS = {COL_ID, COL_TIMESTAMP,
            COL_TBL_EVENT_TRANS_AndroidEventId, COL_TBL_EVENT_TRANS_EventId,
            COL_TBL_EVENT_TRANS_LeaderJson, COL_TBL_EVENT_TRANS_ConfType,
            COL_TBL_EVENT_TRANS_ConferenceDate, COL_TBL_EVENT_TRANS_TimezoneName,
            COL_TBL_EVENT_TRANS_ConfDuration, COL_TBL_EVENT_TRANS_StatusID,
            COL_TBL_EVENT_TRANS_ConferenceSubject, COL_TBL_EVENT_TRANS_ConferenceDetails,
            COL_TBL_EVENT_TRANS_OwnerName, COL_TBL_EVENT_TRANS_OwnerPhone, COL_TBL_EVENT_TRANS_OwnerEmail,
            COL_TBL_EVENT_TRANS_iCalendarID, COL_TBL_EVENT_TRANS_RequiresPasscode, COL_TBL_EVENT_TRANS_LeaderPasscode,
            COL_TBL_EVENT_TRANS_GuestPasscode, COL_TBL_EVENT_TRANS_HasWebEcho, COL_TBL_EVENT_TRANS_RunID,
            COL_TBL_EVENT_TRANS_SeqNum, COL_TBL_EVENT_TRANS_RegRequired, COL_TBL_EVENT_TRANS_LeaderDialInNbr,
            COL_TBL_EVENT_TRANS_TollfreeNbr, COL_TBL_EVENT_TRANS_InternationalNbr, COL_TBL_EVENT_TRANS_CreateBy,
            COL_TBL_EVENT_TRANS_CreateDate, COL_TBL_EVENT_TRANS_LastModifiedBy, COL_TBL_EVENT_TRANS_LastModified,
            COL_TBL_EVENT_TRANS_RemindersJson, COL_TBL_EVENT_TRANS_CDRJson};
	/**
	 * A fresh table gets every column here, including the five that the upgrade steps add, so a
	 * new install never runs an ALTER.
	 */
	private static final String SQL_TBL_EVENT_TRANS_CREATE =
			"create table " + TABLE_EVENT_TRANS + "(" +
					COL_ID + " integer primary key autoincrement, " +
					COL_TIMESTAMP + " timestamp not null default current_timestamp, " +
					COL_TBL_EVENT_TRANS_AndroidEventId + " integer default 0, " +
					COL_TBL_EVENT_TRANS_EventId + " text not null unique, " +
					COL_TBL_EVENT_TRANS_LeaderJson + " text not null, " +
					COL_TBL_EVENT_TRANS_ConfType + " integer not null, " +
					COL_TBL_EVENT_TRANS_ConferenceDate + " text not null, " +
					COL_TBL_EVENT_TRANS_TimezoneName + " text not null, " +
					COL_TBL_EVENT_TRANS_ConfDuration + " integer not null, " +
					COL_TBL_EVENT_TRANS_StatusID + " integer not null, " +
					COL_TBL_EVENT_TRANS_ConferenceSubject + " text, " +
					COL_TBL_EVENT_TRANS_ConferenceDetails + " text, " +
					COL_TBL_EVENT_TRANS_OwnerName + " text, " +
					COL_TBL_EVENT_TRANS_OwnerPhone + " text, " +
					COL_TBL_EVENT_TRANS_OwnerEmail + " text, " +
					COL_TBL_EVENT_TRANS_iCalendarID + " text not null, " +
					COL_TBL_EVENT_TRANS_RequiresPasscode + " integer not null, " +
					COL_TBL_EVENT_TRANS_LeaderPasscode + " text, " +
					COL_TBL_EVENT_TRANS_GuestPasscode + " text, " +
					COL_TBL_EVENT_TRANS_HasWebEcho + " integer not null, " +
					COL_TBL_EVENT_TRANS_RunID + " integer not null default 0, " +
					COL_TBL_EVENT_TRANS_SeqNum + " integer not null default 0, " +
					COL_TBL_EVENT_TRANS_RegRequired + " integer not null, " +
					COL_TBL_EVENT_TRANS_LeaderDialInNbr + " text, " +
					COL_TBL_EVENT_TRANS_TollfreeNbr + " text, " +
					COL_TBL_EVENT_TRANS_InternationalNbr + " text, " +
					COL_TBL_EVENT_TRANS_CreateBy + " text not null, " +
					COL_TBL_EVENT_TRANS_CreateDate + " text not null, " +
					COL_TBL_EVENT_TRANS_LastModifiedBy + " text, " +
					COL_TBL_EVENT_TRANS_LastModified + " text, " +
					COL_TBL_EVENT_TRANS_RemindersJson + " text, " +
					COL_TBL_EVENT_TRANS_CDRJson + " text " +
					");";
	/**
	 * Dropping event_trans removes every stored event row. resetDbEntities makes no backup of it
	 * before the drop.
	 */
	private static final String SQL_TBL_EVENT_TRANS_DROP = "drop table if exists " + TABLE_EVENT_TRANS;


	/**
	 * getName returns the fully qualified class name, so log lines carry the package as well as
	 * the class name.
	 */
	private static final String LOG_TAG = DbSQLHelper.class.getName();
	
	
	// Singleton
	private static DbSQLHelper mInstance = null;  
	/**
	 * Synchronized, so threads racing on the first call all get the same helper rather than two
	 * helpers on one database file. Later calls return the cached instance, and the context
	 * argument is then ignored.
	 */
	public static synchronized DbSQLHelper getInstance(Context context) {
		if (null == mInstance) {
			// Keeps the application context rather than the caller's. The static instance lives
			// for the whole process and must not hold a shorter-lived context.
			mInstance = new DbSQLHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	
	/*
	 * DB CREATE
	 */
	private void createDbEntities(SQLiteDatabase db) {
		// Each table is logged at info level, and its full create statement at debug level, just
		// before execution.
		Log.i(LOG_TAG, "Creating table " + TABLE_SYS_OLSON_WIN_TIMEZONE_MAPPING); 
		Log.d(LOG_TAG, "Executing " + SQL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_CREATE);
		// execSQL throws if the table already exists. Callers must reach this method only on an
		// empty database or after every drop in resetDbEntities.
		db.execSQL(SQL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_CREATE);
		
		Log.i(LOG_TAG, "Creating table " + TABLE_API_ACCESS); 
		Log.d(LOG_TAG, "Executing " + SQL_TBL_API_ACCESS_CREATE);
		// No table references another, so the create order of the tables could change without
		// breaking anything.
		db.execSQL(SQL_TBL_API_ACCESS_CREATE);
		
		Log.i(LOG_TAG, "Creating table " + TABLE_SYS_EVENT_REMINDER_METHODS); 
		Log.d(LOG_TAG, "Executing " + SQL_TBL_SYS_EVENT_REMINDER_METHODS_CREATE);
		db.execSQL(SQL_TBL_SYS_EVENT_REMINDER_METHODS_CREATE);
		
		Log.i(LOG_TAG, "Creating table " + TABLE_WP_LOGIN); 
		Log.d(LOG_TAG, "Executing " + SQL_TBL_WP_LOGIN_CREATE);
		db.execSQL(SQL_TBL_WP_LOGIN_CREATE);
		
		Log.i(LOG_TAG, "Creating table " + TABLE_EVENT_LEADERS);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_EVENT_LEADERS_CREATE);
		db.execSQL(SQL_TBL_EVENT_LEADERS_CREATE);
		
		Log.i(LOG_TAG, "Creating table " + TABLE_EVENT_ITEMS);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_EVENT_ITEMS_CREATE);
		// event_items and event_items_searches are created the same way as the other tables, with
		// no link between them in the schema.
		db.execSQL(SQL_TBL_EVENT_ITEMS_CREATE);
		
		Log.i(LOG_TAG, "Creating table " + TABLE_EVENT_ITEMS_SEARCHES);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_EVENT_ITEMS_SEARCHES_CREATE);
		db.execSQL(SQL_TBL_EVENT_ITEMS_SEARCHES_CREATE);
		
		Log.i(LOG_TAG, "Creating table " + TABLE_EVENT_TRANS);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_EVENT_TRANS_CREATE);
		// event_trans is created last. If any earlier statement fails, the exception escapes, and
		// SQLiteOpenHelper rolls back its open transaction.
		db.execSQL(SQL_TBL_EVENT_TRANS_CREATE);
		
	}

	/*
	 * DB RESET/DROP
	 */
	private void resetDbEntities(SQLiteDatabase db) {
		
		Log.i(LOG_TAG, "Dropping table " + TABLE_SYS_OLSON_WIN_TIMEZONE_MAPPING);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_DROP);
		// The drop order differs from the create order, which is harmless because the schema has
		// no foreign keys.
		db.execSQL(SQL_TBL_SYS_OLSON_WIN_TIMEZONE_MAPPING_DROP);
		
		Log.i(LOG_TAG, "Dropping table " + TABLE_SYS_EVENT_REMINDER_METHODS);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_SYS_EVENT_REMINDER_METHODS_DROP);
		db.execSQL(SQL_TBL_SYS_EVENT_REMINDER_METHODS_DROP);
		
		Log.i(LOG_TAG, "Dropping table " + TABLE_API_ACCESS);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_API_ACCESS_DROP);
		db.execSQL(SQL_TBL_API_ACCESS_DROP);
		
		Log.i(LOG_TAG, "Dropping table " + TABLE_WP_LOGIN);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_WP_LOGIN_DROP);
		db.execSQL(SQL_TBL_WP_LOGIN_DROP);
		
		Log.i(LOG_TAG, "Dropping table " + TABLE_EVENT_LEADERS);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_EVENT_LEADERS_DROP);
		db.execSQL(SQL_TBL_EVENT_LEADERS_DROP);
		
		Log.i(LOG_TAG, "Dropping table " + TABLE_EVENT_ITEMS);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_EVENT_ITEMS_DROP);
		db.execSQL(SQL_TBL_EVENT_ITEMS_DROP);
		
		Log.i(LOG_TAG, "Dropping table " + TABLE_EVENT_ITEMS_SEARCHES);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_EVENT_ITEMS_SEARCHES_DROP);
		db.execSQL(SQL_TBL_EVENT_ITEMS_SEARCHES_DROP);
		
		Log.i(LOG_TAG, "Dropping table " + TABLE_EVENT_TRANS);
		Log.d(LOG_TAG, "Executing " + SQL_TBL_EVENT_TRANS_DROP);
		// After this drop no table from this schema remains, and createDbEntities can create all
		// of them without a table-already-exists error.
		db.execSQL(SQL_TBL_EVENT_TRANS_DROP);

		// Rebuilding straight after the drops leaves the database at the full current schema, with
		// all tables present but empty.
		createDbEntities(db);
		
	}
	
	
	/*
	 * CONSTRUCTOR
	 */
	private DbSQLHelper(Context context){
		// A null factory means the default cursor factory is used. The file is not opened here.
		// onCreate, onUpgrade or onDowngrade run on the first getReadableDatabase or
		// getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	/*
	 * ON CREATE
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {  // not executed on apk upgrade
		// Runs only when the database file does not exist yet, inside a transaction, after which
		// the helper stores version 106. A new install therefore gets every column directly and
		// skips the ALTER steps.
		createDbEntities(db);
	}

	/*
	 * ON UPGRADE
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Adds the columns introduced by each version after the stored one, in order; a version
		// without its own branch rebuilds all tables
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			// Each branch matches exactly one version, so the order of the branches is free.
			// Example, 103 to 106: the loop visits 104, adding CDRJson, then 105, adding Password,
			// then 106, adding both hash columns.
			if (version == 106) {
				// ADD COLUMN appends the column at the end of the table, and existing rows get
				// null. Running the same step twice would fail with a duplicate column error.
				db.execSQL("ALTER TABLE " + TABLE_EVENT_LEADERS + " ADD COLUMN " + COL_TBL_EVENT_LEADERS_TollFreeBrNameHash + " text ");
				db.execSQL("ALTER TABLE " + TABLE_EVENT_LEADERS + " ADD COLUMN " + COL_TBL_EVENT_LEADERS_MeetMeBrNameHash + " text ");
			} else if (version == 105) {
				// An upgrade from 104 runs this step, then the step for 106.
				db.execSQL("ALTER TABLE " + TABLE_WP_LOGIN + " ADD COLUMN " + COL_TBL_WP_LOGIN_Password + " text ");
			} else if (version == 104) {
				// The upgrade from 103 begins here, then moves on to the steps for 105 and 106.
				db.execSQL("ALTER TABLE " + TABLE_EVENT_TRANS + " ADD COLUMN " + COL_TBL_EVENT_TRANS_CDRJson + " text ");
			} else if (version == 103) {
				// Three separate ALTER statements, because SQLite adds one column per ALTER TABLE.
				// They run in the same upgrade transaction, so a failure rolls back all three.
				db.execSQL("ALTER TABLE " + TABLE_EVENT_TRANS + " ADD COLUMN " + COL_TBL_EVENT_TRANS_LeaderDialInNbr + " text ");
				db.execSQL("ALTER TABLE " + TABLE_EVENT_TRANS + " ADD COLUMN " + COL_TBL_EVENT_TRANS_TollfreeNbr + " text ");
				db.execSQL("ALTER TABLE " + TABLE_EVENT_TRANS + " ADD COLUMN " + COL_TBL_EVENT_TRANS_InternationalNbr + " text ");
			} else if (version == 102) {
			    // The earliest step. An upgrade from 101 to 106 runs 102, 103, 104, 105 and 106 in
			    // turn, ending with the full event_trans schema.
			    db.execSQL("ALTER TABLE " + TABLE_EVENT_TRANS + " ADD COLUMN " + COL_TBL_EVENT_TRANS_RemindersJson + " text ");
			} else {
				// Any version without its own branch ends here, for example 107 or 101. Every table
				// is dropped and recreated empty, with all columns, so no later step runs.
				resetDbEntities(db);
				// Returning is required. Example, 100 to 106: version 101 resets every table to
				// the full schema, and if the loop went on, the step for 102 would add
				// RemindersJson again and throw a duplicate column error.
				return;
			}
		}
	}
	/**
	 * The SQLiteOpenHelper default for a downgrade throws. Here a downgrade instead rebuilds every
	 * table empty, so opening a version 105 build over a version 106 file discards all stored
	 * rows.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		resetDbEntities(db);
	}
	
	
	/*
	 * ON CONFIGURE
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
	}
	
}
