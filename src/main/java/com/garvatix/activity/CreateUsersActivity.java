/*
 * Adds a user from a name and a mobile number. FieldWatcher checks each field as it is typed, and
 * the add button re-checks both before submitCreateUser encodes them into one command string for
 * CreateUserRequest. The reply comes back to onStatus, which hides the non-cancelable progress
 * dialog and reports the message. On status "100" it also empties the form.
 */
package com.garvatix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatix.R;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.core.AppConstants;
import com.garvatix.core.Instances;
import com.garvatix.network2.CreateUserRequest;
import com.garvatix.session.SessionManager;
import com.crashlytics.android.Crashlytics;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.net.URLEncoder;

public class CreateUsersActivity extends AppCompatActivity implements View.OnClickListener, StatusListener {

	public static final String TAG = "CreateUsersActivity";

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	private CoordinatorLayout coordinatorLayout;

	private EditText usernameField;
	private EditText numberField;

	private TextView errorUsernameText;
	private TextView errorNumberText;
	private TextView marqueeText;

	private ProgressDialog progressDialog;
	private SessionManager session;
	Context context;
	StatusListener responseListener;

	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_createusers);
		context = this;
		responseListener = this;
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		session = new SessionManager(getApplicationContext());

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(AppConstants.CREATE_USER_TITLE);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

		marqueeText = (TextView) findViewById(R.id.marqueetext);
		// The banner shows only for a notice longer than one character; an empty or one-character
		// notice hides the view.
		if (session.getNotice().length() > 1) {
			marqueeText.setText(Html.fromHtml(session.getNotice()));
			marqueeText.setSingleLine(true);
			marqueeText.setSelected(true);
		} else {
			marqueeText.setVisibility(View.GONE);
		}

		usernameField = (EditText) findViewById(R.id.input_username);
		errorUsernameText = (TextView) findViewById(R.id.errorinputUserName);

		numberField = (EditText) findViewById(R.id.input_number);
		errorNumberText = (TextView) findViewById(R.id.errorinputMobile);

		usernameField.addTextChangedListener(new FieldWatcher(usernameField));
		numberField.addTextChangedListener(new FieldWatcher(numberField));

		findViewById(R.id.btn_add).setOnClickListener(this);

		requestFocusWithKeyboard(usernameField);
	}

	private boolean validateUsername() {
		try {
			// Trimmed, so a name of only spaces counts as empty; no other rule applies to names.
			if (usernameField.getText().toString().trim().length() < 1) {
				errorUsernameText.setText(getString(R.string.err_msg_name));
				errorUsernameText.setVisibility(View.VISIBLE);
				requestFocusWithKeyboard(usernameField);
				return false;
			} else {
				errorUsernameText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			return false;
		}
		return true;
	}

	private boolean validateNumber() {
		try {
			if (numberField.getText().toString().trim().length() < 1) {
				errorNumberText.setText(getString(R.string.err_msg_numberp));
				errorNumberText.setVisibility(View.VISIBLE);
				requestFocusWithKeyboard(numberField);
				return false;
			} else if (numberField.getText().toString().trim().length() <= 9) {
				errorNumberText.setText(getString(R.string.err_v_msg_numberp));
				errorNumberText.setVisibility(View.VISIBLE);
				requestFocusWithKeyboard(numberField);
				return false;
			} else {
				errorNumberText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * Only a view that takes focus switches the window to always show the keyboard; onCreate ends
	 * by doing this for the name field.
	 */
	private void requestFocusWithKeyboard(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
				case R.id.btn_add:
					try {

						// The name is checked before the number and the first failure returns, so
						// the number error appears only once the name is filled.
						if (!validateUsername()) {
							return;
						}

						if (!validateNumber()) {
							return;
						}

						String username = usernameField.getText().toString().trim();
						String number = numberField.getText().toString().trim();
						submitCreateUser(username, number);

					} catch (Exception e) {
						e.printStackTrace();

					}

					break;

			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	private void submitCreateUser(String name, String number) {
		try {
			// Without a network a warning dialog replaces the request and no progress dialog is
			// shown.
			if (Instances.networkChecker.isNetworkAvailable(context)) {
				progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
				showProgress();

				// command prefix, then "name,number"
				String reqeustString = URLEncoder.encode(
						session.getDeviceItem31()
								+ " " + name +
								"," + number, "UTF-8");

				// URLEncoder encodes the whole string, so name "ab" and number "9876543210" follow
				// the encoded prefix as +ab%2C9876543210.
				CreateUserRequest.getInstance(getApplicationContext()).sendRequest(
						responseListener,
						session.getLoginId(),
						session.getUserPass(),
						session.getLoginMobile(),
						reqeustString,
						session.getDeviceItem18());
			} else {
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.oops))
						.setContentText(getString(R.string.network_conn))
						.show();
			}
		} catch (Exception e) {
			Crashlytics.log(TAG);
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onStatus(String status, String message) {
		try {
			hideProgress();
			// "100" shows success and clears both fields; the watcher calls this triggers see
			// empty text and hide the errors. "101" and every other code show the same warning
			// with the returned message. A null status throws and is only logged.
			if (status.equals("100")) {
				new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
						.setTitleText(getString(R.string.success))
						.setContentText(message)
						.show();

				usernameField.setText("");
				numberField.setText("");

			} else if (status.equals("101")) {
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.oops))
						.setContentText(message)
						.show();
			} else {
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.oops))
						.setContentText(message)
						.show();
			}
		} catch (Exception e) {
			Crashlytics.log(TAG);
			Crashlytics.logException(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void showProgress() {
		// The isShowing guards turn a repeated show or hide into a no-op.
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void hideProgress() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}


	/**
	 * Both overrides only call through, adding nothing to the default saving and restoring of
	 * state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Validating form
	 */
	private class FieldWatcher implements TextWatcher {

		/**
		 * The field this watcher was attached to; its id selects the branch in afterTextChanged.
		 */
		private View view;

		private FieldWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Non-empty text runs the field's validator, which may refocus that field; text that
			// trims to empty hides the error, so the form shows no errors after being cleared.
			try {
				switch (view.getId()) {

					case R.id.input_number:
						if (!numberField.getText().toString().trim().isEmpty()) {
							validateNumber();
						} else {
							errorNumberText.setVisibility(View.GONE);
						}
						break;

					case R.id.input_username:
						if (!usernameField.getText().toString().trim().isEmpty()) {
							validateUsername();
						} else {
							errorUsernameText.setVisibility(View.GONE);
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
	}

}
