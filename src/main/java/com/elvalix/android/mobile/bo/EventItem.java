/*
 * Wraps an EventTransItem with a free-form Tag string and the Id inherited from EntityBase.
 */
package com.elvalix.android.mobile.bo;

import com.elvalix.android.apisdk.models.EventTransItem;

public class EventItem extends EntityBase	
{	
	public EventTransItem EventItem;
	public String Tag;		
}
