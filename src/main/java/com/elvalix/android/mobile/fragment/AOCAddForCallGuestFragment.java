/*
 * Lets the user add a named phone participant to a conference and reports the outcome to the host
 * activity. A click validates both fields and reuses a party the host already knows. Otherwise it
 * checks the number format and starts AddPartyTask. The guest id that task returns is polled by
 * WaitAddedPartyTask until the host finds the party, with a CountDownTimer between tries, up to a
 * limit before failure is reported. The task and timer fields are shared state: each task clears
 * its own field when it finishes, and cancelBackendTasks stops all three on attach and on detach.
 */
package com.elvalix.android.mobile.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalix.android.contexcacssdk.ContexCacsException;
import com.elvalix.android.contexcacssdk.IClient;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;

import java.util.ArrayList;
import java.util.List;

public class AOCAddForCallGuestFragment extends CacsClientBaseFragment {

	/**
	 * The hosting activity must implement this, and onAttach enforces it. onGuestAdded carries the
	 * conference id and the new guest id. onGuestAddFailed reports an add that failed or a wait
	 * that gave up.
	 */
	public interface Callbacks {
		public void onGuestAdded(String conferenceId, String guestId);

		public void onGuestAddFailed();
	}

	public static final String PARAM_CONFERENCE_ID = "conference_id";
	/**
	 * This is the delay between lookups. Only the timer's finish matters because onTick does
	 * nothing.
	 */
	private static final int TASK_TIMEOUT_TIMER_COUNTDOWN = 1500;
	private static final int TASK_TIMEOUT_TIMER_COUNTDOWN_INTERVAL = 500;

	private static final String LOG_TAG = AOCAddForCallGuestFragment.class.getName();

	private View mlytLoadingStatus;
	private EditText mtxtPartyName, mtxtPhoneNumber;
	private Button mbtnAddThenCallParty;
	private String mConferenceId;
	private Callbacks mListener;

	private AddPartyTask mAddPartyTask;
	private WaitAddedPartyTask mWaitAddedPartyTask;
	private CountDownTimer mTimeoutTimer;

	private void addParty(final CASParty party) {
		mAddPartyTask = new AddPartyTask();
		mAddPartyTask.execute(party);
	}

	/**
	 * An AsyncTask instance can run only once, so each poll first cancels any pending timer and
	 * any running wait task, then builds a fresh task. The count passed in is the number of
	 * lookups already made, so the new task continues the tally.
	 */
	private void waitAddedParty(final String partyId, int count) {
		if (mTimeoutTimer != null) {
			mTimeoutTimer.cancel();
			mTimeoutTimer = null;
		}

		if (mWaitAddedPartyTask == null)
			mWaitAddedPartyTask = new WaitAddedPartyTask();
		else {
			mWaitAddedPartyTask.cancel(true);
			mWaitAddedPartyTask = null;
			mWaitAddedPartyTask = new WaitAddedPartyTask();
		}
		mWaitAddedPartyTask.mCount = count;
		mWaitAddedPartyTask.execute(partyId);
	}

