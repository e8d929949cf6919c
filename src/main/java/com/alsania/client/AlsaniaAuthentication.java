/*
 * Logs a player in at the users/login endpoint and keeps the resulting User in a process-wide
 * static, backed by shared preferences so a later process can restore it. doInBackground skips the
 * network when a user is already held; otherwise it posts the email with a password and/or
 * Facebook token, and parseResponse stores key and id and sets the static user. rebuild restores
 * the static user from preferences, and logout clears both, closes the cached Facebook session and
 * returns to InitialActivity. The preference names are package-visible so AlsaniaAccountCreate
 * writes the same entries.
 */
package com.alsania.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.alsania.InitialActivity;
import com.alsania.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaAuthentication extends AlsaniaConnection<User> {
	
	/** Shared Preference ID used to store credentials. **/
	static final String ALSANIA_SHARED_PREFERENCES = "alsania_preferences";
	/**
	 * Keys inside that preference file; the email key survives logout while the id and api key are
	 * removed.
	 */
	static final String EMAIL_SHARED_PREFERENCE = "email";
	static final String USER_ID_SHARED_PREFERENCE = "user_id";
	static final String API_KEY_SHARED_PREFERENCE = "api_key";
	
	private String mEmail;
	private String mPassword;
	private String mFacebookAccessToken;
	
	/**
	 * Shared by every instance; set only through updateUser and cleared by logout.
	 */
	private static User sAuthenticatedUser;
	private static GraphUser fbUser;

	public AlsaniaAuthentication(Context context, String email, 
			String password, String facebookAccessToken) {
		super(context, ALSANIA_BASE_URL + "users/login/");
		this.mEmail = email;
		this.mPassword = password;
		this.mFacebookAccessToken = facebookAccessToken;
	}

	@Override
	protected User doInBackground(Void... params) {
		try {
			// When a user is already held it is returned as is and the constructor credentials are
			// never sent.
			User user = getAuthenticatedUser();
			
			if (user == null) {
				JSONObject jsonObject = new JSONObject();
	
				jsonObject.put("email", mEmail);
	
				if (mFacebookAccessToken != null) {
					jsonObject.put("access_token", mFacebookAccessToken);
				}
				
				if (mPassword != null) {
					jsonObject.put("password", mPassword);
				}
	
				String alsaniaAnswer = postAlsania(url, jsonObject);
				
				// A null reply skips parsing and the method returns null.
				if (alsaniaAnswer != null) {
					return parseResponse(alsaniaAnswer);
				}
			} else {
				return user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected User parseResponse(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			
			User user = new User();
			user.setEmail(mEmail);
			// Missing api_key or user_id throws JSONException, caught below, so null is returned,
			// nothing is stored and the static user is unchanged; unlike account creation there is
			// no fallback to id.
			user.setAlsaniaKey(obj.getString("api_key"));
			user.setId(obj.getInt("user_id"));

			// Store user id and api key so the player stays logged in.
			SharedPreferences settings = context.getSharedPreferences(ALSANIA_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();
			preferencesEditor.putString(EMAIL_SHARED_PREFERENCE, user.getEmail());
			preferencesEditor.putInt(USER_ID_SHARED_PREFERENCE, user.getId());
			preferencesEditor.putString(API_KEY_SHARED_PREFERENCE, user.getAlsaniaKey());
			preferencesEditor.commit();

			// Set after the commit so memory and preferences hold the same user.
			updateUser(user);

			return user;
		} catch (JSONException e) {}
		
		return null;
	}
	
	/**
	 * Synchronized on the class, so concurrent logins replace the user one at a time.
	 */
	private static synchronized void updateUser(User user) {
		AlsaniaAuthentication.sAuthenticatedUser = user;
	}
	
	public static final User getAuthenticatedUser() {
		User user = sAuthenticatedUser;
		if (user == null) return null;
		
		synchronized (user) {
			return user;
		}
	}
	
	public static final void logout(Context context) {
		Session session = 
				Session.openActiveSessionFromCache(context);
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		
		// Preferences are cleared only when a user was held in memory; email is kept, so
		// defaultEmail still returns it.
		if (sAuthenticatedUser != null) {
			// Remove the stored user id and api key.
			SharedPreferences settings = context.getSharedPreferences(ALSANIA_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();
			preferencesEditor.remove(USER_ID_SHARED_PREFERENCE);
			preferencesEditor.remove(API_KEY_SHARED_PREFERENCE);
			preferencesEditor.commit();
		}
		sAuthenticatedUser = null;
		fbUser = null;
		
		Intent intent = new Intent(context, InitialActivity.class);
		// CLEAR_TOP drops activities above an existing InitialActivity and SINGLE_TOP reuses it
		// rather than stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	public static boolean rebuild(Context context) {
		// A user already in memory counts as restored without reading preferences.
		if (getAuthenticatedUser() == null) {
			SharedPreferences settings = 
				context.getSharedPreferences(
						AlsaniaAuthentication.ALSANIA_SHARED_PREFERENCES, 
						Context.MODE_PRIVATE);
			if (settings != null) { // Settings exist, let's check if complete credentials.
				String email = settings.getString(
						AlsaniaAuthentication.EMAIL_SHARED_PREFERENCE, "");
				// Missing keys fall back to "", 0 and null, each of which fails the check below.
				int userId = settings.getInt(
						AlsaniaAuthentication.USER_ID_SHARED_PREFERENCE, 0);
				String apiKey = settings.getString(
						AlsaniaAuthentication.API_KEY_SHARED_PREFERENCE, null);
				
				// After logout the email remains but user_id reads 0, so rebuild returns false; a
				// restored user carries no Player.
				if (email != null && email.length() > 0 && userId > 0 && apiKey != null) {
					// Restore credential
					User user = new User();
					
					user.setEmail(email);
					user.setId(userId);
					user.setAlsaniaKey(apiKey);
					
					// Update user with rebuild information.
					AlsaniaAuthentication.updateUser(user);
					
					return true;
				}
			}
			
			return false;
		}
		return true;
	}
	
	/**
	 * Returns "" when no email was ever stored.
	 */
	public static String defaultEmail(Context context) {
		SharedPreferences settings = context.getSharedPreferences(ALSANIA_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		
		if (settings != null) {
			return settings.getString(AlsaniaAuthentication.EMAIL_SHARED_PREFERENCE, "");
		}
		
		return "";
	}

	/**
	 * Kept in a static, so it persists until setFbUser replaces it or logout nulls it.
	 */
	public static GraphUser getFbUser() {
		return fbUser;
	}

	public static void setFbUser(GraphUser fbUser) {
		AlsaniaAuthentication.fbUser = fbUser;
	}
}
