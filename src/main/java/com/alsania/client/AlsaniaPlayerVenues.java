package com.alsania.client;

import android.content.Context;

import com.alsania.model.AlsaniaFactory;
import com.alsania.model.Venue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use this connection for getting the player's venues.
 */

public class AlsaniaPlayerVenues extends AlsaniaConnection<List<Venue>> {

	/**
	 * Neither constant starts with "/": API_V1 and resource URIs end with one. VENUES_URL is
	 * appended directly to resourceUri in the first constructor.
	 */
	private static final String PLAYERS_URL = "players/";
	private static final String VENUES_URL = "venues";

	public AlsaniaPlayerVenues(Context context, String resourceUri) {
		super(context, API_ALSANIA_URL + resourceUri + VENUES_URL);
	}

	public AlsaniaPlayerVenues(Context context, Integer playerId) {
		super(context, API_ALSANIA_URL + API_V1 + PLAYERS_URL + playerId + "/" + VENUES_URL);
	}

	@Override
	protected List<Venue> parseResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray venuesArray = jsonObject.getJSONArray("objects");
			// Holds one venue for each element of "objects", in server order.
			List<Venue> venues = new ArrayList<Venue>(venuesArray.length());

			for (int i = 0; i < venuesArray.length(); i++) {
				Venue venue = AlsaniaFactory.parseVenueJSON(venuesArray.getJSONObject(i));
				venues.add(venue);
			}
			return venues;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null on a JSON failure. An empty "objects" array gives an empty list.
		return null;
	}
}
