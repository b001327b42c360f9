package com.elvalix.android.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.elvalix.android.mobile.R;

/**
 * Shows the terms of use and privacy policy of the app.
 */
public class TermsAndPolicyActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_policy);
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
