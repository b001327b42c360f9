/*
 * Reminder PUT request listing the identifiers of reminders to remove.
 */
package com.elvalix.android.apisdk;

class RemoveEventRemindersRequest extends EventReminderHttpPutRequest {

	String[] ReminderIds;
}
