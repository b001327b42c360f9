/*
 * Builds the screen for scheduling a new event and collects the user's edits into one Event
 * object. onCreate creates that event with defaults taken from the logged-in user. onCreateView
 * wires each widget so that every edit is written straight into mEvent.EventTran, and fillContent
 * fills the spinners and starts GetEventLeadersTask. When the leader spinner first picks a leader,
 * two default reminders are created and drawn as rows. The date, time and timezone dialogs are
 * child fragments that call back into this fragment through getParentFragment and reject any start
 * time already past in the event's timezone. Save copies the reminders into the event and passes
 * it, with the chosen calendar ID, to AddEventTask.
 */
package com.elvalix.android.mobile.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eEventReminderMethod;
import com.elvalix.android.apisdk.models.eEventReminderStatus;
import com.elvalix.android.apisdk.models.eEventReminderType;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.apisdk.models.eWPApplicationID;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.adapter.CalendarItemsAdapter;
import com.elvalix.android.mobile.adapter.DurationsAdapter;
import com.elvalix.android.mobile.adapter.EventLeadersAdapter;
import com.elvalix.android.mobile.adapter.EventReminderMethodsAdapter;
import com.elvalix.android.mobile.adapter.WPAppAccountsAdapter;
import com.elvalix.android.mobile.bo.CalendarItem;
import com.elvalix.android.mobile.bo.Duration;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.tasks.AddEventTask;
import com.elvalix.android.mobile.tasks.AddEventTaskParam;
import com.elvalix.android.mobile.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Locale;

/**
 * <p>The fragment that contains the panel for scheduling a new event.</p>
 */
public class MyEventsAddFragment extends NavBaseFragment {

    /**
     * The fragment argument representing the event ID.
     */
    public static final String ARG_EVENT_ID = "event_id";

    // ****************************** Member variables ****************************** //

    /** Log tag */
    private static final String LOG_TAG = MyEventsAddFragment.class.getName();

    /** The logged-in user */
    private WPLogin mLogin;

    /** The background task to get all event leaders */
    private GetEventLeadersTask mBackendTask = null;
    /** The background task to add the new event to backend */
    private AddEventTask mAddEventTask = null;

    /** The event being created */
    private Event mEvent;

    /** All event reminders */
    private List<EventReminder> mEventReminders;
    /** Event reminder IDs to be removed */
    private List<String> mToBeRemovedReminderIds;
    /** Event reminders to be updated */
    private List<EventReminder> mToBeUpdatedReminders;
    /** All possible reminder methods */
    private List<EventReminderMethod> mAllMethods;
    /** All possible reminder durations */
    private List<Duration> mAllDurations;

    /** View container for the calendars spinner */
    private View mlytCalendarSpinnerContainer;
    /** Calendars spinner */
    private Spinner mspnCalendars;
    /** Event leaders spinner */
    private Spinner mspnEventLeaders;
    /** Event subject text */
    private TextView mtxtEventSubject;
    /** Event beginning date select button */
    private Button mbtnEventFromDate;
    /** Event beginning time select button */
    private Button mbtnEventFromTime;
    /** Event duration spinner */
    private Spinner mspnEventDuration;
    /** Event timezone select button */
    private Button mbtnEventTimezones;
    /** Enable web echo radio button */
    private RadioButton mrbtnEventWEYes;
    /** Disable web echo radio button */
    private RadioButton mrbtnEventWENo;
    /** Event reminders container (will hold a list of reminder rows) */
    private ViewGroup mlytEventReminders;
    /** Add reminder button */
    private Button mbtnAddReminder;
    /** Save push button */
    private Button mbtnSave;
    /** Cancel push button */
    private Button btnCancel;

    // *************************** End of Member variables ************************** //

    // ******************************** Private methods ******************************* //

    /**
     * Sets the date/time pickers texts.
     */
    private void setEventDateTimePickerText() {
        // Both formatters come from the device's locale and 12/24-hour setting, so the button
        // texts follow the user's preferences rather than a fixed pattern.
        java.text.DateFormat sdf = android.text.format.DateFormat.getLongDateFormat(getAppContext());
        java.text.DateFormat stf = android.text.format.DateFormat.getTimeFormat(getAppContext());
        Calendar c = Calendar.getInstance();
        c.set(mEvent.EventTran.ConferenceDate.getYear() + 1900, mEvent.EventTran.ConferenceDate.getMonth(),
                mEvent.EventTran.ConferenceDate.getDate(), mEvent.EventTran.ConferenceDate.getHours(),
                mEvent.EventTran.ConferenceDate.getMinutes(), mEvent.EventTran.ConferenceDate.getSeconds());
        c.add(Calendar.MINUTE, mEvent.EventTran.ConfDuration);
        // ConferenceDate is formatted as a plain Date, so the buttons show its wall-clock fields
        // as the device's default zone reads them, the same fields that the deprecated getters
        // used by the pickers return.
        mbtnEventFromDate.setText(sdf.format(mEvent.EventTran.ConferenceDate));
        mbtnEventFromTime.setText(stf.format(mEvent.EventTran.ConferenceDate));
    }

