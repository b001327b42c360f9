package com.elvalix.android.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.elvalix.android.mobile.R;

/**
 * Shows the general page about the services the app gives access to.
 */
public class ServicesActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_services);
		//Show up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The Up button acts as back, returning to the screen that opened this one.
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
