package com.elvalix.android.mobile.bo;

/** Base class for entities identified by a numeric Id */
public abstract class EntityBase
{
	/**
	 * Inherited by Event and EventItem as their Id.
	 */
	public long Id;	
}
