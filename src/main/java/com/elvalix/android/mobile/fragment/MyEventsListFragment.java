/*
 * Shows a pull-to-refresh list of event items in one of two modes, today or search, and each mode
 * has its own tag for the database and for shared preferences. onCreate loads or defaults the
 * active filter (mFilter). The filter panel edits a separate buffer filter, which is copied into
 * mFilter only when Apply is pressed. Every load first runs LoadContentTask, which reads cached
 * items, keeps those with a wanted status and sorts them by conference date; when a reload is
 * asked, its onPostExecute then starts ReloadContentTask, which fetches from the API, stores the
 * items and a new filter timestamp, and shows the result. Clicking an item records its id and
 * starts BuildEventTask, and onExit cancels all three tasks.
 */
package com.elvalix.android.mobile.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.adapter.EventTranItemsAdapter;
import com.elvalix.android.mobile.bo.EventItem;
import com.elvalix.android.mobile.bo.EventItemsFilter;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.tasks.BuildEventTask;
import com.elvalix.android.mobile.tasks.BuildEventTaskParam;
import com.elvalix.android.mobile.util.TimeSpan;
import com.elvalix.android.mobile.util.Utility;
import com.markupartist.android.widget.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyEventsListFragment extends NavBaseFragment  implements AdapterView.OnItemClickListener 
{
	private static final String LOG_TAG = MyEventsListFragment.class.getName();
	
	/**
	 * The host activity must implement this, and onAttach enforces it by throwing
	 * ClassCastException otherwise.
	 */
	public interface Callbacks 
	{
		public void onListItemSelected(String id);
	}
	
	private Callbacks mListener;
	private View mFilterView = null;
	private View mNoContentView = null;
	private AbsListView mListView;
	/**
	 * Chooses the mode: search shows the date range controls and uses the search tag, otherwise
	 * the today tag is used.
	 */
	private boolean mIsForSearch = false;
	private boolean mIsTwoPane = false;
	/**
	 * Filter in force: its dates decide what the API is asked for, its statuses decide what
	 * applyFilter keeps, and its timestamp decides when isReloadContent asks for a reload.
	 */
	private EventItemsFilter mFilter = null;
	/**
	 * Working copy edited by the filter panel, the date pickers and the status check boxes; it
	 * reaches mFilter only when Apply is pressed.
	 */
	private EventItemsFilter mSettingBufferFilter = null;
	/**
	 * Each running task field is null when idle, and each task clears its own field when it
	 * finishes or is cancelled.
	 */
	private LoadContentTask mLoadingTask = null;
	private ReloadContentTask mReloadingTask = null;
	private BuildEventTask mBuildEvent = null;
	private View mDateRangeFilterView = null;
	private TextView mtxtFilterBeginDate = null;
	private TextView mtxtFilterEndDate = null;
	private ImageButton mibtnFilterBeginDate = null;
	private ImageButton mibtnFilterEndDate = null;
	private CheckBox mckboxESScheduled = null;
	private CheckBox mckboxESCancelled = null;
	private CheckBox mckboxESComplete = null;
	
	
	private Button mbtnCancel;
	private Button mbtnApply;
	
	/**
	 * List position restored after each load, read in onResume from shared preferences under the
	 * mode's tag and written by onItemClick as the clicked item's id.
	 */
	private int mSelectionPosition = 0;
	
	public MyEventsListFragment() 
	{
	}
	
	public MyEventsListFragment(boolean isForSearch)
	{
		mIsForSearch = isForSearch;
	}
	
	private boolean isReloadContent(boolean isForSearch)
	{
		// A missing filter always forces a reload; a filter stamped exactly 120 minutes ago is
		// still used as it is, while one stamped 121 minutes ago is reloaded.
		boolean isReload = (mFilter == null);
		if(!isReload)
		{
			// Reload when the cached filter is older than two hours
			TimeSpan ts = Utility.getTimeSpanBetweenNow(mFilter.getTimeStamp());
			isReload |= ts.getTotalMinutes() > 120;
		}
		
		return isReload;
	}
	
	private boolean isFilterViewOpen()
	{
		// Any visibility other than GONE, INVISIBLE included, counts as open.
		boolean isNoFilterShown =  mFilterView.getVisibility() == View.GONE;
		return isNoFilterShown?false:true;
	}
	
	private String buildDateFilterLabel(boolean isBeginDT, int year, int month, int day)
	{
		String dtLabel = (isBeginDT?getText(R.string.from_colon):getText(R.string.to_colon)).toString();
        // Calendar months are zero-based, so month 0 is shown as 1 and month 11 as 12; the day is
        // not zero-padded.
        dtLabel = dtLabel + (year + "-" + (month + 1) + "-" + day);
        
        return dtLabel;
	}
	
	private String buildDateFilterLabel(boolean isBeginDT, String filterDT)
	{
		Calendar c = Calendar.getInstance();
        // Filter dates are stored in this pattern; if parsing fails, the label falls back to
        // today's date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = c.getTime();
		try {
			dt = sdf.parse(filterDT);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
        // Date.getYear counts from 1900 and getMonth is zero-based, which matches what the int
        // overload expects.
        int year = dt.getYear()+1900;
        int month = dt.getMonth();
        int day = dt.getDate();
        
		return buildDateFilterLabel(isBeginDT, year, month, day);
	}
	
	private String buildDateFilterText(boolean isBeginDT, int year, int month, int day)
	{
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar now = Calendar.getInstance();
        // A begin date is stored as midnight of the chosen day.
        now.set(year, month, day, 0, 0, 0);
        String beginDT = sdf.format(now.getTime());
        if(!isBeginDT)
        {
        	// An end date becomes the last second of its day: midnight, plus one day, minus one
        	// second gives 23:59:59 of the chosen day, so the whole day falls inside the range.
        	now.add(Calendar.DATE, 1);
        	now.add(Calendar.SECOND, -1);
        	String endDT = sdf.format(now.getTime());
        	beginDT = endDT;
        }
        
        return beginDT;
	}
	
	private eEventStatus[] getCheckedStatusIDs()
	{
		// Builds the list from the three boxes in a fixed order, scheduled, cancelled, complete;
		// with no box checked the result is an empty array.
		List<eEventStatus> statuses = new ArrayList<eEventStatus>(); 
		if(mckboxESScheduled.isChecked())
		{
			statuses.add(eEventStatus.Scheduled);
		}
		else
		{
			statuses.remove(eEventStatus.Scheduled);
		}
		
		if(mckboxESCancelled.isChecked())
		{
			statuses.add(eEventStatus.Cancelled);
		}
		else
		{
			statuses.remove(eEventStatus.Cancelled);
		}
		
		if(mckboxESComplete.isChecked())
		{
			statuses.add(eEventStatus.Complete);
		}
		else
		{
			statuses.remove(eEventStatus.Complete);
		}
		
		eEventStatus[] ret = new eEventStatus[statuses.size()];
		
		return statuses.toArray(ret);
	}
	
	private void setCheckBoxesByStatusIDs(eEventStatus[] statusIds)
	{
		boolean isFound = false;
		for(eEventStatus status : statusIds)
		{
			if(status == eEventStatus.Scheduled )
			{
				isFound = true;
				break;
			}
		}
		// Each setChecked that changes a box fires the listener set in onCreateView, which
		// rewrites mSettingBufferFilter's status IDs from all three boxes as they stand at that
		// moment.
		this.mckboxESScheduled.setChecked(isFound);
		
		
		isFound = false;
		for(eEventStatus status : statusIds)
		{
			if(status == eEventStatus.Cancelled )
			{
				isFound = true;
				break;
			}
		}
		this.mckboxESCancelled.setChecked(isFound);

		isFound = false;
		for(eEventStatus status : statusIds)
		{
			if(status == eEventStatus.Complete )
			{
				isFound = true;
				break;
			}
		}
		this.mckboxESComplete.setChecked(isFound);
	}
	
	private List<EventItem> applyFilter(List<EventItem> eventTrans, EventItemsFilter filter)
	{
		// A null list is returned as null, so the callers leave the current adapter in place.
		if(eventTrans != null)
		{
			List<EventItem> ret = new ArrayList<EventItem>();
			for(EventItem et : eventTrans)
			{
				boolean isIn = false;
				// An item is kept only when its StatusID is in the filter's status array, so an
				// empty array keeps nothing.
				eEventStatus[] statusIDs = filter.getStatusIDs();
				for(eEventStatus status : statusIDs)
				{
					if(status == et.EventItem.StatusID)
					{
						isIn = true;
						break;
					}
				}
				
				if(isIn)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
					try 
					{
						sdf.parse(et.EventItem.ConferenceDate);
						
						isIn = true;
					} 
					catch (ParseException e) 
					{
						e.printStackTrace();
					}
				}
				
				if(isIn)
				{
					ret.add(et);
				}
			}
			
            // Sorts ascending by conference date, parsed in the US pattern with an AM/PM marker;
            // if either date cannot be parsed, the pair compares as equal.
            Collections.sort(ret, new Comparator<EventItem>() 
            {
                @Override
                public int compare(EventItem event1, EventItem event2) 
                {
                	int ret = 0;
                	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        			try 
        			{
        				Date confDT1 = sdf.parse(event1.EventItem.ConferenceDate);
        				Date confDT2 = sdf.parse(event2.EventItem.ConferenceDate);
        				ret = confDT1.compareTo(confDT2);
        			} 
        			catch (ParseException e) 
        			{
        				e.printStackTrace();
        			}
        			
        			return ret;
                }
            });
			
			eventTrans = ret;
		}
		
		return eventTrans;
	}
	
	/**
	 * Filter holds the same object as mFilter, so changes made to mFilter after a task starts are
	 * seen by that task.
	 */
	private class LoadContentTaskParam
	{
		public boolean IsReload;
		public String Tag;
		public EventItemsFilter Filter;
	}
	
	private LoadContentTaskParam buildLoadContentParam(boolean isForSearch, boolean isReload)
	{
		LoadContentTaskParam param = new LoadContentTaskParam();
		param.IsReload = isReload;
		// The tag is the key under which the database stores this mode's items and filter.
		param.Tag = isForSearch? "EVENTS_LIST_TAG_SEARCH": "EVENTS_LIST_TAG_TODAY";
		param.Filter = mFilter;
		return param;
	}
	
	private class LoadContentTaskResult
	{
		public LoadContentTaskParam Param;
		public List<EventItem> Items;
	}
	
	private class ReloadContentTask extends AsyncTask<LoadContentTaskParam, Void, List<EventItem>>
	{
		@Override
		protected void onPreExecute()
		{
			if(getAppContext() instanceof MyEventsActivity)
			{
				((MyEventsActivity) getAppContext()).showWorkingProgress(true);
			}
		}
		
		@Override
		protected List<EventItem> doInBackground(LoadContentTaskParam... params)
		{
			// Stays null when no reload is asked or the user is not logged in, and then
			// onPostExecute keeps the list shown by LoadContentTask.
			List<EventItem> eventTrans = null;
			
			try 
			{
				LoadContentTaskParam param = params[0];
				int step = 0;
				if(param.IsReload)
				{
					if(!isCancelled())
					{
						boolean isLoggedIn = getAppContext().getFacade().isUserLoggedIn();
						if(isLoggedIn)
						{
							WPLogin login = getAppContext().getFacade().getDbService().getWPLogin();
							if(!isCancelled())
							{
								// Asks the API for the logged-in user's events between the
								// filter's begin and end times, in the yyyy-MM-dd HH:mm:ss strings
								// built by buildDateFilterText.
								List<EventTransItem> items = getAppContext().getFacade().getApiEventManagementService().getEventItems(login.LoginName, param.Filter.getBeginDT(), param.Filter.getEndDT());
								
								if(step == 0)
								{
									eventTrans = new ArrayList<EventItem>();
								}
								else
								{
									eventTrans.clear();
								}
								
								for(EventTransItem item : items)
								{
									EventItem eventItem = new EventItem();
									eventItem.EventItem = item;
									eventItem.Tag = param.Tag;
									eventTrans.add(eventItem);
								}
								
								if(!isCancelled())
								{
									// The fresh items are stored under the mode's tag, so a later
									// LoadContentTask or refreshContent shows them without going
									// to the network.
									getAppContext().getFacade().getDbService().addEventItems(param.Tag, eventTrans, true);
									
									// Stamping and saving the filter here starts the 120-minute
									// window in which isReloadContent answers no.
									mFilter.setTimeStamp(Utility.getNowTimeStamp());
									if(mIsForSearch)
									{
										//Update search filter's timestamp
										getAppContext().getFacade().getDbService().addEventItemsSearch("EVENTS_LIST_TAG_SEARCH", mFilter);
									}
									else
									{
										getAppContext().getFacade().getDbService().addEventItemsSearch("EVENTS_LIST_TAG_TODAY", mFilter);
									}
								}
							}
						}
					}
				}
				
				if(!isCancelled())
				{
					eventTrans = applyFilter(eventTrans, param.Filter);
				}
				
			}
			catch (DbAccessException e) 
			{
				// A caught failure shows a toast and returns whatever list was built so far, which
				// may be null or may not be filtered yet.
				getAppContext().getFacade().showToastNotification(true, R.string.access_db_failed, null, Toast.LENGTH_LONG);
			} 
			catch (NoNetworkException e) 
			{
				getAppContext().getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
			} 
			catch (ApiAccessException e) 
			{
				getAppContext().getFacade().showToastNotification(false, 0, e.getMessage(), Toast.LENGTH_LONG);
			}
			
			return eventTrans;
		}
		
		@Override
		protected void onPostExecute(List<EventItem> eventTrans)
		{
			// Clearing the field first lets a later LoadContentTask start a new reload.
			mReloadingTask = null;

			if(eventTrans != null)
			{
				mListView.setAdapter(new EventTranItemsAdapter(getAppContext(), R.layout.view_eventtran_item, eventTrans, mIsForSearch));
				
				// Restores the saved position only when it is above 0, and any error from
				// setSelection is ignored.
				int position = mSelectionPosition;
				if(position > 0)
				{
					try
					{
						mListView.setSelection(position);
					}
					catch(Exception ex)
					{					
					}
				}
			}

			((PullToRefreshListView) mListView).onRefreshComplete();
			getAppContext().showWorkingProgress(false);
		}
		
		@Override
        protected void onCancelled() 
		{
			// The pull-to-refresh indicator is stopped here as well, so a cancelled reload does
			// not leave it spinning.
			mReloadingTask = null;
			
			((PullToRefreshListView) mListView).onRefreshComplete();
			getAppContext().showWorkingProgress(false);
        }
	}
	
	private class LoadContentTask extends AsyncTask<LoadContentTaskParam, Void, LoadContentTaskResult>
	{
		@Override
		protected void onPreExecute()
		{
		}
		
		@Override
		protected LoadContentTaskResult doInBackground(LoadContentTaskParam... params)
		{
			LoadContentTaskResult result = new LoadContentTaskResult();
			try 
			{
				LoadContentTaskParam param = params[0];
				// Param is set before the database read, so onPostExecute can still start a reload
				// even when that read fails and Items stays null.
				result.Param = param;
				
				List<EventItem> eventTrans = getAppContext().getFacade().getDbService().getEventItems(true, param.Tag);
				result.Items = applyFilter(eventTrans, param.Filter);
			}
			catch (DbAccessException e) 
			{
				getAppContext().getFacade().showToastNotification(true, R.string.access_db_failed, null, Toast.LENGTH_LONG);
			} 
			
			return result;
		}
		
		@Override
		protected void onPostExecute(LoadContentTaskResult result)
		{
			// Clearing the field here lets fillContent accept the next request.
			mLoadingTask = null;
			
			if(result.Items != null)
			{
				mListView.setAdapter(new EventTranItemsAdapter(getAppContext(), R.layout.view_eventtran_item, result.Items, mIsForSearch));
				
				int position = mSelectionPosition;
				if(position > 0)
				{
					try
					{
						mListView.setSelection(position);
					}
					catch(Exception ex)
					{					
					}
				}
			}
			
			((PullToRefreshListView) mListView).onRefreshComplete();
			
			// The reload starts only after the cached items are shown, so the user sees cached
			// data while the API call runs; any reload already running is cancelled and replaced.
			if(result.Param != null && result.Param.IsReload)
			{
				if(mReloadingTask != null)
				{
					mReloadingTask.cancel(true);
					mReloadingTask = null;
				}
				
				if(mReloadingTask == null)
				{
					mReloadingTask = new ReloadContentTask();
					mReloadingTask.execute(new LoadContentTaskParam[]{result.Param});
				}
			}
		}
		
		@Override
        protected void onCancelled() 
		{
			mLoadingTask = null;
			
			((PullToRefreshListView) mListView).onRefreshComplete();
        }
	}
	
	/**
	 * A static nested class, so the framework can recreate the dialog; it reaches the list through
	 * getParentFragment and reads and writes only the buffer filter.
	 */
	public static class FilterBeginDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener 
	{
        @Override
        public Dialog  onCreateDialog(Bundle savedInstanceState) 
        {
            MyEventsListFragment f = (MyEventsListFragment) getParentFragment();
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date beginDT = c.getTime();
			try {
				// The dialog opens on the buffer's begin date, or on today when that string cannot
				// be parsed.
				beginDT = sdf.parse(f.mSettingBufferFilter.getBeginDT());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
            int year = beginDT.getYear()+1900;
            int month = beginDT.getMonth();
            int day = beginDT.getDate();

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) 
        {
            MyEventsListFragment f = (MyEventsListFragment) getParentFragment();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            // The chosen day at midnight is compared with the buffer's end date; a begin date
            // later than the end date shows a toast and leaves the label and buffer unchanged.
            c.set(year, month, day, 0, 0, 0);
			Date beginDT = c.getTime();
			try 
			{
				Date endDT = sdf.parse(f.mSettingBufferFilter.getEndDT());
				if(endDT.before(beginDT))
				{
					f.getAppContext().getFacade().showToastNotification(true, R.string.invalid_date_range, "", Toast.LENGTH_SHORT);
				}
				else
				{
					f.mtxtFilterBeginDate.setText(f.buildDateFilterLabel(true, year, month, day));
	                f.mSettingBufferFilter.setBeginDT(f.buildDateFilterText(true, year, month, day));
				}
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
				f.getAppContext().getFacade().showToastNotification(true, R.string.cannot_set_begin_date, "", Toast.LENGTH_SHORT);
			}
        }
    }
	
	/**
	 * Mirrors FilterBeginDatePicker for the end of the range.
	 */
	public static class FilterEndDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener 
	{
        @Override
        public Dialog  onCreateDialog(Bundle savedInstanceState) 
        {
            MyEventsListFragment f = (MyEventsListFragment) getParentFragment();
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date endDT = c.getTime();
			try 
			{
				endDT = sdf.parse(f.mSettingBufferFilter.getEndDT());
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			
            int year = endDT.getYear()+1900;
            int month = endDT.getMonth();
            int day = endDT.getDate();

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) 
        {
            MyEventsListFragment f = (MyEventsListFragment) getParentFragment();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
            Calendar c = Calendar.getInstance();
            // The chosen day at midnight is compared with the begin date, so picking the begin
            // date's own day is accepted and then stored as 23:59:59 of that day.
            c.set(year, month, day, 0, 0, 0);
			Date endDT = c.getTime();
			try 
			{
				Date beginDT = sdf.parse(f.mSettingBufferFilter.getBeginDT());
				if(endDT.before(beginDT))
				{
					f.getAppContext().getFacade().showToastNotification(true, R.string.invalid_date_range, "", Toast.LENGTH_SHORT);
				}
				else
				{
					f.mtxtFilterEndDate.setText(f.buildDateFilterLabel(false, year, month, day));
	                f.mSettingBufferFilter.setEndDT(f.buildDateFilterText(false, year, month, day));
				}
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
				f.getAppContext().getFacade().showToastNotification(true, R.string.cannot_set_end_date, "", Toast.LENGTH_SHORT);
			}
        }
    }
	
	private void hideFilterView()
    {
    	// The panel and the list swap places, so only one of them is visible at a time.
    	mFilterView.setVisibility(View.GONE);
    	mListView.setVisibility(View.VISIBLE);
    }
	
	private void showFilterDatePickerDialog(boolean isBeginDate) 
	{
		DialogFragment newFragment;
		if(isBeginDate)
		{
			newFragment = new FilterBeginDatePicker();
		}
		else
		{
			newFragment = new FilterEndDatePicker();
		}
	    // Shown among this list's own fragments, where the picker finds the list as its parent.
	    newFragment.show(getChildFragmentManager(), isBeginDate? "datePickerBeginDate":"datePickerEndDate");
	}
	
	private void fillContent(LoadContentTaskParam param)
	{
		// A request that arrives while a LoadContentTask is running is dropped, not queued; a
		// running ReloadContentTask does not block a new load.
		if(mLoadingTask == null)
		{
			mLoadingTask = new LoadContentTask();
			mLoadingTask.execute(new LoadContentTaskParam[]{param});
		}
	}
	
    private void toggleFilterView() 
    {
    	boolean isNoFilterShown = !isFilterViewOpen();
        mFilterView.setVisibility(isNoFilterShown?View.VISIBLE:View.GONE);
        mListView.setVisibility(isNoFilterShown?View.GONE:View.VISIBLE);
        
        // Opening the panel resets the buffer to mFilter, so edits thrown away with Cancel do not
        // come back the next time the panel opens.
        if(isNoFilterShown)
        {
            if(mIsForSearch)
            {
                mDateRangeFilterView.setVisibility(View.VISIBLE);
            }
            else
            {
                mDateRangeFilterView.setVisibility(View.GONE);
            }
            
            mSettingBufferFilter.setBeginDT(mFilter.getBeginDT());
            mSettingBufferFilter.setEndDT(mFilter.getEndDT());
            mSettingBufferFilter.setStatusIDs(mFilter.getStatusIDs());
        }
        
        // The labels and boxes are refreshed from the buffer whether the panel is being opened or
        // closed.
        mtxtFilterBeginDate.setText(buildDateFilterLabel(true, mSettingBufferFilter.getBeginDT()));
        mtxtFilterEndDate.setText(buildDateFilterLabel(false, mSettingBufferFilter.getEndDT()));
        setCheckBoxesByStatusIDs(mSettingBufferFilter.getStatusIDs());
    }
    
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The buffer must exist before onCreateView wires the check boxes and date pickers that
		// write to it.
		mSettingBufferFilter = new EventItemsFilter();
		// The host must be a MyEventsActivity, or this cast throws.
		mIsTwoPane = ((MyEventsActivity)getAppContext()).isTwoPane();
		
		try
		{
			if(mIsForSearch)
			{
				mFilter = getAppContext().getFacade().getDbService().getEventItemsSearch("EVENTS_LIST_TAG_SEARCH");
			}
			else
			{
				mFilter = getAppContext().getFacade().getDbService().getEventItemsSearch("EVENTS_LIST_TAG_TODAY");
			}
			
			// With no stored filter, mode defaults are applied and saved at once, so the next
			// onCreate finds them.
			if(mFilter == null)
			{
				mFilter = new EventItemsFilter();
				if(mIsForSearch)
				{
					Utility.setDefaultSearchFilter(mFilter);
					getAppContext().getFacade().getDbService().addEventItemsSearch("EVENTS_LIST_TAG_SEARCH", mFilter);
				}
				else
				{
					Utility.setDefaultTodayFilter(mFilter, false);
					getAppContext().getFacade().getDbService().addEventItemsSearch("EVENTS_LIST_TAG_TODAY", mFilter);
				}
			}
			else
			{
				if(!mIsForSearch)
				{
					//Only shift filter when it's for Today
					Utility.setDefaultTodayFilter(mFilter, true);
				}
			}
		}
		catch(DbAccessException ex)
		{
			// If the database cannot be read, the defaults are used for this session without being
			// saved.
			if(mFilter == null)
			{
				mFilter = new EventItemsFilter();
			}
			
			if(mIsForSearch)
			{
				Utility.setDefaultSearchFilter(mFilter);
			}
			else
			{
				Utility.setDefaultTodayFilter(mFilter, false);
			}
		}
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_event_list, container, false);
		
		getAppContext().setTitle(getAppContext().getTitle());
		
		mFilterView = view.findViewById(R.id.lytEventSearchFilter);
		mNoContentView = view.findViewById(R.id.lytNoItemFound);
		
		mListView = (AbsListView) view.findViewById(R.id.lstEventtranitems);
		mListView.setEmptyView(mNoContentView);
		mListView.setOnItemClickListener(this);
		
		((PullToRefreshListView) mListView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				// A pull gesture always asks for an API reload after the cached list is shown.
				LoadContentTaskParam param = buildLoadContentParam(mIsForSearch, true);
				fillContent(param);
			}
        });
		
		mDateRangeFilterView = view.findViewById(R.id.lytDateRangeFilter);
        mtxtFilterBeginDate = (TextView)view.findViewById(R.id.txtFilterBeginDate);
		// The first text is the raw stored date string; toggleFilterView replaces it with a
		// formatted label when the panel is opened.
		mtxtFilterBeginDate.setText(mFilter.getBeginDT());
		
        mtxtFilterEndDate = (TextView)view.findViewById(R.id.txtFilterEndDate);
		mtxtFilterEndDate.setText(mFilter.getEndDT());
		
		mibtnFilterBeginDate = (ImageButton)view.findViewById(R.id.ibtnFilterBeginDate);
		mibtnFilterBeginDate.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                showFilterDatePickerDialog(true);
            }
        });
		
		mibtnFilterEndDate = (ImageButton)view.findViewById(R.id.ibtnFilterEndDate);
		mibtnFilterEndDate.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                showFilterDatePickerDialog(false);
            }
        });
        

		mckboxESScheduled = (CheckBox)view.findViewById(R.id.ckboxESScheduled);
		mckboxESScheduled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		  {
			  mSettingBufferFilter.setStatusIDs(getCheckedStatusIDs());
		  }
		});
		
		mckboxESCancelled = (CheckBox)view.findViewById(R.id.ckboxESCancelled);
		mckboxESCancelled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		  {
			  mSettingBufferFilter.setStatusIDs(getCheckedStatusIDs());
		  }
		});
		
		mckboxESComplete = (CheckBox)view.findViewById(R.id.ckboxESComplete);
		mckboxESComplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		  {
			  mSettingBufferFilter.setStatusIDs(getCheckedStatusIDs());
		  }
		});
        
        mbtnCancel = (Button) view.findViewById(R.id.btnCancel);
        mbtnCancel.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	hideFilterView();
            }
        });
        
        mbtnApply = (Button) view.findViewById(R.id.btnApply);
        mbtnApply.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	hideFilterView();
            	
            	boolean isReload;
            	// Only a change in the date range asks the API again; status changes are applied
            	// locally by applyFilter on the cached items.
            	if(mSettingBufferFilter.getBeginDT().equals(mFilter.getBeginDT()) &&
            		mSettingBufferFilter.getEndDT().equals(mFilter.getEndDT()))
            	{
            		isReload = false;
            	}
            	else
            	{
            		isReload = true;
            	}
            	
            	mFilter.setBeginDT(mSettingBufferFilter.getBeginDT());
            	mFilter.setEndDT(mSettingBufferFilter.getEndDT());
            	mFilter.setStatusIDs(mSettingBufferFilter.getStatusIDs());
            	LoadContentTaskParam param = buildLoadContentParam(mIsForSearch, isReload);
            	fillContent(param);
            }
        });
        
        // Starts with the list showing, then loads cached items, reloading from the API when
        // isReloadContent says the filter is missing or stale.
        hideFilterView();
        
        boolean isReload = isReloadContent(mIsForSearch);
        LoadContentTaskParam param = buildLoadContentParam(mIsForSearch, isReload);
        fillContent(param);
		
		return view;
	}
	
	@Override 
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        try 
        {
            // Fails early with a clear message when the host does not implement Callbacks, instead
            // of failing later on first use.
            mListener = (Callbacks) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException(activity.toString() + " must implement Callbacks");
        }
    }
    
    @Override 
    public void onDetach() 
    {
        super.onDetach();
        mListener = null;
    }
    
    @Override
    public void onResume()
    {
    	// Read before super.onResume, so the value is in place for the next load's onPostExecute.
    	SharedPreferences settings = getAppContext().getSharedPreferences("SHARED_USAGE_KEY", Activity.MODE_PRIVATE);
    	if(mIsForSearch)
    	{
    		mSelectionPosition = settings.getInt("EVENTS_LIST_TAG_SEARCH", 0);
    	}
    	else
    	{
    		mSelectionPosition = settings.getInt("EVENTS_LIST_TAG_TODAY", 0);
    	}
    	
    	super.onResume();
    }
	
	@Override 
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if(mListener != null)
		{
			EventItem eti = (EventItem)mListView.getAdapter().getItem(position);
			if(eti != null)
			{
				SharedPreferences settings = getAppContext().getSharedPreferences("SHARED_USAGE_KEY", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				if(mIsForSearch)
				{
					editor.putInt("EVENTS_LIST_TAG_SEARCH", (int) id);
				}
				else
				{
					editor.putInt("EVENTS_LIST_TAG_TODAY", (int) id);
				}
				
				// commit writes the value synchronously, so it is saved before the build task
				// starts.
				editor.commit();
				
				// While a build task is running, a further click cancels it and clears the field
				// instead of starting another.
				if(mBuildEvent == null || mBuildEvent.getStatus() == AsyncTask.Status.FINISHED)
				{
					mBuildEvent = new BuildEventTask(getAppContext());
					BuildEventTaskParam param = new BuildEventTaskParam();
					param.EventItem = eti.EventItem;
					mBuildEvent.execute(new BuildEventTaskParam[]{param});
				}
				else
				{
					mBuildEvent.cancel(true);
					mBuildEvent = null;
				}
			}
			
			if(mIsTwoPane)
			{
				// In two-pane mode all rows are redrawn after each click.
				mListView.invalidateViews();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.my_events_list, menu);

		// Refresh and filter are hidden while the navigation drawer is open; the host must be a
		// MyEventsActivity.
		boolean isNavDrawerOpened = ((MyEventsActivity)getActivity()).isNavDrawerOpened();
		MenuItem menuItem = menu.findItem(R.id.action_refresh);
		menuItem.setVisible(!isNavDrawerOpened);	
		menuItem = menu.findItem(R.id.action_filter);
		menuItem.setVisible(!isNavDrawerOpened);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		
		switch(item.getItemId())
		{
			// Refresh always asks the API again, after the cached items are shown.
			case R.id.action_refresh:
					LoadContentTaskParam param = buildLoadContentParam(mIsForSearch, true);
					fillContent(param);
				break;
				
			case R.id.action_filter:
					toggleFilterView();
				break;
				
			default:
				// Returning false lets other handlers process menu items this fragment does not
				// own.
				ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Not a framework callback; the caller is expected to pass key events here and to handle back
	 * itself when this returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				
					// Back cancels all running tasks first, then closes an open filter panel and
					// consumes the key; with the panel closed it returns false.
					onExit();
					if(isFilterViewOpen())
					{
						hideFilterView();
						ret = true;
					}
				break;
				
			default:
		}
		
		return ret;
	}
	
	@Override
	public void onExit()
	{
		// cancel(true) may interrupt each task, and each reference is cleared so a later
		// fillContent or click can start a new one.
		if(mLoadingTask != null)
		{
			mLoadingTask.cancel(true);
			mLoadingTask = null;
		}
		
		if(mReloadingTask != null)
		{
			mReloadingTask.cancel(true);
			mReloadingTask = null;
		}
		
		if(mBuildEvent != null)
		{
			mBuildEvent.cancel(true);
			mBuildEvent = null;
		}
	}
	
	public void refreshContent()
	{
        // Shows the cached items again, filtered and sorted, without asking the API.
        LoadContentTaskParam param = buildLoadContentParam(mIsForSearch, false);
        fillContent(param);
	}
}
