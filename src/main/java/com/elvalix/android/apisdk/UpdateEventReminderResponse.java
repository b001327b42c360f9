/*
 * Adds nothing, so it carries only ResponseBase's Message, ResultCode and Version.
 */
package com.elvalix.android.apisdk;

class UpdateEventReminderResponse extends ResponseBase {
}
