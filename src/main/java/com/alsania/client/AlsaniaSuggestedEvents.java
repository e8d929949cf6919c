/*
 * Fetches suggested events from a fixed endpoint and parses the objects array into events, kept in
 * server order with no sorting or paging data.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.AlsaniaFactory;
import com.alsania.model.SportEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaSuggestedEvents extends AlsaniaConnection<List<SportEvent>>{

	/**
	 * Unlike the other relative paths this one has no trailing slash.
	 */
	private final static String SUGGESTED_EVENTS_URL = "events/suggested";

	public AlsaniaSuggestedEvents(Context context) {
		super(context, ALSANIA_BASE_URL + SUGGESTED_EVENTS_URL);
	}

	@Override
	protected List<SportEvent> parseResponse(String response) {
		List<SportEvent> events = null;
		try{
			JSONObject jsonObject = new JSONObject(response);
			// A reply without an objects array throws and ends in a null result.
			JSONArray jsonEvents = jsonObject.getJSONArray("objects");		
			events = new ArrayList<SportEvent>(jsonEvents.length());
			for (int i = 0 ; i < jsonEvents.length(); i++){
				SportEvent event = AlsaniaFactory.parseSportEventJSON(context, jsonEvents.getJSONObject(i));
				events.add(event);
			}
		}catch (JSONException e) {
			// Any JSON error returns null rather than the events parsed so far.
			e.printStackTrace();
			events = null;
		}
		return events;
	}
}
