/*
 * Request body for ensureApiAccess. Gson uses the field names as JSON keys.
 */
package com.elvalix.android.clientappsdk;

import com.elvalix.android.clientappsdk.models.EventParticipant;

class EnsureApiAccessRequest extends RequestBase {

    String ClientAppId;
    EventParticipant Participant;
}
