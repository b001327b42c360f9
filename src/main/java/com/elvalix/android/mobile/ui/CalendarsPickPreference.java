/*
 * Dialog preference that picks which calendars to monitor and stores the choice as one string
 * built by CalendarItem.toPreferenceValue from calendar ids. The constructor loads every calendar
 * through the hosting activity's facade, and the stored value defaults to all of their ids. On OK,
 * onDialogClosed turns the ids checked in the list adapter into that string. Only when the string
 * differs from the current value and the change listener accepts it is the value persisted and the
 * event notification service restarted. SavedState carries the value through instance state when
 * the preference is not persistent.
 */
package com.elvalix.android.mobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.adapter.CalendarItemsMultiSelectAdapter;
import com.elvalix.android.mobile.bo.CalendarItem;

import java.util.List;

public class CalendarsPickPreference extends DialogPreference  {
	
	private static final String LOG_TAG = CalendarsPickPreference.class.getName(); 
	
	private AbsListView mListView;
	
	/**
	 * Loaded once in the constructor and shared by every adapter built here and by the
	 * all-calendars default value.
	 */
	final private List<CalendarItem> mAllCalendars;
	private String mCurrentValue;
	private Context mContext;	
	
	public CalendarsPickPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		// The context must be an AppBaseActivity; any other context fails this cast.
		mAllCalendars = ((AppBaseActivity)mContext).getFacade().getCalendars(false);
		// With nothing stored yet, the value is the preference string of every calendar id.
		mCurrentValue = getPersistedString(CalendarItem.toPreferenceValue(CalendarItem.getIDs(mAllCalendars)));
		
		// The layout must contain lstCacsParties, which onBindDialogView looks up.
		this.setDialogLayoutResource(R.layout.fragment_settings_monitoring_calendars);
		
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	
		setDialogIcon(null);		
	}

	public CalendarsPickPreference(Context context) {
		this(context, null);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		// Kept in a field so onDialogClosed can read the checked ids from its adapter.
		mListView = (AbsListView)view.findViewById(R.id.lstCacsParties);
		
		// Initialize the listview once
		CalendarItemsMultiSelectAdapter adapter = new CalendarItemsMultiSelectAdapter(getContext(), 
				R.layout.view_calendar_item_multi_select, mAllCalendars);
		
		// A new adapter over all calendars is set each time the dialog view is bound.
		mListView.setAdapter(adapter);
	}
	
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Both branches use all calendar ids as the default; the XML defaultValue is not used.
        // With no stored value, the default is written at once so later reads find it.
        if(restorePersistedValue) {
            // Restore existing state
            mCurrentValue = this.getPersistedString(CalendarItem.toPreferenceValue(CalendarItem.getIDs(mAllCalendars)));
        }
        else {
            // Default to all calendars
        	mCurrentValue = CalendarItem.toPreferenceValue(CalendarItem.getIDs(mAllCalendars));
            persistString(mCurrentValue);
        }
    }
	
    @Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default string is returned, though onSetInitialValue ignores it.
		return a.getString(index);
	}
    
    @Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		// Cancel or back leaves the stored value untouched.
		if(positiveResult)
        {
        	// Collect all the checked calendars
        	CalendarItemsMultiSelectAdapter adapter = (CalendarItemsMultiSelectAdapter)mListView.getAdapter();
        	List<Long> calendarIds = adapter.getChosenCalendarIds();
        	
        	String curValue = CalendarItem.toPreferenceValue(calendarIds); 
        	
        	// Comparing strings skips the listener, the write and the service restart when the
        	// selection is unchanged.
        	if(!mCurrentValue.equals(curValue)){
	            // A listener returning false vetoes the change, and nothing is stored.
	            if(callChangeListener(curValue))
	            {
	                mCurrentValue = curValue;
	                persistString(mCurrentValue);
	                
	                // Restart notification service to pick up any changes
	                ((AppBaseActivity)mContext).getFacade().startEventNotificationService();
	            }
        	}
        }
		
	}
    
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // When the value lives in SharedPreferences, the parent state is enough.
        if(isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }
 
        final CalendarsPickPreference.SavedState myState = new CalendarsPickPreference.SavedState(superState);
        myState.value = mCurrentValue;
        return myState;
    }
 
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unpacked; null or any other state goes to the parent.
        if(state == null || !state.getClass().equals(CalendarsPickPreference.SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }
 
        CalendarsPickPreference.SavedState myState = (CalendarsPickPreference.SavedState)state;
        // The parent's own state must be restored from the wrapped state first.
        super.onRestoreInstanceState(myState.getSuperState());
 
        // Rebinds the list, if the dialog was ever bound, to a new adapter over all calendars.
        CalendarItemsMultiSelectAdapter adapter = new CalendarItemsMultiSelectAdapter(getContext(), 
				R.layout.view_calendar_item_multi_select, mAllCalendars);
        // mListView is null if the dialog was never bound, so there is nothing to rebind.
        if(mListView != null)
            mListView.setAdapter(adapter);
    }
 
    private static class SavedState extends Preference.BaseSavedState {
        // Member that holds the setting's value
        String value;
 
        public SavedState(Parcelable superState) {
            super(superState);
        }
 
        /**
         * Reads in the order writeToParcel wrote: parent state, then the value string.
         */
        public SavedState(Parcel source) {
            super(source);
            // Get the current preference's value
            value = source.readString();
        }
 
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Write the preference's value
            dest.writeString(value);
        }
 
        // Standard creator object using an instance of this class
        public static final Parcelable.Creator<CalendarsPickPreference.SavedState> CREATOR =
                new Parcelable.Creator<CalendarsPickPreference.SavedState>() {
 
                    public CalendarsPickPreference.SavedState createFromParcel(Parcel in) {
                        return new CalendarsPickPreference.SavedState(in);
                    }
 
                    public CalendarsPickPreference.SavedState[] newArray(int size) {
                        return new CalendarsPickPreference.SavedState[size];
                    }
                };
    }
	
}
