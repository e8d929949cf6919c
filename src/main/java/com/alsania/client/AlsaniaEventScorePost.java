/*
 * Posts an event's result as JSON to the event's resource URI plus "result/". The constructor used
 * decides the body that doInBackground builds: a workout flag, one final score per side, or a list
 * of partial scores per side. The body goes out through postAlsania, and parseResponse turns any
 * stored httpResponse status into an AlsaniaConnectionError. If no body could be built, no request
 * is sent and the result is null.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.SportEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaEventScorePost extends AlsaniaConnection<AlsaniaConnectionError> {

	private static final String RESULT_URL = "result/";
	private SportEvent event;
	private boolean workout;
	private Integer scoreA;
	private Integer scoreB;
	private ArrayList<Integer> partialA;
	private ArrayList<Integer> partialB;

	public AlsaniaEventScorePost(Context context, SportEvent event) {
		super(context, null);
		this.event = event;
		this.workout = true;
	}

	public AlsaniaEventScorePost(Context context, SportEvent event, int scoreA, int scoreB) {
		super(context, null);
		this.event = event;
		this.workout = false;
		this.scoreA = scoreA;
		this.scoreB = scoreB;
	}

	public AlsaniaEventScorePost(Context context, SportEvent event, ArrayList<Integer> partialA, ArrayList<Integer> partialB) {
		super(context, null);
		this.event = event;
		// workout is true when partialA is null, so passing null partials sends {"workout": true}
		// instead of scores.
		this.workout = partialA == null;
		this.partialA = partialA;
		this.partialB = partialB;
	}

	@Override
	protected AlsaniaConnectionError doInBackground(Void... params) {
		url = API_ALSANIA_URL + event.getResourceUri() + RESULT_URL;
		try {
			JSONObject jsonObject = new JSONObject();
			if (workout)
				jsonObject.put("workout", true);
			else if (scoreA != null) {
				jsonObject.put("side_a", scoreA);
				jsonObject.put("side_b", scoreB);
			} else if (partialA != null && partialB != null) {
				JSONArray jsonA = new JSONArray(partialA);
				jsonObject.put("side_a", jsonA);
				JSONArray jsonB = new JSONArray(partialB);
				jsonObject.put("side_b", jsonB);
			}
			// With an empty body no request is made, and the caller gets null, the same as on
			// success.
			if (jsonObject.length() == 0)
				return null;

			String alsaniaAnswer = postAlsania(url, jsonObject);
			// TODO it might be a valid response
			AlsaniaConnectionError error = parseResponse(alsaniaAnswer);
			if (error != null)
				return error;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected AlsaniaConnectionError parseResponse(String response) {
		return httpResponse != null ? new AlsaniaConnectionError(httpResponse.getStatusLine().getReasonPhrase(),
				httpResponse.getStatusLine().getStatusCode()) : null;
	}
}
