/*
 * Loads a single venue from a path relative to the server and parses the whole reply object into a
 * Venue; AlsaniaVenueCreate reuses parseResponse for its reply.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.AlsaniaFactory;
import com.alsania.model.Venue;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaVenue extends AlsaniaConnection<Venue>{
	
	public AlsaniaVenue(Context context, String venueRelativeUri) {
		// The relative URI is appended to ALSANIA_SERVER with no separator, so it must carry its
		// own leading part of the path.
		super(context, ALSANIA_SERVER + venueRelativeUri);
	}

	@Override
	protected Venue parseResponse(String strResponse) {
		Venue venue = null;
		try{
			JSONObject jsonVenue = new JSONObject(strResponse);
			venue = AlsaniaFactory.parseVenueJSON(jsonVenue);
		}catch (JSONException e) {
			// A malformed reply yields null.
			e.printStackTrace();
			venue = null;
		}
		return venue;
	}
	
}
