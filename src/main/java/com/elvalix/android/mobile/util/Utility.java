/*
 * Static helpers for the conference-event screens: they turn an event or leader record into
 * readable join instructions, fill and read event-list filter date ranges, decide whether a stored
 * event differs from fresh data, compute reminder times and time spans, and trim URLs. The
 * join-text builders call the private dial-in string builders and the URL helpers, and every
 * registration, attend and iCalendar link is derived from the first app join entry's leader URL
 * with its path and query removed. Reminder handling runs in order: filterEventReminderByType,
 * then buildLocalEventReminders, which maps the event's zone name to an Olson id through
 * getTimeZoneId, then sortLocalEventReminders. The only field is a constant and each formatter is
 * created inside its call, so calls share no mutable state. Three date patterns coexist: GMT
 * yyyy-MM-dd HH:mm:ss timestamps, the same pattern in the device zone for filter ranges, and
 * US-locale MM/dd/yyyy hh:mm:ss a for event item dates.
 */
package com.elvalix.android.mobile.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.CountryCodeHelper;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.eEventReminderMethod;
import com.elvalix.android.apisdk.models.eEventReminderType;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.apisdk.models.eWPApplicationID;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.bo.AndroidEvent;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.bo.EventItem;
import com.elvalix.android.mobile.bo.EventItemsFilter;
import com.elvalix.android.mobile.bo.EventReminderLocal;
import com.elvalix.android.mobile.bo.OlsonWinTimeZoneMap;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Locale;

/**
 * Holds no instance state; every member is static, so callers use the class name directly.
 */
public class Utility {
    private static final String LOG_TAG = Utility.class.getName();

    /**
     * Builds the one-line tap-to-dial text for a transaction: each number is followed by a
     * pause-and-passcode suffix. The primary number and the passcode source follow the same rules
     * as getJoinEventBody, so this line matches the instructions printed above it. Example:
     * toll-free number X, no second number, RequiresPasscode false and a leader guest passcode of
     * 1234 give the fixed prefix, then X,,,,,1234#.
     */
    private static String buildMobileDeviceDialInString(EventTransaction eventTran, boolean bIsForLeader) {
        StringBuilder sbb = new StringBuilder();
        // Each comma is a pause in a phone dial string, so the passcode digits are sent only after
        // the call has had time to connect.
        int passcodePauseCount = 5;
        for (int i = 0; i < passcodePauseCount; i++)
            sbb.append(",");
        // The passcode comes from the transaction only when RequiresPasscode is set; otherwise the
        // leader's standing passcode for the matching role is used.
        if (bIsForLeader) {
            if (eventTran.RequiresPasscode)
                sbb.append(eventTran.LeaderPasscode);
            else
                sbb.append(eventTran.Leader.LeaderPasscode);
        } else {
            if (eventTran.RequiresPasscode)
                sbb.append(eventTran.GuestPasscode);
            else
                sbb.append(eventTran.Leader.GuestPasscode);
        }
        sbb.append("#");

        StringBuilder sb = new StringBuilder();
        sb.append("To Dial-In from iPhone click ");
        // OpHandled events prefer LeaderDialInNbr for the leader, then the transaction toll-free
        // number, then the leader's; every other event type always uses the leader's toll-free
        // number.
        if (eventTran.ConfType == eEventType.OpHandled) {
            if (bIsForLeader) {
                if (eventTran.LeaderDialInNbr != null && eventTran.LeaderDialInNbr.length() > 0)
                    sb.append(eventTran.LeaderDialInNbr);
                else {
                    sb.append(eventTran.TollfreeNbr != null && eventTran.TollfreeNbr.length() > 0
                            ? eventTran.TollfreeNbr : eventTran.Leader.TollFreeNbr);
                }
            } else {
                sb.append(eventTran.TollfreeNbr != null && eventTran.TollfreeNbr.length() > 0
                        ? eventTran.TollfreeNbr : eventTran.Leader.TollFreeNbr);
            }
        } else {
            sb.append(eventTran.Leader.TollFreeNbr);
        }
        // The same suffix is reused after each number, so both dial strings carry identical pauses
        // and passcode.
        sb.append(sbb.toString());
        // A second number is added only when it is non-empty: InternationalNbr for OpHandled
        // events, the leader's MeetMeNbr otherwise. There is no fallback between the two here, so
        // the text may carry a single number.
        if (eventTran.ConfType == eEventType.OpHandled) {
            if (eventTran.InternationalNbr != null && eventTran.InternationalNbr.length() > 0) {
                sb.append(" or ");
                sb.append(eventTran.InternationalNbr);
                sb.append(sbb.toString());
            }
        } else {
            if (eventTran.Leader.MeetMeNbr != null && eventTran.Leader.MeetMeNbr.length() > 0) {
                sb.append(" or ");
                sb.append(eventTran.Leader.MeetMeNbr);
                sb.append(sbb.toString());
            }
        }

        return sb.toString();
    }

    /**
     * Leader-only variant for when no transaction exists: it always dials the leader's toll-free
     * number with the leader's own passcode, and adds MeetMeNbr as a second dial string only when
     * non-empty.
     */
    private static String buildMobileDeviceDialInString(EventLeader leader, boolean bIsForLeader) {
        StringBuilder sbb = new StringBuilder();
        int passcodePauseCount = 5;
        for (int i = 0; i < passcodePauseCount; i++)
            sbb.append(",");
        if (bIsForLeader)
            sbb.append(leader.LeaderPasscode);
        else
            sbb.append(leader.GuestPasscode);
        sbb.append("#");

        StringBuilder sb = new StringBuilder();
        sb.append("To Dial-In from iPhone click ");
        sb.append(leader.TollFreeNbr);
        sb.append(sbb.toString());
        if (leader.MeetMeNbr != null && leader.MeetMeNbr.length() > 0) {
            sb.append(" or ");
            sb.append(leader.MeetMeNbr);
            sb.append(sbb.toString());
        }

        return sb.toString();
    }

