package com.elvalix.android.apisdk.models;

import android.text.Html;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.GsonDateDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.Locale;

/**
 * Data object containing information about a Conference Event
 *
 */
public class EventTransaction {
	/**
	 * Constant for the event date format
	 */
	public static final String EVENT_DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";
    
    /**
     * EventCDR containing the Call Data Records for participate in a completed event
     */
    public EventCDR CDRInfo;

    /**
     * Integer duration in minutes of the conference call
     */
    public int ConfDuration;

    /**
     * eEventType holding the Conference type
     */
    public eEventType ConfType;

    /**
     * Date holding the Conference Date
     */
    public Date ConferenceDate;

    /**
     * String holding the conference details
     */
    public String ConferenceDetails;

    /**
     * String holding conference subject
     */
    public String ConferenceSubject;

    /**
     * String holding the user who created the record
     */
    public String CreateBy;

    /**
     * Date holding the date when the record was created
     */
    public Date CreateDate;

	/**
	 * String holding the conference Id
	 */
	public String EventId;

    /**
     * String holding the conference guest pass-code
     */
    public String GuestPasscode;

    /**
     * Boolean holds whether the conference had associate web echo meeting
     */
    public boolean HasWebEcho;

    /**
     * String holding in International access numbers
     */
    public String InternationalNbr;

    /**
     * Date holding the date when the last modified date
     */
    public Date LastModified;

    /**
     * String holding the user who last modified the record
     */
    public String LastModifiedBy;

    /**
     * EventLeader holding information about the Conference Leader
     */
    public EventLeader Leader;

    /**
     * String holding the conference leader dial-in phone number
     */
    public String LeaderDialInNbr;

    /**
     * String holding the leader pass-code
     */
    public String LeaderPasscode;

    /**
     * String holding the email address of the conference owner
     */
    public String OwnerEmail;

    /**
     * String holding the name of the conference owner
     */
    public String OwnerName;

    /**
     * String holding the phone number of the conference owner
     */
    public String OwnerPhone;

    /**
     * Boolean holding whether registration is required
     */
    public boolean RegRequired;
    
    /**
     * EventReminder[] holding any Reminders set for the Event
     */
    public EventReminder[] Reminders;
    
    /**
     * Boolean indicating whether the event requires a leader passcode to attend
     */
    public boolean RequiresPasscode;
	
	/**
	 * Integer holding the RunId, uniquely identifying the RunId for the recurring series the event
	 * transaction is associated with.  Will be > 0, even if there is no associated recurring series
	 */
	public int RunID;
	
	/**
	 *  Integer holding the SeqNum, uniquely identifying the sequence of the recurring event the event
	 *  transaction is associated with.  If the event transaction is not associated with a recurring
	 *  series then SeqNum should = 0
	 */
	public int SeqNum;

    /**
     * eEventStatus holding the status of the conference, see enum for details
     */
    public eEventStatus StatusID;

    /**
     * String holding time zone name of conference
     */
    public String TimezoneName;
    
    /**
     * String holding conference toll-free dial in number
     */
    public String TollfreeNbr;
	
	/**
	 * UUID holing the unique identification used when generate iCalendar entries, this value will be
	 * null if there is no iCalendar entry
	 */
	public UUID iCalendarID;
    
    /**
     * Returns the Owner first name from the OwnerName string
     */
    public String getOwnerFirstName() {
		// Declare variables for parsing the owner name
		String[] pName;
		// OwnerName is read as "Last, First", split on comma plus space, so "Doe, Jane" gives
		// "Jane". Without that separator the whole string is returned, so "Jane Doe" gives "Jane
		// Doe". This is the reverse of EventLeader, which splits on spaces.
		String firstName = "";
		
		// If a owner name has been provided then parse the first name
		if(OwnerName != null && OwnerName.length() > 0) {
			// Split the owner name by ", "
			pName = OwnerName.split(", ");
			// If there are multiple parts then the first name will be the second part
			if(pName.length > 1)
				firstName = pName[1];
			else
				// Else use default value of the entire string representing the first name
				if(pName.length > 0)
					firstName = pName[0];			
		}
		
		// Return the first name
		return firstName;
    }
	
    /**
     * Returns the Owner last name from the OwnerName string
     */
    public String getOwnerLastName() {
		// Declare variables for parsing the owner name
		String[] pName;
		// Takes the part before ", ", so "Doe, Jane" gives "Doe". A name with no ", " is returned
		// whole, so owner first and last name are then the same string.
		String lastName = "";
		
		// If a owner name has been provided then parse the last name
		if(OwnerName != null && OwnerName.length() > 0) {
			// Split the owner name by ", "
			pName = OwnerName.split(", ");
			// If there are multiple parts then the last name will be the first part
			if(pName.length > 1)
				lastName = pName[0];
			else
				// Else use default value of the entire string representing the last name
				if(pName.length > 0)
					lastName = pName[0];			
		}
		
		// Return the last name
		return lastName;
    }
    
