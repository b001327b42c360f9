package com.elvalix.android.mobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.fragment.MyEventsAddFragment;
import com.elvalix.android.mobile.fragment.MyEventsListFragment;
import com.elvalix.android.mobile.fragment.MyEventsMainFragment;
import com.elvalix.android.mobile.fragment.MyEventsViewFragment;
import com.elvalix.android.mobile.tasks.SendInvitationEmailTask;
import com.elvalix.android.mobile.tasks.SendInvitationEmailTaskParam;
import com.elvalix.android.mobile.tasks.StartEventTask;
import com.elvalix.android.mobile.tasks.StartEventTaskParam;
import com.elvalix.android.mobile.ui.SelectEventLeaderDialog;
import com.elvalix.android.mobile.ui.StartExistingEventDialog;

import java.util.List;

/**
 * An activity for displaying the event tracks (on handset devices) 
 * and events (on tablet devices).
 * 
 *
 */
public class MyEventsActivity 
	extends NavBaseActivity
	implements MyEventsListFragment.Callbacks
{
	//region ########## Data members ##########
	public static final String START_MODE = "START_MODE";
	/**
	 *  Start mode: list events
	 */
	public static final int START_MODE_ListEvents = 0;
	/**
	 *  Start mode: schedule event
	 */
	public static final int START_MODE_ScheduleEvent = 1;
	/**
	 *  Start mode: start new event (can cancel)
	 */
	public static final int START_MODE_StartNewEvent = 2;
	/**
	 * Start mode: start event 
	 */
	public static final int START_MODE_StartExistingEvent = 3;

	/**
	 *  The current starting mode.
	 */
	private int mStartMode = START_MODE_ListEvents;
	
	/**
	 *  Id of the existing event to start.
	 */
	public static final String START_EXISTING_EVENT_ID = "START_EXISTING_EVENT_ID";
	/**
	 *  Id of the existing event to start.
	 */
	private String mStartExistingEventId = null;

	/**
	 * Inter-application communication request code: 
	 * base value of the start event call flow.
	 */
	public static final int IRC_StartEventCall = 0x100;

	/** 
	 * Inter-application communication request code:
	 * Send invitation email when starting event by leader
	 */
	public static final int IRC_SendInviteEmailWhenStartEventByLeader = 
								IRC_StartEventCall + 1;
	
	/** 
	 * Inter-application communication request code:
	 * Send invitation email when starting event by event
	 */
	public static final int IRC_SendInviteEmailWhenStartEventByEvent = 
								IRC_StartEventCall + 2;

	/**
	 * Inter-application communication request code:
	 * Send invitation email for event 
	 */
	public static final int IRC_SendInviteEmailForEvent =
								IRC_StartEventCall + 3;

	/**
	 * Starting leader id. 
	 */
	private String mStartingEventLeaderId;
	/**
	 * Starting event id. 
	 */
	private String mStartingEventId;
	//endregion

	//region ########## View members ##########
	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;

	/**
	 * Fragments used in this activity.
	 */
	private Fragment mListFragment;
	private Fragment mViewFragment;
	private Fragment mAddFragment;
	//endregion

	//region ########## Constant ##########
	private static final String LOG_TAG = 
						MyEventsActivity.class.getName();
	//endregion

    //region ########## Methods ##########
    public void setStartEventLeaderId(String leaderId)
    {
    	// This value is read in onActivityResult when the invite request returns.
    	this.mStartingEventLeaderId = leaderId;
    }
    
    public void setStartEventId(String eventId)
    {
    	this.mStartingEventId = eventId;
    }

    @Override
    public void goToHome()
    {
	  	// Restarting without extras puts the new instance in list-events mode. finish drops the
	  	// current instance.
	  	Intent i = new Intent(MyEventsActivity.this, MyEventsActivity.class);
	  	startActivity(i);
	  	finish();
    }

    public void startEventByLeader() 
    {
  	  	// Show dialog to allow user to start event according to selected leader.
		SelectEventLeaderDialog selectLeader = new SelectEventLeaderDialog();
		selectLeader.show(getSupportFragmentManager(),  "SelectEventLeaderToStartEvent");
    }

    public void startEventById(final String paramStartExistingEventId, boolean isSendInviteEmail) 
    {
		// check event
		// check if it available to start event
		// show error message
		if(paramStartExistingEventId != null && paramStartExistingEventId.length()>0)
		{
			// If the event is not found locally, the readiness check is skipped and the start
			// still goes ahead with the given id.
			Event theEvent = getFacade().getEvent(paramStartExistingEventId);
			if(theEvent!=null)
			{
				// clear badge
				getFacade().updateBadge(theEvent.Id, false);
				// check
				if(!getFacade().isReadyToStart(theEvent.EventTran))
				{
					getFacade().showToastNotification(true, R.string.event_no_longer_available_to_start, 
							null, Toast.LENGTH_LONG);
					// The badge has already been cleared even when the start is refused.
					return;
				}
			}
			
    		// if send email is ON, send invitation email first
    		if(isSendInviteEmail)
    		{
	            SendInvitationEmailTask sendInviteEmail = new SendInvitationEmailTask(this);
				SendInvitationEmailTaskParam param = new SendInvitationEmailTaskParam();
				param.IsForStartEvent = true;
				param.IsByLeaderId = false;
				param.EventId = paramStartExistingEventId;
				sendInviteEmail.execute(param);
    		}
    		// otherwise, no email is required. then start event immediately.
    		else
    		{
				StartEventTask startEvent = new StartEventTask(this);
				StartEventTaskParam param = new StartEventTaskParam();
				param.IsByLeaderId = false;
				param.EventId = paramStartExistingEventId;
				startEvent.execute(param);
    		}
		}
    }
    //endregion

	//region ##### Activity methods #####
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Check if user is logged in.
		if(!getFacade().isUserLoggedIn())
		{
			// If user isn't logged in, then redirect them to
			// the login activity.
			goToStart();
			return;
		}
		
		// Only a logged-in user gets here: the extras pick the start mode and the event to start.
		Bundle params = getIntent().getExtras();
		if(params != null)
		{
	    	mStartMode = params.getInt(START_MODE, START_MODE_ListEvents);
	    	this.mStartExistingEventId = params.getString(START_EXISTING_EVENT_ID);
		}
		
		// Schedule mode places only the add fragment and never inflates the events list layout. As
		// a result mTwoPane stays false.
		if(mStartMode == START_MODE_ScheduleEvent)
		{
			if(mAddFragment == null)
	        {
				mAddFragment = new MyEventsAddFragment();
			}
			
			getSupportFragmentManager().beginTransaction().
										replace(R.id.lytMainContent, mAddFragment).
										commit();
		}
		else
		{
			// Set up the container view
			getLayoutInflater()
					.inflate(R.layout.activity_myevents_events_list, getContentHolder());
	        
			if(mListFragment == null)
	        {
				mListFragment = new MyEventsMainFragment();
			}
			
			// This must run after the inflate above, because it detects two-pane mode by looking
			// up a view in that layout.
			mTwoPane = isTwoPane();
			
			showList(false);

			// Check the 'start' mode that should activate the 
			// user interface. A screen re-created (e.g. after a rotation) has acted on it already,
			// and the fragment manager brings back the dialog it showed.
			if(mStartMode == START_MODE_StartNewEvent && savedInstanceState == null) 
			{
				// Show dialog to allow user to select event leader.
				startEventByLeader();
			}
			else if(mStartMode == START_MODE_StartExistingEvent && savedInstanceState == null)
			{
	    		// check if the user wants to confirm before starting an event
                SharedPreferences settings = getSharedPreferences("SHARED_SETTINGS_KEY", 0);
	    		// Without a saved preference, the event starts immediately with no confirmation.
	    		boolean isConfirm = 
	    			settings.getBoolean("SP_KEY_CONFIRM_BEFORE_START_EVENT", false);
	    		
	    		// if confirm before starting event
	    		if(isConfirm)
	    		{
					// Show dialog to confirm if start event
					StartExistingEventDialog d = new StartExistingEventDialog();
					Bundle args = new Bundle();
					// The dialog reads the event id under this key, the same key used for
					// MyEventsViewFragment.
					args.putString("event_id", mStartExistingEventId);
					d.setArguments(args);				
					if(d!= null)
					{
						d.show(getSupportFragmentManager(),  "StartExistingEvent");
					}
	    		}
	    		else
	    		{
	    			// start event immediately
	    			startEventById(this.mStartExistingEventId, false);
	    		}
			}
			// otherwise
			else
			{
				//Clear alert badge (if exists)
				getFacade().clearBadge(true);
			}
			
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// In schedule mode back only notifies the add fragment and then reaches break. The
				// key is consumed and the default back action does not run.
				if(mStartMode == START_MODE_ScheduleEvent)
				{
					MyEventsAddFragment f = (MyEventsAddFragment)mAddFragment;
					f.onExit();
				}
				else
				{
					// onExit for two pane mode 
					if(mTwoPane)
					{
						// The first fragment in the manager's list is treated as the master pane.
						List<Fragment> fs = getSupportFragmentManager().getFragments();
						// if master is layout my events main fragment
						if ((fs != null) && (fs.get(0) instanceof MyEventsMainFragment) )
						{
							// start exit from main layout first.
							if(!((MyEventsMainFragment)fs.get(0)).onKeyDown(keyCode, event))
							{
								// if not handle, then run standard behaviour.
								return super.onKeyDown(keyCode, event);
							}
							else
							{
								return true;
							}
						}
					}
					// two pane : for one pane - master detail
					else
					{
						// if detail fragment exist, then call to event handler
						List<Fragment> fs = getSupportFragmentManager().getFragments();
						// In single pane the detail fragment is the second one added. After
						// onExit, the default back action pops it from the back stack.
						if ((fs != null) && (fs.size()>1) && (fs.get(1) instanceof MyEventsViewFragment) )
						{
							((MyEventsViewFragment)fs.get(1)).onExit();
							return super.onKeyDown(keyCode, event);
						}
						else if (fs.get(0) instanceof MyEventsMainFragment)
						{
							if(!((MyEventsMainFragment)fs.get(0)).onKeyDown(keyCode, event))
							{
								// if not handle, then run standard behaviour.
								return super.onKeyDown(keyCode, event);
							}
							else
							{
								return true;
							}
						}						
					}
					return super.onKeyDown(keyCode, event);
				}
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	//endregion

	//region ##### MyEventsListFragment.Callbacks interface callback methods #####
	/*
	 * Callback method from {@link MyEventsListFragment.Callbacks} indicating 
	 * that the item with the given ID was selected.
	 */
	@Override
	public void onListItemSelected(String eventId) 
	{
		((MyEventsMainFragment)mListFragment).onExit();
		
		// Create parameters container
		Bundle arguments = new Bundle();
		// Put parameters in container
		arguments.putString("event_id", eventId);
		
		// Create fragment
		mViewFragment = new MyEventsViewFragment();
		// Set event data to fragment
		mViewFragment.setArguments(arguments);

		// Show details data
		showList(true);
	}
	//endregion
	
	//region ##### activity processing methods #####
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only the two start-event invite codes continue here. With a base of 0x100 they are 257
		// and 258. IRC_SendInviteEmailForEvent (259) is not handled.
		super.onActivityResult(requestCode, resultCode, data);
		
		// Determine the request that should be dispatched.
		if(((requestCode == IRC_SendInviteEmailWhenStartEventByLeader) &&
			(mStartingEventLeaderId != null)) ||
		   ((requestCode == IRC_SendInviteEmailWhenStartEventByEvent) &&
				   (mStartingEventId != null)))
		{
			// Continue with the call to WeConnect server to start the event.
			StartEventTask startEvent = new StartEventTask(this);
			StartEventTaskParam param = new StartEventTaskParam();
			// Both ids are passed, and the task picks one according to IsByLeaderId. The matching
			// id must be non-null, as checked above.
			param.IsByLeaderId = (requestCode == IRC_SendInviteEmailWhenStartEventByLeader);
			// Leader id (if for leader)
			param.LeaderId = mStartingEventLeaderId;
			// Event id (if for event)
			param.EventId = mStartingEventId;
			
			// Start event
			startEvent.execute(param);
		}
	}
	
	/**
	 * Check if device in two-pane mode.
	 */
	@Override
	public boolean isTwoPane()
	{
		// Two-pane mode is decided by the layout. Only a layout that contains the detail container
		// counts as two-pane.
		return findViewById(R.id.eventtran_detail_container) != null;
	}
	
	/**
	 * Refresh the list of events.
	 */
	public void refreshList()
	{
		// Refreshing happens only in two-pane mode. In single pane the list is rebuilt when it is
		// shown again.
		if(mTwoPane)
		{
			((MyEventsMainFragment)mListFragment).refreshList();
		}
	}
	
	/**
	 * Show the events list, or the details of the selected event.
	 */
	public void showList(boolean isShowDetails)
	{
		if(isShowDetails)
		{
			// Two-pane replaces the detail without a back stack entry. Single pane adds one, so
			// back returns to the list.
			if(mTwoPane)
			{
				// Show the detail view in this activity by replacing the current detail fragment.
				// Find the list container view
				View lytEventList = findViewById(R.id.eventtran_list);
				
				// Check device orientation
				if(getResources().getConfiguration().orientation == 
						Configuration.ORIENTATION_LANDSCAPE)
				{
					// Calculate the embedded list size.
					int w = ((View)lytEventList.getParent()).getWidth();
					// In landscape the list takes a quarter of its parent's width, for example
					// 1280 gives 320. The parent width is 0 until it has been laid out.
					w = w  / 4;
					
					// Set the width of the embedded list
					lytEventList.setLayoutParams(
							new LinearLayout.LayoutParams(w, 
														  LinearLayout.LayoutParams.MATCH_PARENT));
				}
				else
				{
					// Calculate the embedded list size.
					int w = ((View)lytEventList.getParent()).getWidth();
					// In portrait the list takes 40 percent, for example 800 gives 320.
					w = (int)(w  * 0.4);
					
					// Set the width of the embedded list
					lytEventList.setLayoutParams(
							new LinearLayout.LayoutParams(w, 
														  LinearLayout.LayoutParams.MATCH_PARENT));
				}

				// Replace the container content with the view fragment
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.eventtran_detail_container, mViewFragment)
				.commit();
			}
			else
			{
				// Replace the container content with the view fragment
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.eventtran_list, mViewFragment)
				.addToBackStack(null)
				.commit();
			}
		}
		else
		{
			// Set activity title
			getSupportActionBar().setTitle(getTitle());

			if(mTwoPane)
			{
				// Adjust the width of the embedded "events" list fragment.
				View lytEventList = findViewById(R.id.eventtran_list);
				// With no detail shown, the list is restored to the full width narrowed in the
				// details branch.
				lytEventList.setLayoutParams(
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
													  LinearLayout.LayoutParams.MATCH_PARENT));
			}

			// Replace the container content with the list fragment
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.eventtran_list, mListFragment)
					.commit();
		}
	}
	//endregion
}
