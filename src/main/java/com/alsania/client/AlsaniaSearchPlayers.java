/*
 * Builds a player search query ordered by first name, 20 per page, and parses the JSON reply into
 * a list of players kept in server order. Paging works as in the event search: parseResponse
 * stores total_count and the next link, and the second constructor takes that relative link.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.Player;
import com.alsania.model.AlsaniaFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaSearchPlayers extends AlsaniaConnection<ArrayList<Player>>{

	private final static String PLAYERS_URL = "players/";
	private final static String SEARCH_RELATIVE = "search/";
	private final static String LIMIT_URL_PARAM = "?limit=20&order_by=user__first_name";

	protected int totalCount;
	protected String nextUrl;

	public AlsaniaSearchPlayers(Context context, 
			String name, int sportID, boolean onlyMyNetworkPlayers, 
			double latitude, double longitude, float radius) {
		super(context, ALSANIA_BASE_URL);

		// url starts as the base URL from super; the limit parameter opens the query string, so
		// later filters use '&'.
		url += PLAYERS_URL + SEARCH_RELATIVE + LIMIT_URL_PARAM;
		if ((name != null) && (name.length() > 0)){
			try {
				// Keywords are URL-encoded as UTF-8 so spaces and accents survive the query.
				url += "&keywords=" + URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// append the sport
		if (sportID > 0){
			url += "&sport=" + sportID;
		}
		if (onlyMyNetworkPlayers){
			// Players use match_my_network, not the only_my_network flag of the event search.
			url += "&match_my_network=1";
		}
		// Location is sent only for a positive radius.
		if (radius > 0){
			url += "&latitude=" + latitude 
					+ "&longitude=" + longitude
					+ "&radius=" + radius;
		}
	}

	public AlsaniaSearchPlayers(Context context, String url) {
		super(context, ALSANIA_SERVER + url);
	}

	@Override
	protected ArrayList<Player> parseResponse(String strResponse) {

		ArrayList<Player> players = null;
		try{
			JSONObject jsonObject = new JSONObject(strResponse);

			JSONObject meta = jsonObject.optJSONObject("meta");
			if (meta != null){
				totalCount = meta.getInt("total_count");		
				nextUrl = meta.getString("next");
				// A JSON null next link arrives as the text "null" and is cleared so callers see
				// the last page.
				if ((nextUrl != null) && nextUrl.equalsIgnoreCase("null")){
					nextUrl = null;
				}
			}

			JSONArray jsonPlayers = jsonObject.getJSONArray("objects");		
			players = new ArrayList<Player>(jsonPlayers.length());
			for (int i = 0 ; i < jsonPlayers.length(); i++){
				Player player = AlsaniaFactory.parsePlayerJSON(jsonPlayers.getJSONObject(i));
				players.add(player);
			}
		}catch (JSONException e) {
			// Any missing key or malformed reply gives null instead of a partial list.
			e.printStackTrace();
			players = null;
		}
		return players;
	}

}
