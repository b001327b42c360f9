/*
 * Shows a full-screen loading view, then joins the event whose id arrives in the launching
 * intent's extras. When the stored setting to confirm before starting an event is on, a
 * JoinAndroidEventDialog is shown with the id as its event_id argument; otherwise the facade joins
 * the event at once.
 */
package com.elvalix.android.mobile.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.ui.JoinAndroidEventDialog;

public class JoinAndroidEventActivity extends AppBaseActivity {
	public static final String START_MODE = "START_MODE";
	public static final int START_MODE_Entry = 0;
	public static final int START_MODE_JoinAndroidEvent = 4;
	public static final String JOIN_ANDROID_EVENT_ID = "JOIN_ANDROID_EVENT_ID";
	private static final String LOG_TAG = JoinAndroidEventActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_join_android_event);
		View dataLoading = findViewById(R.id.lytTaskWorking);
		dataLoading.setVisibility(View.VISIBLE);

		Bundle params = getIntent().getExtras();
		if(params != null) {
			// A missing JOIN_ANDROID_EVENT_ID key makes getLong return 0, and that 0 is still
			// passed on as the event id.
			long eventId = params.getLong(JOIN_ANDROID_EVENT_ID);
			SharedPreferences sharedPreferences = getSharedPreferences("SHARED_SETTINGS_KEY", MODE_PRIVATE);
			// The confirm flag defaults to false, so with no stored value the event is joined
			// without a dialog.
			boolean isConfirm = sharedPreferences.getBoolean("SP_KEY_CONFIRM_BEFORE_START_EVENT", false);
			if (isConfirm) {
				JoinAndroidEventDialog d = new JoinAndroidEventDialog();
				Bundle args = new Bundle();
				args.putLong("event_id", eventId);
				d.setArguments(args);
				if (d != null) {
					d.show(getSupportFragmentManager(), "JoinAndroidEvent");
				}
			} else {
				//Join android event
				getFacade().joinAndroidEvent(eventId);
			}
		} else {
			// Without extras there is no event id, so the activity closes without joining
			// anything.
			finish();
		}
	}
}
