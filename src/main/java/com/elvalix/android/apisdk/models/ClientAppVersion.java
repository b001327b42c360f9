package com.elvalix.android.apisdk.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object containing a Conference America client application version information
 *
 */
public class ClientAppVersion implements Serializable {
	/**
	 * String containing additional information about the client application version
	 */
	public String AdditionalInfo;
	
	/**
	 * String containing the remote url where the client application version can be downloaded
	 */
	public String DownloadUrl;
	
	/**
	 * String containing the application version identification string
	 */
	public String Identification;
	
	/**
	 * String containing the remote url that has additional information about the client application version
	 */
	public String InformationUrl;
	
	/**
	 * Date object containing the date that the client application version became available for download
	 */
	public Date ReleaseDate;

	/**
	 * eClientAppVersionType that identifies the Type for the client application version
	 */
	public eClientAppVersionType Type;

	/**
	 * String containing the client application version
	 */
	public String Version;
}
