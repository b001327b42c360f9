/*
 * Fields shared by response types such as UpdateEventReminderResponse.
 */
package com.elvalix.android.apisdk;

abstract class ResponseBase {
		String Message;		
		String ResultCode;
		String Version;
}
