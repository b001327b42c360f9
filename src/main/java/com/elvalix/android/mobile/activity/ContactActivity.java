package com.elvalix.android.mobile.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalix.android.mobile.R;

public class ContactActivity extends AppBaseActivity {
	private static final String LOG_TAG = ContactActivity.class.getName();
	private SendEmailTask mSendEmailTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		//Show up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//Initialize typefaces
		Typeface.createFromAsset(getAssets(), "fonts/Gotham-Book.ttf");
		//Set up 'More information' link
		TextView noteView = (TextView) findViewById(R.id.txtMoreInfo);
		// Linkify turns addresses and numbers into spans. The movement method is what makes those
		// spans respond to taps.
		Linkify.addLinks(noteView, Linkify.ALL);
		noteView.setMovementMethod(LinkMovementMethod.getInstance());
		//Set up 'call us' link
		TextView txtCallUs = (TextView) findViewById(R.id.txtCallUs);
		//if phone call feature is available on the device, set call us link
		if (getFacade().hasPhoneFeature()) {
			// On devices without phone support no listener is attached, so tapping "call us" does
			// nothing.
			txtCallUs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        String uri = "tel:" + Uri.encode("15550100000");
			        // ACTION_CALL dials directly instead of opening the dialer, which requires the
			        // CALL_PHONE permission.
			        Intent i = new Intent(Intent.ACTION_CALL);
			        i.setData(Uri.parse(uri));
			        startActivity(i);
				}
			});
		}
		//Set up email us link
		TextView txtEmailUs = (TextView) findViewById(R.id.txtEmailUs);
		txtEmailUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh task on every tap, because an AsyncTask instance can be executed only
				// once.
				mSendEmailTask = new SendEmailTask();
				mSendEmailTask.execute();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up button acts as back instead of navigating to a parent activity.
				super.onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	/**
	 * Task for sending 'contact us' email.
	 * This task shows a toast before starting an email activity to allow Contact Us email to be sent.
	 */
	private class SendEmailTask extends AsyncTask<Void, Void, Void> {
		public SendEmailTask() {
		}
		
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the toast shows before the chooser appears.
			getFacade().showToastNotification(true, R.string.prepare_to_send_email, "", Toast.LENGTH_SHORT);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			//Start email activity
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setData(Uri.parse("mailto:"));
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "help@support.example" });
			// The chooser lists the mail apps that can handle the intent; request code 0 has no
			// handler in this class.
			startActivityForResult(Intent.createChooser(emailIntent, getText(R.string.send_contact_email)), 0);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		}
		@Override
		protected void onCancelled() {
		}
	}
}
