/*
 * The two ways to get an ApiAccess: from a user name, passcode and client app id, or from an
 * EventParticipant and client app id. Both report failures as ServiceAccessException.
 */
package com.elvalix.android.clientappsdk;

import com.elvalix.android.clientappsdk.models.ApiAccess;
import com.elvalix.android.clientappsdk.models.EventParticipant;

public interface IClientCornerService {

    ApiAccess getApiAccess(String userName, String passcode, String clientAppId) throws ServiceAccessException;

    ApiAccess ensureApiAccess(EventParticipant participant, String clientAppId) throws ServiceAccessException;
}
