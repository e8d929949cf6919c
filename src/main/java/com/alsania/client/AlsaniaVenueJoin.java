/*
 * Adds a venue to the signed-in player's venues by posting the venue URI to that player's venues
 * collection. It returns the HTTP status line as an AlsaniaConnectionError whenever a response was
 * recorded, success included, and null if none was or the JSON body could not be built.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.Player;
import com.alsania.model.Venue;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaVenueJoin extends AlsaniaConnection<AlsaniaConnectionError>{

	private static final String VENUE_KEY = "venue";
	private static final String VENUES_URL = "venues/";
	
	private Venue venue;
	
	public AlsaniaVenueJoin(Context context, Venue venue) {
		super(context, null);
		this.venue = venue;
	}

	@Override
	protected AlsaniaConnectionError doInBackground(Void... arg0) {
		// Needs a signed-in user with a player; the venues path is joined straight onto the player
		// URI, so that URI must end with a slash.
		Player authenticatedPlayer = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();
		url = ALSANIA_SERVER + authenticatedPlayer.getResourceUri() + VENUES_URL;
		AlsaniaConnectionError response = null;
		try{
			JSONObject bodyJson = new JSONObject();
			bodyJson.put(VENUE_KEY, venue.getResourceUri());
			String strResponse = postAlsania(url, bodyJson);
			response = parseResponse(strResponse);
		}catch(JSONException e){
			e.printStackTrace();
		}

		return response;
	}

	@Override
	protected AlsaniaConnectionError parseResponse(String strResponse) {
		// The body is ignored; the result holds only the reason phrase and status code of
		// httpResponse.
		return (httpResponse != null) ? new AlsaniaConnectionError(httpResponse.getStatusLine().getReasonPhrase(), 
				httpResponse.getStatusLine().getStatusCode())
				: null;
	}
}
