/*
 * The sign-in button's onClick checks the form and, if it passes, calls login, which posts the
 * fields with AsyncHttpClient. The response handler owns the rest of the flow. onStart puts up the
 * shared progressDialog, and whichever of onSuccess or onFailure runs first takes it down through
 * dismissProgress. An accepted answer is written to AppSession before MainActivity is started and
 * this screen finishes. Every refusal or error ends in a dialogOK message, and the user stays on
 * the form.
 */
package com.galderen.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galderen.app.dao.ParsingDAO;
import com.galderen.app.dto.ResultDTO;
import com.galderen.app.dto.UserDTO;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Signs the user in against the server, stores the user in the session and opens the lessons.
 * With remember me on, the login id and password are kept to fill the form next time.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The response handler is an anonymous class where "this" means the handler, so it reaches the
	 * activity through this field.
	 */
	Context context = this;
	AppSession appSession;
	Utilities utilities;
	/**
	 * Stays null until the first request starts, which is why dismissProgress checks for null
	 * before isShowing.
	 */
	ProgressDialog progressDialog = null;

	EditText etUsername, etPassword;
	CheckBox cbRememberMe;
	Button btnSignIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		appSession = new AppSession(context);
		utilities = new Utilities(context);

		etUsername = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
		cbRememberMe = (CheckBox) findViewById(R.id.cb_remember_me);
		btnSignIn = (Button) findViewById(R.id.btn_sign_in);
		btnSignIn.setOnClickListener(this);

		// The saved login id and password go back into the fields only when the remember-me flag
		// was stored by an earlier successful sign-in.
		if (appSession.isRememberMe()) {
			etUsername.setText(appSession.getLoginId());
			etPassword.setText(appSession.getPassword());
			cbRememberMe.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the username is trimmed, so a password made only of spaces passes the empty check
		// and is sent as typed.
		String username = etUsername.getText().toString().trim();
		String password = etPassword.getText().toString();
		// The fields are checked before the network, so a blank form shows the fields message even
		// when offline.
		if (username.equals("") || password.equals("")) {
			dialogOK(context, getString(R.string.enter_username_password), false);
		} else if (!utilities.isNetworkAvailable()) {
			dialogOK(context, getString(R.string.network_error), false);
		} else {
			login(username, password);
		}
	}

	void login(final String username, final String password) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("username", username);
		requestParams.put("password", password);

		// onStart runs before the request goes out, so the loader is showing while the server is
		// asked.
		client.post("https://lessons.example/api/0.6/account/login", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(context, null, null);
				progressDialog.setContentView(R.layout.progressloader);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissProgress();
				UserDTO user = new ParsingDAO().parseUser(new String(responseBody));
				// A login counts only when success is exactly "1" and a token came back; for
				// example success "1" with an empty token still shows the server's message and
				// keeps the user here.
				if (!user.getSuccess().equals("1") || user.getAccess_token().equals("")) {
					dialogOK(context, user.getMessage(), false);
					return;
				}
				appSession.setUser(user);
				appSession.setLogout(false);
				// All three values follow the checkbox as it is at the moment the answer arrives;
				// unchecked, the id and password are overwritten with "".
				appSession.setRememberMe(cbRememberMe.isChecked());
				appSession.setLoginId(cbRememberMe.isChecked() ? username : "");
				appSession.setPassword(cbRememberMe.isChecked() ? password : "");
				startActivity(new Intent(context, MainActivity.class));
				// Finishing removes the login screen from the back stack, so Back from
				// MainActivity does not return to it.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissProgress();
				// A status of 0 or no body means the server gave no answer to read.
				if (responseBody != null && statusCode != 0) {
					ResultDTO result = new ParsingDAO().parseFailure(new String(responseBody));
					dialogOK(context, result.getMessage(), false);
				} else {
					dialogOK(context, getString(R.string.server_error), false);
				}
			}
		});
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
