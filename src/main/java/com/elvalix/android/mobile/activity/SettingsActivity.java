package com.elvalix.android.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.elvalix.android.mobile.fragment.SettingsMainFragment;

/**
 * Hosts the settings screen, SettingsMainFragment.
 */
public class SettingsActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Show up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// After a re-creation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsMainFragment())
				.commit();
		}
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
