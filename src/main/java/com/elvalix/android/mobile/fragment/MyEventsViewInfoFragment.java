/*
 * Shows and edits one event's details inside a parent MyEventsViewFragment, which supplies the
 * Event object and is refreshed each time the dirty flag is set. onCreateView binds the widgets
 * and their listeners, then fillContent copies the event into them and unlocks editing only for
 * scheduled events, and date, time, duration and time zone only for scheduled AlwaysOn events.
 * Listeners and the nested picker dialogs write edits straight into mEvent.EventTran and mark the
 * fragment dirty. saveChange then runs SaveEventTask, which updates the API, calendar and
 * database. Menu actions refresh the event, start it, email invitations, or cancel or reschedule
 * it through a confirmation dialog. Each background task reloads the event from the parent when it
 * finishes and refills the screen.
 */
package com.elvalix.android.mobile.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.adapter.CalendarItemsAdapter;
import com.elvalix.android.mobile.adapter.DurationsAdapter;
import com.elvalix.android.mobile.adapter.EventLeadersAdapter;
import com.elvalix.android.mobile.bo.CalendarItem;
import com.elvalix.android.mobile.bo.Duration;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.tasks.SendInvitationEmailTask;
import com.elvalix.android.mobile.tasks.SendInvitationEmailTaskParam;
import com.elvalix.android.mobile.ui.StartExistingEventDialog;
import com.elvalix.android.mobile.util.TimeSpan;
import com.elvalix.android.mobile.util.Utility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The IMyEventsSingleView methods here (isDirty, fillContent, saveChange, cancelBackendTasks) are
 * what the parent view uses to query, redraw, save and stop this page.
 */
public class MyEventsViewInfoFragment extends NavBaseFragment implements IMyEventsSingleView {
    public static final String ARG_EVENT_ID = "event_id";

    private static final String LOG_TAG = MyEventsViewInfoFragment.class.getName();
    /**
     * The event being shown, taken from the parent and edited in place by the listeners and
     * dialogs below. After a task finishes it is replaced by the parent's getEvent(true).
     */
    private Event mEvent;
    /**
     * True once an edit differs from the value already held in the event. It is changed only
     * through setDirty, which also redraws the parent.
     */
    private boolean mIsDirty;

    // UI specifics
    private View mlytCalendarSpinnerContainer;
    private Spinner mspnCalendars;
    private TextView mlblEventTypeStatus;
    private Spinner mspnEventLeaders;
    private TextView mtxtEventSubject;
    private Button mbtnEventFromDate;
    private Button mbtnEventFromTime;
    private Spinner mspnEventDuration;
    private Button mbtnEventTimezones;
    private TextView mlblEventJoinTollfreeNbrs;
    private TextView mlblEventJoinIntlNbrs;
    private TextView mlblEventJoinLdrPwd;
    private TextView mlblEventJoinGuestPwd;
    private View mlytEventJoinInfo;
    private View mlytLeaderDialInNbr;
    private View mlytEventJoinWebEchoInfo;
    private TextView mlblEventJoinWENbr;
    private TextView mlblEventJoinWELdrPwd;
    private TextView mlblEventJoinWEGuestPwd;
    private TextView mlblLeaderDialInNbr;

    // Background tasks
    private SyncEventTask mSyncEventTask;
    private SaveEventTask mSaveEventTask;
    private RemoveEventTask mRemoveEventTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // child fragment.
        setHasOptionsMenu(true);

        // The parent must be a MyEventsViewFragment; any other parent makes this cast throw
        // ClassCastException.
        mEvent = ((MyEventsViewFragment) getParentFragment()).getEvent(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_view_info, container, false);