    /**
     * Strips every non-digit character, e.g. +1 (800) 555-0100 becomes 18005550100; null is
     * returned as null, so callers must still handle it.
     */
    public static String toDigitsOnly(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.length() > 0)
            return phoneNumber.replaceAll("[^0-9]", "");
        else
            return phoneNumber;
    }

    /**
     * Current instant as a GMT string in yyyy-MM-dd HH:mm:ss, the form that
     * getTimeSpanBetweenNow(String) parses back.
     */
    public static String getNowTimeStamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The formatter's zone decides the printed wall-clock time; setting the Calendar's zone
        // below does not change the instant that getTime returns.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(now.getTime());
    }

    /**
     * Same format and zone as getNowTimeStamp, but one calendar year earlier; both default filter
     * setters use it as the filter timestamp.
     */
    public static String getPastTimeStamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Subtracting a year keeps month and day where it can; from February 29 the day clamps to
        // February 28.
        now.add(Calendar.YEAR, -1);
        return df.format(now.getTime());
    }

    /**
     * Sets the filter's range to the current local day and fills status IDs and timestamp only
     * where they are absent, so values the caller already set survive. Example: at 14:30 the range
     * becomes today 00:00:00 to today 23:59:59, printed in the device's default zone because this
     * formatter has no zone set.
     */
    public static void setDefaultTodayFilter(EventItemsFilter filter, boolean isDatesOnly) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar now = Calendar.getInstance();
        // Resets the time to midnight while keeping the date; milliseconds are not in the pattern,
        // so any left in the Calendar never reach the text.
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
        String beginDT = sdf.format(now.getTime());
        // Adding a day and then stepping back one second yields 23:59:59 of the same day, the
        // inclusive end bound that getEventItemTags compares against.
        now.add(Calendar.DATE, 1);
        now.add(Calendar.SECOND, -1);
        String endDT = sdf.format(now.getTime());
        filter.setBeginDT(beginDT);
        filter.setEndDT(endDT);
        // Whatever isDatesOnly is, the inner test means the status IDs are set to every status
        // only when the filter currently has none.
        if (!isDatesOnly || filter.getStatusIDs() == null) {
            if (filter.getStatusIDs() == null)
                filter.setStatusIDs(EventItemsFilter.getAllStatusIDs());
        }
        // A missing timestamp defaults to one year back.
        if (filter.getTimeStamp() == null)
            filter.setTimeStamp(getPastTimeStamp());
    }

    /**
     * Unlike setDefaultTodayFilter, this overwrites every field: a range from today's midnight to
     * one month later minus a second, all status IDs, and a timestamp one year back.
     */
    public static void setDefaultSearchFilter(EventItemsFilter filter) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar now = Calendar.getInstance();
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
        String beginDT = sdf.format(now.getTime());
        // Example: from midnight on the 10th, adding a month and removing a second ends on the 9th
        // of the next month at 23:59:59; from the 31st, the month step first clamps to the next
        // month's last day.
        now.add(Calendar.MONTH, 1);
        now.add(Calendar.SECOND, -1);
        String endDT = sdf.format(now.getTime());
        filter.setBeginDT(beginDT);
        filter.setEndDT(endDT);
        filter.setStatusIDs(EventItemsFilter.getAllStatusIDs());
        filter.setTimeStamp(getPastTimeStamp());
    }

    /**
     * Linear search comparing the numeric values behind the ids and returning the first match; a
     * null or empty list, or no match, gives null.
     */
    public static EventReminderMethod getEventReminderMethod(eEventReminderMethod id, List<EventReminderMethod> allMethods) {
        if (allMethods != null && allMethods.size() > 0) {
            for (EventReminderMethod method : allMethods) {
                if (method.Id.get_value() == id.get_value())
                    return method;
            }
            return null;
        } else
            return null;
    }

    /**
     * Returns matching reminders in their original order as a new array, an empty array when none
     * match, and null for a null list. Any runtime failure inside, such as an entry with a null
     * ReminderType, is rethrown as ApiAccessException with the same message and the original as
     * its cause.
     */
    public static EventReminder[] filterEventReminderByType(List<EventReminder> reminders, eEventReminderType type) throws ApiAccessException {
        try {
            if (reminders != null) {
                List<EventReminder> newReminders = new ArrayList<EventReminder>();
                for (EventReminder r : reminders) {
                    if (r.ReminderType.get_value() == type.get_value())
                        newReminders.add(r);
                }
                // Sized exactly to the matches, so toArray fills this array instead of allocating
                // another.
                EventReminder[] ret = new EventReminder[newReminders.size()];
                newReminders.toArray(ret);
                return ret;
            } else
                return null;
        } catch (Exception e) {
            throw new ApiAccessException(e.getMessage(), e);
        }
    }

    /**
     * Pairs each reminder with the wall-clock moment it fires in the event's own zone; output
     * order matches input order and each entry keeps a reference to its input reminder.
     * TimezoneName is matched against the Windows ids of the map and the Olson id is used, with
     * the central-zone fallback of getTimeZoneId. Example: a 10:00 conference with a 15-minute
     * reminder yields 09:45 in that zone. Null reminders throws IllegalArgumentException; an empty
     * array yields an empty array.
     */
    public static EventReminderLocal[] buildLocalEventReminders(EventTransaction eventTran, EventReminder[] reminders, List<OlsonWinTimeZoneMap> tzms) {
        if (reminders == null)
            throw new IllegalArgumentException("reminders cannot be null");
        EventReminderLocal[] ret = new EventReminderLocal[reminders.length];
        for (int i = 0; i < reminders.length; i++) {
            ret[i] = new EventReminderLocal();
            ret[i].Reminder = reminders[i];
            // A fresh Calendar per reminder, since each one is shifted independently and stored in
            // the result.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone(Utility.getTimeZoneId(false, eventTran.TimezoneName, tzms)));
            // The deprecated Date getters read the conference date's fields in the device's
            // default zone, and those field values are then set as wall-clock time in the event
            // zone; getYear counts from 1900, hence the added offset.
            c.set(eventTran.ConferenceDate.getYear() + 1900, eventTran.ConferenceDate.getMonth(),
                    eventTran.ConferenceDate.getDate(), eventTran.ConferenceDate.getHours(),
                    eventTran.ConferenceDate.getMinutes(), eventTran.ConferenceDate.getSeconds());
            // A negative add rolls back across hour and day boundaries, e.g. 00:10 minus 30
            // minutes gives 23:40 on the previous day.
            c.add(Calendar.MINUTE, -reminders[i].MinutesBeforeEvent);
            ret[i].LocalTime = c;
        }
        return ret;
    }

    /**
     * Sorts in place, earliest first; Calendar.compareTo compares instants, so reminders built in
     * different zones still order correctly.
     */
    public static void sortLocalEventReminders(List<EventReminderLocal> reminders) {
        Collections.sort(reminders, new Comparator<EventReminderLocal>() {
            @Override
            public int compare(EventReminderLocal reminder1, EventReminderLocal reminder2) {
                return reminder1.LocalTime.compareTo(reminder2.LocalTime);
            }
        });
    }

    /**
     * A null reminder throws; a reminder with no method counts as not a notification.
     */
    public static boolean isNotification(EventReminder reminder) {
        if (reminder == null)
            throw new IllegalArgumentException("reminder cannot be null");
        return reminder.ReminderMethod != null
                && reminder.ReminderMethod.get_value() == eEventReminderMethod.Notification.get_value();
    }

    /**
     * Decides whether the stored event is out of date against a list item from the server. A null
     * item means there is nothing to reload, and a null stored event always needs a load.
     */
    public static boolean isReloadEventNeeded(EventTransItem eti, Event event) {
        boolean bReloadNeeded = false;
        if (eti == null)
            bReloadNeeded = false;
        else if (event == null)
            bReloadNeeded = true;
        else if (event != null) {
            // Checks stop at the first difference: status, subject with null on only one side
            // counted as a change, zone name ignoring case, duration, and finally start time.
            if (eti.StatusID != event.EventTran.StatusID)
                bReloadNeeded = true;
            else if ((eti.ConferenceSubject == null && event.EventTran.ConferenceSubject != null)
                    || (eti.ConferenceSubject != null && event.EventTran.ConferenceSubject == null))
                bReloadNeeded = true;
            else if (eti.ConferenceSubject != null && event.EventTran.ConferenceSubject != null
                    && !eti.ConferenceSubject.equals(event.EventTran.ConferenceSubject))
                bReloadNeeded = true;
            else if (!eti.TimezoneName.equalsIgnoreCase(event.EventTran.TimezoneName))
                bReloadNeeded = true;
            else if (eti.ConfDuration != event.EventTran.ConfDuration)
                bReloadNeeded = true;
            else {
                // The list item's date is text in MM/dd/yyyy hh:mm:ss a, parsed in the device
                // zone; if it fails to parse, the flag stays false and no reload is requested.
                try {
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                    Date confDate = df.parse(eti.ConferenceDate);
                    // Example: item text 02:00:00 PM against a stored 14:00:00 on the same day
                    // gives a zero millisecond difference and no reload; a one-minute shift either
                    // way is a difference and requests a reload.
                    TimeSpan ts = new TimeSpan(confDate.getTime() - event.EventTran.ConferenceDate.getTime());
                    if (Math.abs(ts.getTotalSeconds()) > 0)
                        bReloadNeeded = true;
                    else
                        bReloadNeeded = false;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return bReloadNeeded;
    }

    /**
     * Same comparison chain as isReloadEventNeeded between two full events, plus a HasWebEcho
     * check, and the start times are compared as Dates without parsing. Either event being null
     * gives false rather than true.
     */
    public static boolean isRescheduled(Event existingEvent, Event newEvent) {
        if (existingEvent != null && newEvent != null) {
            boolean bIsRescheduled = false;
            if (existingEvent.EventTran.StatusID != newEvent.EventTran.StatusID)
                bIsRescheduled = true;
            else if ((existingEvent.EventTran.ConferenceSubject == null && newEvent.EventTran.ConferenceSubject != null)
                    || (existingEvent.EventTran.ConferenceSubject != null && newEvent.EventTran.ConferenceSubject == null))
                bIsRescheduled = true;
            else if (existingEvent.EventTran.ConferenceSubject != null && newEvent.EventTran.ConferenceSubject != null
                    && !existingEvent.EventTran.ConferenceSubject.equals(newEvent.EventTran.ConferenceSubject))
                bIsRescheduled = true;
            else if (existingEvent.EventTran.HasWebEcho != newEvent.EventTran.HasWebEcho)
                bIsRescheduled = true;
            else if (!existingEvent.EventTran.TimezoneName.equalsIgnoreCase(newEvent.EventTran.TimezoneName))
                bIsRescheduled = true;
            else if (existingEvent.EventTran.ConfDuration != newEvent.EventTran.ConfDuration)
                bIsRescheduled = true;
            else {
                // Any non-zero difference in start time, earlier or later, marks the event as
                // rescheduled.
                TimeSpan ts = new TimeSpan(existingEvent.EventTran.ConferenceDate.getTime() - newEvent.EventTran.ConferenceDate.getTime());
                if (Math.abs(ts.getTotalSeconds()) > 0)
                    bIsRescheduled = true;
            }
            return bIsRescheduled;
        }

        return false;
    }

    /**
     * Looks up the dialing code for a two-letter ISO country key, returning 1 for null, empty,
     * unknown or empty-mapped input. The lookup is an exact key match, so the key's case must
     * match the mapping's keys.
     */
    public static String getPhoneCoutryCode(String isoCode) {
        if (isoCode != null && isoCode.length() > 0) {
            Hashtable<String, String> mapping = CountryCodeHelper.getISO2PhoneMapping();
            String code = mapping.get(isoCode);
            if (code != null && code.length() > 0)
                return code;
            else
                return "1";
        } else
            return "1";
    }

    /**
     * Translates between zone naming schemes through the supplied map: with isByOlsonId the input
     * is an Olson id and the Windows id comes back, otherwise the reverse. The first matching
     * entry wins. A null map, a null id or no match yields the central US zone in the requested
     * scheme instead of null.
     */
    public static String getTimeZoneId(boolean isByOlsonId, String tzId, List<OlsonWinTimeZoneMap> tzms) {
        if (tzms != null) {
            for (OlsonWinTimeZoneMap tzm : tzms) {
                if (isByOlsonId) {
                    if (tzm.OlsonId.equals(tzId))
                        return tzm.WinId;
                } else {
                    if (tzm.WinId.equals(tzId))
                        return tzm.OlsonId;
                }
            }
            return isByOlsonId ? "Central Standard Time" : "US/Central";
        } else
            return isByOlsonId ? "Central Standard Time" : "US/Central";
    }

    /**
     * Elapsed time from a GMT yyyy-MM-dd HH:mm:ss stamp, as written by getNowTimeStamp, up to now:
     * positive for a past stamp. Example: the stamp from getPastTimeStamp gives about one year.
     * Text that fails to parse yields a zero span instead of an exception.
     */
    public static TimeSpan getTimeSpanBetweenNow(String timeStamp) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The stamp carries no zone, so the formatter must be set to GMT to map it back to the
            // instant it was written from.
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date filterD = df.parse(timeStamp);
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            Date nowD = now.getTime();
            // The Calendar's zone has no effect on this result; getTime returns the same instant
            // in any zone.
            return new TimeSpan(nowD.getTime() - filterD.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return new TimeSpan(0L);
        }
    }

    /**
     * Elapsed time since an event's local start, read as MM/dd/yyyy hh:mm:ss a in the given Olson
     * zone; negative while the event is still ahead. An unknown zone id makes TimeZone fall back
     * to GMT, and unparseable text yields a zero span.
     */
    public static TimeSpan getTimeSpanBetweenNow(String eventDate, String eventOlsoTimezoneId) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
            // The formatter's zone fixes how the wall-clock text maps to an instant; the Calendar
            // zone on the following lines does not change the current instant.
            df.setTimeZone(TimeZone.getTimeZone(eventOlsoTimezoneId));
            Date filterD = df.parse(eventDate);
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone(eventOlsoTimezoneId));
            Date nowD = now.getTime();
            return new TimeSpan(nowD.getTime() - filterD.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return new TimeSpan(0L);
        }
    }

    /**
     * Time remaining until the calendar's instant: positive in the future and negative once past,
     * the opposite sign to getTimeSpanBetweenNow.
     */
    public static TimeSpan getTimeSpanFromNow(Calendar c) {
        Date filterD = c.getTime();
        Calendar now = Calendar.getInstance(c.getTimeZone());
        Date nowD = now.getTime();

        return new TimeSpan(filterD.getTime() - nowD.getTime());
    }

    /**
     * Signed difference c1 minus c2; zones do not matter because both calendars are reduced to
     * instants.
     */
    public static TimeSpan getTimeSpan(Calendar c1, Calendar c2) {
        Date date1 = c1.getTime();
        Date date2 = c2.getTime();

        return new TimeSpan(date1.getTime() - date2.getTime());
    }

    /**
     * Builds a picker label from the zone's standard offset, ignoring daylight saving. Example:
     * America/St_Johns has a raw offset of -12600000 ms, giving 3 hours, 210 minutes modulo 60 =
     * 30, and the label (GMT-03:30) St Johns.
     */
    public static String getTimeZoneText(TimeZone item) {
        String region = item.getID().replaceAll(".*/", "").replaceAll("_", " ");
        int hours = Math.abs(item.getRawOffset()) / (3600 * 1000);
        // Minutes come from the absolute whole-minute count, so negative offsets still give a
        // value from 0 to 59; the sign is printed separately.
        int minutes = Math.abs(item.getRawOffset() / 60000) % 60;
        return String.format("(GMT%s%02d:%02d) %s",
                item.getRawOffset() >= 0 ? "+" : "-", hours, minutes, region);
    }

    /**
     * Returns the URI text without its query or any question mark, with null giving an empty
     * string. Example: text ending in /join?id=7 comes back ending in /join.
     */
    public static String getNoQueryUrl(Uri url) {
        if (url != null) {
            // a URL without a query has nothing to strip
            String query = url.getQuery();
            // Every occurrence of the query text is replaced, and the next line drops every
            // question mark, including the separator left behind.
            String link = query != null ? url.toString().replace(query, "") : url.toString();
            return link.replace("?", "");
        } else
            return "";
    }

    /**
     * Reduces the URI to scheme and authority by removing the path text, then the query text, then
     * question marks; null gives an empty string. Example: a join link ending in /portal/join?x=1
     * keeps only its scheme and host. getRegEventUrl and getEventiCalendarUrl build their links on
     * this base.
     */
    public static String getNoPathAndQueryUrl(Uri url) {
        if (url != null) {
            String query = url.getQuery();
            // Removal works on the whole string by text, so a fragment, if present, remains after
            // the authority.
            String link = url.toString().replace(url.getPath(), "");
            if (query != null)
                link = link.replace(query, "");
            return link.replace("?", "");
        } else
            return "";
    }

    /**
     * Sorts the list in place by each item's ConferenceDate text parsed as MM/dd/yyyy hh:mm:ss a;
     * ascending unless isDescending is set.
     */
    public static void sortEventItemsByConfDT(List<EventItem> eventItems, final boolean isDescending) {
        Collections.sort(eventItems, new Comparator<EventItem>() {
            @Override
            public int compare(EventItem event1, EventItem event2) {
                // A new formatter per comparison keeps the comparator free of shared
                // SimpleDateFormat state, at the cost of parsing both dates on every compare.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                try {
                    Date confDT1 = sdf.parse(event1.EventItem.ConferenceDate);
                    Date confDT2 = sdf.parse(event2.EventItem.ConferenceDate);
                    // Date.compareTo returns only -1, 0 or 1, so negating it for descending order
                    // cannot overflow.
                    return isDescending ? -confDT1.compareTo(confDT2) : confDT1.compareTo(confDT2);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparseable date makes the pair compare equal, so such items are treated
                    // as equal to whatever they are compared with.
                    return 0;
                }
            }
        });
    }

    /**
     * Tags which event lists a transaction belongs to by checking its start against the two
     * filters' inclusive ranges. The result is the not-in tag alone, or the today tag, the search
     * tag or both; any null argument leaves just the not-in tag. Example: with the defaults from
     * setDefaultTodayFilter and setDefaultSearchFilter, an event at 10:00 today falls in both
     * ranges and gets today then search.
     */
    public static List<String> getEventItemTags(EventTransaction eventTran,
                                                EventItemsFilter todayFilter, EventItemsFilter searchFilter) {
        List<String> tags = new ArrayList<String>();
        tags.add("EVENTS_LIST_TAG_NOT_IN");
        if (eventTran != null && todayFilter != null && searchFilter != null) {
            try {
                // Range strings are read with the same pattern and device zone that the default
                // filter setters wrote them in, so the bounds map back to the same instants.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate = sdf.parse(todayFilter.getBeginDT());
                Date endDate = sdf.parse(todayFilter.getEndDT());
                if (!eventTran.ConferenceDate.before(startDate) && !eventTran.ConferenceDate.after(endDate)) {
                    // Removing an absent tag changes nothing, so the search block can repeat this
                    // removal after a today match.
                    tags.remove("EVENTS_LIST_TAG_NOT_IN");
                    tags.add("EVENTS_LIST_TAG_TODAY");
                }
                startDate = sdf.parse(searchFilter.getBeginDT());
                endDate = sdf.parse(searchFilter.getEndDT());
                if (!eventTran.ConferenceDate.before(startDate) && !eventTran.ConferenceDate.after(endDate)) {
                    tags.remove("EVENTS_LIST_TAG_NOT_IN");
                    tags.add("EVENTS_LIST_TAG_SEARCH");
                }
            } catch (ParseException e) {
                // A parse failure keeps whatever was decided before it, e.g. the today tag stays
                // when only the search range fails to parse.
                e.printStackTrace();
            }
        }
        return tags;
    }

    /**
     * Passes the signed minutes until the event's local start, negative once it has begun, and the
     * event length to AppFacade.isInStartWindow, which makes the decision.
     */
    public static boolean isReadyToJoin(AndroidEvent event) {
        return AppFacade.isInStartWindow(getTimeSpanFromNow(event.getLocalTime(true)).getTotalMinutes(),
                event.getDurationInMinutes());
    }

    /**
     * Appends to the caller's builder and returns nothing; the registration link is added without
     * a trailing newline.
     */
    public static void getRegEventGuestJoinInfo(EventTransaction eventTran, StringBuilder sb) {
        sb.append("The event requires registration, to participant the event follow the instructions below:\n");
        sb.append(" Click this link: ");
        sb.append(Utility.getRegEventUrl(eventTran));
    }

    /**
     * The registration link with a fixed attendevent action query appended.
     */
    public static String getAttendEventUrl(EventTransaction eventTran) {
        return getRegEventUrl(eventTran) + "?action=attendevent";
    }

    /**
     * Requires at least one AppJoinUrls entry: its LeaderUrl is cut down to scheme and host, and
     * the event id is appended under /events/.
     */
    public static String getRegEventUrl(EventTransaction eventTran) {
        Uri leaderUrl = Uri.parse(eventTran.Leader.AppJoinUrls[0].LeaderUrl);
        return Utility.getNoPathAndQueryUrl(leaderUrl) + "/events/" + eventTran.EventId;
    }

    /**
     * Same base as getRegEventUrl, followed by a fixed page path and the iCalendarID as the iCal
     * query value.
     */
    public static String getEventiCalendarUrl(EventTransaction eventTran) {
        Uri leaderUrl = Uri.parse(eventTran.Leader.AppJoinUrls[0].LeaderUrl);
        return Utility.getNoPathAndQueryUrl(leaderUrl) + "/aoinvitation/Default.aspx?iCal=" + eventTran.iCalendarID.toString();
    }

    /**
     * Builds a short location string. When registration is required, a leader gets an empty string
     * and a guest gets the registration link. Otherwise it is number, Passcode, passcode and a
     * closing #, e.g. X Passcode 1234 # for toll-free number X and passcode 1234, with the same
     * number and passcode selection as the dial-in builder.
     */
    public static String getJoinEventLocation(EventTransaction eventTran, boolean bIsForLeader) {
        StringBuilder sb = new StringBuilder();
        if (eventTran.RegRequired) {
            if (!bIsForLeader)
                sb.append(Utility.getRegEventUrl(eventTran));
        } else {
            if (eventTran.ConfType == eEventType.OpHandled) {
                // Only the leader can get LeaderDialInNbr; guests fall through to the toll-free
                // choice.
                if (bIsForLeader && eventTran.LeaderDialInNbr != null && eventTran.LeaderDialInNbr.length() > 0)
                    sb.append(eventTran.LeaderDialInNbr);
                else {
                    sb.append(eventTran.TollfreeNbr != null && eventTran.TollfreeNbr.length() > 0
                            ? eventTran.TollfreeNbr : eventTran.Leader.TollFreeNbr);
                }
            } else {
                sb.append(eventTran.Leader.TollFreeNbr);
            }
            sb.append(" Passcode ");
            if (eventTran.RequiresPasscode) {
                if (bIsForLeader)
                    sb.append(eventTran.LeaderPasscode);
                else
                    sb.append(eventTran.GuestPasscode);
            } else {
                if (bIsForLeader)
                    sb.append(eventTran.Leader.LeaderPasscode);
                else
                    sb.append(eventTran.Leader.GuestPasscode);
            }
            sb.append(" #");
        }
        return sb.toString();
    }

    /**
     * Builds the full invitation text for a transaction. After a common header, one of four bodies
     * is chosen by HasWebEcho and by role; a guest of a registration-required event gets the
     * registration instructions in place of the dial-in part, while leaders get dial-in details
     * either way. Numbers and passcodes follow the dial-in builder's rules, except that the INTL
     * entry falls back to the leader's MeetMeNbr. App links come from the first AppJoinUrls entry
     * with the wanted application id; when none matches, nothing follows the link label.
     */
    public static String getJoinEventBody(EventTransaction eventTran, boolean isForLeader) {
        StringBuilder sb = new StringBuilder();
        // Date and time are printed in the device's default zone; the TimezoneName appended after
        // the time is printed as stored and is not used for formatting.
        SimpleDateFormat dsdf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat tsdf = new SimpleDateFormat("hh:mm a");
        sb.append("Date: ");
        sb.append(dsdf.format(eventTran.ConferenceDate));
        sb.append("\n");
        sb.append("Time: ");
        sb.append(tsdf.format(eventTran.ConferenceDate) + " ");
        sb.append(eventTran.TimezoneName);
        sb.append("\n");
        sb.append("Leader: ");
        sb.append(eventTran.Leader.getFirstName() + " " + eventTran.Leader.getLastName());
        sb.append(" [" + eventTran.Leader.Organization + "] ");
        if (eventTran.ConferenceSubject != null && eventTran.ConferenceSubject.length() > 0) {
            sb.append("\n");
            sb.append("Subject: ");
            sb.append(eventTran.ConferenceSubject);
        }
        sb.append("\n\n");
        // The iCalendar link is offered only to guests of events without registration.
        if (!isForLeader && !eventTran.RegRequired) {
            sb.append("To download iCalendar to save into your calendar for this event, please click the following link:\n");
            sb.append(Utility.getEventiCalendarUrl(eventTran));
            sb.append("\n\n");
        }
        sb.append("\n");
        if (isForLeader)
            sb.append("Instructions For Leader\n\n");
        else
            sb.append("Instructions For Participant\n\n");

        // Branches on HasWebEcho first: without it the body is dial-in plus the optional AlwaysOn
        // link, with it the presentation link comes before the dial-in details.
        if (!eventTran.HasWebEcho) {
            if (isForLeader) {
                sb.append("To Dial-In for the conference call, follow the instructions below:\n");
                sb.append("1. Dial ");
                // Leader number: LeaderDialInNbr when set, then the transaction toll-free number,
                // then the leader's; non-OpHandled events always use the leader's toll-free
                // number.
                if (eventTran.ConfType == eEventType.OpHandled) {
                    if (eventTran.LeaderDialInNbr != null && eventTran.LeaderDialInNbr.length() > 0)
                        sb.append(eventTran.LeaderDialInNbr);
                    else {
                        sb.append(eventTran.TollfreeNbr != null && eventTran.TollfreeNbr.length() > 0
                                ? eventTran.TollfreeNbr : eventTran.Leader.TollFreeNbr);
                    }
                } else {
                    sb.append(eventTran.Leader.TollFreeNbr);
                }
                sb.append(" (US)");
                sb.append(" / ");
                // INTL entry: InternationalNbr when set, else the leader's MeetMeNbr, so this line
                // always names a second number, unlike the dial string below.
                if (eventTran.ConfType == eEventType.OpHandled) {
                    sb.append(eventTran.InternationalNbr != null && eventTran.InternationalNbr.length() > 0
                            ? eventTran.InternationalNbr : eventTran.Leader.MeetMeNbr);
                } else {
                    sb.append(eventTran.Leader.MeetMeNbr);
                }
                sb.append(" (INTL)\n");
                sb.append("2. When prompted, enter the Leader Passcode: ");
                if (eventTran.RequiresPasscode)
                    sb.append(eventTran.LeaderPasscode);
                else
                    sb.append(eventTran.Leader.LeaderPasscode);
                sb.append(" #");
                sb.append("\n\n");
                sb.append(Utility.buildMobileDeviceDialInString(eventTran, isForLeader));
                sb.append("\n\n");
                // Only AlwaysOn events get the control link, and the loop stops at the first
                // AlwaysOnControl entry.
                if (eventTran.ConfType == eEventType.AlwaysOn) {
                    sb.append("To use AlwaysOn Control for the conference call, follow the instructions below:\n");
                    sb.append(" Click this link: ");
                    for (int i = 0; i < eventTran.Leader.AppJoinUrls.length; i++) {
                        if (eventTran.Leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.AlwaysOnControl) {
                            sb.append(eventTran.Leader.AppJoinUrls[i].LeaderUrl + "\n");
                            break;
                        }
                    }
                }
            } else {
                // Registration-required guests get only the registration link, with no numbers or
                // passcodes.
                if (eventTran.RegRequired)
                    Utility.getRegEventGuestJoinInfo(eventTran, sb);
                else {
                    sb.append("To Dial-In for the conference call, follow the instructions below:\n");
                    sb.append("1. Dial ");
                    if (eventTran.ConfType == eEventType.OpHandled) {
                        sb.append(eventTran.TollfreeNbr != null && eventTran.TollfreeNbr.length() > 0
                                ? eventTran.TollfreeNbr : eventTran.Leader.TollFreeNbr);
                    } else {
                        sb.append(eventTran.Leader.TollFreeNbr);
                    }
                    sb.append(" (US)");
                    sb.append(" / ");
                    if (eventTran.ConfType == eEventType.OpHandled) {
                        sb.append(eventTran.InternationalNbr != null && eventTran.InternationalNbr.length() > 0
                                ? eventTran.InternationalNbr : eventTran.Leader.MeetMeNbr);
                    } else {
                        sb.append(eventTran.Leader.MeetMeNbr);
                    }
                    sb.append(" (INTL)\n");
                    sb.append("2. When prompted, enter the Guest Passcode: ");
                    if (eventTran.RequiresPasscode)
                        sb.append(eventTran.GuestPasscode);
                    else
                        sb.append(eventTran.Leader.GuestPasscode);
                    sb.append(" #");
                    sb.append("\n\n");
                    sb.append(Utility.buildMobileDeviceDialInString(eventTran, isForLeader));
                    sb.append("\n\n");
                    // The dial-out link is the GuestUrl of the AlwaysOnControl entry; as in the
                    // leader branch, only AlwaysOn events include it.
                    if (eventTran.ConfType == eEventType.AlwaysOn) {
                        sb.append("To be dialed out for the conference call, follow the instructions below:\n");
                        sb.append("1. Click this link: ");
                        for (int i = 0; i < eventTran.Leader.AppJoinUrls.length; i++) {
                            if (eventTran.Leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.AlwaysOnControl) {
                                sb.append(eventTran.Leader.AppJoinUrls[i].GuestUrl + "\n");
                                break;
                            }
                        }
                        sb.append("2. When the page loads, simply enter your name and click \"Connect Me\"");
                        sb.append("\n\n");
                    }

                    // Guests without registration end with the attend link, which is the
                    // registration link plus the attendevent action.
                    sb.append("To set reminders and view more details about this event, please visit the following link:\n");
                    sb.append(Utility.getAttendEventUrl(eventTran));
                }
            }
        } else {
            // Web-echo leader: the presentation link from the WebEchoWithAlwaysOnControl entry,
            // then the same dial-in block as the leader without web echo, but no AlwaysOn control
            // section.
            if (isForLeader) {
                sb.append("To Join the presentation portion, follow the instruction below:\n");
                sb.append(" Click this link: ");
                for (int i = 0; i < eventTran.Leader.AppJoinUrls.length; i++) {
                    if (eventTran.Leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.WebEchoWithAlwaysOnControl) {
                        sb.append(eventTran.Leader.AppJoinUrls[i].LeaderUrl + "\n");
                        break;
                    }
                }
                sb.append("\n\n");

                sb.append("To Dial-In for the conference call, follow the instructions below:\n");
                sb.append("1. Dial ");
                if (eventTran.ConfType == eEventType.OpHandled) {
                    if (eventTran.LeaderDialInNbr != null && eventTran.LeaderDialInNbr.length() > 0)
                        sb.append(eventTran.LeaderDialInNbr);
                    else {
                        sb.append(eventTran.TollfreeNbr != null && eventTran.TollfreeNbr.length() > 0
                                ? eventTran.TollfreeNbr : eventTran.Leader.TollFreeNbr);
                    }
                } else {
                    sb.append(eventTran.Leader.TollFreeNbr);
                }
                sb.append(" (US)");
                sb.append(" / ");
                if (eventTran.ConfType == eEventType.OpHandled) {
                    sb.append(eventTran.InternationalNbr != null && eventTran.InternationalNbr.length() > 0
                            ? eventTran.InternationalNbr : eventTran.Leader.MeetMeNbr);
                } else {
                    sb.append(eventTran.Leader.MeetMeNbr);
                }
                sb.append(" (INTL)\n");
                sb.append("2. When prompted, enter the Leader Passcode: ");
                if (eventTran.RequiresPasscode)
                    sb.append(eventTran.LeaderPasscode);
                else
                    sb.append(eventTran.Leader.LeaderPasscode);
                sb.append(" #");
                sb.append("\n\n");
                sb.append(Utility.buildMobileDeviceDialInString(eventTran, isForLeader));
                sb.append("\n\n");
            } else {
                // Web-echo guest without registration: presentation link, dial-in details, a
                // manual login fallback and the attend link, in that order.
                if (!eventTran.RegRequired) {
                    sb.append("To Join the presentation portion, follow the instruction below:\n");
                    sb.append("1. Click this link: ");
                    for (int i = 0; i < eventTran.Leader.AppJoinUrls.length; i++) {
                        if (eventTran.Leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.WebEchoWithAlwaysOnControl) {
                            sb.append(eventTran.Leader.AppJoinUrls[i].GuestUrl + "\n");
                            break;
                        }
                    }
                    sb.append("2. When the page loads, simply enter your name and click \"Join Meeting\"\n");
                    sb.append("3. Once the presentation loads, you may join the conference portion from the window on the bottom of the screen.");
                    sb.append("\n\n");

                    sb.append("To Dial-In for the conference call, follow the instructions below:\n");
                    sb.append("1. Dial ");
                    if (eventTran.ConfType == eEventType.OpHandled) {
                        sb.append(eventTran.TollfreeNbr != null && eventTran.TollfreeNbr.length() > 0
                                ? eventTran.TollfreeNbr : eventTran.Leader.TollFreeNbr);
                    } else {
                        sb.append(eventTran.Leader.TollFreeNbr);
                    }
                    sb.append(" (US)");
                    sb.append(" / ");
                    if (eventTran.ConfType == eEventType.OpHandled) {
                        sb.append(eventTran.InternationalNbr != null && eventTran.InternationalNbr.length() > 0
                                ? eventTran.InternationalNbr : eventTran.Leader.MeetMeNbr);
                    } else {
                        sb.append(eventTran.Leader.MeetMeNbr);
                    }
                    sb.append(" (INTL)\n");
                    sb.append("2. When prompted, enter the Guest Passcode: ");
                    if (eventTran.RequiresPasscode)
                        sb.append(eventTran.GuestPasscode);
                    else
                        sb.append(eventTran.Leader.GuestPasscode);
                    sb.append(" #");
                    sb.append("\n\n");
                    sb.append(Utility.buildMobileDeviceDialInString(eventTran, isForLeader));
                    sb.append("\n\n");

                    sb.append("If you should have difficulty with the link above, you may login manually using the information below:\n");
                    sb.append("1. Click the link: ");
                    // The manual-login link depends on the event type: AlwaysOn events use the
                    // WebEchoWithAlwaysOnControl entry, others the WebEchoControl entry. Its query
                    // is stripped, and the guest enters the meeting number and PIN printed below.
                    for (int i = 0; i < eventTran.Leader.AppJoinUrls.length; i++) {
                        if (eventTran.ConfType == eEventType.AlwaysOn) {
                            if (eventTran.Leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.WebEchoWithAlwaysOnControl) {
                                Uri linkOnly = Uri.parse(eventTran.Leader.AppJoinUrls[i].GuestUrl);
                                sb.append(Utility.getNoQueryUrl(linkOnly) + "\n");
                                break;
                            }
                        } else {
                            if (eventTran.Leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.WebEchoControl) {
                                Uri linkOnly = Uri.parse(eventTran.Leader.AppJoinUrls[i].GuestUrl);
                                sb.append(Utility.getNoQueryUrl(linkOnly) + "\n");
                                break;
                            }
                        }
                    }
                    // WEMeeting is dereferenced unconditionally here, so it must be non-null for
                    // web-echo guests without registration.
                    sb.append("2. Enter the Meeting Number: ");
                    sb.append(eventTran.Leader.WEMeeting.ConferenceNumber + "\n");
                    sb.append("3. Enter the Participant Passcode: ");
                    sb.append(eventTran.Leader.WEMeeting.GuestPin + "\n");
                    sb.append("4. Enter your name\n");
                    sb.append("5. Click \"Join Meeting\"");
                    sb.append("\n\n");

                    sb.append("To set reminders and view more details about this event, please visit the following link:\n");
                    sb.append(Utility.getAttendEventUrl(eventTran));
                } else {
                    Utility.getRegEventGuestJoinInfo(eventTran, sb);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Builds invitation text straight from a leader record when there is no transaction: no date
     * header, no registration handling, and the leader's own numbers and passcodes throughout.
     * hasWebEcho picks the layout; webEchoOnly is read only in the web-echo layout, where it drops
     * the dial-in blocks and switches the leader's presentation link to the WebEchoControl entry.
     */
    public static String getJoinEventBody(EventLeader leader, boolean isForLeader, boolean hasWebEcho, boolean webEchoOnly) {
        StringBuilder sb = new StringBuilder();

        if (isForLeader)
            sb.append("Instructions For Leader\n\n");
        else
            sb.append("Instructions For Participant\n\n");

        // Without web echo the AlwaysOn control or dial-out link is always added, as there is no
        // event type to check, and webEchoOnly is not consulted.
        if (!hasWebEcho) {
            sb.append("To Dial-In for the conference call, follow the instructions below:\n");
            sb.append("1. Dial ");
            sb.append(leader.TollFreeNbr + " (US)");
            sb.append(" / ");
            sb.append(leader.MeetMeNbr + " (INTL)\n");
            if (isForLeader) {
                sb.append("2. When prompted, enter the Leader Passcode: ");
                sb.append(leader.LeaderPasscode);
            } else {
                sb.append("2. When prompted, enter the Guest Passcode: ");
                sb.append(leader.GuestPasscode);
            }
            sb.append(" #");
            sb.append("\n\n");
            sb.append(Utility.buildMobileDeviceDialInString(leader, isForLeader));
            sb.append("\n\n");

            if (isForLeader) {
                sb.append("To use AlwaysOn Control for the conference call, follow the instructions below:\n");
                sb.append(" Click this link: ");
                for (int i = 0; i < leader.AppJoinUrls.length; i++) {
                    if (leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.AlwaysOnControl) {
                        sb.append(leader.AppJoinUrls[i].LeaderUrl + "\n");
                        break;
                    }
                }
            } else {
                sb.append("To be dialed out for the conference call, follow the instructions below:\n");
                sb.append("1. Click this link: ");
                for (int i = 0; i < leader.AppJoinUrls.length; i++) {
                    if (leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.AlwaysOnControl) {
                        sb.append(leader.AppJoinUrls[i].GuestUrl + "\n");
                        break;
                    }
                }
                sb.append("2. When the page loads, simply enter your name and click \"Connect Me\"");
            }
        } else {
            if (!isForLeader) {
                sb.append("To Join the presentation portion, follow the instruction below:\n");
                sb.append("1. Click this link: ");
                for (int i = 0; i < leader.AppJoinUrls.length; i++) {
                    if (leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.WebEchoWithAlwaysOnControl) {
                        sb.append(leader.AppJoinUrls[i].GuestUrl + "\n");
                        break;
                    }
                }
                sb.append("2. When the page loads, simply enter your name and click \"Join Meeting\"\n");
                sb.append("3. Once the presentation loads, you may join the conference portion from the window on the bottom of the screen.");
                sb.append("\n\n");

                // webEchoOnly removes the guest dial-in block, but the guest presentation and
                // manual-login links still use the WebEchoWithAlwaysOnControl entry.
                if (!webEchoOnly) {
                    sb.append("To Dial-In for the conference call, follow the instructions below:\n");
                    sb.append("1. Dial ");
                    sb.append(leader.TollFreeNbr + " (US)");
                    sb.append(" / ");
                    sb.append(leader.MeetMeNbr + " (INTL)\n");
                    sb.append("2. When prompted, enter the Guest Passcode: ");
                    sb.append(leader.GuestPasscode);
                    sb.append(" #");
                    sb.append("\n\n");
                    sb.append(Utility.buildMobileDeviceDialInString(leader, isForLeader));
                    sb.append("\n\n");
                }

                sb.append("If you should have difficulty with the link above, you may login manually using the information below:\n");
                sb.append("1. Click the link: ");
                for (int i = 0; i < leader.AppJoinUrls.length; i++) {
                    if (leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.WebEchoWithAlwaysOnControl) {
                        Uri linkOnly = Uri.parse(leader.AppJoinUrls[i].GuestUrl);
                        sb.append(Utility.getNoQueryUrl(linkOnly) + "\n");
                        break;
                    }
                }
                sb.append("2. Enter the Meeting Number: ");
                sb.append(leader.WEMeeting.ConferenceNumber + "\n");
                sb.append("3. Enter the Participant Passcode: ");
                sb.append(leader.WEMeeting.GuestPin + "\n");
                sb.append("4. Enter your name\n");
                sb.append("5. Click \"Join Meeting\"\n");
            } else {
                sb.append("To Join the presentation portion, follow the instruction below:\n");
                sb.append(" Click this link: ");
                // The leader's link uses the WebEchoWithAlwaysOnControl entry unless webEchoOnly
                // is set, in which case the WebEchoControl entry is used.
                if (!webEchoOnly) {
                    for (int i = 0; i < leader.AppJoinUrls.length; i++) {
                        if (leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.WebEchoWithAlwaysOnControl) {
                            sb.append(leader.AppJoinUrls[i].LeaderUrl + "\n");
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < leader.AppJoinUrls.length; i++) {
                        if (leader.AppJoinUrls[i].ApplicationID == eWPApplicationID.WebEchoControl) {
                            sb.append(leader.AppJoinUrls[i].LeaderUrl + "\n");
                            break;
                        }
                    }
                }
                sb.append("\n\n");

                if (!webEchoOnly) {
                    sb.append("To Dial-In for the conference call, follow the instructions below:\n");
                    sb.append("1. Dial ");
                    sb.append(leader.TollFreeNbr + " (US)");
                    sb.append(" / ");
                    sb.append(leader.MeetMeNbr + " (INTL)\n");
                    sb.append("2. When prompted, enter the Leader Passcode: ");
                    sb.append(leader.LeaderPasscode);
                    sb.append(" #");
                    sb.append("\n\n");
                    sb.append(Utility.buildMobileDeviceDialInString(leader, isForLeader));
                    sb.append("\n\n");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters; either checked
     * failure is printed and gives an empty string.
     */
    public static String toMD5Hash(String query) {
        try {
            MessageDigest md5Hasher = MessageDigest.getInstance("MD5");
            byte[] data = md5Hasher.digest(query.getBytes("UTF-8"));
            StringBuilder sBuilder = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                // For a byte argument, %02x prints the unsigned value, so -1 becomes ff rather
                // than a sign-extended form, keeping every byte at two characters.
                sBuilder.append(String.format("%02x", data[i]));
            }
            return sBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Loads the bold app typeface from the fonts folder of the app's assets on each call.
     */
    public static Typeface getAppBoldFontTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Medium.ttf");
    }
}