    /**
     * Does the following when a date is picked:
     * 1. Validate that the date is at least the current date.
     * 2. Updates the date field on screen.
     * @param year the selected year
     * @param month the selected month
     * @param day the selected day
     */
    private void onDatePicked(int year, int month, int day) {
        // The stored TimezoneName is turned back into a Java zone ID; the getTimeZoneId(true, ...)
        // calls in onCreate and the timezone dialog are what produce that stored name.
        String tzid = getAppContext().getFacade().getTimeZoneId(false,
                mEvent.EventTran.TimezoneName);
        TimeZone tz = TimeZone.getTimeZone(tzid);
        // compNewDT reads the picked date and the current hour and minute as wall-clock time in
        // the event's zone, so the past-date check holds for the event's zone and not the
        // device's. For example, a pick of today at 09:00 in a zone where it is already 10:00 is
        // rejected.
        Calendar compNewDT = Calendar.getInstance(tz);
        compNewDT.set(year, month, day, mEvent.EventTran.ConferenceDate.getHours(),
                mEvent.EventTran.ConferenceDate.getMinutes(), 0);
        Calendar now = Calendar.getInstance(tz);
        // newDT holds the same wall-clock fields in the device's default zone, because
        // ConferenceDate is always read back through the default-zone Date getters; the event
        // keeps the reading the user chose.
        Calendar newDT = Calendar.getInstance();
        newDT.set(year, month, day, mEvent.EventTran.ConferenceDate.getHours(),
                mEvent.EventTran.ConferenceDate.getMinutes(), 0);
        // On a past date only the toast is shown, and ConferenceDate and the buttons keep their
        // old values.
        if (compNewDT.before(now)) {
            getAppContext().getFacade().showToastNotification(true, R.string.cannot_set_past_date,
                    "", Toast.LENGTH_LONG);
        } else {
            // Only the date part changes here; the hour and minute are copied from the old
            // ConferenceDate, and the seconds become zero.
            mEvent.EventTran.ConferenceDate = newDT.getTime();
            setEventDateTimePickerText();
        }
    }

    /**
     * Does the following when a time is picked:
     * 1. Validates the time is at least the current time.
     * 2. Updates the time field on screen.
     * @param hour the selected hour
     * @param minute the selected minute
     */
    private void onTimePicked(int hour, int minute) {
        // This mirrors onDatePicked: the event's zone is used for the check and the device's
        // default zone for the stored value.
        String tzid = getAppContext().getFacade().getTimeZoneId(false,
                mEvent.EventTran.TimezoneName);
        TimeZone tz = TimeZone.getTimeZone(tzid);
        // The current date is kept, and the picked hour and minute are judged in the event's zone.
        // For example, with the event set for today, 08:30 is refused if it is already 09:00
        // there.
        Calendar compNewDT = Calendar.getInstance(tz);
        compNewDT.set(mEvent.EventTran.ConferenceDate.getYear() + 1900, mEvent.EventTran.ConferenceDate.getMonth(),
                mEvent.EventTran.ConferenceDate.getDate(), hour, minute, 0);
        Calendar now = Calendar.getInstance(tz);
        Calendar newDT = Calendar.getInstance();
        newDT.set(mEvent.EventTran.ConferenceDate.getYear() + 1900, mEvent.EventTran.ConferenceDate.getMonth(),
                mEvent.EventTran.ConferenceDate.getDate(), hour, minute, 0);
        // A refused time leaves ConferenceDate unchanged and shows the past-time message.
        if (compNewDT.before(now)) {
            getAppContext().getFacade().showToastNotification(true, R.string.cannot_set_past_time,
                    "", Toast.LENGTH_LONG);
        } else {
            Calendar confBeginDT =  Calendar.getInstance();
            confBeginDT.set(mEvent.EventTran.ConferenceDate.getYear() + 1900,
                    mEvent.EventTran.ConferenceDate.getMonth(),
                    mEvent.EventTran.ConferenceDate.getDate(),
                    mEvent.EventTran.ConferenceDate.getHours(),
                    mEvent.EventTran.ConferenceDate.getMinutes(), 0);
            // The event now starts at the picked hour and minute on its existing date, with
            // seconds set to zero.
            mEvent.EventTran.ConferenceDate = newDT.getTime();
            setEventDateTimePickerText();
        }
    }

    /**
     * Shows the date/time picker dialog (depends on whether date or time is being picked).
     * @param isDate true for picking date, false otherwise.
     */
    private void showEventDateTimePickerDialog(boolean isDate) {
        if (isDate) {
            // A new picker instance is made on each press, so each dialog's one-shot mHasSet guard
            // starts out false.
            DialogFragment newFragment = new EventFromDatePicker();
            // Shown among this fragment's own fragments, where the picker finds it as its parent.
            newFragment.show(getChildFragmentManager(), "datePickerBeginDate");
        } else {
            DialogFragment newFragment = new EventFromTimePicker();
            // The tag only names the fragment in the child manager; the time picker also finds
            // this fragment through getParentFragment.
            newFragment.show(getChildFragmentManager(), "timePickerBeginTime");
        }
    }

