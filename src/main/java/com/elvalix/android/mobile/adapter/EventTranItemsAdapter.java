/*
 * Binds each EventItem to a list row showing its event id, a status icon, an optional subject, the
 * date, a start-to-end time range, the timezone name and a start button. Rows are recycled, and a
 * ViewHolder kept in each row's tag holds its child views. In two-pane mode the highlighted row is
 * the position saved in shared preferences, under the search key or the today key depending on the
 * isForSearch flag. The passed context must be a MyEventsActivity. Its facade decides whether the
 * start button shows, and tapping the button opens a StartExistingEventDialog for that row's event
 * id.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.bo.EventItem;
import com.elvalix.android.mobile.ui.StartExistingEventDialog;
import com.elvalix.android.mobile.util.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventTranItemsAdapter extends ArrayAdapter<EventItem> {
	private AppBaseActivity mContext;
	private DateFormat mDateFormat;
	private DateFormat mTimeFormat;
	private boolean mIsForSearch;
	private boolean mIsTwoPane;
		
	public EventTranItemsAdapter(Context context, int viewResourceId, List<EventItem> objects, boolean isForSearch){
		super(context,viewResourceId, objects);
		mContext = (AppBaseActivity) context;
		// Both formats follow the device locale and its 12/24-hour setting, read once here, so
		// every row built by this adapter uses the same formats.
		mDateFormat = android.text.format.DateFormat.getDateFormat(getContext());
		mTimeFormat = android.text.format.DateFormat.getTimeFormat(getContext());	
		mIsForSearch = isForSearch;
		// Cached once; the cast throws ClassCastException unless the context is a
		// MyEventsActivity.
		mIsTwoPane = ((MyEventsActivity) mContext).isTwoPane();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View rowView = convertView;
		
		ViewHolder viewHolder;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			rowView = inflater.inflate(R.layout.view_eventtran_item, null);

			viewHolder = new ViewHolder();
			viewHolder.eventIdView = (TextView)rowView.findViewById(R.id.txtEventId);
			viewHolder.eventStatusView = (ImageView)rowView.findViewById(R.id.imgEventStatus);
			viewHolder.eventSubjectView = (TextView)rowView.findViewById(R.id.txtEventSubject);
			viewHolder.eventDateView = (TextView)rowView.findViewById(R.id.txtEventDate);
			viewHolder.eventTimeView = (TextView)rowView.findViewById(R.id.txtEventTime);
			viewHolder.eventTimezoneView = (TextView)rowView.findViewById(R.id.txtEventTimezone);
			viewHolder.startEventView = (ImageButton)rowView.findViewById(R.id.ibtnStartEvent);

            // The holder rides in the tag so recycled rows skip findViewById, and the else branch
            // relies on every row having been built here.
            rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)rowView.getTag();
		}
		
		if(mIsTwoPane){
			//2-pane mode styling			
			SharedPreferences settings = getContext().getSharedPreferences("SHARED_USAGE_KEY", Context.MODE_PRIVATE);
			// Defaults to 0, so when nothing is saved the first row is highlighted.
			int selectionPosition = settings.getInt("EVENTS_LIST_TAG_SEARCH", 0);
			
			if(!mIsForSearch)
				selectionPosition = settings.getInt("EVENTS_LIST_TAG_TODAY", 0);

			// Non-selected rows are cleared explicitly because a recycled view may still carry the
			// highlight from the position it showed before.
			if(selectionPosition==position){
				rowView.setBackgroundResource(R.drawable.eventslist_selection_indicator);
			}else{
				rowView.setBackground(null);
			}
		}
		
		final EventItem event = getItem(position);
		viewHolder.eventIdView.setText(event.EventItem.EventId);

		// Only Cancelled and Complete have their own icons, and any other status gets the
		// scheduled icon.
		if(event.EventItem.StatusID==eEventStatus.Cancelled){
			viewHolder.eventStatusView.setImageResource(R.drawable.ic_event_cancelled);
		} else if(event.EventItem.StatusID==eEventStatus.Complete){
			viewHolder.eventStatusView.setImageResource(R.drawable.ic_event_complete);
		}else{
			viewHolder.eventStatusView.setImageResource(R.drawable.ic_event_scheduled);
		}
		
		// A null or empty subject collapses the view with GONE, and VISIBLE is set again because a
		// recycled row may have been hidden.
		if(event.EventItem.ConferenceSubject!=null && event.EventItem.ConferenceSubject.length()>0){
			viewHolder.eventSubjectView.setVisibility(View.VISIBLE);
			viewHolder.eventSubjectView.setText(event.EventItem.ConferenceSubject);
			viewHolder.eventSubjectView.setTypeface(Utility.getAppBoldFontTypeface(mContext));
		}else{
			viewHolder.eventSubjectView.setVisibility(View.GONE);
		}
				
		try{
			// ConferenceDate is read as month/day/year with a 12-hour clock, seconds and an AM/PM
			// marker, and the US locale lets the marker parse whatever the device language.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
			Date confDT = sdf.parse(event.EventItem.ConferenceDate);
			Calendar c = sdf.getCalendar();
			// The parser's calendar is reset to the parsed fields through Date getters, which
			// count the year from 1900. ConfDuration minutes are then added to get the end. For
			// example, a 2:30 PM start with ConfDuration 90 ends at 4:00 PM.
			c.set(confDT.getYear()+1900, confDT.getMonth(), confDT.getDate(), confDT.getHours(), confDT.getMinutes(), confDT.getSeconds());
			c.add(Calendar.MINUTE, event.EventItem.ConfDuration);

			viewHolder.eventDateView.setText(mDateFormat.format(confDT));	
			// Only times are shown, so an end that passes midnight shows just its clock time.
			viewHolder.eventTimeView.setText(mTimeFormat.format(confDT) + " - " + mTimeFormat.format(c.getTime()));
		}catch (ParseException e){
			// An unparseable ConferenceDate is shown raw in the date field.
			viewHolder.eventDateView.setText(event.EventItem.ConferenceDate);
		}
		viewHolder.eventTimezoneView.setText(event.EventItem.TimezoneName);
		
		viewHolder.startEventView.setVisibility(mContext.getFacade().isReadyToStart(event.EventItem)?View.VISIBLE:View.GONE);
		// The button is kept unfocusable so the list row itself still takes focus and clicks.
		viewHolder.startEventView.setFocusable(false);
		
		// The listener reads the id from the row's TextView when clicked, not from the event
		// captured here.
		final ViewHolder holder = viewHolder;
		// A new listener is set on every bind, replacing the one a recycled row carried.
		viewHolder.startEventView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String eventId = holder.eventIdView.getText().toString();
				
				StartExistingEventDialog d = new StartExistingEventDialog();
				Bundle args = new Bundle();
				// The dialog receives the event id under the key "event_id".
				args.putString("event_id", eventId);
				d.setArguments(args);
								
				if(d!=null)
					d.show(EventTranItemsAdapter.this.mContext.getSupportFragmentManager(), "StartExistingEvent");				
			}
		});
		
		return rowView;
	}
			
    /**
     * Caches one row's child views so a recycled row is rebound without lookups.
     */
    private static class ViewHolder {
    	public TextView eventIdView;
    	public ImageView eventStatusView;
    	public TextView eventSubjectView;
    	public TextView eventDateView;
    	public TextView eventTimeView;
    	public TextView eventTimezoneView;
    	public ImageButton startEventView;
	}
}
