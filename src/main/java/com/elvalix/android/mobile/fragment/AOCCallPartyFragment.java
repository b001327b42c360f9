/*
 * Runs one outgoing call to a single conference party through five dial-out states held in
 * mDialoutStatus, polling the hosting activity's party data to move from one state to the next.
 * makeDialout stores a state and starts a ReloadPageTask. That task's onPostExecute runs
 * reloadPage and validityChecking on the UI thread, redraws the status text, phone field and
 * buttons, and starts a 1.5 s timer that calls makeDialout again while the state is not
 * NotConnected. The two buttons feed doNext and doCancel, which start one-shot AsyncTasks that
 * call the conference service with the current user and mConferenceId. An edited number goes
 * through UpdatePartyTask and a retrying WaitUpdatedPartyTask before dialing starts. Outcomes
 * leave through the Callbacks interface that the hosting activity must implement, and
 * cancelBackendTasks stops the polling tasks and timers on attach and detach.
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
import android.widget.TextView;
import android.widget.Toast;

import com.elvalix.android.contexcacssdk.ContexCacsException;
import com.elvalix.android.contexcacssdk.IClient;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment for dialing your party.
 * 
 * Activities containing this fragment must implement the
 * {@link AOCCallPartyFragment.Callbacks} interface to handle interaction
 * events.
 *
 */
public class AOCCallPartyFragment extends CacsClientBaseFragment {
    private static final String LOG_TAG = AOCCallPartyFragment.class
            .getName();

    /**
     * Argument keys read in onCreate; when the status key is absent, the status defaults to
     * DIALOUT_STATUS_NotConnected.
     */
    public static final String PARAM_IS_FOR_LEADER = "is_for_leader";
    public static final String PARAM_CONFERENCE_ID = "conference_id";
    public static final String PARAM_PARTY_ID = "party_id";
    public static final String PARAM_DIALOUT_STATUS = "dialout_status";

    /**
     * The dial-out states stored in mDialoutStatus and matched by every switch in the class; a
     * value outside these five falls into the default branch of the switches that have one.
     */
    public static final int DIALOUT_STATUS_NotConnected = 0;
    public static final int DIALOUT_STATUS_Calling = 1;
    public static final int DIALOUT_STATUS_Connecting = 2;
    public static final int DIALOUT_STATUS_Connected = 3;
    public static final int DIALOUT_STATUS_JoinBackLeader = 4;

    /**
     * onFinish fires 1500 ms after start and the 500 ms ticks are ignored, so the timer acts as a
     * one-shot delay between polls.
     */
    private static final int RELOAD_PAGE_TIMER_COUNTDOWN = 1500;
    private static final int RELOAD_PAGE_TIMER_COUNTDOWN_INTERVAL = 500;
    /**
     * The same one-shot 1.5 s delay, used between WaitUpdatedPartyTask retries; with up to eleven
     * lookups, the retries spend about 15 s waiting in all.
     */
    private static final int TASK_TIMEOUT_TIMER_COUNTDOWN = 1500;
    private static final int TASK_TIMEOUT_TIMER_COUNTDOWN_INTERVAL = 500;

    /**
     * Conference id passed to every service call made by the inner tasks.
     */
    private String mConferenceId;

    // UI references
    private View    mlytLoadingStatus;
    private TextView mtxtDialoutStatus;
    private TextView mtxtPartyName;
    private EditText mtxtPartyPhoneNumber;
    private Button  mbtnCallParty;
    private Button  mbtnCancelCallParty;

    /**
     * Latest party snapshot from the activity. reloadPage replaces it on every poll, the button
     * handlers act on whatever it holds at click time, and doNext may overwrite its phone number.
     */
    private CASParty    mParty;
    /**
     * Selects the leader flow, where CallPartyTask passes the party to ensureOperator, or the
     * guest flow, which calls the party by id and rejoins the web operator.
     */
    private boolean     mIsForLeader = false;
    /**
     * Id looked up on each poll; it is set only in onCreate.
     */
    private String      mPartyId;
    /**
     * Current dial-out step; it changes only through makeDialout or the onCreate argument.
     */
    private int         mDialoutStatus = DIALOUT_STATUS_NotConnected;

    // These are the Activity callbacks this fragment requires. Please
    // see the Activity documentation for details.
    private Callbacks mListener;