    /**
     * Adds an event reminder view (row) to the layout.
     * @param reminder the event reminder to be added.
     */
    private void addEventReminderRow(EventReminder reminder) {
        // The row is inflated without being attached so that it can be appended below, after its
        // listeners are in place.
        ViewGroup rem_view = (ViewGroup) LayoutInflater.from(getAppContext()).inflate(
                R.layout.view_event_reminder_add, mlytEventReminders, false);
        // The row's ID text is the only link between the row and its EventReminder in
        // mEventReminders; each listener looks the reminder up by this text every time it fires.
        final TextView rid = (TextView) rem_view.findViewById(R.id.txtReminderId);
        Spinner rpt = (Spinner) rem_view.findViewById(R.id.spnReminderPriorTime);
        rpt.setAdapter(new DurationsAdapter(getAppContext(), android.R.layout.simple_spinner_item,
                mAllDurations));
        // Picking a prior duration writes that item's minutes into the matching reminder; if no
        // reminder has this ID, nothing changes.
        rpt.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Linear search by ID; at most four rows exist, so the list stays small.
                for (EventReminder r : mEventReminders) {
                    if (r.ReminderId.equals(rid.getText().toString())) {
                        r.MinutesBeforeEvent = ((DurationsAdapter) rpt.getAdapter()).getItem(position).Minutes;
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }

        });
        final Spinner rm = (Spinner) rem_view.findViewById(R.id.spnReminderMethods);
        rm.setAdapter(new EventReminderMethodsAdapter(getAppContext(), android.R.layout.simple_spinner_item, mAllMethods));
        // Picking a method stores the method's Id on the matching reminder, found by the same ID
        // lookup as for the duration.
        rm.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                for (EventReminder r : mEventReminders) {
                    if (r.ReminderId.equals(rid.getText().toString())) {
                        r.ReminderMethod = ((EventReminderMethodsAdapter) rm.getAdapter()).getItem(position).Id;
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
            
        });
        final ImageButton rbtn = (ImageButton) rem_view.findViewById(R.id.ibtnRemoveReminder);
        rbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The ID is read from the row at click time rather than captured, so it is the
                // value set when the row was filled.
                String reminderId = rid.getText().toString();
                // Reminders created locally carry a UUID as their ID
                boolean isNewReminder = false;
                // Locally created reminders get a random UUID as their ID, so a successful parse
                // means the reminder was never stored elsewhere. Any ID that does not parse is
                // queued in mToBeRemovedReminderIds.
                try {
                    UUID.fromString(reminderId);
                    isNewReminder = true;
                } catch (Exception e) {
                }
                if (!isNewReminder) {
                    mToBeRemovedReminderIds.add(reminderId);
                }
                EventReminder reminder = null;
                for(EventReminder r : mEventReminders) {
                    if (r.ReminderId.equals(reminderId)) {
                        reminder = r;
                        break;
                    }
                }
                // The reminder is dropped from the list that Save copies into the event; if no
                // match was found, remove(null) leaves the list unchanged.
                mEventReminders.remove(reminder);
                // The row is removed on its own, with no full redraw, so the other rows keep their
                // spinner states.
                mlytEventReminders.removeView(rem_view);
                // At most four rows are allowed; once a removal brings the count below four, the
                // add button shows again.
                if (mlytEventReminders.getChildCount() < 4) {
                    mbtnAddReminder.setVisibility(View.VISIBLE);
                }
            }

        });
        // Appending at getChildCount() keeps rows in the same order as mEventReminders when
        // fillRemindersView rebuilds them.
        mlytEventReminders.addView(rem_view, mlytEventReminders.getChildCount());
        // Reminders can be added only while the event status is Scheduled.
        mbtnAddReminder.setVisibility(mEvent.EventTran.StatusID == eEventStatus.Scheduled ? View.VISIBLE : View.GONE);
        // This caps the list at four rows: when the fourth row is added, the count reaches 4 and
        // the add button is hidden.
        if (mlytEventReminders.getChildCount() >= 4) {
            mbtnAddReminder.setVisibility(View.GONE);
        }
        if (reminder != null) {
            // The ID is set in the same pass that builds the row, before the spinners report their
            // selections, so their listeners can find this reminder.
            rid.setText(reminder.ReminderId);
            // The remove button and both spinners are shown or enabled only while the event is
            // Scheduled.
            rbtn.setVisibility(mEvent.EventTran.StatusID == eEventStatus.Scheduled ? View.VISIBLE : View.GONE);
            rpt.setEnabled(mEvent.EventTran.StatusID == eEventStatus.Scheduled);
            DurationsAdapter adapter = (DurationsAdapter) rpt.getAdapter();
            int count = adapter.getCount();
            // This selects the duration whose minutes equal the reminder's MinutesBeforeEvent. For
            // example, with 15 stored and items for 5, 15 and 30 minutes, position 1 is selected.
            // If nothing matches, no selection is made here.
            for (int i = 0; i < count; i++) {
                Duration item = adapter.getItem(i);
                if (item.Minutes == reminder.MinutesBeforeEvent) {
                    rpt.setSelection(i);
                    break;
                }
            }
            EventReminderMethodsAdapter adapter2 = (EventReminderMethodsAdapter) rm.getAdapter();
            count = adapter2.getCount();
            for (int i = 0; i < count; i++) {
                EventReminderMethod item = adapter2.getItem(i);
                // Methods are matched by the numeric value from get_value() on both sides, not by
                // object identity.
                if (item.Id.get_value() == reminder.ReminderMethod.get_value()) {
                    rm.setSelection(i);
                }
            }
            // The method spinner is enabled on the same Scheduled rule as the duration spinner.
            rm.setEnabled(mEvent.EventTran.StatusID == eEventStatus.Scheduled);
        }
    }

    /**
     * Fills the layout that contains event reminders with reminder rows.
     */
    private void fillRemindersView() {
        // Rows are always rebuilt from mEventReminders, so after an add the screen mirrors the
        // list exactly; each addEventReminderRow call also recomputes the add button's visibility.
        mlytEventReminders.removeAllViews();
        // With no reminders the container is just left empty, and the add button keeps whatever
        // visibility it had.
        if (mEventReminders.size() > 0) {
            for(EventReminder r : mEventReminders) {
                addEventReminderRow(r);
            }
        }
    }

    /**
     * Fills the main content of fragment
     */
    private void fillContent() {
        getAppContext().getSupportActionBar().setTitle(getText(R.string.mi_schedule_event));
        // The calendar section is filled only when the layout shows its container.
        if (mlytCalendarSpinnerContainer.getVisibility() == View.VISIBLE) {
            // The listener is attached before the adapter so that the first automatic selection
            // also tints the container.
            mspnCalendars.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    CalendarItemsAdapter adapter = (CalendarItemsAdapter) mspnCalendars.getAdapter();
                    CalendarItem item = adapter.getItem(position);
                    // Adding 0xFF000000 gives the calendar's RGB colour a fully opaque alpha; for
                    // example, Color 0x3366CC becomes 0xFF3366CC.
                    mlytCalendarSpinnerContainer.setBackgroundColor(0xFF000000 + item.Color);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }

            });
            mspnCalendars.setAdapter(new CalendarItemsAdapter(getAppContext(),
                    android.R.layout.simple_spinner_item,
                    getAppContext().getFacade()
                            .getCalendars(true)));
            CalendarItemsAdapter adapter = (CalendarItemsAdapter) mspnCalendars
                    .getAdapter();
            int count = adapter.getCount();
            // This preselects the first calendar whose owner matches the login email; both sides
            // are lowercased, so the match ignores case. Without a match the spinner stays at its
            // first item.
            for (int i = 0; i < count; i++) {
                CalendarItem item = adapter.getItem(i);
                if (item.OwnerAccount.toLowerCase().equals(
                        mLogin.Email.toLowerCase())) {
                    mspnCalendars.setSelection(i);
                    break;
                }
            }
            // The container was visible to get here, so this hides it only when there are no
            // calendars (count 0).
            mlytCalendarSpinnerContainer.setVisibility(mlytCalendarSpinnerContainer.getVisibility() == View.VISIBLE && count > 0 ? View.VISIBLE : View.GONE);
        }
        // The button shows the event zone's display text from Utility.getTimeZoneText, using the
        // same name-to-ID mapping as the pickers.
        mbtnEventTimezones.setText(Utility.getTimeZoneText(TimeZone
                .getTimeZone(getAppContext().getFacade().getTimeZoneId(false,
                        mEvent.EventTran.TimezoneName))));
        mtxtEventSubject.setText(mEvent.EventTran.ConferenceSubject);
        setEventDateTimePickerText();
        // The app accounts fill the leader spinner until the task's results replace its adapter;
        // their AccountIds become the task's input.
        List<WPAppAccount> appAccounts = getAppContext()
                .getFacade().getWPAppAccounts(eWPApplicationID.MyEvents);
        mspnEventLeaders.setAdapter(new WPAppAccountsAdapter(getAppContext(),
                android.R.layout.simple_spinner_item, appAccounts));
        List<String> accountIds = new ArrayList<String>();
        for (WPAppAccount account : appAccounts) {
            accountIds.add(account.AccountId);
        }
        // The array is sized exactly so that toArray fills it in place instead of allocating a new
        // one.
        String[] params = new String[accountIds.size()];
        // The task is kept in a field so that onExit can cancel it, and it clears that field
        // itself when it finishes or is cancelled.
        mBackendTask = new GetEventLeadersTask();
        mBackendTask.execute(accountIds.toArray(params));
    }


    // ***************************** End of Private methods ***************************** //

    // ******************************* Inner classes ******************************** //

    /**
     * <p>Task to get all event leaders, from the local database or else from backend
     * for the given account IDs.</p>
     *
     */
    private class GetEventLeadersTask extends
            AsyncTask<String, Void, List<EventLeader>> {

        @Override
        protected void onPreExecute() {
            // Adding reminders stays disabled until the leader list is loaded, because a reminder
            // copies the selected leader's contact details.
            mbtnAddReminder.setEnabled(false);
        }

        @Override
        protected List<EventLeader> doInBackground(String... params) {
            List<EventLeader> ret = null;
            // Try to get the local database to see if has leaders
            try {
                // Leaders come from the local database first; the API is called only when that
                // gives nothing.
                ret = getAppContext().getFacade().getDbService().getEventLeaders();
            } catch (DbAccessException e1) {
                // A database failure leaves ret null, which falls through to the API path below.
                e1.printStackTrace();
            }
            // Null and empty results are treated alike: one API request is made for each account
            // ID, in order.
            if (ret == null || ret.size() <= 0) {
                ret = new ArrayList<EventLeader>();
                EventLeader leader = null;
                try {
                    int count = params.length;
                    for (int i = 0; i < count; i++) {
                        // Cancellation is checked between requests, so onExit stops the loop after
                        // the current request instead of fetching every account.
                        if (this.isCancelled()) {
                            break;
                        }
                        // Accounts for which the service returns no leader are skipped, so the
                        // list may be shorter than the number of account IDs.
                        leader = getAppContext().getFacade()
                                .getApiEventManagementService()
                                .getEventLeader(true, params[i], null);
                        if (leader != null) {
                            ret.add(leader);
                        }
                    }
                } catch (NoNetworkException e) {
                    // A network or API failure ends the loop; any leaders already fetched are
                    // still returned and shown.
                    getAppContext().getFacade().showToastNotification(true,
                            R.string.network_unavailable, null, Toast.LENGTH_LONG);
                } catch (ApiAccessException e) {
                    getAppContext().getFacade().showToastNotification(false,
                            0, e.getMessage(), Toast.LENGTH_LONG);
                }
            }
            // ret is replaced with an empty list whenever the database gives nothing, so the
            // result is a list, possibly empty.
            return ret;
        }

        @Override
        protected void onPostExecute(List<EventLeader> result) {
            if (result != null) {
                // The account placeholder adapter is swapped for the leader adapter, and the
                // listener below then fires for the first selection.
                mspnEventLeaders.setAdapter(new EventLeadersAdapter(
                        getAppContext(), android.R.layout.simple_spinner_item,
                        result));
                mspnEventLeaders
                        .setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {
                                // No leader on the event means this is the first selection after
                                // loading, which seeds the default reminders.
                                boolean isNewLoad = (mEvent.EventTran.Leader == null);
                                EventLeader newLeader = ((EventLeadersAdapter) mspnEventLeaders
                                                .getAdapter()).getItem(position);
                                // A later selection counts as a change only when the passcodes
                                // differ, ignoring case; for example, "ab12" and "AB12" count as
                                // the same leader, and the reminders are left as they are.
                                boolean isLeaderChanged = !isNewLoad;
                                if (isLeaderChanged && mEvent.EventTran.Leader != null && newLeader != null) {
                                    isLeaderChanged = (!mEvent.EventTran.Leader.LeaderPasscode.equalsIgnoreCase(newLeader.LeaderPasscode));
                                }
                                // The leader is stored before the reminders are built, because
                                // they read its email, phone, names and organization from it.
                                mEvent.EventTran.Leader = newLeader;
                                if (isNewLoad
                                        && mEvent.EventTran.Leader != null) {
                                    // CreatedOn uses a 12-hour clock, so the "a" marker is needed
                                    // to tell morning from afternoon. The marker is the English
                                    // one in any locale.
                                    SimpleDateFormat sdf = new SimpleDateFormat(
                                            "MM/dd/yyyy hh:mm:ss a", Locale.US);
                                    // The first default reminder goes to the leader by Email, with
                                    // its lead time taken from the Email entry in mAllMethods.
                                    EventReminder r = new EventReminder();
                                    // A random UUID marks the reminder as local, which the row's
                                    // remove button relies on to avoid queuing it for removal.
                                    r.ReminderId = UUID.randomUUID().toString();
                                    r.CreatedBy = mLogin.Email;
                                    r.CreatedOn = sdf
                                            .format(mEvent.EventTran.CreateDate);
                                    r.EmailAddress = mEvent.EventTran.Leader.Email;
                                    r.PhoneNumber = mEvent.EventTran.Leader.Phone1;
                                    r.EventId = mEvent.EventTran.EventId;
                                    r.FirstName = mEvent.EventTran.Leader
                                            .getFirstName();
                                    r.LastName = mEvent.EventTran.Leader
                                            .getLastName();
                                    r.Organization = mEvent.EventTran.Leader.Organization;
                                    r.ReminderType = eEventReminderType.ToEventLeader;
                                    r.Status = eEventReminderStatus.Scheduled;
                                    r.ReminderMethod = eEventReminderMethod.Email;
                                    r.MinutesBeforeEvent = Utility
                                            .getEventReminderMethod(
                                                    eEventReminderMethod.Email,
                                                    mAllMethods).MinutesBeforeEvent;
                                    mEventReminders.add(r);
                                    // A fresh object is needed for the second reminder; reusing r
                                    // would change the reminder already added to the list.
                                    r = new EventReminder();
                                    r.ReminderId = UUID.randomUUID().toString();
                                    r.CreatedBy = mLogin.Email;
                                    r.CreatedOn = sdf
                                            .format(mEvent.EventTran.CreateDate);
                                    r.EmailAddress = mEvent.EventTran.Leader.Email;
                                    r.PhoneNumber = mEvent.EventTran.Leader.Phone1;
                                    r.EventId = mEvent.EventTran.EventId;
                                    r.FirstName = mEvent.EventTran.Leader
                                            .getFirstName();
                                    r.LastName = mEvent.EventTran.Leader
                                            .getLastName();
                                    r.Organization = mEvent.EventTran.Leader.Organization;
                                    r.ReminderType = eEventReminderType.ToEventLeader;
                                    r.Status = eEventReminderStatus.Scheduled;
                                    // The second default reminder uses Notification, with that
                                    // method's own default lead time.
                                    r.ReminderMethod = eEventReminderMethod.Notification;
                                    r.MinutesBeforeEvent = Utility
                                            .getEventReminderMethod(
                                                    eEventReminderMethod.Notification,
                                                    mAllMethods).MinutesBeforeEvent;
                                    mEventReminders.add(r);
                                    // Both new reminders appear in one redraw.
                                    fillRemindersView();
                                }
                                if (isLeaderChanged
                                        && mEvent.EventTran.Leader != null) {
                                    // On a leader change, every reminder's contact fields are
                                    // replaced with the new leader's, while its ID, method and
                                    // lead time are kept.
                                    for (EventReminder r : mEventReminders) {
                                        r.EmailAddress = mEvent.EventTran.Leader.Email;
                                        r.PhoneNumber = mEvent.EventTran.Leader.Phone1;
                                        r.FirstName = mEvent.EventTran.Leader
                                                .getFirstName();
                                        r.LastName = mEvent.EventTran.Leader
                                                .getLastName();
                                        r.Organization = mEvent.EventTran.Leader.Organization;
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                // Do nothing
                            }

                        });
                // Adding reminders is re-enabled only after the leader listener is in place.
                mbtnAddReminder.setEnabled(true);
            }
            // The field is cleared so that onExit does not cancel a finished task.
            mBackendTask = null;
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run after a cancel, so the field reset and the button
            // re-enable have to happen here too.
            mBackendTask = null;
            mbtnAddReminder.setEnabled(true);
            // The progress indicator is hidden only when the host is a MyEventsActivity.
            if (getAppContext() instanceof MyEventsActivity) {
                ((MyEventsActivity) getAppContext()).showWorkingProgress(false);
            }
        }

    }

    /**
     * <p>The date picker dialog for picking beginning date.</p>
     *
     */
    @SuppressLint("ValidFragment")
    public static class EventFromDatePicker extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        /** Prevents handling the date set event more than once */
        private boolean mHasSet = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker reads the current date from its parent, so it has to be shown through the
            // parent's child fragment manager.
            MyEventsAddFragment f = (MyEventsAddFragment) getParentFragment();
            // Date.getYear counts from 1900 and getMonth is zero-based, as DatePickerDialog
            // expects; for example, a stored year value of 124 opens the picker at 2024.
            int year = f.mEvent.EventTran.ConferenceDate.getYear() + 1900;
            int month = f.mEvent.EventTran.ConferenceDate.getMonth();
            int day = f.mEvent.EventTran.ConferenceDate.getDate();
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // mHasSet is never reset, so each dialog instance forwards at most one pick to the
            // parent.
            if (!mHasSet) {
                ((MyEventsAddFragment) getParentFragment()).onDatePicked(year, month, day);
                mHasSet = true;
            }
        }

    }

    /**
     * <p>The time picker dialog for picking beginning time.</p>
     *
     */
    @SuppressLint("ValidFragment")
    public static class EventFromTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        /** Prevents handling the time set event more than once */
        private boolean mHasSet = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker starts at the event's current hour and minute, taken from the parent
            // fragment.
            MyEventsAddFragment f = (MyEventsAddFragment) getParentFragment();
            int hour = f.mEvent.EventTran.ConferenceDate.getHours();
            int minute = f.mEvent.EventTran.ConferenceDate.getMinutes();
            // The dial follows the device's 12/24-hour setting, as the time button's formatter
            // does.
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    android.text.format.DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Same one-shot guard as the date picker: only the first time-set callback reaches
            // onTimePicked.
            if (!mHasSet) {
                ((MyEventsAddFragment) getParentFragment()).onTimePicked(hourOfDay, minute);
                mHasSet = true;
            }
        }

    }

    /**
     * Popup dialog that allows the user to select a new timezone
     */
    public static class SelectTimeZoneDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The host activity has to be a MyEventsActivity, or this cast throws.
            final MyEventsActivity context = (MyEventsActivity)getActivity();
            final MyEventsAddFragment f = (MyEventsAddFragment) getParentFragment();
            // When no zone list is available, no dialog is built.
            final List<TimeZone> tzs = context.getFacade().getTimeZones();
            if (tzs != null) {
                // Labels are built in the same order as tzs, so the list index given by `which`
                // selects the matching TimeZone.
                List<String> tzItems = new ArrayList<>();
                for(TimeZone item : tzs) {
                    tzItems.add(Utility.getTimeZoneText(item));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getText(R.string.select_timezone));
                CharSequence[] items = new CharSequence[tzItems.size()];
                tzItems.toArray(items);
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String tzid = tzs.get(which).getID();
                        TimeZone tz = TimeZone.getTimeZone(tzid);
                        Calendar compNewDT = Calendar.getInstance(tz);
                        // The current start wall-clock fields are read in the newly chosen zone; a
                        // switch is refused if that moment has already passed there. For example,
                        // a 09:00 start is refused for a zone where it is already 10:00.
                        compNewDT.set(f.mEvent.EventTran.ConferenceDate.getYear() + 1900,
                                f.mEvent.EventTran.ConferenceDate.getMonth(),
                                f.mEvent.EventTran.ConferenceDate.getDate(),
                                f.mEvent.EventTran.ConferenceDate.getHours(),
                                f.mEvent.EventTran.ConferenceDate.getMinutes(),
                                0);
                        Calendar now = Calendar.getInstance(tz);
                        if (compNewDT.before(now)) {
                            f.getAppContext().getFacade().showToastNotification(true, R.string.cannot_set_past_time,
                                    "", Toast.LENGTH_LONG);
                        } else {
                            // Only the timezone name changes; ConferenceDate keeps its wall-clock
                            // fields, so the start reads the same in the new zone.
                            f.mEvent.EventTran.TimezoneName = f.getAppContext()
                                    .getFacade().getTimeZoneId(true, tzid);
                            f.mbtnEventTimezones.setText(Utility.getTimeZoneText(tzs.get(which)));
                        }
                    }
                });
                return builder.create();
            }
            return null;
        }

    }

    // ***************************** End of Inner classes ******************************* //

    // ****************************** Fragment overrides ****************************** //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below is set up only when a user is logged in; otherwise onCreateView leaves
        // the views unwired.
        mLogin = getAppContext().getFacade().getLoggedInUser();
        if (mLogin != null) {
            // Reminder methods and prior durations are loaded once here and shared by every
            // reminder row and the default reminders.
            mAllMethods = getAppContext().getFacade().getAllEventReminderMethods();
            mAllDurations = getAppContext().getFacade().getReminderPriorDurations();
            mEvent = new Event();
            mEvent.EventTran = new EventTransaction();
            mEvent.EventTran.ConfType = eEventType.AlwaysOn;
            mEvent.EventTran.StatusID = eEventStatus.Scheduled;
            // The default start is one hour ahead, with the minutes cut back to :00 or :30. For
            // example, 10:45 becomes 11:45 and then 11:30, and 10:20 becomes 11:20 and then 11:00;
            // a minute of exactly 30 also becomes :00.
            Calendar now = Calendar.getInstance();
            now.add(Calendar.HOUR_OF_DAY, 1);
            now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                    (now.get(Calendar.MINUTE) > 30 ? 30 : 0), 0);
            mEvent.EventTran.ConferenceDate = now.getTime();
            // The device's zone ID is mapped to the stored name form that the pickers later map
            // back.
            mEvent.EventTran.TimezoneName = getAppContext()
                    .getFacade().getTimeZoneId(true, TimeZone.getDefault().getID());
            // The 30-minute default is replaced once the duration spinner reports a selection.
            mEvent.EventTran.ConfDuration = 30;
            mEvent.EventTran.OwnerEmail = mLogin.Email;
            mEvent.EventTran.OwnerName = mLogin.FirstName
                    + getText(R.string.space) + mLogin.LastName;
            mEvent.EventTran.OwnerPhone = mLogin.Phone;
            // The chained assignment gives the creator and last-modifier the same login name, and
            // the next statement gives both timestamps the same instant.
            mEvent.EventTran.CreateBy = mEvent.EventTran.LastModifiedBy = mLogin.LoginName;
            mEvent.EventTran.CreateDate = mEvent.EventTran.LastModified = Calendar
                    .getInstance().getTime();
            // All three lists start empty for every new event.
            mEventReminders = new ArrayList<EventReminder>();
            mToBeRemovedReminderIds = new ArrayList<String>();
            mToBeUpdatedReminders = new ArrayList<EventReminder>();
        } else {
            // Without a login the user is told and sent to the start screen; mEvent stays null.
            getAppContext().getFacade().showToastNotification(true,
                    R.string.cannot_init_event_info, "", Toast.LENGTH_LONG);
            getAppContext().goToStart();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_event_add,
                container, false);
        // Without a logged-in user onCreate set nothing up and has sent the user to the start.
        if (mLogin == null) {
            return rootView;
        }
        mlytCalendarSpinnerContainer = rootView.findViewById(R.id.lytCalendarSpinnerContainer);
        mspnCalendars = (Spinner) rootView.findViewById(R.id.spnCalendars);
        mspnEventLeaders = (Spinner) rootView.findViewById(R.id.spnEventLeaders);
        mtxtEventSubject = (TextView) rootView.findViewById(R.id.txtEventSubject);
        // The subject is copied into the event on every text change, so Save needs no extra read
        // of the field.
        mtxtEventSubject.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                mEvent.EventTran.ConferenceSubject = mtxtEventSubject.getText().toString();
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
        // Each duration pick overwrites ConfDuration with that item's minutes.
        mspnEventDuration.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                DurationsAdapter adapter = (DurationsAdapter) mspnEventDuration.getAdapter();
                Duration duration = adapter.getItem(position);
                mEvent.EventTran.ConfDuration = duration.Minutes;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }

        });
        // The timezone control is a Button that opens SelectTimeZoneDialog, even though its view
        // ID says otherwise.
        mbtnEventTimezones = (Button) rootView.findViewById(R.id.spnEventTimezones);
        mbtnEventTimezones.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shown through the child manager so that the dialog's getParentFragment returns
                // this fragment.
                SelectTimeZoneDialog d = new SelectTimeZoneDialog();
                d.show(getChildFragmentManager(), "SelectTimeZoneDialog");
            }

        });
        mrbtnEventWEYes = (RadioButton) rootView.findViewById(R.id.rbtnEventWEYes);
        // HasWebEcho follows the checked state of the Yes button; unchecking it writes false. The
        // No button has no listener of its own.
        mrbtnEventWEYes.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mEvent.EventTran.HasWebEcho = isChecked;
            }

        });
        mrbtnEventWENo = (RadioButton) rootView.findViewById(R.id.rbtnEventWENo);
        // The adapter is set after the listener, so the first automatic selection already writes
        // ConfDuration.
        mspnEventDuration.setAdapter(new DurationsAdapter(getAppContext(),
                android.R.layout.simple_spinner_item,
                getAppContext().getFacade().getEventDurations()));
        mlytEventReminders = (ViewGroup) rootView.findViewById(R.id.lytEventReminders);
        mbtnAddReminder = (Button) rootView.findViewById(R.id.btnAddReminder);
        mbtnAddReminder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A reminder needs a selected event leader
                if (mEvent.EventTran.Leader == null) {
                    return;
                }
                // The US locale keeps the AM/PM marker in English whatever the device's language,
                // matching the default reminders' CreatedOn format.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                EventReminder reminder = new EventReminder();
                reminder.ReminderId = UUID.randomUUID().toString();
                reminder.CreatedBy = mLogin.Email;
                reminder.CreatedOn = sdf.format(mEvent.EventTran.CreateDate);
                reminder.EmailAddress = mEvent.EventTran.Leader.Email;
                reminder.PhoneNumber = mEvent.EventTran.Leader.Phone1;
                reminder.EventId = mEvent.EventTran.EventId;
                reminder.FirstName = mEvent.EventTran.Leader.getFirstName();
                reminder.LastName = mEvent.EventTran.Leader.getLastName();
                reminder.Organization = mEvent.EventTran.Leader.Organization;
                reminder.ReminderType = eEventReminderType.ToEventLeader;
                reminder.Status = eEventReminderStatus.Scheduled;
                // A manually added reminder always starts as an Email reminder with that method's
                // default lead time; its row spinners can change both.
                reminder.ReminderMethod = eEventReminderMethod.Email;
                reminder.MinutesBeforeEvent = Utility
                        .getEventReminderMethod(reminder.ReminderMethod,
                                mAllMethods).MinutesBeforeEvent;
                mEventReminders.add(reminder);
                // The full redraw re-applies the four-row limit to the add button.
                fillRemindersView();
            }

        });
        mbtnSave = (Button) rootView.findViewById(R.id.btnSave);
        mbtnSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so that it does not cover any result shown after
                // saving.
                getAppContext().hideKeyboard(v);
                // A new save starts only when no earlier save is running, so repeated taps cannot
                // send the event twice at once.
                if (mAddEventTask == null
                        || mAddEventTask.isCancelled()
                        || mAddEventTask.getStatus() == Status.FINISHED) {
                    // Reminders are copied into an array at save time, so edits made after this
                    // press do not reach the running task.
                    mEvent.EventTran.Reminders = new EventReminder[mEventReminders.size()];
                    mEventReminders.toArray(mEvent.EventTran.Reminders);
                    mAddEventTask = new AddEventTask(getAppContext());
                    AddEventTaskParam param = new AddEventTaskParam();
                    // When the calendar spinner has no selection, for example because it was
                    // hidden and never filled, calendar ID 0 is sent.
                    param.CalendarId = mspnCalendars.getSelectedItem() != null ? ((CalendarItem) mspnCalendars.getSelectedItem()).ID : 0;
                    param.Event = mEvent;
                    mAddEventTask.execute(new AddEventTaskParam[] { param });
                }
            }

        });
        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel follows the same exit path as other navigation.
                onExit();
            }

        });
        // fillContent runs last because it uses the views and listeners assigned above.
        fillContent();
        return rootView;
    }

    // *************************** End of Fragment overrides ************************** //

    // ********************* Overrides NavBaseFragment methods ********************** //

    @Override
    public void onExit() {
        // The leader task is cancelled with interruption before leaving, and its loop also stops
        // at its next cancel check.
        if (mBackendTask != null) {
            mBackendTask.cancel(true);
        }
        // Leaving always goes to the home screen, whether or not the leader task was running.
        getAppContext().goToHome();
    }

    // ***************** End of Overrides NavBaseFragment methods ******************* //

}
