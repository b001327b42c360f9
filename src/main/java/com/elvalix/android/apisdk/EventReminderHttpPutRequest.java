/*
 * Base for reminder PUT requests whose Action holds "update" or "remove".
 */
package com.elvalix.android.apisdk;

abstract class EventReminderHttpPutRequest extends RequestBase {

	static final String k_ActionUpdate = "update";

	static final String k_ActionRemove = "remove";

	String Action;
}
