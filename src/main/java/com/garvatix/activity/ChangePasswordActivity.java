/*
 * Lets a logged-in user change their password. onCreate wires three password fields, two show/hide
 * toggles and a submit button. Typing triggers per-field checks through FieldWatcher, and a submit
 * click re-runs all three validators in order before submitPasswordChange. That method builds one
 * URL-encoded command string from session values and the passwords and hands it to
 * ChangePasswordRequest with this activity as listener. The non-cancelable progress dialog shown
 * before the request stays up until onStatus hides it and shows the returned message.
 */
package com.garvatix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatix.R;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.core.AppConstants;
import com.garvatix.core.Instances;
import com.garvatix.database.DatabaseManager;
import com.garvatix.network2.ChangePasswordRequest;
import com.garvatix.session.SessionManager;
import com.crashlytics.android.Crashlytics;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

import java.net.URLEncoder;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, StatusListener {

	public static final String TAG = "ChangePasswordActivity";

	static {
		// Runs once when the class loads, before any instance inflates its layout, so AppCompat
		// can use vector drawables referenced from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	private CoordinatorLayout coordinatorLayout;
	private EditText oldPasswordField;
	private EditText newPasswordField;
	private EditText confirmPasswordField;

	private TextView showHideLabel;
	private TextView eyeIcon;

	private TextView showHideNewLabel;
	private TextView eyeNewIcon;

	private TextView errorOldText;
	private TextView errorNewText;
	private TextView errorConfirmText;
	private TextView marqueeText;

	private ProgressDialog progressDialog;
	private Realm realm;
	private SessionManager session;
	Context context;
	private StatusListener responseListener;

	/**
	 * True while the matching field hides its characters; each toggle click flips it and picks
	 * which branch runs.
	 */
	private boolean oldPasswordMasked = true;
	private boolean newPasswordMasked = true;

	private String showLabel = "Show";
	private String hideLabel = "Hide";

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity opens with the keyboard hidden; requestFocusWithKeyboard later switches the
		// mode to always visible once the old-password field takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_changepassword);
		context = this;
		responseListener = this;

		session = new SessionManager(context);

		progressDialog = new ProgressDialog(context);
		// Not cancelable, so the user cannot dismiss it while a request is pending; only
		// hideProgress, called from onStatus, closes it.
		progressDialog.setCancelable(false);

		realm = DatabaseManager.initialize(this).getRealm();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(AppConstants.CHANGE_PASSWORD_TITLE);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorchange);

		errorOldText = (TextView) findViewById(R.id.errorinputOld);
		oldPasswordField = (EditText) findViewById(R.id.input_old);

		errorNewText = (TextView) findViewById(R.id.errorinputNew);
		newPasswordField = (EditText) findViewById(R.id.input_new);

		errorConfirmText = (TextView) findViewById(R.id.errorinputConf);
		confirmPasswordField = (EditText) findViewById(R.id.input_conf);

		requestFocusWithKeyboard(oldPasswordField);

		showHideLabel = (TextView) findViewById(R.id.show_hide);
		eyeIcon = (TextView) findViewById(R.id.eye);

		showHideNewLabel = (TextView) findViewById(R.id.show_hide_new);
		eyeNewIcon = (TextView) findViewById(R.id.eye_new);

		marqueeText = (TextView) findViewById(R.id.marqueetext);
		// The notice is stored as HTML; a single line and the selected state are what let the
		// TextView scroll it as a marquee.
		marqueeText.setText(Html.fromHtml(session.getNotice()));
		marqueeText.setSingleLine(true);
		marqueeText.setSelected(true);

		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.show_hide_pw).setOnClickListener(this);
		findViewById(R.id.show_hide_pw_new).setOnClickListener(this);

		oldPasswordField.addTextChangedListener(new FieldWatcher(oldPasswordField));

		newPasswordField.addTextChangedListener(new FieldWatcher(newPasswordField));

		confirmPasswordField.addTextChangedListener(new FieldWatcher(confirmPasswordField));

	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
				case R.id.recharge:
					try {
						// Validators run in field order and stop at the first failure, so only one
						// field gets the error focus and later fields stay unchecked.
						if (!validateOldPassword()) {
							return;
						}
						if (!validateNewPassword()) {
							return;
						}
						if (!validateConfirmPassword()) {
							return;
						}

						String oldPassword = oldPasswordField.getText().toString().trim();
						// Reads the confirm field as the new password; validateConfirmPassword has
						// just passed, so its trimmed text equals the new field's.
						String newPassword = confirmPasswordField.getText().toString().trim();

						submitPasswordChange(oldPassword, newPassword);
					} catch (Exception e) {
						e.printStackTrace();
						Crashlytics.logException(e);
					}
					break;

				case R.id.show_hide_pw:
					if (oldPasswordMasked) {

						// Reveal branch: switch to a visible input type, then reapply a bold
						// default typeface, since password input types change the typeface. It
						// keeps the cursor after the last character and relabels the toggle to
						// Hide in black.
						oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);

						Typeface typeface = null;
						oldPasswordField.setTypeface(typeface, Typeface.BOLD);
						oldPasswordField.setSelection(oldPasswordField.getText().length());
						oldPasswordMasked = false;
						showHideLabel.setText(hideLabel);
						showHideLabel.setTextColor(Color.BLACK);
						eyeIcon.setTextColor(Color.BLACK);

					} else {
						// Mask branch mirrors the reveal branch with the password variation alone,
						// the Show label and the parsed color instead of black.
						oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);

						Typeface typeface = null;
						oldPasswordField.setTypeface(typeface, Typeface.BOLD);
						oldPasswordField.setSelection(oldPasswordField.getText().length());
						oldPasswordMasked = true;
						showHideLabel.setText(showLabel);
						showHideLabel.setTextColor(Color.parseColor("#40000000"));
						eyeIcon.setTextColor(Color.parseColor("#40000000"));
					}
					break;

				case R.id.show_hide_pw_new:

					if (newPasswordMasked) {

						// Same toggle as the old-password case, driven by newPasswordMasked and
						// its own label and eye views; the confirm field has no toggle.
						newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);

						Typeface typeface = null;
						newPasswordField.setTypeface(typeface, Typeface.BOLD);
						newPasswordField.setSelection(newPasswordField.getText().length());
						newPasswordMasked = false;
						showHideNewLabel.setText(hideLabel);
						showHideNewLabel.setTextColor(Color.BLACK);
						eyeNewIcon.setTextColor(Color.BLACK);

					} else {
						newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);

						Typeface typeface = null;
						newPasswordField.setTypeface(typeface, Typeface.BOLD);
						newPasswordField.setSelection(newPasswordField.getText().length());
						newPasswordMasked = true;
						showHideNewLabel.setText(showLabel);
						showHideNewLabel.setTextColor(Color.parseColor("#40000000"));
						eyeNewIcon.setTextColor(Color.parseColor("#40000000"));

					}

					break;

			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Empty trimmed text, or fewer than 6 characters, shows its error, focuses the field and
	 * returns false. Any exception also returns false.
	 */
	private boolean validateOldPassword() {
		try {
			if (oldPasswordField.getText().toString().trim().length() < 1) {
				errorOldText.setText(getString(R.string.err_msg_old));
				errorOldText.setVisibility(View.VISIBLE);
				requestFocusWithKeyboard(oldPasswordField);
				return false;
			} else if (oldPasswordField.getText().toString().trim().length() < 6) {
				errorOldText.setText(getString(R.string.err_msg_new_v));
				errorOldText.setVisibility(View.VISIBLE);
				requestFocusWithKeyboard(oldPasswordField);
				return false;
			} else {
				errorOldText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * Uses the same two checks as validateOldPassword, on the new field. On success it also clears
	 * the confirm field's check icon, so a new password edited after a match shows no check until
	 * the confirm field validates again.
	 */
	private boolean validateNewPassword() {
		try {
			if (newPasswordField.getText().toString().trim().length() < 1) {
				errorNewText.setText(getString(R.string.err_msg_new));
				errorNewText.setVisibility(View.VISIBLE);
				requestFocusWithKeyboard(newPasswordField);
				return false;
			} else if (newPasswordField.getText().toString().trim().length() < 6) {
				errorNewText.setText(getString(R.string.err_msg_new_v));
				errorNewText.setVisibility(View.VISIBLE);
				requestFocusWithKeyboard(newPasswordField);
				return false;
			} else {
				errorNewText.setVisibility(View.GONE);
				confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * Compares trimmed texts, so surrounding spaces cause no mismatch. A match puts the ic_checked
	 * icon at the confirm field's end; a mismatch removes it, shows the error and focuses that
	 * field.
	 */
	private boolean validateConfirmPassword() {
		try {
			if (!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
				confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				errorConfirmText.setText(getString(R.string.err_msg_conf));
				errorConfirmText.setVisibility(View.VISIBLE);
				requestFocusWithKeyboard(confirmPasswordField);
				return false;
			} else {
				confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
				errorConfirmText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * The window switches to always showing the keyboard only when the view actually takes focus,
	 * and nothing here switches it back.
	 */
	private void requestFocusWithKeyboard(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	private void submitPasswordChange(String oldPwd, String newPwd) {
		try {
			// Without a network only a warning dialog appears and no progress dialog is shown, so
			// nothing waits on onStatus.
			if (Instances.networkChecker.isNetworkAvailable(context)) {
				progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
				showProgress();

				// command prefix, old password, then the new password twice
				String reqeustString = URLEncoder.encode(
						session.getDeviceItem28()
								+ oldPwd
								+ " " + newPwd
								+ " " + newPwd, "UTF-8");

				// URLEncoder encodes the whole string, turning the separating spaces into '+'. Old
				// "abc123" and new "xyz789" therefore follow the encoded prefix directly as
				// abc123+xyz789+xyz789. The reply arrives through onStatus.
				ChangePasswordRequest.getInstance(getApplicationContext()).sendRequest(responseListener,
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
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	@Override
	public void onStatus(String status, String message) {
		try {
			// Hides the progress first, then shows the returned message in a success dialog
			// whatever the status value; an exception is logged with TAG.
			hideProgress();
			new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
					.setTitleText(getString(R.string.change_pin))
					.setContentText(message)
					.show();
		} catch (Exception e) {
			Crashlytics.log(TAG);
			Crashlytics.logException(e);
			e.printStackTrace();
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

	@Override
	public void onBackPressed() {
		// Back, including the toolbar arrow, just finishes the activity.
		finish();

	}

	/**
	 * Routes text changes to the validator of the watched field. Text that is empty or only spaces
	 * hides that field's error instead, so clearing a field never shows the empty-field message.
	 */
	private class FieldWatcher implements TextWatcher {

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
			try {
				switch (view.getId()) {
					case R.id.input_conf:
						if (!confirmPasswordField.getText().toString().trim().isEmpty()) {
							validateConfirmPassword();
						} else {
							errorConfirmText.setVisibility(View.GONE);
						}
						break;

					case R.id.input_new:
						if (!newPasswordField.getText().toString().trim().isEmpty()) {
							validateNewPassword();
						} else {
							errorNewText.setVisibility(View.GONE);
						}
						break;

					case R.id.input_old:
						if (!oldPasswordField.getText().toString().trim().isEmpty()) {
							validateOldPassword();
						} else {
							errorOldText.setVisibility(View.GONE);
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
