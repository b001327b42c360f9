package com.elvalix.android.mobile;

import android.content.Context;
import android.util.Log;

import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.contexcacssdk.ContexCacsException;
import com.elvalix.android.contexcacssdk.IClient;
import com.elvalix.android.contexcacssdk.ServiceFactory;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.mobile.tasks.CacsTask;
import com.elvalix.android.mobile.tasks.CacsTaskParam;
import com.elvalix.android.mobile.tasks.CacsTaskResult;

/**
 * Holds the CACS client and the CACS user token of one AlwaysOnControlActivity. No member throws;
 * CACS failures are logged. Calls that may come from the UI thread run as CacsTasks on the
 * serial AsyncTask executor, so they run in order with the AOC screens' own tasks.
 */
public class CacsAgent {
	private static final String LOG_TAG = CacsAgent.class.getName();

	private volatile IClient mCacsService;
	private volatile String mCurrentCacsUserId;

	/**
	 * Built in the activity's constructor, before its context is attached, so the context is not
	 * touched here; nothing else needs it.
	 */
	public CacsAgent(Context context) {
	}

	/**
	 * The CACS client for Constants.getCacsServiceUrl(), created on first use; null if it cannot be
	 * created.
	 */
	public IClient getCacsService() {
		if (mCacsService == null) {
			try {
				mCacsService = ServiceFactory.GetCacsService(Constants.getCacsServiceUrl());
			} catch (ContexCacsException e) {
				Log.e(LOG_TAG, "Creating the CACS client failed", e);
			}
		}
		return mCacsService;
	}

	public String getCurrentCacsUserId() {
		return mCurrentCacsUserId;
	}

	public void setCurrentCacsUserId(String cacsUserId) {
		mCurrentCacsUserId = cacsUserId;
	}

	public boolean isLoggedInCacs() {
		return mCurrentCacsUserId != null;
	}

	/**
	 * Logs the app user in to CACS for the conference number; the token is stored when the call
	 * succeeds.
	 */
	public void logInCacs(final WPLogin login, final String conferenceNumber) {
		new AgentTask() {
			@Override
			protected void call(IClient cacsSvc) throws ContexCacsException {
				mCurrentCacsUserId = cacsSvc.logInUser(login.LoginName, login.Password, conferenceNumber);
			}
		}.start();
	}

	/**
	 * Forgets the token and logs it off CACS.
	 */
	public void logOffCacs() {
		new AgentTask() {
			@Override
			protected void call(IClient cacsSvc) throws ContexCacsException {
				String cacsUserId = mCurrentCacsUserId;
				mCurrentCacsUserId = null;
				if (cacsUserId != null) {
					cacsSvc.logOffUser(cacsUserId);
				}
			}
		}.start();
	}

	public void associateConf(final String confId) {
		new AgentTask() {
			@Override
			protected void call(IClient cacsSvc) throws ContexCacsException {
				cacsSvc.associateConference(mCurrentCacsUserId, confId);
			}
		}.start();
	}

	public void ensureWebOperator(final String confId, final CASParty operator) {
		new AgentTask() {
			@Override
			protected void call(IClient cacsSvc) throws ContexCacsException {
				cacsSvc.ensureOperator(mCurrentCacsUserId, confId, operator);
			}
		}.start();
	}

	/**
	 * Runs one CACS call off the UI thread and logs its failure.
	 */
	private abstract class AgentTask extends CacsTask<Void, Void> {
		protected abstract void call(IClient cacsSvc) throws ContexCacsException;

		@SuppressWarnings("unchecked")
		void start() {
			execute(new CacsTaskParam<Void>());
		}

		@Override
		protected void preCacsTaskExecute() {
		}

		@Override
		protected CacsTaskResult<Void> onCacsTaskExecute(CacsTaskParam<Void> param) {
			CacsTaskResult<Void> result = new CacsTaskResult<Void>();
			try {
				call(getCacsService());
			} catch (ContexCacsException e) {
				result.Error = e;
			}
			return result;
		}

		@Override
		protected void postCacsTaskExecute(CacsTaskResult<Void> result) {
			if (result.Error != null) {
				Log.e(LOG_TAG, "CACS call failed, code " + result.Error.getErrorCode(), result.Error);
			}
		}
	}
}
