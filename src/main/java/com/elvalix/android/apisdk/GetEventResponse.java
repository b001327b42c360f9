/*
 * Response payload returning one event transaction.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventTransaction;

class GetEventResponse extends ResponseBase {

	EventTransaction Event;
}
