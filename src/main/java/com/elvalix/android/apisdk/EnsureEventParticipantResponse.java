/*
 * Response payload returning the participant record after the ensure operation.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventParticipant;

class EnsureEventParticipantResponse extends ResponseBase {

	EventParticipant Participant;
}
