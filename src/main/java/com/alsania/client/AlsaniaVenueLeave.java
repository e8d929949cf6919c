/*
 * Removes a venue from the signed-in player's venues by sending a DELETE to the player's venues
 * path plus the venue id. Success returns null and failure returns the status line wrapped in
 * AlsaniaConnectionError, unlike the join request, which returns a status after any response.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.Player;
import com.alsania.model.Venue;

import org.apache.http.StatusLine;

public class AlsaniaVenueLeave extends AlsaniaConnection<AlsaniaConnectionError>{

	private static final String VENUVES_URL = "venues/";
	
	private Venue venue;

	/**
	 * Constructor
	 * @param context
	 * @param venue
	 */
	public AlsaniaVenueLeave(Context context, Venue venue) {
		super(context, null);
		this.venue = venue;
	}

	@Override
	protected AlsaniaConnectionError doInBackground(Void... arg0) {
		Player authenticatedPlayer = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();
		// For venue id 12 this gives the player URI followed by venues/12/.
		url = ALSANIA_SERVER + authenticatedPlayer.getResourceUri() + VENUVES_URL +
				venue.getId() + "/";

		AlsaniaConnectionError response;
		// A true result from deleteAlsania maps to null.
		if (deleteAlsania(url)){
			response = null;
		}else{
			// On failure the reason and code come from the status line of httpResponse.
			StatusLine line = httpResponse.getStatusLine();
			response = 
					new AlsaniaConnectionError(line.getReasonPhrase(), line.getStatusCode());
		}

		return response;
	}

	@Override
	protected AlsaniaConnectionError parseResponse(String strResponse) {
		// doInBackground builds its own result and never calls this method.
		return (httpResponse != null) ? new AlsaniaConnectionError(httpResponse.getStatusLine().getReasonPhrase(), 
				httpResponse.getStatusLine().getStatusCode())
				: null;
	}
}
