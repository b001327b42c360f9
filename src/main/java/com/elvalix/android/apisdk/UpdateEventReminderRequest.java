/*
 * Adds one EventReminder to the fields of EventReminderHttpPutRequest.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventReminder;

class UpdateEventReminderRequest extends EventReminderHttpPutRequest {
 	EventReminder Reminder;
}
