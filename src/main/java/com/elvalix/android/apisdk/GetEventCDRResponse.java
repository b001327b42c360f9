/*
 * Response payload returning the call detail record for the requested event.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventCDR;

class GetEventCDRResponse extends ResponseBase {

	public EventCDR Details;
}
