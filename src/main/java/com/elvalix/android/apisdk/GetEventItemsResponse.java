/*
 * One page of event items, with Total inherited from GetMultipleResponse.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventTransItem;

class GetEventItemsResponse extends GetMultipleResponse {

	EventTransItem[] EventItems;
}
