/*
 * Request payload carrying the event item to be built into a transaction.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventTransItem;

class BuildEventRequest extends RequestBase {

	EventTransItem EventItem;
}
