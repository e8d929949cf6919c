/*
 * Signs the user in either with email and password or through Facebook, and finishes with
 * RESULT_OK once sign-in is reached. For Facebook, a session already open at creation, or one
 * opened by the login button and completed through onActivityResult, leads to
 * autenticateAlsaniaWithFacebook. That method fetches the Graph user and passes its email and
 * access token to AlsaniaAuthentication. A flag keeps two such requests from overlapping. onStart
 * closes the screen at once if a user is already authenticated, and registration opens
 * NewAccountActivity for a result.
 */
package com.alsania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.model.User;

import java.util.Arrays;

public class LoginActivity extends Activity {

	/**
	 * Lets onActivityResult recognise the account-creation result before every result is forwarded
	 * to the Facebook session.
	 */
	private static final int ALSANIA_CREATE_ACCOUNT_REQUEST_CODE = 12340;
	/**
	 * Set while a Graph "me" request is running so a second call returns early; the request's
	 * callback clears it.
	 */
	private boolean autenticatingWithFacebook = false;
	private LoginButton facebookLoginBtn;
	private EditText loginEditText;
	private EditText passwordEditText;
	private TextView messageTextView;
	protected boolean loginByMailOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		loginEditText = (EditText) findViewById(R.id.loginEmailET);
		passwordEditText = (EditText) findViewById(R.id.loginPasswordET);
		messageTextView = (TextView) findViewById(R.id.loginMsgTextView);
		
		passwordEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to key-up of Enter makes one press submit once instead of once on
				// down and again on up.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER){
			        loginWithEmail(v);
					return true;
				}
				return false;
			}
		});
	
		facebookLoginBtn = (LoginButton) findViewById(R.id.loginFacebookBtn);
		// The email permission is needed because the Graph user's "email" property is sent to
		// AlsaniaAuthentication.
		facebookLoginBtn.setReadPermissions(Arrays.asList("public_profile", "email", "user_about_me", "user_location", "user_birthday", "user_friends"));
		
		// Passing false reopens only a cached session and shows no login UI.
		Session fbSession = Session.openActiveSession(this, false, null);
		if (fbSession != null && fbSession.isOpened()) {
			autenticateAlsaniaWithFacebook();
		}
		
		loginEditText.setText(AlsaniaAuthentication.defaultEmail(this));
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (AlsaniaAuthentication.getAuthenticatedUser() != null) {
			setResult(RESULT_OK);
			finish();
		}
		else {
			EasyTracker.getInstance(this).activityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void registerAction(View view) {
		Intent createNewAccountActivityIntent = new Intent(this, NewAccountActivity.class);
		startActivityForResult(createNewAccountActivityIntent, ALSANIA_CREATE_ACCOUNT_REQUEST_CODE);
	}

	private void autenticateAlsaniaWithFacebook() {
		if (AlsaniaAuthentication.getAuthenticatedUser() == null) {
			// Check and set happen under one lock, so only one caller can claim the flag.
			synchronized(this) {
				if (autenticatingWithFacebook == true ) {
					return;
				} else {
					autenticatingWithFacebook = true;
				}
			}
			// Login controls are hidden and the wait panel shown while the request runs; the
			// callback restores them whatever the outcome.
			facebookLoginBtn.setVisibility(View.INVISIBLE);
			findViewById(R.id.noAccountLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.waitPanel).setVisibility(View.VISIBLE);
			Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {
	
				@Override
				public void onCompleted(GraphUser user, Response response) {
					// Called even when user is null, which clears any stored Facebook user after a
					// failed request.
					AlsaniaAuthentication.setFbUser(user);
					facebookLoginBtn.setVisibility(View.VISIBLE);
					findViewById(R.id.noAccountLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.waitPanel).setVisibility(View.GONE);
					if (user != null) {
						String email = (String)user.getProperty("email");
						// The authentication task is started but not awaited; the activity reports
						// RESULT_OK and closes right after starting it.
						new AlsaniaAuthentication(LoginActivity.this, email, null, Session.getActiveSession().getAccessToken()).execute();
						
						setResult(Activity.RESULT_OK);
						finish();
					}
					// Reset on failure too, so a later session change can try again.
					autenticatingWithFacebook = false;				
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ALSANIA_CREATE_ACCOUNT_REQUEST_CODE) {
			// Cancelling account creation drops the Facebook user and clears the session tokens,
			// so the next launch does not sign in automatically again. A created account signs in
			// with the credentials it stored.
			if (resultCode == Activity.RESULT_CANCELED) {
				AlsaniaAuthentication.setFbUser(null);
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
			} else if (AlsaniaAuthentication.rebuild(this)) {
				setResult(RESULT_OK);
				finish();
			}
		}
		// Every result, including the account-creation one, is handed to the Facebook session,
		// which needs it to finish a login started by the button.
		if (Session.getActiveSession()!= null) {
			Session session = Session.getActiveSession();
			session.onActivityResult(this, requestCode, resultCode, data);
			if (session.isOpened()) {
				autenticateAlsaniaWithFacebook();
			}
		}
	}

	public void loginWithEmail(View view) {
		// A null user means the credentials were refused; the screen stays open and shows the
		// failure message.
		new AlsaniaAuthentication(this, loginEditText.getText().toString(), passwordEditText.getText().toString(), null) {
			@Override
			protected void onPostExecute(User user) {
				if (user != null) {
					messageTextView.setVisibility(View.INVISIBLE);
					setResult(RESULT_OK);
					finish();
				} else {
					messageTextView.setText(R.string.login_failed_msg);
					messageTextView.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
        // The keyboard is hidden through the given view's window token; from the key listener that
        // view is the password field.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
