/*
 * Request payload carrying the participant whose existence should be ensured.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventParticipant;

class EnsureEventParticipantRequest extends RequestBase {

	EventParticipant Participant;
}
