package com.alsania.client;

import android.content.Context;

import com.alsania.model.Player;
import com.alsania.model.AlsaniaFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaPlayer extends AlsaniaConnection<Player> {

	/**
	 * resourceUri is appended to API_ALSANIA_URL as is, so it must already hold the API_V1 path
	 * that the other constructor adds.
	 */
	public AlsaniaPlayer(Context context, String resourceUri) {
		super(context, API_ALSANIA_URL + resourceUri);
	}

	public AlsaniaPlayer(Context context, Integer playerId) {
		super(context, API_ALSANIA_URL + API_V1 + "players/" + playerId);
	}

	@Override
	protected Player parseResponse(String response) {
		Player player = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			player = AlsaniaFactory.parsePlayerJSON(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stays null when the body is not valid JSON.
		return player;
	}
}
