/*
 * Pairs an AndroidEventId value with an EventTransaction, alongside the Id inherited from
 * EntityBase.
 */
package com.elvalix.android.mobile.bo;

import com.elvalix.android.apisdk.models.EventTransaction;

public class Event extends EntityBase { 
	public long AndroidEventId;	
	public EventTransaction EventTran;  	
}
