/*
 * Adapts AsyncTask to a typed parameter and result: each AsyncTask callback forwards to an
 * abstract hook, and only the first parameter reaches onCacsTaskExecute.
 */
package com.elvalix.android.mobile.tasks;

import android.os.AsyncTask;

public abstract class CacsTask<I, O> extends AsyncTask<CacsTaskParam<I>, Void, CacsTaskResult<O>>{
	
	/**
	 * Does nothing on cancel; AsyncTask then skips onPostExecute, so postCacsTaskExecute is not
	 * called.
	 */
	@Override
	protected void onCancelled() {
		
	}
	
	protected abstract void preCacsTaskExecute();
	protected abstract CacsTaskResult<O> onCacsTaskExecute(CacsTaskParam<I> param);
	protected abstract void postCacsTaskExecute(CacsTaskResult<O> result);

	@Override
	protected void onPreExecute() {
		preCacsTaskExecute();
	}

	@Override
	protected CacsTaskResult<O> doInBackground(
			CacsTaskParam<I>... params) {
		return onCacsTaskExecute(params[0]);
	}

	@Override
	protected void onPostExecute(CacsTaskResult<O> result) {
		postCacsTaskExecute(result);
	}

}