        mlytCalendarSpinnerContainer = rootView.findViewById(R.id.lytCalendarSpinnerContainer);
        mspnCalendars = (Spinner) rootView.findViewById(R.id.spnCalendars);
        mspnCalendars.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // The adapter is a CalendarItemsAdapter, so the selected position maps straight to
                // a CalendarItem with its ID and Color.
                CalendarItem calendar = ((CalendarItemsAdapter) mspnCalendars.getAdapter()).getItem(position);
                // Calendar colour with full opacity
                mlytCalendarSpinnerContainer.setBackgroundColor(0xff000000 + calendar.Color);
                // Only a calendar different from the one now holding the event's Android entry
                // marks the page dirty, so reselecting the current calendar changes nothing.
                if (getAppContext().getFacade().getCalenderId(mEvent.AndroidEventId) != calendar.ID) {
                    setDirty(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        mlblEventTypeStatus = (TextView) rootView.findViewById(R.id.lblEventTypeStatus);

        mspnEventLeaders = (Spinner) rootView.findViewById(R.id.spnEventLeaders);

        mtxtEventSubject = (TextView) rootView.findViewById(R.id.txtEventSubject);
        mtxtEventSubject.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The comparison runs before the subject is overwritten below. Text set by
                // fillContent equals the stored subject, so it does not mark the page dirty.
                if (!mtxtEventSubject.getText().toString().equals(mEvent.EventTran.ConferenceSubject)) {
                    setDirty(true);
                }

                // Each keystroke is written into the event model, so a later save sends whatever
                // text is on screen.
                mEvent.EventTran.ConferenceSubject = mtxtEventSubject.getText().toString();

                // The action bar title follows the subject. A null or empty subject falls back to
                // the default subject that EventTransaction derives from the transaction.
                getAppContext().getSupportActionBar().setTitle(
                        mEvent.EventTran.ConferenceSubject != null && mEvent.EventTran.ConferenceSubject.length() > 0 ? mEvent.EventTran.ConferenceSubject
                                : EventTransaction.getDefaultConfSubject(mEvent.EventTran));
            }

        });

        mbtnEventFromDate = (Button) rootView.findViewById(R.id.btnEventFromDate);
        mbtnEventFromDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventDateTimePickerDialog(true);
            }
        });

        mbtnEventFromTime = (Button) rootView.findViewById(R.id.btnEventFromTime);
        mbtnEventFromTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventDateTimePickerDialog(false);
            }
        });

        mspnEventDuration = (Spinner) rootView.findViewById(R.id.spnEventDuration);
        mspnEventDuration.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // The durations adapter maps the position to a Duration. Its Minutes value is
                // always copied into the event, but only a different value sets the dirty flag.
                Duration duration = ((DurationsAdapter) mspnEventDuration.getAdapter()).getItem(position);
                if (mEvent.EventTran.ConfDuration != duration.Minutes) {
                    setDirty(true);
                }
                mEvent.EventTran.ConfDuration = duration.Minutes;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        mbtnEventTimezones = (Button) rootView.findViewById(R.id.spnEventTimezones);
        mbtnEventTimezones.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown with the child fragment manager, so the dialog's getParentFragment returns
                // this fragment, whose event and button it updates.
                SelectTimeZoneDialog d = new SelectTimeZoneDialog();
                d.show(getChildFragmentManager(), "SelectTimeZoneDialog");
            }
        });

        mlytEventJoinInfo = rootView.findViewById(R.id.lytEventJoinInfo);
        mlytLeaderDialInNbr = rootView.findViewById(R.id.lytLeaderDialInNbr);
        mlblLeaderDialInNbr = (TextView) rootView.findViewById(R.id.lblLeaderDialInNbr);
        mlblEventJoinTollfreeNbrs = (TextView) rootView.findViewById(R.id.lblEventJoinTollfreeNbrs);
        mlblEventJoinIntlNbrs = (TextView) rootView.findViewById(R.id.lblEventJoinIntlNbrs);
        mlblEventJoinLdrPwd = (TextView) rootView.findViewById(R.id.lblEventJoinLdrPwd);
        mlblEventJoinGuestPwd = (TextView) rootView.findViewById(R.id.lblEventJoinGuestPwd);

        mlytEventJoinWebEchoInfo = rootView.findViewById(R.id.lytEventJoinWebEchoInfo);
        mlblEventJoinWENbr = (TextView) rootView.findViewById(R.id.lblEventJoinWENbr);
        mlblEventJoinWELdrPwd = (TextView) rootView.findViewById(R.id.lblEventJoinWELdrPwd);
        mlblEventJoinWEGuestPwd = (TextView) rootView.findViewById(R.id.lblEventJoinWEGuestPwd);

        // The widgets are filled first, then the flag is reset so freshly loaded values start
        // clean and the parent shows that clean state.
        fillContent();
        setDirty(false);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.my_events_details_info, menu);

        if (mEvent != null) {
            // The host activity must be a MyEventsActivity. All five items are hidden while its
            // navigation drawer is open.
            boolean isNavDrawerOpened = ((MyEventsActivity) getAppContext()).isNavDrawerOpened();
            menu.findItem(R.id.action_refresh).setVisible(!isNavDrawerOpened);

            // Start is offered only when the facade reports the transaction is ready to start.
            menu.findItem(R.id.action_start_event).setVisible(
                    !isNavDrawerOpened && getAppContext().getFacade().isReadyToStart(mEvent.EventTran));

            // Invitation emails are offered only for scheduled events.
            menu.findItem(R.id.action_send_invite_email).setVisible(
                    !isNavDrawerOpened && mEvent.EventTran.StatusID == eEventStatus.Scheduled);

            // Cancel (AlwaysOn and Scheduled) and reschedule (AlwaysOn and Cancelled) can never be
            // visible together. Both open the same confirmation dialog, which acts on the current
            // status.
            menu.findItem(R.id.action_cancel_event).setVisible(
                    !isNavDrawerOpened && mEvent.EventTran.ConfType == eEventType.AlwaysOn
                            && mEvent.EventTran.StatusID == eEventStatus.Scheduled);

            menu.findItem(R.id.action_reschedule_event).setVisible(
                    !isNavDrawerOpened && mEvent.EventTran.ConfType == eEventType.AlwaysOn
                            && mEvent.EventTran.StatusID == eEventStatus.Cancelled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh reloads this event from the API by its EventId. The task reports back in
                // onPostExecute.
                mSyncEventTask = new SyncEventTask();
                mSyncEventTask.execute(new String[] { mEvent.EventTran.EventId });
                break;
            case R.id.action_start_event:
                // The start dialog gets the event id through its arguments and is shown on the
                // activity's fragment manager, so it does not depend on this fragment as its
                // parent.
                StartExistingEventDialog d = new StartExistingEventDialog();
                Bundle args = new Bundle();
                args.putString(StartExistingEventDialog.PARAM_EVENT_ID, mEvent.EventTran.EventId);
                d.setArguments(args);
                if (d != null) {
                    d.show(getAppContext().getSupportFragmentManager(), "StartExistingEvent");
                }
                break;
            case R.id.action_send_invite_email:
                sendInvitationEmail();
                break;
            case R.id.action_cancel_event:
            case R.id.action_reschedule_event:
                // One dialog serves both actions; it reads StatusID when built and again when OK
                // is pressed to decide between cancelling and rescheduling.
                ConfirmCancelRecheduleEventDialog confirm = new ConfirmCancelRecheduleEventDialog();
                confirm.show(getChildFragmentManager(), "ConfirmCancelRecheduleEventDialog");
                break;
            default:
                // Unknown items return false so other fragments or the activity can handle them.
                handled = false;
        }

        return handled;
    }

    @Override
    public boolean isDirty() {
        return mIsDirty;
    }

    @Override
    public void fillContent() {
        // The calendar section is filled only while its container is visible. Once hidden below,
        // later calls skip it.
        if (mlytCalendarSpinnerContainer.getVisibility() == View.VISIBLE) {
            // When the facade returns no list, no adapter is set and the spinner keeps its
            // previous contents.
            List<CalendarItem> calendars = getAppContext().getFacade().getCalendars(true);
            if (calendars != null) {
                mspnCalendars.setAdapter(new CalendarItemsAdapter(getAppContext(), android.R.layout.simple_spinner_item,
                        calendars));

                // The stored calendar is selected only when the event has a calendar id above
                // zero. For calendar IDs 3, 7 and 9 with a stored id of 7, position 1 is selected.
                // With no match, the adapter's default first item stays selected.
                long calendarId = getAppContext().getFacade().getCalenderId(mEvent.AndroidEventId);
                if (calendarId > 0) {
                    int count = calendars.size();
                    int index = 0;
                    while (index < count) {
                        if (calendars.get(index).ID == calendarId) {
                            mspnCalendars.setSelection(index);
                        }
                        index++;
                    }

                    // This runs only while the container is visible, so it hides the section just
                    // when the calendar list is empty.
                    mlytCalendarSpinnerContainer.setVisibility(mlytCalendarSpinnerContainer.getVisibility() == View.VISIBLE
                            && count > 0 ? View.VISIBLE : View.GONE);
                }
            }
            // The calendar can be changed only while the event is scheduled.
            mspnCalendars.setEnabled(mEvent.EventTran.StatusID == eEventStatus.Scheduled);
        }

        // Everything below reads mEvent, so nothing is filled when no event was supplied.
        if (mEvent != null) {
            // TYPE/STATUS
            mlblEventTypeStatus.setCompoundDrawablePadding(3);
            // The label joins the type and status values as their toString gives them, with " - "
            // between.
            mlblEventTypeStatus.setText(mEvent.EventTran.ConfType + " - " + mEvent.EventTran.StatusID);
            // Cancelled and complete events get their own icons; every other status shows the
            // scheduled icon.
            if (mEvent.EventTran.StatusID == eEventStatus.Cancelled)
                mlblEventTypeStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_cancelled, 0, 0, 0);
            else if (mEvent.EventTran.StatusID == eEventStatus.Complete)
                mlblEventTypeStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_complete, 0, 0, 0);
            else
                mlblEventTypeStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_scheduled, 0, 0, 0);

            // SUBJECT
            mtxtEventSubject.setText(mEvent.EventTran.ConferenceSubject);
            mtxtEventSubject.setEnabled(mEvent.EventTran.StatusID == eEventStatus.Scheduled);

            // LEADERS
            List<EventLeader> leaders = new ArrayList<EventLeader>();
            // The leader spinner holds exactly one entry, the event's own leader.
            leaders.add(mEvent.EventTran.Leader);

            mspnEventLeaders.setAdapter(new EventLeadersAdapter(getAppContext(), android.R.layout.simple_spinner_item,
                    leaders));
            mspnEventLeaders.setEnabled(mEvent.EventTran.StatusID == eEventStatus.Scheduled);

            setEventDateTimePickers();

            // Same selection scan as for calendars. If no duration's Minutes equals ConfDuration,
            // no explicit selection is made.
            List<Duration> durations = getAppContext().getFacade().getEventDurations();
            mspnEventDuration.setAdapter(new DurationsAdapter(getAppContext(), android.R.layout.simple_spinner_item,
                    durations));
            int count = durations.size();
            for (int index = 0; index < count; index++) {
                if (durations.get(index).Minutes == mEvent.EventTran.ConfDuration) {
                    mspnEventDuration.setSelection(index);
                }
            }

            // Duration, time zone, date and time can all be edited only for AlwaysOn events that
            // are still scheduled.
            mspnEventDuration.setEnabled(mEvent.EventTran.ConfType == eEventType.AlwaysOn
                    && mEvent.EventTran.StatusID == eEventStatus.Scheduled);

            // TIME ZONES
            mbtnEventTimezones.setText(Utility.getTimeZoneText(TimeZone
                    .getTimeZone(getAppContext().getFacade().getTimeZoneId(false,
                            mEvent.EventTran.TimezoneName))));
            // The button label above shows the Java zone resolved from the stored TimezoneName
            // through getTimeZoneId(false, ...).
            mbtnEventTimezones.setEnabled(mEvent.EventTran.ConfType == eEventType.AlwaysOn
                    && mEvent.EventTran.StatusID == eEventStatus.Scheduled);

            // JOIN INFO
            mlytEventJoinInfo.setVisibility(mEvent.EventTran.StatusID == eEventStatus.Scheduled ? View.VISIBLE
                    : View.GONE);
            // The leader dial-in row is shown only for operator-handled events that carry a
            // non-empty number.
            if (mEvent.EventTran.ConfType == eEventType.OpHandled && mEvent.EventTran.LeaderDialInNbr != null
                    && mEvent.EventTran.LeaderDialInNbr.length() > 0) {
                mlytLeaderDialInNbr.setVisibility(View.VISIBLE);
                mlblLeaderDialInNbr.setText(mEvent.EventTran.LeaderDialInNbr);
            }
            // An event-specific number wins when non-empty; otherwise the leader's standing
            // toll-free or meet-me number is shown.
            mlblEventJoinTollfreeNbrs.setText(mEvent.EventTran.TollfreeNbr != null
                    && mEvent.EventTran.TollfreeNbr.length() > 0 ? mEvent.EventTran.TollfreeNbr
                    : mEvent.EventTran.Leader.TollFreeNbr);
            mlblEventJoinIntlNbrs.setText(mEvent.EventTran.InternationalNbr != null
                    && mEvent.EventTran.InternationalNbr.length() > 0 ? mEvent.EventTran.InternationalNbr
                    : mEvent.EventTran.Leader.MeetMeNbr);
            // Events that require a passcode show their own leader and guest passcodes; others
            // show the leader's standing ones.
            mlblEventJoinLdrPwd.setText(mEvent.EventTran.RequiresPasscode ? mEvent.EventTran.LeaderPasscode
                    : mEvent.EventTran.Leader.LeaderPasscode);
            mlblEventJoinGuestPwd.setText(mEvent.EventTran.RequiresPasscode ? mEvent.EventTran.GuestPasscode
                    : mEvent.EventTran.Leader.GuestPasscode);

            // WEB ECHO JOIN INFO
            mlytEventJoinWebEchoInfo.setVisibility(mEvent.EventTran.HasWebEcho ? View.VISIBLE : View.GONE);
            // The web echo fields are always filled from the leader's WEMeeting, and only their
            // visibility depends on HasWebEcho, so Leader.WEMeeting must be non-null.
            mlblEventJoinWENbr.setText(mEvent.EventTran.Leader.WEMeeting.ConferenceNumber);
            mlblEventJoinWELdrPwd.setText(mEvent.EventTran.Leader.WEMeeting.LeaderPin);
            mlblEventJoinWEGuestPwd.setText(mEvent.EventTran.Leader.WEMeeting.GuestPin);
        }

        // The options menu is rebuilt half a second after filling, so item visibility reflects the
        // status just shown. The Handler posts to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAppContext().supportInvalidateOptionsMenu();
            }
        }, 500);
    }

    @Override
    public void saveChange() {
        // A save starts only when none is running. onPostExecute clears the field, so repeated
        // calls during a save are ignored.
        if (mSaveEventTask == null) {
            mSaveEventTask = new SaveEventTask();
            mSaveEventTask.execute();
        }
    }

    @Override
    public void cancelBackendTasks() {
        // Cancelled tasks run onCancelled instead of onPostExecute, so they hide the progress
        // indicator without reloading or refilling the page.
        if (mSyncEventTask != null) {
            mSyncEventTask.cancel(true);
            mSyncEventTask = null;
        }

        if (mSaveEventTask != null) {
            mSaveEventTask.cancel(true);
            mSaveEventTask = null;
        }

        if (mRemoveEventTask != null) {
            mRemoveEventTask.cancel(true);
            mRemoveEventTask = null;
        }
    }

    private void setEventDateTimePickers() {
        // Both labels use the device's locale long-date and time formats, applied to
        // ConferenceDate.
        DateFormat sdf = android.text.format.DateFormat.getLongDateFormat(getAppContext());
        DateFormat stf = android.text.format.DateFormat.getTimeFormat(getAppContext());
        Calendar c = Calendar.getInstance();
        c.set(mEvent.EventTran.ConferenceDate.getYear() + 1900, mEvent.EventTran.ConferenceDate.getMonth(),
                mEvent.EventTran.ConferenceDate.getDate(), mEvent.EventTran.ConferenceDate.getHours(),
                mEvent.EventTran.ConferenceDate.getMinutes(), mEvent.EventTran.ConferenceDate.getSeconds());
        c.add(Calendar.MINUTE, mEvent.EventTran.ConfDuration);

        mbtnEventFromDate.setText(sdf.format(mEvent.EventTran.ConferenceDate));
        mbtnEventFromTime.setText(stf.format(mEvent.EventTran.ConferenceDate));

        // The date and time buttons follow the same rule as duration and time zone: editable only
        // for scheduled AlwaysOn events.
        mbtnEventFromDate.setEnabled(mEvent.EventTran.ConfType == eEventType.AlwaysOn
                && mEvent.EventTran.StatusID == eEventStatus.Scheduled);
        mbtnEventFromTime.setEnabled(mEvent.EventTran.ConfType == eEventType.AlwaysOn
                && mEvent.EventTran.StatusID == eEventStatus.Scheduled);
    }

    /**
     * Combines the picked day with the event's current hour and minute, seconds zero. For an event
     * at 14:30, picking another day tests that day at 14:30.
     */
    private void onDatePicked(int year, int monthOfYear, int dayOfMonth) {
        // The event's stored zone name is turned into a Java zone id, so the past-date test uses
        // the event's own zone.
        String tzid = getAppContext().getFacade().getTimeZoneId(false, mEvent.EventTran.TimezoneName);
        TimeZone tz = TimeZone.getTimeZone(tzid);
        Calendar compNewDT = Calendar.getInstance(tz);

        // Setting the new date time to the event context time zone
        compNewDT.set(year, monthOfYear, dayOfMonth, mEvent.EventTran.ConferenceDate.getHours(),
                mEvent.EventTran.ConferenceDate.getMinutes(), 0);

        // Checking whether the change occurred in the past; if so, block it.
        Calendar now = Calendar.getInstance(tz);
        // This copy holds the same wall-clock values in the device's default zone, and it is the
        // one stored in the event if accepted.
        Calendar newDT = Calendar.getInstance();
        newDT.set(year, monthOfYear, dayOfMonth, mEvent.EventTran.ConferenceDate.getHours(),
                mEvent.EventTran.ConferenceDate.getMinutes(), 0);

        // before compares instants. A time already past in the event's zone only shows a toast and
        // leaves the event untouched.
        if (compNewDT.before(now)) {
            getAppContext().getFacade().showToastNotification(true, R.string.cannot_set_past_date, "",
                    Toast.LENGTH_LONG);
        } else {
            // The current start is rebuilt with seconds zeroed, so the span below measures only
            // minute-level differences.
            Calendar confBeginDT = Calendar.getInstance();
            confBeginDT.set(mEvent.EventTran.ConferenceDate.getYear() + 1900, mEvent.EventTran.ConferenceDate.getMonth(),
                    mEvent.EventTran.ConferenceDate.getDate(), mEvent.EventTran.ConferenceDate.getHours(),
                    mEvent.EventTran.ConferenceDate.getMinutes(), 0);

            TimeSpan ts = Utility.getTimeSpan(confBeginDT, newDT);
            // Only a move of at least one minute in either direction is applied. Picking the same
            // day gives a span of 0, so nothing is stored and the dirty flag stays as it was.
            if (Math.abs(ts.getTotalMinutes()) >= 1) {
                // Stored first so the labels refreshed next show the new value, then the page is
                // marked dirty and the parent redrawn.
                mEvent.EventTran.ConferenceDate = newDT.getTime();
                setEventDateTimePickers();
                setDirty(true);
            }
        }
    }

    /**
     * Mirrors onDatePicked but keeps the event's date and replaces the hour and minute. Moving a
     * 14:30 event to 09:15 gives a span of 315 minutes in absolute value, so it is applied if
     * 09:15 has not passed in the event's zone.
     */
    private void onTimePicked(int hourOfDay, int minute) {
        String tzid = getAppContext().getFacade().getTimeZoneId(false, mEvent.EventTran.TimezoneName);
        TimeZone tz = TimeZone.getTimeZone(tzid);
        Calendar compNewDT = Calendar.getInstance(tz);

        // Setting the new date time to the event context time zone
        compNewDT.set(mEvent.EventTran.ConferenceDate.getYear() + 1900, mEvent.EventTran.ConferenceDate.getMonth(),
                mEvent.EventTran.ConferenceDate.getDate(), hourOfDay, minute, 0);

        // Checking whether the change occurred in the past; if so, block it.
        Calendar now = Calendar.getInstance(tz);
        Calendar newDT = Calendar.getInstance();
        newDT.set(mEvent.EventTran.ConferenceDate.getYear() + 1900, mEvent.EventTran.ConferenceDate.getMonth(),
                mEvent.EventTran.ConferenceDate.getDate(), hourOfDay, minute, 0);

        if (compNewDT.before(now)) {
            getAppContext().getFacade().showToastNotification(true, R.string.cannot_set_past_time, "",
                    Toast.LENGTH_LONG);
        } else {
            Calendar confBeginDT = Calendar.getInstance();
            confBeginDT.set(mEvent.EventTran.ConferenceDate.getYear() + 1900, mEvent.EventTran.ConferenceDate.getMonth(),
                    mEvent.EventTran.ConferenceDate.getDate(), mEvent.EventTran.ConferenceDate.getHours(),
                    mEvent.EventTran.ConferenceDate.getMinutes(), 0);

            TimeSpan ts = Utility.getTimeSpan(confBeginDT, newDT);
            if (Math.abs(ts.getTotalMinutes()) >= 1) {
                mEvent.EventTran.ConferenceDate = newDT.getTime();
                setEventDateTimePickers();
                setDirty(true);
            }
        }
    }

    /**
     * true opens the date picker and false the time picker. Both are child fragments of this
     * fragment, as their callbacks require.
     */
    private void showEventDateTimePickerDialog(boolean isDate) {
        if (isDate) {
            DialogFragment newFragment = new EventFromDatePicker();
            // Shown among this fragment's own fragments, where the picker finds it as its parent.
            newFragment.show(getChildFragmentManager(), "datePickerBeginDate");
        } else {
            DialogFragment newFragment = new EventFromTimePicker();
            newFragment.show(getChildFragmentManager(), "timePickerBeginTime");
        }
    }

    /**
     * Builds an invitation request for this event with both flags false and sends it on a
     * SendInvitationEmailTask tied to the host activity.
     */
    private void sendInvitationEmail() {
        SendInvitationEmailTaskParam param = new SendInvitationEmailTaskParam();
        param.IsForStartEvent = false;
        param.IsByLeaderId = false;
        param.EventId = mEvent.EventTran.EventId;
        SendInvitationEmailTask sendInviteEmail = new SendInvitationEmailTask(getAppContext());
        sendInviteEmail.execute(param);
    }

    /**
     * Each call redraws the parent with fillContent(false), even when the flag does not change, so
     * the parent must already be attached.
     */
    private void setDirty(boolean isDirty) {
        mIsDirty = isDirty;
        ((MyEventsViewFragment) getParentFragment()).fillContent(false);
    }

    /**
     * Must be shown through this fragment's child fragment manager, since it casts
     * getParentFragment to read and update the event. As a nested class it reads the private
     * mEvent directly.
     */
    public static class EventFromDatePicker extends DialogFragment implements OnDateSetListener {

        /**
         * Guards the date callback so onDatePicked runs at most once for each dialog instance.
         */
        private boolean mHasSet = false;

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MyEventsViewInfoFragment f = (MyEventsViewInfoFragment) getParentFragment();
            // Use the event date as the default date in the picker
            int year = f.mEvent.EventTran.ConferenceDate.getYear() + 1900;
            int month = f.mEvent.EventTran.ConferenceDate.getMonth();
            int day = f.mEvent.EventTran.ConferenceDate.getDate();

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (!mHasSet) {
                ((MyEventsViewInfoFragment) getParentFragment()).onDatePicked(year, monthOfYear, dayOfMonth);
                mHasSet = true;
            }
        }
    }

    public static class EventFromTimePicker extends DialogFragment implements OnTimeSetListener {

        /**
         * Same guard as in the date picker, limiting onTimePicked to one call per dialog instance.
         */
        private boolean mHasSet = false;

        /**
         * Starts at the event's hour and minute, in 24-hour or 12-hour mode to match the device
         * setting.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MyEventsViewInfoFragment f = (MyEventsViewInfoFragment) getParentFragment();
            // Use the event time as the default values for the picker
            int hour = f.mEvent.EventTran.ConferenceDate.getHours();
            int minute = f.mEvent.EventTran.ConferenceDate.getMinutes();

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    android.text.format.DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (!mHasSet) {
                ((MyEventsViewInfoFragment) getParentFragment()).onTimePicked(hourOfDay, minute);
                mHasSet = true;
            }

        }

    }

    /**
     * Lists the facade's time zones and changes only the event's zone name, keeping
     * ConferenceDate. The change is refused when the event's wall-clock time has already passed in
     * the chosen zone.
     */
    public static class SelectTimeZoneDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The host activity must be a MyEventsActivity, since its facade supplies the zone
            // list.
            MyEventsActivity context = (MyEventsActivity) getActivity();
            final MyEventsViewInfoFragment f = (MyEventsViewInfoFragment) getParentFragment();
            final List<TimeZone> tzs = context.getFacade().getTimeZones();
            AlertDialog alertDialog = null;

            // With no zone list, the builder is skipped and onCreateDialog returns null.
            if (tzs != null) {
                List<String> tzItems = new ArrayList<String>();
                for (TimeZone item : tzs) {
                    tzItems.add(Utility.getTimeZoneText(item));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getText(R.string.select_timezone));
                // Labels are built in the same order as tzs, so the clicked index `which` selects
                // the matching TimeZone.
                builder.setItems(tzItems.toArray(new CharSequence[tzItems.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String tzid = tzs.get(which).getID();
                        TimeZone tz = TimeZone.getTimeZone(tzid);
                        Calendar compNewDT = Calendar.getInstance(tz);

                        // Setting the current event date time to the new time zone
                        compNewDT.set(f.mEvent.EventTran.ConferenceDate.getYear() + 1900,
                                f.mEvent.EventTran.ConferenceDate.getMonth(), f.mEvent.EventTran.ConferenceDate.getDate(),
                                f.mEvent.EventTran.ConferenceDate.getHours(), f.mEvent.EventTran.ConferenceDate.getMinutes(), 0);

                        // Checking whether the change occurred in the past; if so, block it.
                        Calendar now = Calendar.getInstance(tz);

                        // An event at 14:30 is refused after switching to a zone where it is
                        // already 16:00, because that start has passed there.
                        if (compNewDT.before(now)) {
                            f.getAppContext().getFacade().showToastNotification(true, R.string.cannot_set_past_time, "",
                                    Toast.LENGTH_LONG);
                        } else {
                            // The stored name is whatever getTimeZoneId(true, ...) returns for the
                            // chosen zone's ID. Only the zone name, button label and dirty flag
                            // change.
                            f.mEvent.EventTran.TimezoneName = f.getAppContext().getFacade()
                                    .getTimeZoneId(true, tzs.get(which).getID());
                            f.mbtnEventTimezones.setText(Utility.getTimeZoneText(tzs.get(which)));
                            f.setDirty(true);
                        }
                    }
                });
                alertDialog = builder.create();
            }

            return alertDialog;
        }
    }

    // ASYNC TASK
    private class SyncEventTask extends AsyncTask<String, Void, Void> {

        /**
         * Refresh task: fetches the event from the API on a worker thread, merges it into the
         * locally stored event, then reloads and redraws the page on the UI thread.
         */
        public SyncEventTask() {
        }

        @Override
        protected void onPreExecute() {
            if (getAppContext() instanceof MyEventsActivity) {
                ((MyEventsActivity) getAppContext()).showWorkingProgress(true);
            }
        }

        @Override
        protected Void doInBackground(String... eventIds) {
            try {
                String eventId = eventIds[0];
                // A null or empty id skips the fetch, but onPostExecute still reloads the page and
                // shows the completed toast.
                if (eventId != null && eventId.length() > 0) {
                    EventTransaction eventTran = getAppContext().getFacade().getApiEventManagementService()
                            .getEvent(eventId);
                    // The API transaction replaces the local event's transaction. The calendar
                    // entry is synced into the event's current calendar, then both database
                    // records are updated. Without a local event, the fetched data is not stored.
                    if (eventTran != null) {
                        Event event = getAppContext().getFacade().getEvent(eventId);
                        if (event != null) {
                            event.EventTran = eventTran;
                            getAppContext().getFacade()
                                    .syncWithCalendar(event,
                                            getAppContext().getFacade().getCalenderId(event.AndroidEventId));

                            getAppContext().getFacade().getDbService().updateEvent(event);
                            getAppContext().getFacade().getDbService().updateEventItem(event);
                        }
                    }
                }
            } catch (DbAccessException ex) {
                // Database errors are only printed; network and API errors are shown as toasts.
                // onPostExecute runs the same way in each case.
                ex.printStackTrace();
            } catch (NoNetworkException ex) {
                getAppContext().getFacade().showToastNotification(true, R.string.network_unavailable, null,
                        Toast.LENGTH_LONG);
            } catch (ApiAccessException ex) {
                getAppContext().getFacade().showToastNotification(false, 0, ex.getMessage(), Toast.LENGTH_LONG);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first so another refresh can start.
            mSyncEventTask = null;

            // Reloads the event from the parent, refills the page, clears the dirty flag and
            // redraws the parent.
            mEvent = ((MyEventsViewFragment) getParentFragment()).getEvent(true);
            fillContent();
            setDirty(false);
            ((MyEventsViewFragment) getParentFragment()).fillContent(true);

            if (getAppContext() instanceof MyEventsActivity) {
                ((MyEventsActivity) getAppContext()).showWorkingProgress(false);
            }

            getAppContext().getFacade().showToastNotification(true, R.string.refresh_completed, "", Toast.LENGTH_SHORT);
        }

        @Override
        protected void onCancelled() {
            if (getAppContext() instanceof MyEventsActivity) {
                ((MyEventsActivity) getAppContext()).showWorkingProgress(false);
            }
        }
    }

    private class SaveEventTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set in onPreExecute on the UI thread by comparing the parent's getEvent(true) with the
         * edited mEvent.
         */
        private boolean mIsEventRescheduled = false;
        /**
         * Set by any of the three catch blocks. It keeps the edited event on screen and suppresses
         * the success toast.
         */
        private boolean mHasFailed = false;

        public SaveEventTask() {
        }

        @Override
        protected void onPreExecute() {
            if (getAppContext() instanceof MyEventsActivity) {
                ((MyEventsActivity) getAppContext()).showWorkingProgress(true);
            }

            Event existingEvent = ((MyEventsViewFragment) getParentFragment()).getEvent(true);
            mIsEventRescheduled = Utility.isRescheduled(existingEvent, mEvent);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (mIsEventRescheduled) {
                    // A reschedule removes the notification posted under the event's Id cast to
                    // int. onPostExecute restarts the notification service afterwards.
                    NotificationManager notificationManager = (NotificationManager) getAppContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel((int) mEvent.Id);
                }

                // Update last modified date/by
                WPLogin login = getAppContext().getFacade().getLoggedInUser();
                // The modification stamp is applied before any write, so the logged-in user must
                // be available.
                mEvent.EventTran.LastModifiedBy = login.LoginName;
                mEvent.EventTran.LastModified = Calendar.getInstance().getTime();

                // A cancel arriving after the stamp skips every remote and local write.
                if (!isCancelled()) {
                    if (mIsEventRescheduled) {
                        // The API is updated only when isRescheduled reported a change. Otherwise
                        // the save reaches only the device calendar and database.
                        getAppContext().getFacade().getApiEventManagementService().updateEvent(mEvent.EventTran);
                    }

                    // Uses the spinner's selected calendar, or 0 when nothing is selected, and
                    // keeps the Android event id that syncWithCalendar returns.
                    mEvent.AndroidEventId = getAppContext().getFacade().syncWithCalendar(
                            mEvent,
                            mspnCalendars.getSelectedItem() != null ? ((CalendarItem) mspnCalendars.getSelectedItem()).ID
                                    : 0);

                    // The event record is always written; the event item only when rescheduled.
                    getAppContext().getFacade().getDbService().updateEvent(mEvent);
                    if (mIsEventRescheduled) {
                        getAppContext().getFacade().getDbService().updateEventItem(mEvent);
                    }
                }
            } catch (DbAccessException ex) {
                getAppContext().getFacade().showToastNotification(false, 0, ex.getMessage(), Toast.LENGTH_LONG);
                mHasFailed = true;
            } catch (NoNetworkException ex) {
                getAppContext().getFacade().showToastNotification(true, R.string.network_unavailable, null,
                        Toast.LENGTH_LONG);
                mHasFailed = true;
            } catch (ApiAccessException ex) {
                getAppContext().getFacade().showToastNotification(false, 0, ex.getMessage(), Toast.LENGTH_LONG);
                mHasFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared so the next saveChange can start a new task.
            mSaveEventTask = null;

            // Runs when rescheduled whether or not the save succeeded, since the old notification
            // was already cancelled.
            if (mIsEventRescheduled) {
                getAppContext().getFacade().startEventNotificationService();
            }

            // After a failure the edits stay on screen, unsaved, so the user can save them again.
            if (!mHasFailed) {
                mEvent = ((MyEventsViewFragment) getParentFragment()).getEvent(true);
                fillContent();
                setDirty(false);
                ((MyEventsViewFragment) getParentFragment()).fillContent(true);
            }

            // The list is refreshed and the progress indicator hidden after both success and
            // failure.
            if (getAppContext() instanceof MyEventsActivity) {
                ((MyEventsActivity) getAppContext()).refreshList();
                ((MyEventsActivity) getAppContext()).showWorkingProgress(false);
            }

            if (!mHasFailed) {
                getAppContext().getFacade().showToastNotification(true, R.string.changes_saved, "", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onCancelled() {
            if (getAppContext() instanceof MyEventsActivity) {
                ((MyEventsActivity) getAppContext()).showWorkingProgress(false);
            }
        }
    }

    /**
     * Confirmation for cancelling or rescheduling. It must be a child of this fragment, whose
     * event and tasks it uses.
     */
    public static class ConfirmCancelRecheduleEventDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final MyEventsViewInfoFragment f = (MyEventsViewInfoFragment) getParentFragment();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            StringBuilder sb = new StringBuilder();
            // A subject of Weekly sync is quoted as 'Weekly sync'. A null or empty subject uses
            // the space_this_event text instead.
            sb.append(f.mEvent.EventTran.ConferenceSubject != null && f.mEvent.EventTran.ConferenceSubject.length() > 0 ? "'"
                    + f.mEvent.EventTran.ConferenceSubject + "'" : getText(R.string.space_this_event).toString());
            // A cancelled event gets the reschedule prompt and any other status the cancel prompt,
            // each formatted with the text built above.
            String title = String.format(
                    getResources().getString(
                            f.mEvent.EventTran.StatusID == eEventStatus.Cancelled ? R.string.confirm_reschedule_event
                                    : R.string.confirm_cancel_event), sb.toString());
            builder.setIcon(R.drawable.ic_info);
            builder.setTitle(title);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Rescheduling only flips the status locally and marks the page dirty, so
                        // it reaches the server with the next saveChange.
                        if (f.mEvent.EventTran.StatusID == eEventStatus.Cancelled) {
                            f.mEvent.EventTran.StatusID = eEventStatus.Scheduled;
                            f.setDirty(true);
                        } else {
                            // Cancelling flips the local status at once, then RemoveEventTask
                            // updates the stored event, API, calendar and database. IsToDelete is
                            // left false, so the status sent is Cancelled.
                            f.mEvent.EventTran.StatusID = eEventStatus.Cancelled;
                            f.mRemoveEventTask = f.new RemoveEventTask(f.getAppContext());

                            RemoveEventTaskParam params = f.new RemoveEventTaskParam();
                            params.EventId = f.mEvent.EventTran.EventId;

                            f.mRemoveEventTask.execute(params);
                        }

                        // Redraws at once so the new status shows before any task finishes.
                        f.fillContent();
                        ((MyEventsViewFragment) f.getParentFragment()).fillContent(true);
                    } catch (Exception ex) {
                    }
                }
            });
            // The negative button takes no action beyond dismissing the dialog.
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            return builder.create();
        }
    }

    /**
     * Input for RemoveEventTask. IsToDelete picks the Deleted status over Cancelled.
     */
    private class RemoveEventTaskParam {
        public String EventId;
        public boolean IsToDelete;
    }

    /**
     * Cancels or deletes an event by id. It reloads the stored event itself and uses the activity
     * passed in for every facade call.
     */
    private class RemoveEventTask extends AsyncTask<RemoveEventTaskParam, Void, Void> {

        private AppBaseActivity mContext;

        public RemoveEventTask(AppBaseActivity context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            if (mContext instanceof MyEventsActivity) {
                ((MyEventsActivity) mContext).showWorkingProgress(true);
            }
        }

        @Override
        protected Void doInBackground(RemoveEventTaskParam... params) {
            try {
                RemoveEventTaskParam param = params[0];
                if (param.EventId != null && param.EventId.length() > 0) {
                    // The event is loaded fresh by id, so edits still unsaved in mEvent are not
                    // sent.
                    Event event = mContext.getFacade().getEvent(param.EventId);
                    if (event != null) {
                        WPLogin login = mContext.getFacade().getLoggedInUser();
                        // The status and modification stamp are set before the cancel check; the
                        // writes below run only when not cancelled.
                        event.EventTran.StatusID = param.IsToDelete ? eEventStatus.Deleted : eEventStatus.Cancelled;
                        event.EventTran.LastModifiedBy = login.LoginName;
                        event.EventTran.LastModified = Calendar.getInstance().getTime();

                        if (!isCancelled()) {
                            // The API is updated first, so an API or network error leaves the
                            // calendar, database and notification unchanged.
                            mContext.getFacade().getApiEventManagementService().updateEvent(event.EventTran);
                            event.AndroidEventId = mContext.getFacade().syncWithCalendar(
                                    event,
                                    mContext.getFacade().getCalenderId(event.AndroidEventId));
                            mContext.getFacade().getDbService().updateEvent(event);
                            mContext.getFacade().getDbService().updateEventItem(event);

                            // Delete event notification
                            NotificationManager notificationManager = (NotificationManager) mContext
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // Removes the notification posted under the event's Id cast to int,
                            // the same key SaveEventTask uses.
                            notificationManager.cancel((int) event.Id);
                        }
                    }
                }
            } catch (DbAccessException ex) {
                // As in SaveEventTask, database errors here are shown to the user.
                mContext.getFacade().showToastNotification(false, 0, ex.getMessage(), Toast.LENGTH_LONG);
            } catch (NoNetworkException ex) {
                mContext.getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
            } catch (ApiAccessException ex) {
                mContext.getFacade().showToastNotification(false, 0, ex.getMessage(), Toast.LENGTH_LONG);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reloads the event from the parent, clears the dirty flag and redraws the parent;
            // this page was already refilled by the dialog.
            mEvent = ((MyEventsViewFragment) getParentFragment()).getEvent(true);

            setDirty(false);
            ((MyEventsViewFragment) getParentFragment()).fillContent(true);

            if (mContext instanceof MyEventsActivity) {
                ((MyEventsActivity) mContext).showWorkingProgress(false);
            }

            mContext.getFacade().showToastNotification(true, R.string.event_cancelled, "", Toast.LENGTH_SHORT);
        }

        /**
         * A cancelled removal only hides the progress indicator.
         */
        @Override
        protected void onCancelled() {
            if (mContext instanceof MyEventsActivity) {
                ((MyEventsActivity) mContext).showWorkingProgress(false);
            }
        }
    }

}
