package com.elvalix.android.mobile.bo;

import com.elvalix.android.mobile.util.TimeSpan;
import com.elvalix.android.mobile.util.Utility;

import java.util.Calendar;
import java.util.TimeZone;

public class AndroidEvent
{
	public long ID;
	public String Title;
	public String Description;
	public String Location;
	public long DtStart;
	public long DtEnd;
	/** Time zone ID used to convert to local time */
	public String Timezone;
	/** Calendar ID assoc with this event */
	public int CalendarID;
	
	public int Status;
	
	/**
	 * Returns the passcode digits only when the whole Location matches the dial-in plus "Passcode"
	 * pattern; otherwise returns null.
	 */
	public String getPasscode()
	{
		String ret = null;
		
		if ((this.Location != null) && (this.Location.length() > 0))
		{
			//	Match the location against a pattern: a dial in string followed by "Passcode" and the passcode digits.
			boolean isMatch = this.Location.matches("\\s*[[0-9][a-z][A-Z],\\s-()]+\\s*Passcode\\s*\\d*[\\s*#]*");
			if (isMatch)
			{
				//	Split the location on "Passcode". This splits it into two pieces: The dial in and the passcode. Convert the 
				//	passcode to digits only and return it.
				String[] contents = this.Location.split("Passcode");
				// The pattern allows no digits after "Passcode", and split drops trailing empty
				// pieces, so that case yields one piece and null.
				if (contents.length > 1)
				{
					ret = Utility.toDigitsOnly(contents[1]);
				}
			}
		}
				
		return ret;
	}
	/**
	 * Returns an empty string, not null, when Location is missing or does not match.
	 */
	public String getDirectDialString()
	{
		StringBuilder sb = new StringBuilder();
		
		if ((this.Location != null) && (this.Location.length() > 0))
		{
			//	Match the location against a pattern: a dial in string followed by "Passcode" and the passcode digits.
			boolean isMatch = this.Location.matches("\\s*[[0-9][a-z][A-Z],\\s-()]+\\s*Passcode\\s*\\d*[\\s*#]*");
			if (isMatch)
			{
				//	This is structure we are looking for, so split first on "Passcode." That should break it into two pieces: the
				//	dialin string, and the passcode. Those are joined on the string "Passcode" which is what we're splitting on, 
				//	so that string drops out.
				String[] contents = this.Location.split("Passcode");
				// A Location ending in "Passcode" with nothing after it splits into one piece and
				// produces no dial string.
				if (contents.length > 1)
				{
					//	We have the dialin string and the passcode. Dialin is always in the first position of the split array. 
					//	Trim the dialin piece, then extract only the digits from each.
					String dialInNbr = Utility.toDigitsOnly(contents[0].trim());
					String passcode = Utility.toDigitsOnly(contents[1]);
					
					//	The dial in number and the passcode are separated by five commas, each a dialer pause, 
					//	and the passcode is terminated by "#".
					sb.append(dialInNbr);
					for (int i=0; i<5; i++)
					{
						sb.append(",");
					}
					sb.append(passcode);
					sb.append("#");
				}
			}


		}
				
		//	That should now return a raw string
		return sb.toString();		
	}
	/**
	 * True selects DtStart and false selects DtEnd. Both fields are epoch milliseconds, shown in
	 * the Timezone zone.
	 */
	public Calendar getLocalTime(boolean isDtStartOrEnd)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(this.Timezone));
		if (isDtStartOrEnd)
		{
			c.setTimeInMillis(DtStart);
		}
		else
		{
			c.setTimeInMillis(DtEnd);
		}
		return c;
	}
	public int getDurationInMinutes()
	{
		int minutes = 0;
		
		Calendar cS = Calendar.getInstance(TimeZone.getTimeZone(this.Timezone));
		cS.setTimeInMillis(DtStart);
		Calendar cE = Calendar.getInstance(TimeZone.getTimeZone(this.Timezone));
		cE.setTimeInMillis(DtEnd);
		
		TimeSpan ts = Utility.getTimeSpan(cS, cE);
		
		// The absolute value keeps the result non-negative even if DtEnd is earlier than DtStart.
		minutes = (int)Math.abs(ts.getTotalMinutes());
		
		return minutes;
	}
	
	public AndroidEvent() {				
	}
	
	@Override public String toString() {
		return this.Title;
	}
}
