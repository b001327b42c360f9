package com.elvalix.android.apisdk.models;

import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Data object containing an individual EventTransaction item that is used in Agenda and Calendar collection data objects 
 *
 */
public class EventTransItem {
	/**
	 * Constant for the search date format
	 */
	public static final String SEARCH_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Integer duration in minutes of the conference call
     */
    public int ConfDuration;

    /**
     * eEventFrequency holding the Conference frequency
     */
    public eEventFrequency ConfFrequency;

    /**
     * String holding the Conference Date it should be the format MM/dd/yyyy hh:mm:ss a
     */
    public String ConferenceDate;

    /**
     * String holding the conference number
     */
    public String ConferenceNumber;

    /**
     * String holding conference subject
     */
    public String ConferenceSubject;

	/**
	 * String containing the guid that uniquely identifies the Event Transaction
	 */
	public String EventId;
	
	/**
	 * Boolean indicating if this event represents the Recurring Series master event. When this is true,
	 * the RunId and SeqNum values are meaningless
	 */
	public boolean IsRecurringMaster;

    /**
     * String holding the leader first name
     */
    public String LeaderFName;

    /**
     * String holding the leader last name
     */
    public String LeaderLName;
    
    /**
     * String holding the organization for the user who created the event
     */
    public String Organization;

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
     * StatusID holding the status of the conference
     */
    public eEventStatus StatusID;

    /**
     * String holding time zone name of conference
     */
    public String TimezoneName;
    
    /**
     * String holding the webecho conference run id if set
     */
    public String WEConfRunID;
    
	/**
	 * Removes html tags from the data object strings
	 * @param item
	 */
	@SuppressWarnings("deprecation")
	public static EventTransItem fromHtml(EventTransItem item) {
		// Rewrites four strings in place and returns the same instance. A null item fails here,
		// before any try block in the caller can catch it.
		if(item == null)
			throw new IllegalArgumentException("item");
		
		// Fix up the required strings
		if(item.ConferenceSubject != null)
			item.ConferenceSubject = Html.fromHtml(item.ConferenceSubject).toString();
		if(item.LeaderFName != null)
			item.LeaderFName = Html.fromHtml(item.LeaderFName).toString();
		if(item.LeaderLName != null)
			item.LeaderLName = Html.fromHtml(item.LeaderLName).toString();
		if(item.Organization != null)
			item.Organization = Html.fromHtml(item.Organization).toString();
		
		// Return the updated instance
		return item;
	}
	
    /**
     * Returns a String containing the default conference subject for this particular conference
     */
	public static String getDefaultConfSubject(EventTransItem item) {
		// Remove Html formatting from the item data
		item = EventTransItem.fromHtml(item);
		// The item is cleaned of HTML in place, so the caller's object changes too. The result
		// stays empty when ConferenceDate is null or does not match the pattern below, since every
		// exception is swallowed.
		String ret = "";
    	try {
    		// Build the default conference subject
        	SimpleDateFormat df = new SimpleDateFormat(EventTransaction.EVENT_DATE_FORMAT, Locale.US);
        	// The pattern matches EventTransaction.EVENT_DATE_FORMAT. It is parsed with English AM/PM
        	// in the device default time zone; the time shown uses the device's locale.
        	SimpleDateFormat tf = new SimpleDateFormat("hh:mm:ss a");
        	Date confDT = df.parse(item.ConferenceDate);
        	// The time appears twice: alone after "Conference at" and again inside the full date
        	// and time after "on".
        	ret = "Conference at " + tf.format(confDT) + " " + item.TimezoneName + " on " +
            		df.format(confDT);
    	} catch (Exception ex) {
    		// Don't handle exceptions, just return an empty string
    	}
    	
    	// Return the default conference subject
    	return ret;
    }
}
