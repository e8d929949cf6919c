/*
 * Invites a player by POSTing {"player": <resource URI>} to the players/invited/ endpoint.
 * Whatever status httpResponse holds afterwards is turned into an AlsaniaConnectionError.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.Player;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invite a player to Alsania.
 */

public class AlsaniaPlayerInvite extends AlsaniaConnection<AlsaniaConnectionError> {

	/**
	 * "players/invited/" is a different endpoint from the "players/invitations/" used by
	 * AlsaniaPlayerJoin and AlsaniaPlayerInviteIgnore.
	 */
	private static final String PLAYER_INVITATIONS_URL = "players/invited/";

	private static final String PLAYER_KEY = "player";

	private Player player;

	public AlsaniaPlayerInvite(Context context, Player player) {
		super(context, null);
		this.player = player;
	}

	@Override
	protected AlsaniaConnectionError doInBackground(Void... params) {
		// The URL is built here, at run time, because the constructor passes null to super.
		url = API_ALSANIA_URL + API_V1 + PLAYER_INVITATIONS_URL;
		try {
			JSONObject bodyJson = new JSONObject();
			// player is not checked for null, so a null player throws NullPointerException before
			// any request is made; a JSONException leads to a null result instead.
			bodyJson.put(PLAYER_KEY, player.getResourceUri());

			String alsaniaAnswer = postAlsania(url, bodyJson);
			// TODO it might be a valid response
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
