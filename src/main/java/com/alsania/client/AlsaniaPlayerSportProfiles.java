package com.alsania.client;

import android.content.Context;

import com.alsania.model.AlsaniaFactory;
import com.alsania.model.SportProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use this connection for getting the player's sport profiles.
 */

public class AlsaniaPlayerSportProfiles extends AlsaniaConnection<List<SportProfile>> {

	private static final String PLAYERS_URL = "players/";
	/**
	 * resourceUri ends with "/" and is followed by it directly in the first constructor; the second
	 * adds the slash after the numeric id.
	 */
	private static final String SPORT_PROFILES_URL = "sport-profiles/";

	public AlsaniaPlayerSportProfiles(Context context, String resourceUri) {
		super(context, API_ALSANIA_URL + resourceUri + SPORT_PROFILES_URL);
	}

	public AlsaniaPlayerSportProfiles(Context context, Integer playerId) {
		super(context, API_ALSANIA_URL + API_V1 + PLAYERS_URL + playerId + "/" + SPORT_PROFILES_URL);
	}

	@Override
	protected List<SportProfile> parseResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray profilesArray = jsonObject.getJSONArray("objects");
			// Holds one profile for each element of "objects", in server order.
			List<SportProfile> profiles = new ArrayList<SportProfile>(profilesArray.length());

			for (int i = 0; i < profilesArray.length(); i++) {
				SportProfile profile = AlsaniaFactory.parseSportProfileJSON(profilesArray.getJSONObject(i));
				profiles.add(profile);
			}
			return profiles;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null on a JSON failure. An empty "objects" array gives an empty list.
		return null;
	}
}
