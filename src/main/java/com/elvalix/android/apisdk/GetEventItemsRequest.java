/*
 * Paged, sortable request for event items between two dates for one login.
 */
package com.elvalix.android.apisdk;

import java.util.Date;

class GetEventItemsRequest extends GetMultipleRequestBase {

	Date StartDT;

	Date EndDT;

	String LoginName;
}