	public AOCAddForCallGuestFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);

		// Without arguments, mConferenceId stays null and is passed on as null.
		Bundle args = getArguments();
		if (args != null) {
			mConferenceId = args.getString(PARAM_CONFERENCE_ID);
		}
		getAppContext().setTitle(R.string.add_and_call_participant);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_aoc_guest_add_for_call, container, false);

		mlytLoadingStatus = rootView.findViewById(R.id.lytLoadingStatus);
		mtxtPartyName = (EditText) rootView.findViewById(R.id.txtPartyName);
		mtxtPhoneNumber = (EditText) rootView.findViewById(R.id.txtPhoneNumber);
		mbtnAddThenCallParty = (Button) rootView.findViewById(R.id.btnAddThenCallParty);
		mbtnAddThenCallParty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAppContext().hideKeyboard(v);
				String partyName = mtxtPartyName.getText().toString();
				String partyPhoneNumber = mtxtPhoneNumber.getText().toString();
				// Both fields must be non-empty. Otherwise only the first empty one, name before
				// phone, is reported, using its hint text.
				if (partyName != null && partyName.length() > 0 && partyPhoneNumber != null && partyPhoneNumber.length() > 0) {
					CASParty party = ((AlwaysOnControlActivity) getAppContext()).searchParty(false, partyName, partyPhoneNumber);
					if (party != null) {
						((AlwaysOnControlActivity) getAppContext()).onGuestAdded(mConferenceId, party.id);
					} else {
						// Accepts a 1 followed by exactly ten digits (11 digits in all), or 011
						// followed by any digits, even none. Spaces, dashes or a plus sign make it
						// fail.
						boolean isMatch = partyPhoneNumber.matches("(^1\\d{3}\\d{3}\\d{4}$)|(^011\\d*$)");
						if (isMatch) {
							party = new CASParty();
							party.moderator = "Participant";
							party.name = partyName;
							party.phoneNumber = partyPhoneNumber;
							addParty(party);
						} else
							getAppContext().getFacade().showToastNotification(true, R.string.invalid_dialout_number, null, Toast.LENGTH_LONG);
					}
				} else if (partyName == null || (partyName != null && partyName.length() <= 0)) {
					getAppContext().getFacade().showToastNotification(false, 0,
							mtxtPartyName.getHint().toString() + " " + getAppContext().getString(R.string.cannot_be_blank), Toast.LENGTH_SHORT);
				} else if (partyPhoneNumber == null || (partyPhoneNumber != null && partyPhoneNumber.length() <= 0)) {
					getAppContext().getFacade().showToastNotification(false, 0,
							mtxtPhoneNumber.getHint().toString() + " " + getAppContext().getString(R.string.cannot_be_blank), Toast.LENGTH_SHORT);
				}
			}
		});

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Callbacks");
		}
		// Clears any task or timer still referenced before new work can start.
		cancelBackendTasks();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		cancelBackendTasks();
		mListener = null;
	}

	@Override
	protected void cancelBackendTasks() {
		if (mTimeoutTimer != null) {
			mTimeoutTimer.cancel();
			mTimeoutTimer = null;
		}
		if (mAddPartyTask != null) {
			mAddPartyTask.cancel(true);
			mAddPartyTask = null;
		}
		if (mWaitAddedPartyTask != null) {
			mWaitAddedPartyTask.cancel(true);
			mWaitAddedPartyTask = null;
		}
	}

	private class AddPartyTask extends AsyncTask<CASParty, Void, String> {
		private AlwaysOnControlActivity mContext;

		private AddPartyTask() {
			super();
			// Captures the host at construction; it is cast to AlwaysOnControlActivity, so any
			// other host fails here.
			mContext = (AlwaysOnControlActivity) getAppContext();
		}

		@Override
		protected void onPreExecute() {
			mbtnAddThenCallParty.setEnabled(false);
			mlytLoadingStatus.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(CASParty... params) {
			String guestId = null;
			// Only the first party is sent and only the first returned id is used. A service error
			// is printed and yields null, which onPostExecute treats as failure.
			IClient cacsSvc = mContext.getCacsAgent().getCacsService();
			String cacsUserId = mContext.getCacsAgent().getCurrentCacsUserId();
			try {
				List<CASParty> parties = new ArrayList<CASParty>();
				parties.add(params[0]);
				parties = cacsSvc.addParties(cacsUserId, mConferenceId, parties);
				guestId = (parties != null && parties.size() > 0) ? parties.get(0).id : null;
			} catch (ContexCacsException e) {
				e.printStackTrace();
			}

			return guestId;
		}

		@Override
		protected void onPostExecute(String guestId) {
			// Clears its own field first so cancelBackendTasks skips it. When the fragment is
			// detached there is no listener and the result is dropped. On success the loading
			// indicator stays up while polling begins.
			mAddPartyTask = null;
			if (mListener != null) {
				if (guestId != null)
					waitAddedParty(guestId, 0);
				else {
					mListener.onGuestAddFailed();
					mContext.getFacade().showToastNotification(true, R.string.guest_failed_be_added, null, Toast.LENGTH_LONG);
				}
			}
		}

		@Override
		protected void onCancelled() {
			mAddPartyTask = null;
			mlytLoadingStatus.setVisibility(View.GONE);
		}
	}

	private class WaitAddedPartyTask extends AsyncTask<String, Void, CASParty> {
		/**
		 * Lookup n sets mCount to n, and a null result retries while n is at most 10. So ten
		 * retries follow the first lookup, and a null on the eleventh lookup reports failure.
		 */
		private final int MAX_TRIES = 10;

		private AlwaysOnControlActivity mContext;
		private String mPartyId;
		private int mCount;

		private WaitAddedPartyTask() {
			super();
			mContext = (AlwaysOnControlActivity) getAppContext();
			mCount = 0;
		}

		@Override
		protected void onPreExecute() {
			mbtnAddThenCallParty.setEnabled(false);
			mlytLoadingStatus.setVisibility(View.VISIBLE);
		}

		@Override
		protected CASParty doInBackground(String... params) {
			mPartyId = params[0];
			mCount++;
			// A null result means the host does not have the party yet.
			return mContext.getParty(mPartyId);
		}

		@Override
		protected void onPostExecute(CASParty party) {
			mWaitAddedPartyTask = null;
			if (mListener != null) {
				if (party != null) {
					mbtnAddThenCallParty.setEnabled(true);
					mlytLoadingStatus.setVisibility(View.GONE);
					mListener.onGuestAdded(mConferenceId, party.id);
				} else if (mCount <= MAX_TRIES) {
					// waitAddedParty nulled the timer before this task started, so a new timer is
					// built on each retry. Its onFinish starts the next task with this task's
					// count.
					if (mTimeoutTimer == null) {
						mTimeoutTimer = new CountDownTimer(TASK_TIMEOUT_TIMER_COUNTDOWN, TASK_TIMEOUT_TIMER_COUNTDOWN_INTERVAL) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								// Each retry builds a new task through waitAddedParty, which carries the count on.
								waitAddedParty(mPartyId, mCount);
							}
						};
					}
					mTimeoutTimer.start();
				} else {
					// Reached when the final lookup still finds nothing: the host is told and a
					// failure toast is shown.
					mListener.onGuestAddFailed();
					mContext.getFacade().showToastNotification(true, R.string.guest_failed_be_added, null, Toast.LENGTH_LONG);
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Hides the loading indicator; the cancelled task's result is never delivered.
			mWaitAddedPartyTask = null;
			mlytLoadingStatus.setVisibility(View.GONE);
		}
	}
}
