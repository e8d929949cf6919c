package com.alsania.client;

import android.content.Context;

import com.alsania.model.AlsaniaFactory;
import com.alsania.model.Venue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one venue from a host-relative resource path.
 */
public class AlsaniaVenue extends AlsaniaConnection<Venue>{
	
	public AlsaniaVenue(Context context, String eventRelativeUri) {
		super(context, ALSANIA_SERVER + eventRelativeUri);
	}

	/**
	 * The whole response body is parsed as a single venue object.
	 */
	@Override
	protected Venue parseResponse(String strResponse) {
		Venue event = null;
		try{
			JSONObject jsonEvent = new JSONObject(strResponse);
			event = AlsaniaFactory.parseVenueJSON(jsonEvent);
		}catch (JSONException e) {
			e.printStackTrace();
			event = null;
		}
		return event;
	}
	
}
