package com.alsania.client;

import android.content.Context;

import com.alsania.model.Player;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declines an invitation. It uses the same URL and body as AlsaniaPlayerJoin but with the DELETE
 * method.
 */
public class AlsaniaPlayerInviteIgnore extends AlsaniaConnection<AlsaniaConnectionError> {

	private static final String PLAYER_KEY = "player";
	private static final String PLAYER_INVITATIONS_URL = "players/invitations/";
	private Player player;

	public AlsaniaPlayerInviteIgnore(Context context, Player player) {
		super(context, null);
		this.player = player;
	}

	@Override
	protected AlsaniaConnectionError doInBackground(Void... params) {
		// A code of -1 marks a local failure, since no HTTP status has that value. No request is
		// sent.
		if (player == null) {
			return new AlsaniaConnectionError("No player provided.", -1);
		}
		// The URL is set here because the constructor passes null.
		url = API_ALSANIA_URL + API_V1 + PLAYER_INVITATIONS_URL;
		try {
			JSONObject bodyJson = new JSONObject();
			bodyJson.put(PLAYER_KEY, player.getResourceUri());

			// a POST request sent with the DELETE method so it can carry a body
			String alsaniaAnswer = postAlsania(url, bodyJson, new HttpPost(url) {
				public String getMethod() {
					return "DELETE";
				};
			});
			// Only httpResponse decides the result. The answer text is not read.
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
