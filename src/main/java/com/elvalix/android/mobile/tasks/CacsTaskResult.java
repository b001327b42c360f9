/*
 * Carries a task's output, or the SDK exception it raised.
 */
package com.elvalix.android.mobile.tasks;

import com.elvalix.android.contexcacssdk.ContexCacsException;

public class CacsTaskResult<T> {
	// output object
	public T Output;
	// error
	public ContexCacsException Error;
}
