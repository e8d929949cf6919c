/*
 * Builds a paged event search query and turns the JSON reply into a list of events sorted by start
 * date. The first constructor appends the search path, a limit of 20, today's date and each filter
 * that is set. The second constructor takes a relative link, such as the one kept in
 * nextEventsUrl, and prefixes the server. parseResponse records the total count and next-page link
 * from the meta block before it reads the objects array.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.AlsaniaFactory;
import com.alsania.model.SportEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaSearchEvents extends AlsaniaConnection<ArrayList<SportEvent>>{

	private final static String EVENTS_URL = "events/";
	private final static String SEARCH_RELATIVE = "search/";
	private final static String LIMIT_URL_PARAM = "?limit=20";

	/**
	 * Both fields are set by parseResponse only when the reply has a meta block; otherwise they
	 * keep their earlier values.
	 */
	protected int totalCount;
	protected String nextEventsUrl;

	public AlsaniaSearchEvents(Context context, 
			String keywords, 
			int sportID, int venueID,
			boolean onlyMyNetworkEvents,  
			double latitude, double longitude, float radius) {
		super(context, ALSANIA_BASE_URL);

		// url holds the base URL given to super here; LIMIT_URL_PARAM opens the query with '?', so
		// every later filter starts with '&'.
		StringBuilder buffer = new StringBuilder(url);
		buffer
		.append(EVENTS_URL)
		.append(SEARCH_RELATIVE)
		.append(LIMIT_URL_PARAM);

		// only events from today on
		final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Locale.US keeps the digits and separators ASCII whatever the device locale, so past
		// events are excluded from the first page on.
		buffer.append("&start_date=").append(sf.format(new Date()));


		if ((keywords != null) && (keywords.length() > 0 )){
			try {
				buffer.append("&keywords=").append(URLEncoder.encode(keywords, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Zero or negative ids mean no sport or venue filter.
		if (sportID > 0){
			buffer.append("&sport=").append(sportID);
		}
		if (venueID > 0){
			buffer.append("&venue=").append(venueID);
		}
		if (onlyMyNetworkEvents){
			buffer.append("&only_my_network=1");
		}
		// The location filter is sent only for a positive radius; latitude and longitude are
		// ignored otherwise, even when set.
		if (radius > 0){
			buffer.append("&latitude=").append(latitude).
			append("&longitude=").append(longitude).
			append("&radius=").append(radius);
		}
		// Replaces the inherited url with the full query.
		url = buffer.toString();
	}

	public AlsaniaSearchEvents(Context context, String url) {
		// The relative link is joined to ALSANIA_SERVER with no separator added.
		super(context, ALSANIA_SERVER + url);
	}

	@Override
	protected ArrayList<SportEvent> parseResponse(String strResponse) {

		ArrayList<SportEvent> events = null;
		try{
			JSONObject jsonObject = new JSONObject(strResponse);

			// getInt and getString throw if meta lacks a key, which drops the whole page and
			// returns null.
			JSONObject meta = jsonObject.optJSONObject("meta");
			if (meta != null){
				totalCount = meta.getInt("total_count");		
				nextEventsUrl = meta.getString("next");
				// Android's getString returns the text "null" for a JSON null, so this turns it
				// into a Java null marking the last page.
				if ((nextEventsUrl != null) && nextEventsUrl.equalsIgnoreCase("null")){
					nextEventsUrl = null;
				}
			}

			JSONArray jsonEvents = jsonObject.getJSONArray("objects");		
			events = new ArrayList<SportEvent>(jsonEvents.length());
			for (int i = 0 ; i < jsonEvents.length(); i++){
				SportEvent event = AlsaniaFactory.parseSportEventJSON(context, jsonEvents.getJSONObject(i));
				events.add(event);
			}

			// sort by date
			Collections.sort(events, 
					new Comparator<SportEvent>() {
						@Override
						public int compare(SportEvent event1, SportEvent event2) {
							return event1.getStartDate().compareTo(event2.getStartDate());
						}} );
		}catch (JSONException e) {
			e.printStackTrace();
			events = null;
		}
		return events;
	}
}
