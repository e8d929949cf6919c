/*
 * Brings the authenticated player's sports in line with newSports by comparing the two lists.
 * Sports in newSports that the player lacks are sent under "sports" as {"sport": id} objects.
 * Sports the player has that are missing from newSports are sent as bare ids under
 * "deleted_sports". Both go in one PATCH to the player's sport-profiles/ URL.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.Player;
import com.alsania.model.Sport;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaPlayerSportProfilesPost extends AlsaniaConnection<AlsaniaConnectionError> {

	private static final String SPORT_PROFILES_URL = "sport-profiles/";
	private Player player;
	private List<Sport> newSports;

	public AlsaniaPlayerSportProfilesPost(Context context, List<Sport> newSports) {
		super(context, null);
		this.newSports = newSports;
	}

	@Override
	protected AlsaniaConnectionError doInBackground(Void... params) {
		// The player is read at run time, so an authenticated user must be set; the field is
		// overwritten on each run.
		player = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();
		url = API_ALSANIA_URL + player.getResourceUri() + SPORT_PROFILES_URL;
		ArrayList<Sport> currentSports = player.getSports();
		try {
			JSONArray addedSports = new JSONArray();
			for (Sport sport : newSports) {
				// The check uses Sport's equals; for example, current sports [1, 2] and new sports
				// [2, 3] give sports [{"sport":3}] and deleted_sports [1].
				if (!currentSports.contains(sport)) {
					JSONObject js = new JSONObject();
					js.put("sport", sport.getId());
					addedSports.put(js);
				}
			}

			JSONArray removedSports = new JSONArray();
			for (Sport sport : currentSports) {
				if (!newSports.contains(sport)) {
					removedSports.put(sport.getId());
				}
			}

			JSONObject bodyJson = new JSONObject();
			// Each key is added only when its array is non-empty; when nothing changed the body is
			// {}, but the PATCH is still sent.
			if (addedSports.length() > 0)
				bodyJson.put("sports", addedSports);
			if (removedSports.length() > 0)
				bodyJson.put("deleted_sports", removedSports);

			// An HttpPost whose getMethod returns "PATCH" lets postAlsania send this body with the
			// PATCH verb.
			String alsaniaAnswer = postAlsania(url, bodyJson, new HttpPost(url) {
				public String getMethod() {
					return "PATCH";
				};
			});
			return parseResponse(alsaniaAnswer);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected AlsaniaConnectionError parseResponse(String response) {
		return httpResponse != null ? new AlsaniaConnectionError(httpResponse.getStatusLine().getReasonPhrase(),
				httpResponse.getStatusLine().getStatusCode()) : null;
	}

}
