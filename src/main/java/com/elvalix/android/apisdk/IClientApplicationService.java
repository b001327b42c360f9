package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.ClientApplication;

/**
 * ClientApplication provides operation for branding customization.
 */
public interface IClientApplicationService {

	/**
	 * Retrieves the application information.
	 * 
	 * @param applicationId
	 *            The application identifier.
	 * @return The application information.
	 * @throws ApiAccessException
	 *             when an access error occurs.
	 */
	public ClientApplication getApplication(int applicationId) throws ApiAccessException;
}
