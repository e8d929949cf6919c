/*
 * Builds a JSON sign-up body from the constructor fields, posts it to the players endpoint, and
 * turns the reply into a User carrying its api key, id and parsed Player. doInBackground does the
 * post and hands the raw reply to parseResponse; any exception along the way ends in a null result
 * rather than propagating. Password, location, Facebook token and birth date are left out of the
 * body when null, while email, names, gender and nationality are always put.
 */
package com.alsania.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alsania.model.Location;
import com.alsania.model.Player;
import com.alsania.model.AlsaniaFactory;
import com.alsania.model.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a new player. On success it stores email, user id and api key under the preference file
 * and keys that AlsaniaAuthentication.rebuild reads, so the new player stays logged in.
 */
public class AlsaniaAccountCreate extends AlsaniaConnection<User>{
	
	/**
	 * JSON keys of the request body; the reply keys are read as literals in parseResponse.
	 */
	private static final String FIRST_NAME_PARAM = "first_name";
	private static final String LAST_NAME_PARAM = "last_name";
	private static final String DATE_OF_BIRTH_PARAM = "birthdate";
	private static final String GENDER_PARAM = "gender";
	private static final String LOCATION_PARAM = "location";
	private static final String NATIONALITY_PARAM = "nationality";
	private static final String PASSWORD_PARAM = "password";
	private static final String EMAIL_PARAM = "email";
	private static final String FACEBOOK_TOKEN_PARAM = "facebook_tokens";

	/** Player's data necessary to pass to the server **/
	private String mFirstName;
	private String mLastName;
	private Calendar mDatOfBirth;
	private String mGender;
	private Location mLocation;
	private String mNationality;
	private String mPassword;
	private String mEmail;
	private String mFacebookAccessToken;

	public AlsaniaAccountCreate(Context context, String email, String password,
			String firstName, String lastName, Calendar datOfBirth,
			String gender, Location location, String nationality, 
			String facebookAccessToken) {
		// The endpoint is fixed as the players path under the shared base URL.
		super(context, ALSANIA_BASE_URL + "players/");
		// Initialization
		mEmail = email;
		mPassword = password;

		mFirstName = firstName;
		mLastName = lastName;

		mDatOfBirth = datOfBirth;

		mGender = gender;

		mLocation = location;

		mNationality = nationality;

		mFacebookAccessToken = facebookAccessToken;
	}

	@Override
	protected User doInBackground(Void... arg0) {
		try {
			JSONObject jsonObject = new JSONObject();

			// Email, first name and last name
			jsonObject.put(EMAIL_PARAM, mEmail);
			jsonObject.put(FIRST_NAME_PARAM, mFirstName);
			jsonObject.put(LAST_NAME_PARAM, mLastName);
			// Gender
			jsonObject.put(GENDER_PARAM, mGender);
			
			// Password and Facebook token are each sent only when present, so the body can carry
			// either credential or both.
			if (mPassword != null)
				jsonObject.put(PASSWORD_PARAM, mPassword);
			
			// Player Location
			if (mLocation != null) {
				// Location goes in as a nested JSON object built by AlsaniaFactory, not as a plain
				// string.
				jsonObject.put(LOCATION_PARAM, AlsaniaFactory.toJSON(mLocation));
			}

			// Nationality
			jsonObject.put(NATIONALITY_PARAM, mNationality);
			
			if (mFacebookAccessToken != null)
				jsonObject.put(FACEBOOK_TOKEN_PARAM, mFacebookAccessToken);

			// Locale.US keeps the digits ASCII whatever the device locale; a birth date of 5 March
			// 1990 is sent as "1990-03-05".
			SimpleDateFormat dateFormat = 
					new SimpleDateFormat("yyyy-MM-dd", Locale.US);

			// Only put birth if it exist
			if (mDatOfBirth != null) {
				jsonObject.put(DATE_OF_BIRTH_PARAM, 
						dateFormat.format(mDatOfBirth.getTime()));
			}
			
			String alsaniaAnswer = postAlsania(url, jsonObject);
			
			// Log the request without credentials
			JSONObject logObject = new JSONObject(jsonObject.toString());
			logObject.remove(PASSWORD_PARAM);
			logObject.remove(FACEBOOK_TOKEN_PARAM);
			Log.d("Create acount POST", logObject.toString());

			return parseResponse(alsaniaAnswer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected User parseResponse(String response) {
		// A missing reply yields null before anything is logged or stored.
		if (response == null) {
			return null;
		}
		
		// The response carries the api key, so only its size is logged
		Log.d("Create acount response", "Received " + response.length() + " characters");
			
		try {
			JSONObject obj = new JSONObject(response);
			
			User user = new User();
			user.setEmail(mEmail);
			// getString throws when api_key is absent, which is caught below, so no user is
			// returned and nothing is stored.
			user.setAlsaniaKey(obj.getString("api_key"));
			
			// optInt gives 0 when user_id is missing, so id is tried next; if both are missing the
			// id stays 0, and rebuild later rejects a stored id of 0.
			user.setId(obj.optInt("user_id"));
			if (user.getId() == 0)
				user.setId(obj.optInt("id"));

			// Store user id and api key so the player stays logged in.
			SharedPreferences settings = context.getSharedPreferences(AlsaniaAuthentication.ALSANIA_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();
			preferencesEditor.putString(AlsaniaAuthentication.EMAIL_SHARED_PREFERENCE, user.getEmail());
			preferencesEditor.putInt(AlsaniaAuthentication.USER_ID_SHARED_PREFERENCE, user.getId());
			preferencesEditor.putString(AlsaniaAuthentication.API_KEY_SHARED_PREFERENCE, user.getAlsaniaKey());
			// commit writes synchronously, so the credentials are on disk before the user is
			// returned.
			preferencesEditor.commit();
			
			// The player is parsed from the same reply object that carried the key and id.
			Player player = AlsaniaFactory.parsePlayerJSON(obj);
			
			user.setPlayer(player);
			
			return user;
			
		} catch (JSONException e) {}
			
		return null;
	}
	
}
