/*
 * Holds the criteria for querying event items, which are begin and end date-times as strings, the
 * statuses to include and a timestamp, and converts them to and from JSON with Gson. Both
 * conversion methods wrap any failure, including a null or empty argument, in an
 * ApiAccessException, so callers handle a single exception type.
 */
package com.elvalix.android.mobile.bo;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class EventItemsFilter
{
	private String _beginDT;			public String getBeginDT() { return _beginDT; }   public void setBeginDT(String beginDT) {_beginDT=beginDT;}
	private String _endDT;				public String getEndDT() {  return _endDT; }	  public void setEndDT(String endDT) {_endDT=endDT;}
	private eEventStatus[] _statusIDs;	public eEventStatus[] getStatusIDs() {  return _statusIDs; }	  public void setStatusIDs(eEventStatus[] statusIDs) {_statusIDs=statusIDs;}
	private String _timeStamp;			public String getTimeStamp() {  return _timeStamp; }	  public void setTimeStamp(String timeStamp) {_timeStamp=timeStamp;}
	
	public EventItemsFilter()
	{
	}
	
	 /**
	  * Builds a new four-element array on every call, so a caller that changes the returned array
	  * affects no other caller.
	  */
	 public static eEventStatus[] getAllStatusIDs() 
	 {
		 List<eEventStatus> es = new ArrayList<eEventStatus>();				
		 es.add(eEventStatus.Scheduled);	
		 es.add(eEventStatus.Cancelled);
		 es.add(eEventStatus.Complete);
		 es.add(eEventStatus.Deleted);		 

		 eEventStatus[] ret = new eEventStatus[es.size()];
		 return es.toArray(ret);
	 }
	 
		public static String toJson(EventItemsFilter data) throws ApiAccessException {

			try {
				if (data == null)
					throw new IllegalArgumentException("data");
				return new Gson().toJson(data,EventItemsFilter.class);
			}
			catch (Exception e)
			{
				throw new ApiAccessException(e.getMessage(), e);			
			}
		}
		
		public static EventItemsFilter fromJson(String json) throws ApiAccessException {

			try {
				if ((json == null) || (json.length() <= 0)) 
					throw new IllegalArgumentException("json cannot be null or empty");
				GsonBuilder gb = new GsonBuilder();
				// The date format setting only affects fields of Date type; this class keeps its
				// date-times as strings, so they pass through Gson unchanged.
				gb.setDateFormat(DateFormat.FULL,DateFormat.FULL);
				Gson gson = gb.create();
				return gson.fromJson(json,EventItemsFilter.class);
			}
			catch (Exception e)
			{
				throw new ApiAccessException(e.getMessage(), e);
			}
		}
}
