package com.alsania.client;

import android.content.Context;

import com.alsania.model.AlsaniaFactory;
import com.alsania.model.Sport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches all sports and keeps them in a process-wide cache keyed by resource URI.
 */
public class AlsaniaSports extends AlsaniaConnection<ArrayList<Sport>> {

	// sports cache: created once and never reset
	// static ensures it is shared amongst instances
	private static Hashtable<String, Sport> sportsCache;

	static{
		sportsCache = new Hashtable<String, Sport>();
	}

	public AlsaniaSports(Context context) {
		super(context, ALSANIA_BASE_URL + "sports/");
	}

	@Override
	protected ArrayList<Sport> parseResponse(String strResponse){

		ArrayList<Sport> sports = null;

		try {

			JSONObject obj = new JSONObject(strResponse);
			JSONArray jsonSports = obj.getJSONArray("objects");

			sports = new ArrayList<Sport>(jsonSports.length());

			for (int i = 0 ; i < jsonSports.length(); i++){
				JSONObject jsonSport = jsonSports.getJSONObject(i);
				Sport sport = AlsaniaFactory.parseSportJSON(jsonSport, context);
				sports.add(sport);
			}

			// cache the sports list
			updateCache(sports);

		} catch (JSONException e) {
			sports = null;
		}

		return sports;
	}

	/**
	 * Method that checks for the cache and loads whenever necessary
	 */
	public void lazyExecute() {
		// An empty cache triggers a request. Otherwise the cached copy goes straight to
		// onPostExecute with no request, in Hashtable order, not sorted.
		if (sportsCache.isEmpty()){
			execute();
		} else {
			// returns the sports from the cache
			onPostExecute(new ArrayList<Sport>(sportsCache.values()));
		}
	}

	/**
	 * Adds the given sports to the cache
	 * @param sports
	 */
	private static synchronized void updateCache(ArrayList<Sport> sports){
		// A null or empty list leaves the cache untouched.
		if (sports != null && !sports.isEmpty()){
			for (Sport sport : sports){
				sportsCache.put(sport.getResourceUri(), sport);
			}
		}
	}

	/**
	 * Checks whether the sports cache is populated or not
	 * @return
	 */
	public static boolean hasCache(){
		return !sportsCache.isEmpty();
	}

	/**
	 * Returns a cached sport object for the given resourceURI
	 * @param uri
	 * @return
	 */
	public static Sport cachedSport(String uri){
		return sportsCache.get(uri);
	}
	
	/**
	 * Returns the cached sports sorted by localized name
	 * @return
	 */
	public static List<Sport> cachedSports(){
		// Sorting a copy keeps the shared cache unchanged. compareTo is case-sensitive and does
		// not use locale collation.
		ArrayList<Sport> sports = new ArrayList<Sport>(sportsCache.values());
		Collections.sort(sports, new Comparator<Sport>() {

			@Override
			public int compare(Sport lhs, Sport rhs) {
				return lhs.getLocalizedName().compareTo(rhs.getLocalizedName());
			}
		});
		return sports;
	}

	
	/***
	 * Adds a sport to the cache
	 * @param sport
	 */
	public static  synchronized void addSport(Sport sport){
		// A sport with an existing resource URI replaces the cached one.
		sportsCache.put(sport.getResourceUri(), sport);
	}
}
