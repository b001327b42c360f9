/*
 * Carries the list item to open or to build an event from.
 */
package com.elvalix.android.mobile.tasks;

import com.elvalix.android.apisdk.models.EventTransItem;

public class BuildEventTaskParam {
	public EventTransItem EventItem;
}
