/*
 * Builds a venue search query of up to 100 results and parses the reply into a list of venues in
 * server order. Unlike the player and event searches it keeps no next-page link and has no
 * constructor taking a relative URL, so totalCount from meta is the only sign that more results
 * exist.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.AlsaniaFactory;
import com.alsania.model.Venue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaSearchVenues extends AlsaniaConnection<ArrayList<Venue>>{

	private final static String VENUES_URL = "venues/";
	private final static String SEARCH_RELATIVE = "search/";
	private final static String LIMIT_URL_PARAM = "?limit=100";

	protected int totalCount;

	public AlsaniaSearchVenues(Context context, 
			String keywords, 
			int sportID, boolean onlyMyNetworkVenues, 
			double latitude, double longitude, float radius) {
		super(context, ALSANIA_BASE_URL);

		// url holds the base URL from super; the limit parameter opens the query string so filters
		// follow with '&'.
		url += VENUES_URL + SEARCH_RELATIVE + LIMIT_URL_PARAM;
		if ((keywords != null) && (keywords.length() > 0)){
			try {
				url += "&keywords=" + URLEncoder.encode(keywords, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// append the sport
		if (sportID > 0){
			url += "&sport=" + sportID;
		}
		// Uses the same match_my_network flag as the player search.
		if (onlyMyNetworkVenues){
			url += "&match_my_network=1";
		}
		// Location filters are added only when radius is positive.
		if (radius > 0){
			url += "&latitude=" + latitude 
					+ "&longitude=" + longitude
					+ "&radius=" + radius;
		}
	}

	@Override
	protected ArrayList<Venue> parseResponse(String strResponse) {

		ArrayList<Venue> venues = null;
		try{
			JSONObject jsonObject = new JSONObject(strResponse);

			// Meta is optional; without it totalCount keeps its earlier value, 0 on a fresh
			// instance.
			JSONObject meta = jsonObject.optJSONObject("meta");
			if (meta != null){
				totalCount = meta.getInt("total_count");		
			}

			JSONArray jsonVenues = jsonObject.getJSONArray("objects");		
			venues = new ArrayList<Venue>(jsonVenues.length());
			for (int i = 0 ; i < jsonVenues.length(); i++){
				Venue venue = AlsaniaFactory.parseVenueJSON(jsonVenues.getJSONObject(i));
				venues.add(venue);
			}
		}catch (JSONException e) {
			// A missing objects array or bad item makes the whole result null.
			e.printStackTrace();
			venues = null;
		}
		return venues;
	}
}
