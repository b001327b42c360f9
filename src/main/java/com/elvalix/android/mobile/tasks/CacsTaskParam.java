package com.elvalix.android.mobile.tasks;

/**
 * Holds the single input that CacsTask passes to onCacsTaskExecute.
 */
public class CacsTaskParam<T> {
	// input object
	public T Input;
}
