package com.elvalix.android.apisdk.models;

import com.elvalix.android.apisdk.ApiAccessException;
import com.google.gson.Gson;

/**
 * Data object containing a Conference America call data records for a conference event
 *
 */
public class EventCDR {
	/**
	 * EventAudioCDR[] array holding information about the participants in audio conference that are part of
	 * the audio conference event 
	 */
	public EventAudioCDR[] AudioCDRs;
	
	/**
	 * String that uniquely identifies the conference event associated with the data object
	 */
	public String EventId;
	
	/**
	 * EventWebEchoCDR[] array holding information about the participants in any web conferences that are part of
	 * the audio conference event 
	 */
	public EventWebEchoCDR[] WebEchoCDRs;

	/**
	 * Returns a JSON string serialized form of the data object
	 * @param data
	 * @throws ApiAccessException
	 */
	public static String toJson(EventCDR data) throws ApiAccessException {
		// A new default Gson is built per call. It leaves out null fields, so a null AudioCDRs or
		// WebEchoCDRs array is absent from the output.
		try {
			// Validate the input parameter
			if(data == null)
				throw new IllegalArgumentException("data");
			
			// Return a JSON string serialized version of the data object
			return new Gson().toJson(data, EventCDR.class);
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
	public static EventCDR fromJson(String json) throws ApiAccessException {
		// Null or empty input and any Gson parse failure all surface as ApiAccessException with
		// the cause attached.
		try {
			// Validate the input parameter
			if(json == null || json.length() <= 0)
				throw new IllegalArgumentException("json cannot be null or empty");
			
			// Return an EventCDR instance that has been de-serialized from the JSON string
			return new Gson().fromJson(json, EventCDR.class);
		} catch (Exception ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}	
}
