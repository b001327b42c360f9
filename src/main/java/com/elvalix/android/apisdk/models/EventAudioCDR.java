package com.elvalix.android.apisdk.models;

/**
 * Data object containing a Conference America audio call data record
 *
 */
public class EventAudioCDR {
	/**
	 * String to hold the time that the audio conference ended
	 */
	public String EndTime;
	
	/**
	 * String that uniquely identifies the audio call data record
	 */
	public String Id;
	
	/**
	 * AudioParticipant[] array holding information about the participants in the audio conference
	 */
	public AudioParticipant[] Participants;
	
	/**
	 * String to hold the time that the audio conference started
	 */
	public String StartTime;
	
	/**
	 * Integer to hold the total number of minutes that the audio conference lasted
	 */
	public int TotalMinutes;	

	/**
	 * Returns the number of participants in the audio CDR
	 */
	public int getNumberOfParts() {
		// A null Participants array counts as zero, so callers need no null check before using the
		// count.
		return (Participants != null) ? Participants.length : 0;
	}
}
