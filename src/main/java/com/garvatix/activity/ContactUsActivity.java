/*
 * Shows a fixed contact page. The toolbar gets its title and an up arrow, and one TextView renders
 * hard-coded HTML contact details; no network request is made.
 */
package com.garvatix.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvatix.R;
import com.garvatix.core.AppConstants;
import com.garvatix.session.SessionManager;

public class ContactUsActivity extends AppCompatActivity {

	public static final String TAG = "ContactUsActivity";

	Context context;

	private TextView paragraphText;
	private SessionManager session;

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_contactus);
		context = this;
		session = new SessionManager(getApplicationContext());

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(AppConstants.CONTACT_US_TITLE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		paragraphText = (TextView) findViewById(R.id.para);

		// Html.fromHtml turns the bold tags, line breaks and the anchor into styled spans before
		// display.
		Spanned result = Html.fromHtml("<b>Customer Support  : +91 9000000000 </b> <br/> <br/>  <br/> <b>WhatsApp Support Number : +91 9000000000 </b> <br/> <br/>  <br/> <b>Support Email : <a href=\"http://www.google.com\"><u>support@mail.example</u></a></b> <br/>  <br/>  <br/> ");
		paragraphText.setText(result);
	}

	
	@Override
	public void onBackPressed() {
		// Back simply finishes the activity.
		finish();
	}

}
