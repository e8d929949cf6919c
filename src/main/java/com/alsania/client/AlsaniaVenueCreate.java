/*
 * Creates a venue by posting its name, sport resource URIs and location as JSON to the venues
 * collection, then parses the reply as the new venue with the inherited parseResponse. It passes
 * null to the parent constructor and sets url itself in doInBackground.
 */
package com.alsania.client;

import android.content.Context;
import android.util.Log;

import com.alsania.model.Location;
import com.alsania.model.AlsaniaFactory;
import com.alsania.model.Venue;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlsaniaVenueCreate extends AlsaniaVenue{

	private static final String VENUES_RELATIVE_URL = "venues/";
	private static final String SPORTS_URIS_KEY = "sports";
	private static final String NAME_KEY = "name";
	private static final String LOCATION_KEY = "location";
	
	private String name;
	private ArrayList<String> sportsURIs;
	private Location location;
	
	/**
	 * Creates a venue with the given name, sports and location
	 * @param context
	 */
	public AlsaniaVenueCreate(Context context, String name, ArrayList<String> sportsURIs, Location location) {
		// url is null until doInBackground builds the collection URL.
		super(context, null);
		this.name = name;
		this.sportsURIs = sportsURIs;
		this.location = location;
	}

	@Override
	protected Venue doInBackground(Void... arg0) {

		Venue venue = null;
		try{

			url = ALSANIA_BASE_URL + VENUES_RELATIVE_URL;
			HttpPost httpPost = new HttpPost(url);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(NAME_KEY, name);
			
			JSONArray sportsList = new JSONArray();
			// sportsURIs must not be null; an empty list sends an empty array, and a null list
			// throws and is caught below, giving a null venue.
			for (String uri : sportsURIs){
				sportsList.put(uri);
			}
			jsonObject.put(SPORTS_URIS_KEY, sportsList);
			
			// The location is serialised by AlsaniaFactory as a nested object.
			jsonObject.put(LOCATION_KEY, AlsaniaFactory.toJSON(location));
			
			// The prepared HttpPost is handed over along with the body for postAlsania to send.
			String strResponse = postAlsania(url, jsonObject, httpPost);

			// A null or empty reply is only logged, and the result stays null.
			if ((strResponse == null) || (strResponse.length() == 0)){
				Log.e("com.alsania", "No answer for GET: " + url);
			} else {
				venue = parseResponse(strResponse);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return venue;
	}
}
