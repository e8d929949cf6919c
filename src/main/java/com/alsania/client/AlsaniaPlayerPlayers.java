/*
 * Fetches one page of a player's players, up to 20 ordered by first name, and parses the "objects"
 * array into Player instances. Paging data from "meta" is kept in the protected fields
 * nextPlayersUrl and totalCount, which are the only state the class holds between calls.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.Player;
import com.alsania.model.AlsaniaFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use this connection for getting the players list.
 */

public class AlsaniaPlayerPlayers extends AlsaniaConnection<List<Player>> {

	private static final String PLAYERS_URL = "players/";
	/**
	 * The query string follows PLAYERS_URL directly, so resourceUri must end with "/" for the path
	 * to join correctly.
	 */
	private static final String LIMIT_URL_PARAM = "?limit=20&order_by=user__first_name";
	protected String nextPlayersUrl;
	protected int totalCount;

	public AlsaniaPlayerPlayers(Context context, String resourceUri) {
		super(context, API_ALSANIA_URL + resourceUri + PLAYERS_URL + LIMIT_URL_PARAM);
	}

	public AlsaniaPlayerPlayers(Context context, Integer playerId) {
		super(context, API_ALSANIA_URL + API_V1 + PLAYERS_URL + playerId + "/" + PLAYERS_URL + LIMIT_URL_PARAM);
	}

	@Override
	protected List<Player> parseResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject meta = jsonObject.optJSONObject("meta");
			// When a response has no "meta", totalCount and nextPlayersUrl keep their values from
			// an earlier call.
			if (meta != null) {
				totalCount = meta.getInt("total_count");
				// org.json's getString returns a JSON null as the text "null", so that text is
				// mapped to Java null to mark the last page.
				nextPlayersUrl = meta.getString("next");
				if (nextPlayersUrl != null && nextPlayersUrl.equalsIgnoreCase("null"))
					nextPlayersUrl = null;
			}

			JSONArray playersArray = jsonObject.getJSONArray("objects");
			List<Player> contacts = new ArrayList<Player>(playersArray.length());

			for (int i = 0; i < playersArray.length(); i++) {
				Player player = AlsaniaFactory.parsePlayerJSON(playersArray.getJSONObject(i));
				contacts.add(player);
			}
			return contacts;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
