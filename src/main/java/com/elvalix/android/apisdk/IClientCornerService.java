package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;

/**
 * ClientCorner manages ClientCorner accounts operations.
 */
public interface IClientCornerService {

	/**
	 * Retrieves the client account information based on user's credentials.
	 * 
	 * @param loginName
	 *            The client account login name.
	 * @param password
	 *            The account password.
	 * @return The client account information.
	 */
	public WPLogin getLogin(String loginName, String password) throws ApiAccessException;

	/**
	 * Retrieves all applications that belong to a client account identified
	 * by login name.
	 * 
	 * @param loginName
	 *            The client account login name.
	 * @return The applications that belong to the account.
	 */
	public WPApplication[] getApplications(String loginName) throws ApiAccessException;
}
