package com.alsania.client;

import android.content.Context;

import com.alsania.model.Player;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Join a player to Alsania, for accepting an invitation.
 */

public class AlsaniaPlayerJoin extends AlsaniaConnection<AlsaniaConnectionError> {

	/**
	 * AlsaniaPlayerInviteIgnore sends this same body to this same URL as DELETE, so only the
	 * method tells accept from decline.
	 */
	private static final String PLAYER_INVITATIONS_URL = "players/invitations/";

	private static final String PLAYER_KEY = "player";

	private Player player;

	public AlsaniaPlayerJoin(Context context, Player player) {
		super(context, null);
		this.player = player;
	}

	@Override
	protected AlsaniaConnectionError doInBackground(Void... params) {
		url = API_ALSANIA_URL + API_V1 + PLAYER_INVITATIONS_URL;
		try {
			JSONObject bodyJson = new JSONObject();
			// player has no null check here, unlike AlsaniaPlayerInviteIgnore, so a null player
			// throws.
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
		// Any stored httpResponse becomes an error carrying its status line. The body is ignored.
		return httpResponse != null ? new AlsaniaConnectionError(httpResponse.getStatusLine().getReasonPhrase(),
				httpResponse.getStatusLine().getStatusCode()) : null;
	}
}