    // task references
    private ReloadPageTask          mReloadPageTask;
    /**
     * Delay before the next poll; it is null whenever no poll is scheduled, because
     * resetReloadPageTaskTimer clears it.
     */
    private CountDownTimer          mReloadPageTimer;
    /**
     * Retry state for confirming a number update; waitUpdatedParty and cancelBackendTasks replace
     * or clear both fields.
     */
    private WaitUpdatedPartyTask    mWaitUpdatedPartyTask;
    private CountDownTimer          mTimeoutTimer;

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface Callbacks {
        /**
         * Receives the party id when the flow ends normally, for example once a guest is joined or
         * a leader is connected.
         */
        void onCallPartyCompleted(String partyId);
        /**
         * Receives the party id when the flow is aborted; UpdatePartyTask passes null here when
         * its update fails.
         */
        void onCallPartyCancelled(String partyId);
    }

    /**
     * Hides the main button while a call is in progress or the leader is being rejoined, labels it
     * to join once connected, and otherwise shows it as the dial-out button.
     */
    private void setContinueButton()
    {
        switch (mDialoutStatus) {
        case DIALOUT_STATUS_Connecting:
        case DIALOUT_STATUS_Calling:
            mbtnCallParty.setVisibility(View.GONE);
            break;
        case DIALOUT_STATUS_Connected:
            mbtnCallParty.setText(R.string.join_conference);
            mbtnCallParty.setVisibility(View.VISIBLE);
            break;
        case DIALOUT_STATUS_JoinBackLeader:
            mbtnCallParty.setVisibility(View.GONE);
            break;
        default:
            mbtnCallParty.setText(R.string.mi_dial_out);
            mbtnCallParty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Labels the second button disconnect once connected and hides it while rejoining the leader;
     * nothing here sets it visible again, so once hidden it stays hidden for this view.
     */
    private void setCancelButton()
    {
        switch (mDialoutStatus) {
        case DIALOUT_STATUS_Connected:
            mbtnCancelCallParty.setText(R.string.btn_disconnect);
            break;
        case DIALOUT_STATUS_JoinBackLeader:
            mbtnCancelCallParty.setVisibility(View.GONE);
            break;
        default:
            mbtnCancelCallParty.setText(R.string.btn_cancel);
        }
    }
    
    /**
     * Maps the status to its label; an unknown value leaves the previous text in place because
     * this switch has no default branch.
     */
    private void setDialoutStatus()
    {
        switch (mDialoutStatus) {
        case DIALOUT_STATUS_NotConnected:
            mtxtDialoutStatus.setText(R.string.dialout_statue_not_connected);
            break;
        case DIALOUT_STATUS_Calling:
            mtxtDialoutStatus.setText(R.string.dialout_statue_calling);
            break;
        case DIALOUT_STATUS_Connecting:
            mtxtDialoutStatus.setText(R.string.dialout_statue_connecting);
            break;
        case DIALOUT_STATUS_Connected:
            mtxtDialoutStatus.setText(R.string.dialout_statue_connected);
            break;
        case DIALOUT_STATUS_JoinBackLeader:
            mtxtDialoutStatus.setText(R.string.dialout_statue_joining_leader_back);
            break;
        }
    }

    /**
     * Locks the phone field for every status except NotConnected and unknown values, so the number
     * can be edited only before dialing. A null party leaves the name and number fields as they
     * were.
     */
    private void setCallPartyInfo(CASParty party)
    {
        switch (mDialoutStatus) {
        case DIALOUT_STATUS_Calling:
        case DIALOUT_STATUS_Connecting:
        case DIALOUT_STATUS_Connected:
        case DIALOUT_STATUS_JoinBackLeader:
            mtxtPartyPhoneNumber.setEnabled(false);
            break;
        default:
            mtxtPartyPhoneNumber.setEnabled(true);
        }

        if (party != null) {
            this.mtxtPartyName.setText(party.name);
            this.mtxtPartyPhoneNumber.setText(party.phoneNumber);
        }
    }

    /**
     * Starts a fresh confirmation lookup with the given attempt count, after dropping any pending
     * retry timer and cancelling an older lookup so only one runs. It is called with 0 after an
     * update and with the running count from the retry timer.
     */
    private void waitUpdatedParty(String partyId, int count) {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
        if (mWaitUpdatedPartyTask == null) {
            mWaitUpdatedPartyTask = new WaitUpdatedPartyTask();
        }
        else {
            mWaitUpdatedPartyTask.cancel(true);
            mWaitUpdatedPartyTask = null;
            mWaitUpdatedPartyTask = new WaitUpdatedPartyTask();
        }

        // Set after the constructor has reset the count to 0 and before execute, whose
        // doInBackground increments it.
        mWaitUpdatedPartyTask.mCount = count;
        mWaitUpdatedPartyTask.execute(partyId);
    }

    /**
     * Handles the main button according to the status. When Connected, a guest's web operator and
     * party are joined in two separate JoinPartiesTasks before completion is reported, while a
     * leader only reports completion. Calling and Connecting do nothing. Any other status
     * validates the typed number and then either saves it or dials directly.
     */
    private void doNext(CASParty party)
    {
        // Stops the pending poll first, so it cannot change the status while this handler acts.
        resetReloadPageTaskTimer();

        String phoneNumber;

        switch (mDialoutStatus) {
        case DIALOUT_STATUS_Connected:
            if (!mIsForLeader) {
                AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
                CASParty operator = context.getCurrentWebOperator();
                // With no web operator, only the party is joined.
                if (operator != null) {
                    JoinPartiesTask task = new JoinPartiesTask();
                    task.execute(operator.id);
                }
                JoinPartiesTask task = new JoinPartiesTask();
                task.execute(party.id);
            }
            
            if (mListener != null) {
                mListener.onCallPartyCompleted(party.id);
            }

            break;
        case DIALOUT_STATUS_Calling:
        case DIALOUT_STATUS_Connecting:
            break;
        default:
            // An empty field does nothing and shows no message.
            phoneNumber = mtxtPartyPhoneNumber.getText().toString();
            if (phoneNumber != null && phoneNumber.length() > 0) {
                // Accepts a 1 followed by exactly ten digits, such as 15551234567 (11 digits), or
                // 011 followed by any digits, including none. 5551234567 fails and shows the
                // invalid-number toast.
                boolean isMatch = phoneNumber.matches("(^1\\d{3}\\d{3}\\d{4}$)|(^011\\d*$)");
                if (isMatch) {
                    // A changed number is written into the party object and saved on the service,
                    // and dialing waits until the activity's data shows the new number; an
                    // unchanged number starts the Calling step at once.
                    if (!mtxtPartyPhoneNumber.getText().toString()
                            .equals(party.phoneNumber)) {
                        party.phoneNumber = mtxtPartyPhoneNumber.getText()
                                .toString();
                        UpdatePartyTask task = new UpdatePartyTask();
                        task.execute(party);
                    } else {
                        makeDialout(DIALOUT_STATUS_Calling);
                    }
                }
                else {
                    getAppContext().getFacade().showToastNotification(true, R.string.invalid_dialout_number, null, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Handles the second button. While connecting or connected, it hangs up the party and returns
     * to NotConnected. While calling, it also rejoins a guest's web operator if that operator is
     * OnHold or TalkOperator. Before dialing, it only does that rejoin and reports completion.
     * DoCancelTask also reaches this method when validityChecking finds the party in an unexpected
     * state.
     */
    private void doCancel(CASParty party)
    {
        AlwaysOnControlActivity context;
        CASParty operator;
        JoinPartiesTask joinPartiesTask;
        HangUpPartyTask hangUpPartyTask;

        // Stopping the delay first keeps the reload loop from acting on the old status.
        resetReloadPageTaskTimer();

        switch (mDialoutStatus) {
        case DIALOUT_STATUS_Connecting:
        case DIALOUT_STATUS_Connected:
            hangUpPartyTask = new HangUpPartyTask();
            hangUpPartyTask.execute(party.id);
            // Restarting at NotConnected draws the idle screen and schedules no further reload
            // timer.
            makeDialout(DIALOUT_STATUS_NotConnected);
            break;
        case DIALOUT_STATUS_Calling:
            hangUpPartyTask = new HangUpPartyTask();
            hangUpPartyTask.execute(party.id);
            if (!mIsForLeader) {
                context = (AlwaysOnControlActivity)getAppContext();
                operator = context.getCurrentWebOperator();
                if (operator != null && (operator.connectState.equals("OnHold") || operator.connectState.equals("TalkOperator"))) {
                    joinPartiesTask = new JoinPartiesTask();
                    joinPartiesTask.execute(operator.id);
                }
            }
            makeDialout(DIALOUT_STATUS_NotConnected);
            break;
        default:
            if (!mIsForLeader) {
                context = (AlwaysOnControlActivity)getAppContext();
                operator = context.getCurrentWebOperator();
                if (operator != null && (operator.connectState.equals("OnHold") || operator.connectState.equals("TalkOperator"))) {
                    joinPartiesTask = new JoinPartiesTask();
                    joinPartiesTask.execute(operator.id);
                }
            }

            if (mListener != null) {
                mListener.onCallPartyCompleted(party.id);
            }

            break;
        }
    }


    /**
     * Cancels and drops the reload delay; makeDialout and ReloadPageTask.onPostExecute rely on a
     * null field to build a new timer.
     */
    private void resetReloadPageTaskTimer() {
        if (AOCCallPartyFragment.this.mReloadPageTimer != null) {
            AOCCallPartyFragment.this.mReloadPageTimer.cancel();
            AOCCallPartyFragment.this.mReloadPageTimer = null;
        }
    }

    /**
     * Compares the freshly loaded party with the status and the web operator's state, and ends or
     * redirects the flow when they disagree. For a guest in the NotConnected, Calling, Connecting
     * or Connected step, a web operator that is NotConnected, Disconnecting or Connecting cancels
     * the flow.
     */
    private void validityChecking(CASParty party) {
        CASParty operator;
        AlwaysOnControlActivity context;

        // A missing party never reaches the switch; makeDialout schedules another ReloadPageTask
        // at once, so lookups repeat at the same status until the party appears.
        if (party == null) {
            resetReloadPageTaskTimer();
            makeDialout(mDialoutStatus);
        } else {
            switch (mDialoutStatus) {
            case DIALOUT_STATUS_Calling:
                if (!this.mIsForLeader) {
                    context = (AlwaysOnControlActivity)getAppContext();
                    operator = context.getCurrentWebOperator();
                    if (operator != null && (operator.connectState.equals("NotConnected") || operator.connectState.equals("Disconnecting") || operator.connectState.equals("Connecting"))) {
                        if (mListener != null) {
                            mListener.onCallPartyCancelled(party.id);
                        }
                    }
                }
                break;
            case DIALOUT_STATUS_Connecting:
                if (!this.mIsForLeader) {
                    context = (AlwaysOnControlActivity)getAppContext();
                    operator = context.getCurrentWebOperator();
                    if (operator != null && (operator.connectState.equals("NotConnected") || operator.connectState.equals("Disconnecting") || operator.connectState.equals("Connecting"))) {
                        if (mListener != null) {
                            mListener.onCallPartyCancelled(party.id);
                        }
                    }
                }
                break;
            case DIALOUT_STATUS_Connected:
                if (!mIsForLeader) {
                    context = (AlwaysOnControlActivity) getAppContext();
                    operator = context.getCurrentWebOperator();
                    if (operator != null
                            && (operator.connectState
                                    .equals("NotConnected")
                            || operator.connectState
                                    .equals("Disconnecting")
                            || operator.connectState
                                    .equals("Connecting"))) {
                        if (mListener != null) {
                            mListener.onCallPartyCancelled(party.id);
                        }
                    } else {
                        // Any party state other than NotConnected and TalkOperator goes to
                        // doCancel, which in this step hangs up the party and returns to
                        // NotConnected.
                        if (!party.connectState.equals("NotConnected") && !party.connectState.equals("TalkOperator")) {
                            // DoCancelTask hands the party back through onPostExecute so that
                            // doCancel runs after this reload has finished.
                            DoCancelTask task = new DoCancelTask();
                            task.execute(party);
                        }
                    }
                }
                break;
            // The leader-rejoin step is not checked here.
            case DIALOUT_STATUS_JoinBackLeader:
                break;
            default:
                // A leader waiting before dialing moves to Connecting once the party shows
                // Connecting, and is reported complete once the party shows any state outside
                // NotConnected, Disconnecting and Connecting.
                if (mIsForLeader) {
                    if (party.connectState.equals("Connecting")) {
                        resetReloadPageTaskTimer();
                        makeDialout(DIALOUT_STATUS_Connecting);
                    } else if (!party.connectState.equals("NotConnected") && !party.connectState.equals("Disconnecting") && !party.connectState.equals("Connecting")) {
                        if (mListener != null) {
                            mListener.onCallPartyCompleted(party.id);
                        }
                    }
                } else {
                    context = (AlwaysOnControlActivity)getAppContext();
                    operator = context.getCurrentWebOperator();
                    if (operator != null && (operator.connectState.equals("NotConnected") || operator.connectState.equals("Disconnecting") || operator.connectState.equals("Connecting"))) {
                        if (mListener != null) {
                            mListener.onCallPartyCancelled(party.id);
                        }
                    } else {
                        // Here doCancel takes its default branch, which rejoins the operator and
                        // reports completion.
                        if (!party.connectState.equals("NotConnected") && !party.connectState.equals("TalkOperator")) {
                            DoCancelTask task = new DoCancelTask();
                            task.execute(party);
                        }
                    }

                }
            }
        }
    }

    /**
     * Refreshes mParty from the activity, lets validityChecking react, and then advances the
     * status. Calling starts the call and moves to Connecting. Connecting becomes Connected for a
     * guest once the party is in any state outside NotConnected, Disconnecting and Connecting. The
     * other steps only stop the delay. Returns the refreshed party, or null if the activity has
     * none.
     */
    private CASParty reloadPage(String partyId) {
        AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
        mParty = context.getParty(partyId);

        // This runs on the UI thread, in ReloadPageTask's onPostExecute, as does everything
        // reloadPage calls, so the status, task and timer fields change on the UI thread only.
        validityChecking(mParty);

        // A missing party keeps its status: validityChecking has already reloaded.
        if (mParty != null) {
            // validityChecking may already have called makeDialout, so this switch reads the
            // status again after that call.
            switch (this.mDialoutStatus) {
            case DIALOUT_STATUS_Calling:
                resetReloadPageTaskTimer();
                // Calling lasts one poll: the call request is sent once and the status moves to
                // Connecting in the same pass.
                CallPartyTask callPartyTask = new CallPartyTask();
                callPartyTask.execute(mParty);
                //Dial out from current phone on Android version
                boolean hasPhoneFeature = getAppContext().getFacade().hasPhoneFeature();
                if (hasPhoneFeature) {
                    // The string joins the activity's country code and device number, and the
                    // party's number is checked for containing it.
                    String myPhoneNbr = AppFacade.getCurrentPhoneCountryCode() + getAppContext().getFacade().getMyPhoneNumber();
                    //only start Phone monitor service if dialing it's me
                    if (hasPhoneFeature && mParty.phoneNumber.contains(myPhoneNbr)) {
                        startPhoneMonitorSvc();
                    }
                }
                makeDialout(DIALOUT_STATUS_Connecting);
                break;
            case DIALOUT_STATUS_Connecting:
                if (!mParty.connectState.equals("NotConnected") && !mParty.connectState.equals("Disconnecting") && !mParty.connectState.equals("Connecting")) {
                    resetReloadPageTaskTimer();
                    // A leader stays at Connecting, and ReloadPageTask.onPostExecute reports
                    // completion for that case.
                    if (!mIsForLeader) {
                        makeDialout(DIALOUT_STATUS_Connected);
                    }
                }
                break;
            case DIALOUT_STATUS_Connected:
                resetReloadPageTaskTimer();
                break;
            case DIALOUT_STATUS_JoinBackLeader:
                break;
            case DIALOUT_STATUS_NotConnected:
            default:
                resetReloadPageTaskTimer();
                break;

            }
        }

        return mParty;
    }

    /**
     * The status-changing entry point used by the rest of the class. It stores the status, stops
     * the delay, replaces any running ReloadPageTask and starts a new one for mPartyId, so the
     * screen is redrawn and polling resumes from the new status.
     */
    private void makeDialout(int dialoutStatus) {
        this.mDialoutStatus = dialoutStatus;
        resetReloadPageTaskTimer();

        if (mReloadPageTask == null) {
            mReloadPageTask = new ReloadPageTask();
        }
        else {
            mReloadPageTask.cancel(true);
            mReloadPageTask = null;
            mReloadPageTask = new ReloadPageTask();
        }

        mReloadPageTask.execute(mPartyId);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AOCCallPartyFragment() {
    }

    /**
     * Reads the flow's arguments and loads the party before any view exists; onCreateView reads
     * mParty's name and number directly, so the activity must already hold a party for this id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep this fragment across orientation changes.
        setRetainInstance(true);

        // Retrieve arguments.
        Bundle args = getArguments();
        if (args != null) {
            mIsForLeader = args.getBoolean(PARAM_IS_FOR_LEADER);
            mConferenceId = args.getString(PARAM_CONFERENCE_ID);
            mPartyId = args.getString(PARAM_PARTY_ID);
            mDialoutStatus = args.getInt(PARAM_DIALOUT_STATUS, DIALOUT_STATUS_NotConnected);
        }

        AlwaysOnControlActivity context = (AlwaysOnControlActivity)this.getAppContext();
        mParty = context.getParty(mPartyId);
    }

    /**
     * Inflates the layout, sets the activity title for the leader or guest flow, fills the name
     * and number from mParty, and wires the two buttons to doNext and doCancel. The status text
     * and button states are set by the first reload after onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View rootView = inflater.inflate(
                R.layout.fragment_aoc_party_call, container, false);

        if (mIsForLeader) {
            getAppContext().setTitle(R.string.call_host);
        }
        else {
            getAppContext().setTitle(R.string.call_guest);
        }

        mlytLoadingStatus = rootView.findViewById(R.id.lytLoadingStatus);

        mtxtDialoutStatus = (TextView)rootView.findViewById(R.id.txtDialoutStatus);

        mtxtPartyName = (TextView) rootView.findViewById(R.id.txtPartyName);
        mtxtPartyName.setText(mParty.name);

        mtxtPartyPhoneNumber = (EditText) rootView.findViewById(R.id.txtPhoneNumber);
        mtxtPartyPhoneNumber.setText(mParty.phoneNumber);

        mbtnCallParty = (Button) rootView.findViewById(R.id.btnCallParty);
        mbtnCallParty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before doNext reads the phone field.
                getAppContext().hideKeyboard(v);
                AOCCallPartyFragment.this.doNext(mParty);
            }
        });

        mbtnCancelCallParty = (Button) rootView.findViewById(R.id.btnCancelCallParty);
        mbtnCancelCallParty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AOCCallPartyFragment.this.doCancel(mParty);
            }

        });

        return rootView;
    }

    /**
     * Each resume restarts polling at the stored status, and that first poll draws the screen
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();
        makeDialout(mDialoutStatus);
    }

    /**
     * Fails at once when the activity lacks the callbacks. Because the instance is retained, any
     * polls and timers still pending are stopped here, and onResume starts them again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        try {
            mListener = (Callbacks)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Callbacks");
        }

        cancelBackendTasks();
     }

    /**
     * Polling is stopped before the listener is cleared; every callback use checks for null, so
     * later results report nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        cancelBackendTasks();

        // Release the activity callbacks.
        mListener = null;
    }

    /**
     * Stops only the reload loop and the update confirmation; CallPartyTask, HangUpPartyTask,
     * JoinPartiesTask and UpdatePartyTask are not tracked and run to completion.
     */
    @Override
    protected void cancelBackendTasks() {
        resetReloadPageTaskTimer();

        if (mReloadPageTask != null) {
            mReloadPageTask.cancel(true);
            mReloadPageTask = null;
        }

        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }

        if (mWaitUpdatedPartyTask != null) {
            mWaitUpdatedPartyTask.cancel(true);
            mWaitUpdatedPartyTask = null;
        }
    }

    /**
     * The background step only returns its argument, so the work happens in the deferred
     * onPostExecute.
     */
    private class DoCancelTask extends AsyncTask<CASParty, Void, CASParty> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected CASParty doInBackground(CASParty... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(final CASParty result) {
            AOCCallPartyFragment.this.doCancel(result);
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Places the call: a leader's party is passed to ensureOperator, and a guest's party is passed
     * by id to callParty. Service errors are only printed, and nothing reaches the screen from
     * this task.
     */
    private class CallPartyTask extends AsyncTask<CASParty, Void, Void> {

        public CallPartyTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(CASParty... params) {
            AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
            IClient cacsSvc = context.getCacsAgent().getCacsService();
            String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();

            try {
                if (mIsForLeader) {
                    cacsSvc.ensureOperator(cacsUserId, mConferenceId, params[0]);
                } else {
                    cacsSvc.callParty(cacsUserId, mConferenceId, params[0].id);
                }
            } catch (ContexCacsException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Disconnects one party by id. When there is a web operator and getOperator returns null or a
     * different id, it first calls ensureOperator with the web operator.
     */
    private class HangUpPartyTask extends AsyncTask<String, Void, Void> {

        private ContexCacsException mError;

        public HangUpPartyTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
            IClient cacsSvc = context.getCacsAgent().getCacsService();
            String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
            CASParty operator = context.getCurrentWebOperator();
            CASParty currentOperator;

            try {
                if (operator != null) {
                    currentOperator = cacsSvc.getOperator(cacsUserId, mConferenceId);
                    if (currentOperator == null || (currentOperator != null && !operator.id.equals(currentOperator.id))) {
                        cacsSvc.ensureOperator(cacsUserId, mConferenceId, operator);
                    }
                }
                
                List<String> partyIds = new ArrayList<String>();
                partyIds.add(params[0]);
                // disconnectParties takes a list, and this task always sends exactly one id.
                cacsSvc.disconnectParties(cacsUserId, mConferenceId, partyIds);
            } catch (ContexCacsException e) {
                e.printStackTrace();
                mError = e;
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // The screen has already moved on, so a refused request is told to the user.
            if (mError != null) {
                getAppContext().getFacade().showToastNotification(true, R.string.party_failed_be_disconnected, null, Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Sends every id passed in through one holdJoinParties call, after the same operator check as
     * HangUpPartyTask; doNext and doCancel each pass a single id per task.
     */
    private class JoinPartiesTask extends AsyncTask<String, Void, Void> {

        private ContexCacsException mError;

        public JoinPartiesTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            AlwaysOnControlActivity context = (AlwaysOnControlActivity)getAppContext();
            IClient cacsSvc = context.getCacsAgent().getCacsService();
            String cacsUserId = context.getCacsAgent().getCurrentCacsUserId();
            CASParty operator = context.getCurrentWebOperator();
            CASParty currentOperator;

            try {
                if (operator != null) {
                    currentOperator = cacsSvc.getOperator(cacsUserId, mConferenceId);
                    if (currentOperator == null || (currentOperator != null && !operator.id.equals(currentOperator.id))) {
                        cacsSvc.ensureOperator(cacsUserId, mConferenceId, operator);
                    }
                }
                
                List<String> partyIds = new ArrayList<String>();
                for (String pid : params) {
                    partyIds.add(pid);
                }
                
                cacsSvc.holdJoinParties(cacsUserId, mConferenceId, partyIds, false);
            } catch (ContexCacsException e) {
                e.printStackTrace();
                mError = e;
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // The screen has already moved on, so a refused request is told to the user.
            if (mError != null) {
                getAppContext().getFacade().showToastNotification(true, R.string.party_failed_be_joined, null, Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * One poll of the reload loop; the background step returns null, and the poll itself is the
     * onPostExecute step.
     */
    private class ReloadPageTask extends AsyncTask<String, Void, CASParty> {

        public ReloadPageTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected CASParty doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(CASParty result) {
            // Cleared first, so that makeDialout calls made during reloadPage build a fresh task
            // instead of cancelling this finished one.
            mReloadPageTask = null;
            // The null from doInBackground is replaced by the party that reloadPage found.
            result = reloadPage(mPartyId);

            setDialoutStatus();
            setCallPartyInfo(result);
            setContinueButton();
            setCancelButton();

            // Leader completion: the party has reached a state outside NotConnected, Disconnecting
            // and Connecting while the status is still Connecting, which reloadPage leaves
            // unchanged for leaders. Otherwise any status except NotConnected schedules the next
            // poll in 1.5 s.
            if (result != null && !result.connectState.equals("NotConnected") && !result.connectState.equals("Disconnecting") && !result.connectState.equals("Connecting") && mIsForLeader && mDialoutStatus == DIALOUT_STATUS_Connecting && mListener != null) {
                mListener.onCallPartyCompleted(mParty.id);
            } else if (mDialoutStatus != DIALOUT_STATUS_NotConnected) {
                if (mReloadPageTimer == null) {
                    mReloadPageTimer = new CountDownTimer(RELOAD_PAGE_TIMER_COUNTDOWN, RELOAD_PAGE_TIMER_COUNTDOWN_INTERVAL) {
                        @Override
                        public void onTick(long millisUntilFinished) {}

                        @Override
                        public void onFinish() {
                            makeDialout(mDialoutStatus);
                        }
                    };
                }
                mReloadPageTimer.start();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancel(true) from makeDialout or cancelBackendTasks ends up here instead of in
            // onPostExecute.
            mReloadPageTask = null;
        }
    }

    /**
     * Checks whether the activity's party data already carries the number in the phone field, and
     * retries through waitUpdatedParty. mCount counts lookups across the chain: starting from 0,
     * the eleventh failed lookup makes it 11, which is above MAX_TRIES of 10, and the flow is then
     * cancelled with a toast.
     */
    private class WaitUpdatedPartyTask extends AsyncTask<String, Void, CASParty> {
        private final int     MAX_TRIES = 10;
        private AlwaysOnControlActivity mContext;
        private String      mPartyId;
        private int         mCount;
    
        private WaitUpdatedPartyTask() {
            mContext = (AlwaysOnControlActivity)AOCCallPartyFragment.this.getAppContext();
            mCount = 0;
        }

        @Override
        protected void onPreExecute() {
            // The loading overlay stays up across retries; success and cancellation hide it.
            mlytLoadingStatus.setVisibility(View.VISIBLE);
        }

        @Override
        protected CASParty doInBackground(String... params) {
            mPartyId = params[0];
            mCount += 1;
            CASParty party = mContext.getParty(mPartyId);
            if (party != null) {
                // Compares against the field as typed, which is the value doNext wrote into the
                // party before the update.
                if (party.phoneNumber.equals(mtxtPartyPhoneNumber.getText().toString())) {
                    return party;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final CASParty result) {
            // Cleared before any retry, so that waitUpdatedParty builds a new task rather than
            // cancelling this finished one.
            mWaitUpdatedPartyTask = null;

            if (result != null) {
                mlytLoadingStatus.setVisibility(View.GONE);
                // Once the number is confirmed, dialing starts through the Calling step of the
                // reload loop.
                AOCCallPartyFragment.this.makeDialout(DIALOUT_STATUS_Calling);
            } else {
                // If the party is not found yet, the check is retried after the 1.5 s timeout
                // timer. The timer's finish goes through waitUpdatedParty, which builds a new
                // task carrying this task's count on.
                if (mCount <= MAX_TRIES) {
                    if (mTimeoutTimer == null) {
                        mTimeoutTimer = new CountDownTimer(TASK_TIMEOUT_TIMER_COUNTDOWN, TASK_TIMEOUT_TIMER_COUNTDOWN_INTERVAL) {
                            @Override
                            public void onTick(long millisUntilFinished) {}

                            @Override
                            public void onFinish() {
                                waitUpdatedParty(mPartyId, mCount);
                            }
                        };
                    }
                    mTimeoutTimer.start();
                } else {
                    if (mListener != null) {
                        mListener.onCallPartyCancelled(mPartyId);
                    }

                    mContext.getFacade().showToastNotification(true, R.string.party_failed_be_updated, null, Toast.LENGTH_LONG);
                }
            }
        }

        @Override
        protected void onCancelled() {
            mWaitUpdatedPartyTask = null;
            mlytLoadingStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the edited party on the service after the same operator check, returning its id on
     * success and null on a service error. On success the id goes to waitUpdatedParty with a count
     * of 0; on failure the flow is cancelled and a toast is shown.
     */
    private class UpdatePartyTask extends AsyncTask<CASParty, Void, String> {
        private AlwaysOnControlActivity mContext;
        
        private UpdatePartyTask() {
            mContext = (AlwaysOnControlActivity)AOCCallPartyFragment.this.getAppContext();
        }

        @Override
        protected void onPreExecute() {
            // Shown here and left up for WaitUpdatedPartyTask, which hides it.
            mlytLoadingStatus.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(CASParty... params) {
            IClient cacsSvc = mContext.getCacsAgent().getCacsService();
            String cacsUserId = mContext.getCacsAgent().getCurrentCacsUserId();
            CASParty operator = mContext.getCurrentWebOperator();
            CASParty currentOperator;

            try {
                if (operator != null) {
                    currentOperator = cacsSvc.getOperator(cacsUserId, mConferenceId);
                    if (currentOperator == null || (currentOperator != null && !operator.id.equals(currentOperator.id))) {
                        cacsSvc.ensureOperator(cacsUserId, mConferenceId, operator);
                    }
                }
    
                cacsSvc.updateParty(cacsUserId, mConferenceId, params[0]);
                return params[0].id;
            } catch (ContexCacsException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result != null) {
                AOCCallPartyFragment.this.waitUpdatedParty(result, 0);
            } else {
                if (mListener != null) {
                    // result is null on this path, so the listener receives a null id.
                    mListener.onCallPartyCancelled(result);
                }

                mContext.getFacade().showToastNotification(true, R.string.party_failed_be_updated, null, Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
