package com.elvalix.android.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eWPApplicationID;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.adapter.NavDrawerAdapter;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.tasks.LoadSystemDataTask;
import com.elvalix.android.mobile.tasks.RefreshUserTask;
import com.elvalix.android.mobile.ui.ConfirmUserLogOffDialog;
import com.elvalix.android.mobile.ui.INavDrawerItem;
import com.elvalix.android.mobile.ui.NavMenuItem;
import com.elvalix.android.mobile.ui.NavSectionItem;
import com.elvalix.android.mobile.ui.SelectWpAppAccountDialog;
import com.elvalix.android.mobile.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for activities that share the common base layout and navigation, like the navigation
 * drawer menu, user log-in and user log-off controls.
 */
public abstract class NavBaseActivity extends AppBaseActivity {

    private static final String LOG_TAG = NavBaseActivity.class.getName();

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private TextView mUserLogIn;
    private ImageView mUserLogOut;
    private View mWorkingView;

    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private INavDrawerItem[] mDrawerItems;

    /**
     * Implementation of {@link android.widget.AdapterView.OnItemClickListener} for navigation drawer
     * menu items to handle selection.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mDrawerItems, so that array must keep the same order as the
            // adapter's items.
            selectItem(position);
        }
    }

    /**
     * Initializes views for navigation drawer menu.
     */
    private void initNavDrawer() {
        // Get references to the drawer and list views
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.main_drawer);
        mUserLogIn = (TextView) findViewById(R.id.txtUserLogIn);
        mUserLogOut = (ImageView) findViewById(R.id.ibtnUserLogOut);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Unlocked lets the user open the drawer by swiping from the start edge as well as through
        // the Home button.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // Create ActionBarDrawerToggle, that adds hamburger icon and
        // handle a click on Home button of the action bar
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                onNavDrawerClosed(view);
                supportInvalidateOptionsMenu(); // Creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                onNavDrawerOpened(drawerView);
                supportInvalidateOptionsMenu(); // Creates call to onPrepareOptionsMenu()
            }
        };
        // This sets the toggle as the drawer's listener, which is how onNavDrawerOpened and
        // onNavDrawerClosed get called.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Set the app's bold type-face for user name
        mUserLogIn.setTypeface(Utility.getAppBoldFontTypeface(this));
        mUserLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewIn) {
                // Handle user log-in here..
                try {
                    // When a user is logged in, tapping the name refreshes the user and the system
                    // data instead of opening the log-in screen.
                    if (!getFacade().isUserLoggedIn()) {
                        // Show log-In screen
                        Intent i = new Intent(NavBaseActivity.this, LoginActivity.class);
                        startActivity(i);
                        // Finishing removes this activity, so going back from LoginActivity does
                        // not return to the logged-out drawer.
                        finish();
                    } else {
                        // Refresh properties from server
                        new RefreshUserTask(NavBaseActivity.this).execute();
                        // Check for new version of system data and download if available
                        new LoadSystemDataTask(NavBaseActivity.this).execute(true);
                    }
                } catch (Exception e) {
                    // Write the exception's stack trace to log
                    e.printStackTrace();
                }
            }
        });

        mUserLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewIn) {
                // Handle user log-off here..
                ConfirmUserLogOffDialog confirm = new ConfirmUserLogOffDialog();
                // The tag identifies the dialog instance within the support fragment manager.
                confirm.show(getSupportFragmentManager(), "ConfirmUserLogOffDialog");
            }
        });

        // Set the drawer menu click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    /**
     * Handles selection of menu items in navigation drawer menu list.
     */
    private void selectItem(int position) {
        // Check if selected item in drawer list is a menu
        INavDrawerItem selectedItem = mDrawerItems[position];
        // Temporary intent holder
        Intent i;
        // Every ID tested here must match an ID given to a menu item in buildNavDrawer. For
        // application items the ID is the section ID plus the ApplicationID: 306 = section 300 +
        // application 6, and 212 = section 200 + application 12. Section headers (100, 200, 300,
        // 400, 500) fall through to the final else and do nothing.
        final int itemId = selectedItem.getId();
        if (itemId == INavDrawerItem.ITEM_ID_CONTACT) {
            // Start Contact activity
            i = new Intent(this, ContactActivity.class);
        } else if (itemId == INavDrawerItem.ITEM_ID_SERVICES) {
            // Start Services activity
            i = new Intent(this, ServicesActivity.class);
        } else if (itemId == INavDrawerItem.ITEM_ID_TERM_POLICY) {
            // Start Terms & Conditions activity
            i = new Intent(this, TermsAndPolicyActivity.class);
        } else if (itemId == INavDrawerItem.ITEM_ID_SETTINGS) {
            // Start Settings activity
            i = new Intent(this, SettingsActivity.class);
        } else if (itemId == INavDrawerItem.ITEM_ID_ABOUT) {
            // Start About activity
            i = new Intent(this, AboutActivity.class);
        } else if (itemId == 212) {
            // Start My Events activity with parameter directing it to view
            // event details mode.
            i = new Intent(this, MyEventsActivity.class);
            // Items 212, 213 and 214 all open MyEventsActivity and differ only in START_MODE 0, 1
            // and 2. getCurrentNavDrawerItemId maps MyEventsActivity to 212 only, so 213 and 214
            // are never shown as checked.
            i.putExtra(MyEventsActivity.START_MODE, MyEventsActivity.START_MODE_ListEvents);
        } else if (itemId == INavDrawerItem.ITEM_ID_SCHEDULE_EVENT) {
            // Start My Events activity with parameter directing it to schedule
            // event mode.
            i = new Intent(this, MyEventsActivity.class);
            i.putExtra(MyEventsActivity.START_MODE, MyEventsActivity.START_MODE_ScheduleEvent);
        } else if (itemId == INavDrawerItem.ITEM_ID_START_EVENT) {
            // Start My Events activity with parameter directing it to start
            // event mode.
            i = new Intent(this, MyEventsActivity.class);
            i.putExtra(MyEventsActivity.START_MODE, MyEventsActivity.START_MODE_StartNewEvent);
        } else if (itemId == 208) {
            // Start Always-On Control activity
            i = new Intent(this, AlwaysOnControlActivity.class);
        } else if (itemId == 205) {
            // Meeting control requires selecting app account first,
            // so show app accounts selection dialog.
            SelectWpAppAccountDialog d = new SelectWpAppAccountDialog();
            Bundle args = new Bundle();
            // The app_id is the ApplicationID behind the chosen item (205 gives 5). The method
            // returns right after showing the dialog, so the drawer stays open and this activity
            // is not finished.
            args.putShort(SelectWpAppAccountDialog.PARAM_APP_ID, eWPApplicationID.MeetingControl);
            d.setArguments(args);
            d.show(getSupportFragmentManager(), "SelectWpAppAccountDialog");
            return;
        } else if (itemId == 306) {
            // Cost Manager requires selecting app account first,
            // so show app accounts selection dialog.
            SelectWpAppAccountDialog d = new SelectWpAppAccountDialog();
            Bundle args = new Bundle();
            args.putShort(SelectWpAppAccountDialog.PARAM_APP_ID, eWPApplicationID.ConferenceCostManager);
            d.setArguments(args);
            d.show(getSupportFragmentManager(), "SelectWpAppAccountDialog");
            return;
        } else if (itemId == 303) {
            // Web Quality requires selecting app account first,
            // so show app accounts selection dialog.
            SelectWpAppAccountDialog d = new SelectWpAppAccountDialog();
            Bundle args = new Bundle();
            args.putShort(SelectWpAppAccountDialog.PARAM_APP_ID, eWPApplicationID.WebQuality);
            d.setArguments(args);
            d.show(getSupportFragmentManager(), "SelectWpAppAccountDialog");
            return;
        } else if (itemId == 402) {
            // E-billing requires selecting app account first,
            // so show app accounts selection dialog.
            SelectWpAppAccountDialog d = new SelectWpAppAccountDialog();
            Bundle args = new Bundle();
            args.putShort(SelectWpAppAccountDialog.PARAM_APP_ID, eWPApplicationID.EBilling);
            d.setArguments(args);
            d.show(getSupportFragmentManager(), "SelectWpAppAccountDialog");
            return;
        } else if (itemId == 507) {
            // Always-On provisioning requires selecting app account first,
            // so show app accounts selection dialog.
            SelectWpAppAccountDialog d = new SelectWpAppAccountDialog();
            Bundle args = new Bundle();
            args.putShort(SelectWpAppAccountDialog.PARAM_APP_ID, eWPApplicationID.AlwaysOnProvisioning);
            d.setArguments(args);
            d.show(getSupportFragmentManager(), "SelectWpAppAccountDialog");
            return;
        } else {
            // Unknown menu item or a section, do nothing
            return;
        }
        // Close navigation drawer menu
        toggleNavDrawer();
        // Don't wait for menu closing and start the selected activity
        startActivity(i);

        // Finish the current activity unless one of the general menu items was selected
        if ((itemId != INavDrawerItem.ITEM_ID_CONTACT) &&
                (itemId != INavDrawerItem.ITEM_ID_SERVICES) &&
                (itemId != INavDrawerItem.ITEM_ID_TERM_POLICY) &&
                (itemId != INavDrawerItem.ITEM_ID_SETTINGS) &&
                (itemId != INavDrawerItem.ITEM_ID_ABOUT)) {
            // Only the general items (101–105) leave this activity on the back stack. Every other
            // target replaces it, which keeps to the one-instance-per-activity assumption behind
            // getCurrentNavDrawerItemId.
            finish();
        }
    }

    /**
     * Determines the navigation identifier based on passed activity type based on the assumption that
     * there is only one instance of certain activity in the application back history.
     *
     * @param context Application context to check.
     *
     * @return Valid navigation item identifier if initializing activity is one of those shown in
     * navigation bar or 0 otherwise.
     */
    public static int getCurrentNavDrawerItemId(Context context) {
        // Temporary navigation item identifier holder
        int id = 0;
        // The first matching instanceof wins, so a subclass of one of these activities gets the ID
        // of whichever check comes first. Any other context returns 0, which buildNavDrawer treats
        // as nothing to check.
        if (context instanceof ContactActivity) {
            id = INavDrawerItem.ITEM_ID_CONTACT;
        } else if (context instanceof ServicesActivity) {
            id = INavDrawerItem.ITEM_ID_SERVICES;
        } else if (context instanceof TermsAndPolicyActivity) {
            id = INavDrawerItem.ITEM_ID_TERM_POLICY;
        } else if (context instanceof SettingsActivity) {
            id = INavDrawerItem.ITEM_ID_SETTINGS;
        } else if (context instanceof AboutActivity) {
            id = INavDrawerItem.ITEM_ID_ABOUT;
        } else if (context instanceof MyEventsActivity) {
            id = 212;
        } else if (context instanceof AlwaysOnControlActivity) {
            id = 208;
        } else if (context instanceof MeetingControlActivity) {
            id = 205;
        } else if (context instanceof ConferenceCostManagerActivity) {
            id = 306;
        } else if (context instanceof WebQualityActivity) {
            id = 303;
        } else if (context instanceof EbillingActivity) {
            id = 402;
        } else if (context instanceof AlwaysOnProvisioningActivity) {
            id = 507;
        }
        return id;
    }

    /**
     * Builds the navigation drawer menu based on properties of the logged in user.
     *
     * @throws com.elvalix.android.mobile.exception.DbAccessException If there is an error
     * reading data from local database.
     */
    public void buildNavDrawer() throws DbAccessException {
        // Temporary navigation drawer items list holder
        List<INavDrawerItem> drawerItems = new ArrayList<INavDrawerItem>();
        // Check if there is user logged in
        if (getFacade().isUserLoggedIn()) {
            // Get user log-in information
            WPLogin login = getFacade().getDbService().getWPLogin();
            // The name is built as first name, the space string resource, then last name.
            mUserLogIn.setText(login.FirstName + getText(R.string.space) + login.LastName);
            mUserLogOut.setVisibility(View.VISIBLE);

            // Get applications accessible by user
            // Most of the menu is only visible if user account has access to certain applications.
            // This will indicate what applications are on.
            boolean eventManagementActive = false;
            boolean alwaysOnControlActive = false;
            boolean meetingControlActive = false;
            boolean myReportsActive = false;
            boolean myInvoicesActive = false;
            boolean myManagementActive = false;

            // If the read fails, items added before the failure are kept. Flags already set still
            // decide below whether the general header is added. A failure in getWPApplications
            // leaves every flag false.
            try {
                WPApplication[] applications = getFacade().getDbService().getWPApplications();
                // Scan the list and build the menu items
                for (WPApplication app : applications) {
                    // ApplicationIDs 9 and 4 only turn on the event management section; they add
                    // no menu item of their own. With only those IDs, the section header appears
                    // with no items under it.
                    if ((app.ApplicationID == eWPApplicationID.MyEvents) ||
                            (app.ApplicationID == eWPApplicationID.AlwaysOnControl) ||
                            (app.ApplicationID == eWPApplicationID.MeetingControl) ||
                            (app.ApplicationID == eWPApplicationID.WebEchoControl) ||
                            (app.ApplicationID == eWPApplicationID.WebEchoWithAlwaysOnControl)) {
                        // User has access to an application of the event management section.
                        eventManagementActive = true;
                        if (app.ApplicationID == eWPApplicationID.AlwaysOnControl) {
                            // User has access to Always-On control application
                            alwaysOnControlActive = true;
                        }
                        if (app.ApplicationID == eWPApplicationID.MeetingControl) {
                            meetingControlActive = true;
                        }
                    } else if ((app.ApplicationID == eWPApplicationID.ConferenceCostManager) ||
                            (app.ApplicationID == eWPApplicationID.WebQuality)) {
                        // User has access to Cost Manager or Web Quality application, which is part
                        // of the my reports section.
                        myReportsActive = true;
                    } else if (app.ApplicationID == eWPApplicationID.EBilling) {
                        // User has access to E-billing application, which is part
                        // of the my invoices section.
                        myInvoicesActive = true;
                    } else if (app.ApplicationID == eWPApplicationID.AlwaysOnProvisioning) {
                        // User has access to Always-On provisioning application, which is part of
                        // the my management section.
                        myManagementActive = true;
                    }
                }
                // Sections are added in a fixed order: event management, reports, invoices,
                // management, then general. This order is the order shown in the drawer.
                if (eventManagementActive) {
                    drawerItems.add(NavSectionItem.create(INavDrawerItem.ITEM_ID_EVENT_MANAGEMENT,
                            getString(R.string.navdrawer_item_event_management)));
                    // User has access to event management applications, build required menu items
                    for (WPApplication app : applications) {
                        // Only the first application with ID 12 is used. The break stops a second
                        // one from adding another set of 212–214 items.
                        if (app.ApplicationID == eWPApplicationID.MyEvents) {
                            drawerItems.add(NavMenuItem.create(212,
                                    app.Title, R.drawable.btn_manage_event, true, true));
                            drawerItems.add(NavMenuItem.create(INavDrawerItem.ITEM_ID_SCHEDULE_EVENT,
                                    getString(R.string.navdrawer_item_schedule_event),
                                    R.drawable.btn_schedule_event, true, true));
                            drawerItems.add(NavMenuItem.create(INavDrawerItem.ITEM_ID_START_EVENT,
                                    getString(R.string.navdrawer_item_start_event),
                                    R.drawable.btn_start_event, true, true));
                            break;
                        }
                    }
                    if (alwaysOnControlActive) {
                        for (WPApplication app : applications) {
                            if (app.ApplicationID == eWPApplicationID.AlwaysOnControl) {
                                drawerItems.add(NavMenuItem.create(208,
                                        app.Title, R.drawable.btn_start_event, true, true));
                                break;
                            }
                        }
                    }

                    if (meetingControlActive) {
                        for (WPApplication app : applications) {
                            if (app.ApplicationID == eWPApplicationID.MeetingControl) {
                                drawerItems.add(NavMenuItem.create(205,
                                        app.Title, R.drawable.btn_start_event, true, true));
                                break;
                            }
                        }
                    }
                }
                if (myReportsActive) {
                    drawerItems.add(NavSectionItem.create(INavDrawerItem.ITEM_ID_MY_REPORTS,
                            getString(R.string.navdrawer_item_my_reports)));
                    // User has access to my reports applications, build required menu items
                    for (WPApplication app : applications) {
                        // There is no break here, so every matching application adds its own item,
                        // in the order of the applications array. Repeated IDs give repeated items
                        // with the same ID, and selection and checking then act on the first one.
                        if (app.ApplicationID == eWPApplicationID.ConferenceCostManager) {
                            drawerItems.add(NavMenuItem.create(306,
                                    app.Title, R.drawable.btn_costmanager, true, true));
                        } else if (app.ApplicationID == eWPApplicationID.WebQuality) {
                            drawerItems.add(NavMenuItem.create(303,
                                    app.Title, R.drawable.btn_webquality, true, true));
                        }
                    }
                }
                if (myInvoicesActive) {
                    drawerItems.add(NavSectionItem.create(INavDrawerItem.ITEM_ID_MY_INVOICES,
                            getString(R.string.navdrawer_item_my_invoices)));
                    for (WPApplication app : applications) {
                        if (app.ApplicationID == eWPApplicationID.EBilling) {
                            drawerItems.add(NavMenuItem.create(402,
                                    app.Title, R.drawable.btn_ebilling, true, true));
                        }
                    }
                }
                if (myManagementActive) {
                    drawerItems.add(NavSectionItem.create(INavDrawerItem.ITEM_ID_MANAGEMENT,
                            getString(R.string.navdrawer_item_my_management)));
                    // User has access to provisioning application, build required menu item
                    for (WPApplication app : applications) {
                        if (app.ApplicationID == eWPApplicationID.AlwaysOnProvisioning) {
                            drawerItems.add(NavMenuItem.create(507,
                                    app.Title, R.drawable.btn_alwayson_provisioning, true, true));
                            break;
                        }
                    }
                }
            } catch (DbAccessException e) {
                // Unable to access database
                // Write the exception's stack trace to log
                e.printStackTrace();
            }
            // A user with no section at all gets the general items without a header, the same as
            // when no user is logged in.
            if (eventManagementActive || myReportsActive || myInvoicesActive || myManagementActive) {
                // Add general section only if at least one other section is present
                drawerItems.add(NavSectionItem.create(INavDrawerItem.ITEM_ID_GENERAL,
                        getString(R.string.navdrawer_item_general)));
            }
        } else {
            // No user logged in
            mUserLogIn.setText(getString(R.string.user_sign_in));
            mUserLogOut.setVisibility(View.GONE);
        }

        // Add general menus
        drawerItems.add(NavMenuItem.create(INavDrawerItem.ITEM_ID_CONTACT,
                getString(R.string.navdrawer_item_contact), R.drawable.btn_help, true, true));
        drawerItems.add(NavMenuItem.create(INavDrawerItem.ITEM_ID_SETTINGS,
                getString(R.string.navdrawer_item_settings), R.drawable.btn_configure, true, true));
        drawerItems.add(NavMenuItem.create(INavDrawerItem.ITEM_ID_ABOUT,
                getString(R.string.navdrawer_item_about), R.drawable.btn_information, true, true));

        // Populate the navigation drawer with the menu items:
        mDrawerItems = new INavDrawerItem[drawerItems.size()];
        // The array passed to toArray is exactly the list's size, so it is filled in place. This
        // keeps mDrawerItems and the adapter in the same order, which selectItem relies on. Until
        // this runs there is no adapter, so no item clicks arrive while mDrawerItems is still
        // null.
        mDrawerList.setAdapter(new NavDrawerAdapter(this, R.layout.navdrawer_item_menu,
                drawerItems.toArray(mDrawerItems)));

        // Set the current drawer item as checked
        final int id = getCurrentNavDrawerItemId(this);
        // Check if action bar item was found
        if (id != 0) {
            // Select item
            NavDrawerAdapter adapter = (NavDrawerAdapter) mDrawerList.getAdapter();
            // The loop stops at the first item with a matching ID. Only items that report
            // themselves as checkable are shown as checked.
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                INavDrawerItem item = adapter.getItem(i);
                if (item.getId() == id) {
                    // Set focus on the item
                    mDrawerList.setSelection(i);
                    mDrawerList.setItemChecked(i, item.isCheckable());
                    break;
                }
            }
        }
    }

    /**
     * Subclasses place their own views inside the lytMainContent container of activity_navbase.
     */
    protected ViewGroup getContentHolder() {
        return (ViewGroup) findViewById(R.id.lytMainContent);
    }

    protected void onNavDrawerCreated(View view) {
        // Override to handle event of when navigation drawer was created.
    }

    protected void onNavDrawerOpened(View view) {
        // Override to handle event of navigation drawer opened.
    }

    protected void onNavDrawerClosed(View view) {
        // Override to handle event of navigation drawer closed.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This should setup main layout of this activity
        // and except for the content part should have
        // all the drawer navigation items built.
        // Leave the selection to child class.
        setContentView(R.layout.activity_navbase);

        // Initialize title variables
        mTitle = mDrawerTitle = getTitle();
        // The progress view is toggled through showWorkingProgress. Calling that before onCreate
        // leaves this field null.
        mWorkingView = findViewById(R.id.lytTaskWorking);

        // Initialize all the controls of navigation drawer
        initNavDrawer();

        // Add menu items to the navigation drawer
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    buildNavDrawer();
                } catch (DbAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        // Enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The base call must come first so the restored drawer state is in place before the toggle
        // reads it.
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Show or hide background working indication progress bar.
     *
     * @param isShow Flag that indicates whether to show progress bar.
     */
    public void showWorkingProgress(boolean isShow) {
        if (isShow) {
            mWorkingView.setVisibility(View.VISIBLE);
        } else {
            mWorkingView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether navigation drawer is opened.
     *
     * @return Flag that indicates that menu drawer is opened.
     */
    public boolean isNavDrawerOpened() {
        // The null check makes this usable before initNavDrawer has run. toggleNavDrawer has no
        // such check and needs onCreate to have completed.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Toggles the navigation drawer open or closed.
     */
    public void toggleNavDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            // Back and Menu only close an open drawer and consume the key. Otherwise the key goes
            // to the base class as usual.
            case KeyEvent.KEYCODE_BACK:
                // Close the navigation drawer if it's open
                if (isNavDrawerOpened()) {
                    toggleNavDrawer();
                    handled = true;
                }
                break;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle; if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is set directly on the support action bar and also kept in mTitle.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle has to be told about configuration changes so its indicator matches the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
}
