/*
 * Request payload that carries an array of reminders to add in one call.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventReminder;

class AddEventRemindersRequest extends RequestBase {

	EventReminder[] Reminders;
}
