package com.elvalix.android.mobile.bo;

import java.util.ArrayList;
import java.util.List;

public class CalendarItem
{
	/** Calendar ID */
	public long ID;
	public String OwnerAccount;
	public String DisplayName;
	public int Color;

	public CalendarItem() {
	}
	@Override public String toString() {
		return this.DisplayName;
	}
	
	/**
	 * A null or empty input gives an empty list, never null.
	 */
	public static List<Long> getIDs(List<CalendarItem> calendars)
	{
		List<Long> ret = new ArrayList<Long>();
		
		if ((calendars != null) && (calendars.size() > 0))
		{
			for (CalendarItem ci : calendars)
			{
				ret.add(ci.ID);				
			}
		}
		
		return ret;
	}
	/**
	 * Returns the semi-colon delimited string of calendar IDs. Length of string not limited. 
	 * @param calendarIds List of Calendar IDs selected/saved for App event generation.
	 * @return the delimited IDs, or an empty string if there are none
	 */
	public static String toPreferenceValue(List<Long> calendarIds)
	{
		String s = "";
		
		if ((calendarIds != null) && (calendarIds.size() > 0))
		{
			int size = calendarIds.size();
			StringBuilder sb = new StringBuilder();
			for (int i =0; i< size; i++)
			{
				sb.append(calendarIds.get(i).toString());
				if (i < (size -1))
				{
					sb.append(";");
				}
			}			
			s = sb.toString();
		}
		
		return s;
	}
	
	/**
	 * Reverses toPreferenceValue. Pieces that do not parse are skipped, so "3;x;12" gives [3, 12].
	 * A null or empty input gives an empty list.
	 */
	public static List<Long> fromPreferenceValue(String persist)
	{
		List<Long> calendarIds = new ArrayList<Long>();
		
		if ((persist != null) && (persist.length() > 0))
		{
			String[] splitValues = persist.split(";");
			for (int i=0; i<splitValues.length; i++)
			{
				try
				{
					long id = Long.parseLong(splitValues[i]);
					calendarIds.add(id);					
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return calendarIds;
	}
}