    /**
     * Converts the conference date into a string
     */
    public String getConferenceDateStr() {
    	// Formats with EVENT_DATE_FORMAT in the device default time zone, with English AM/PM. A new
    	// formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
    	SimpleDateFormat df = new SimpleDateFormat(EVENT_DATE_FORMAT, Locale.US);
    	return df.format(ConferenceDate);
    }
    
	/**
	 * Removes html tags from the data object strings
	 * @param eventTran
	 */
	@SuppressWarnings("deprecation")
	public static EventTransaction fromHtml(EventTransaction eventTran) {
		// Mutates the given instance and returns it. A null argument throws
		// IllegalArgumentException.
		if(eventTran == null)
			throw new IllegalArgumentException("eventTran");
		
		// Fix up the required strings
		if(eventTran.ConferenceDetails != null)
			eventTran.ConferenceDetails = Html.fromHtml(eventTran.ConferenceDetails).toString();
		// Each string, and Leader, is skipped when null.
		if(eventTran.ConferenceSubject != null)
			eventTran.ConferenceSubject = Html.fromHtml(eventTran.ConferenceSubject).toString();
		if(eventTran.CreateBy != null)
			eventTran.CreateBy = Html.fromHtml(eventTran.CreateBy).toString();
		if(eventTran.LastModifiedBy != null)
			eventTran.LastModifiedBy = Html.fromHtml(eventTran.LastModifiedBy).toString();
		if(eventTran.OwnerName != null)
			eventTran.OwnerName = Html.fromHtml(eventTran.OwnerName).toString();
		// Leader's Name and Organization are converted by EventLeader.fromHtml, which changes that
		// same object.
		if(eventTran.Leader != null)
			eventTran.Leader = EventLeader.fromHtml(eventTran.Leader);
		
		// Return the updated instance
		return eventTran;
	}
    
    /**
     * Returns a JSON string serialized form of the data object
     * @param data
     * @throws ApiAccessException
     */
    public static String toJson(EventTransaction data) throws ApiAccessException {
        // Date fields go through plain Gson here in its default date format, while fromJson reads
        // them through GsonDateDeserializer.
        try {
            // Validate the input parameter
            if(data == null)
                throw new IllegalArgumentException("data");

            // Return a JSON string serialized version of the data object
            return new Gson().toJson(data, EventTransaction.class);
        } catch (Exception ex) {
            throw new ApiAccessException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns a new instance of the class based on a parameter containing a JSON string serialized
     * instance of the data object
     * @param json
     * @return
     * @throws ApiAccessException
     */
    public static EventTransaction fromJson(String json) throws ApiAccessException {
        // Null or empty input is rejected before parsing. Any exception thrown while parsing,
        // including one from GsonDateDeserializer, comes back as ApiAccessException.
        try {
            // Validate the input parameter
            if(json == null || json.length() <= 0)
                throw new IllegalArgumentException("json cannot be null or empty");

            // Return an EventTransaction instance that has been de-serialized from the JSON string
            // Add a gsonBuilder that will support the date format
            return new GsonBuilder()
                    .registerTypeAdapter(Date.class, new GsonDateDeserializer())
                    .create()
                    .fromJson(json, EventTransaction.class);
        } catch (Exception ex) {
            throw new ApiAccessException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns a default conference event display subject from an event transaction
     * @param eventTran
     * @return
     */
    public static String getDefaultConfSubject(EventTransaction eventTran) {
    	// Declare and initialize variables to be used for the date display format and parsing
    	SimpleDateFormat df = new SimpleDateFormat(EVENT_DATE_FORMAT, Locale.US);
    	// eventTran is stripped of HTML in place before the text is built, so the caller's object
    	// changes. A null argument throws IllegalArgumentException from fromHtml.
    	SimpleDateFormat tf = new SimpleDateFormat("hh:mm:ss a");
    	
    	// Remove any html formatting from the event transaction
    	eventTran = fromHtml(eventTran);
    	
    	// Build the default string using the required data in the event
        // Produces "Conference at <time> <TimezoneName> on <date and time>"; the time repeats
        // because df includes it. Both formatters use the device default time zone, not
        // TimezoneName.
        return  "Conference at " + tf.format(eventTran.ConferenceDate) + " " +
        		eventTran.TimezoneName + " on " + df.format(eventTran.ConferenceDate);
    }
}
