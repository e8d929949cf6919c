/*
 * Loads a player's upcoming or past events and parses each entry of the "objects" array into a
 * SportEvent. Every event gets the same past flag, and the list is then sorted by start date with
 * the earliest first. The upcoming flag given at construction chooses both the URL suffix and that
 * past flag.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.AlsaniaFactory;
import com.alsania.model.SportEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaPlayerEvents extends AlsaniaConnection<List<SportEvent>> {

	private static final String UPCOMING_URL = "events/upcoming/";
	private static final String PAST_URL = "events/past/";

	private static final String PLAYERS_URL = "players/";
	private boolean upcoming;

	public static final int UPCOMING_EVENTS = 1;
	public static final int PAST_EVENTS = 2;

	public AlsaniaPlayerEvents(Context context, String resourceUri, boolean upcoming) {
		// The suffix is joined to resourceUri with no separator, so resourceUri needs its own
		// trailing slash; the second constructor adds the slash itself after the numeric id.
		super(context, API_ALSANIA_URL + resourceUri + (upcoming ? UPCOMING_URL : PAST_URL));
		this.upcoming = upcoming;
	}

	public AlsaniaPlayerEvents(Context context, Integer playerId, boolean upcoming) {
		super(context, API_ALSANIA_URL + API_V1 + PLAYERS_URL + playerId + "/" + (upcoming ? UPCOMING_URL : PAST_URL));
		this.upcoming = upcoming;
	}

	@Override
	protected List<SportEvent> parseResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray eventsArray = jsonObject.getJSONArray("objects");
			List<SportEvent> events = new ArrayList<SportEvent>(eventsArray.length());

			for (int i = 0; i < eventsArray.length(); i++) {
				SportEvent event = AlsaniaFactory.parseSportEventJSON(context, eventsArray.getJSONObject(i));
				// The past flag is the inverse of upcoming, so with upcoming false every event in
				// the list is marked past.
				event.setPastEvent(!upcoming);
				events.add(event);
			}
			// The sort is ascending by start date in both modes, so past events also come earliest
			// first.
			Collections.sort(events, new Comparator<SportEvent>() {
				@Override
				public int compare(SportEvent event1, SportEvent event2) {
					return event1.getStartDate().compareTo(event2.getStartDate());
				}
			});

			return events;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null is returned only after a JSONException.
		return null;
	}

}
