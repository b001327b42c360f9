/*
 * Response payload returning the reminders that match the request.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventReminder;

class GetEventRemindersResponse extends ResponseBase {

	EventReminder[] Reminders;
}
