/*
 * Asks deleteAlsania to delete <current player's resource URI>players/<id>/ for the given player.
 * The result is null on success, or otherwise an error built from the response's status line.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.Player;

import org.apache.http.StatusLine;

public class AlsaniaPlayerLeave extends AlsaniaConnection<AlsaniaConnectionError> {

	private static final String PLAYER_URL = "players/";
	private Player player;

	public AlsaniaPlayerLeave(Context context, Player player) {
		super(context, null);
		this.player = player;
	}

	@Override
	protected AlsaniaConnectionError doInBackground(Void... params) {
		// An authenticated user with a player must exist, because neither the user nor the player
		// is checked for null.
		Player currentPlayer = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();
		// For example, a current resource URI ending in "players/3/" and a player id of 9 give a
		// URL ending in "players/3/players/9/".
		url = API_ALSANIA_URL + currentPlayer.getResourceUri() + PLAYER_URL + player.getId() + "/";

		if (deleteAlsania(url))
			return null;
		// Reached only when deleteAlsania fails, so httpResponse must be set at that point.
		StatusLine statusLine = httpResponse.getStatusLine();
		return new AlsaniaConnectionError(statusLine.getReasonPhrase(), statusLine.getStatusCode());
	}

	@Override
	protected AlsaniaConnectionError parseResponse(String response) {
		return httpResponse != null ? new AlsaniaConnectionError(httpResponse.getStatusLine().getReasonPhrase(),
				httpResponse.getStatusLine().getStatusCode()) : null;
	}
}
