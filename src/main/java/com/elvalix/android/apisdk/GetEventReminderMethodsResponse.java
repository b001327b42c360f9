/*
 * Response payload listing the available event reminder methods.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventReminderMethod;

class GetEventReminderMethodsResponse extends ResponseBase {

	EventReminderMethod[] Methods;
}
