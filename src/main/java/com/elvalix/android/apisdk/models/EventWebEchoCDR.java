package com.elvalix.android.apisdk.models;

/**
 * @exclude
 * Data object containing a Conference America Web Echo call data record
 *
 */
public class EventWebEchoCDR {
	/**
	 * String that uniquely identifies the Web Echo call data record
	 */
	public String Id;
	
	/**
	 * WebEchoParticipant[] array holding information about the participants in the Web conference
	 */
	public WebEchoParticipant[] Participants;	

	/**
	 * String to hold the time that the Web conference started
	 */
	public String StartTime;
	
	/**
	 * Double to hold the total number of minutes that the Web conference lasted
	 */
	public double TotalMinutes;
	
	/**
	 * Returns the number of participants in the Web Echo CDR
	 */
	public int getNumberOfParts() {
		// A null Participants array counts as zero, so callers need no null check before using the
		// count.
		return (Participants != null) ? Participants.length : 0;
	}
}
