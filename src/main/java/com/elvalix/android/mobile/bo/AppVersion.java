/*
 * Represents a three-part major.minor.build version number, parsed from a dotted string such as
 * "2.10.3" or built from three integers, each required to be zero or greater. Fields are private
 * with getters only, and equals, hashCode and compareTo all use the same three fields, so versions
 * can be sorted and used as map keys. toAppVersions turns an array of API version records into a
 * list by parsing each record's Version string.
 */
package com.elvalix.android.mobile.bo;

import com.elvalix.android.apisdk.models.ClientAppVersion;

import java.util.ArrayList;
import java.util.List;

public class AppVersion implements Comparable<AppVersion> 
{ 
	private int mMajor;		public int getMajor() { return mMajor; }
	private int mMinor;		public int getMinor() { return mMinor; }
	private int mBuild;		public int getBuild() { return mBuild; }
	
	public AppVersion(String name)
	{
		super();
		if ((name == null) || (name.length() <= 0))
			throw new IllegalArgumentException("name cannot be null or empty");
		
		String[] split = name.split("\\.");
		if ((split != null) && (split.length == 3))
		{
			int major;
			try
			{
				major = Integer.parseInt(split[0]);
				if (major >= 0)
					this.mMajor = major;
				else
					throw new IllegalArgumentException("major must be a integer greater than 0");
			}
			catch (Exception e)
			{
				// This catch also receives the negative-value exception thrown just above and
				// rethrows it with the same message, and a NumberFormatException from text like
				// "1.x.3" becomes an IllegalArgumentException too.
				throw new IllegalArgumentException("major must be a integer greater than 0");
			}

			int minor;
			try
			{
				minor = Integer.parseInt(split[1]);
				if (minor >= 0)
					this.mMinor = minor;
				else
					throw new IllegalArgumentException("minor must be a integer greater than 0");
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("minor must be a integer greater than 0");
			}

			int build;
			try
			{
				build = Integer.parseInt(split[2]);
				if (build >= 0)
					this.mBuild = build;
				else
					throw new IllegalArgumentException("build must be a integer greater than 0");
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("build must be a integer greater than 0");
			}
		}
		else
			throw new IllegalArgumentException("name must in #.#.# format");
	}
	
	public AppVersion(int major, int minor, int build) 
	{
		super();

		if (major >= 0)
			this.mMajor = major;
		else
			throw new IllegalArgumentException("major must be a integer greater than 0");
		
		if (minor >= 0)
			this.mMinor = minor;
		else
			throw new IllegalArgumentException("minor must be a integer greater than 0");
			
		if (build >= 0)
			this.mBuild = build;
		else
			throw new IllegalArgumentException("build must be a integer greater than 0");
	}
	
	@Override
	public String toString() 
	{
		return Integer.toString(getMajor()) + "." + Integer.toString(getMinor()) + "." + Integer.toString(getBuild());
	}

	@Override
	public boolean equals(Object o) 
	{
		AppVersion other = (o instanceof AppVersion) ? (AppVersion) o : null;
		return (other != null) && (getMajor() == other.getMajor()) && (getMinor() == other.getMinor()) && (getBuild() == other.getBuild());
	}
	
    @Override
    public int hashCode() 
    {
        // Hashing the dotted string keeps hashCode consistent with equals, because equal versions
        // produce identical text.
        return toString().hashCode();
    }

	@Override
	public int compareTo(AppVersion other) 
	{
		// Starts at -1 so that when major and minor match and this build is smaller, no branch
		// assigns and -1 is returned; for example, 1.2.3 compared with 1.2.5.
		int ret = -1;
		if (other == null)
			throw new IllegalArgumentException("other cannot be null");
		
		if (equals(other))
			ret = 0;
		else
		{
			if (getMajor() != other.getMajor())
				ret = (getMajor() > other.getMajor()) ? 1 : -1;
			else
			{
				if (getMinor() != other.getMinor())
					ret = (getMinor() > other.getMinor()) ? 1 : -1;
				else
				{
					if (getBuild() > other.getBuild())
						ret = 1;
				}
			}
		}
		return ret;
	}
	
	public static List<AppVersion> toAppVersions(ClientAppVersion[] versions) 
	{
		if (versions == null)
			throw new IllegalArgumentException("versions");
		
		List<AppVersion> sysVersions = new ArrayList<AppVersion>();
		
		for (ClientAppVersion ver : versions) 
		{
			// One malformed Version string makes the constructor throw, so the whole conversion
			// fails instead of skipping that entry.
			sysVersions.add(new AppVersion(ver.Version));
		}
		
		return sysVersions;
	}
}
