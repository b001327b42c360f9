/*
 * Response payload returning the event transaction built from the submitted item.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventTransaction;

class BuildEventResponse extends ResponseBase {

	EventTransaction EventTran;
}
