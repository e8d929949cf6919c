/*
 * Sets the authenticated player's location by sending {"location": <serialized location>} as a
 * PATCH to the player's resource URI. The status of the response becomes the error result, and the
 * sent location can still be read through getLocation.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.Location;
import com.alsania.model.Player;
import com.alsania.model.AlsaniaFactory;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaPlayerPlaysIn extends AlsaniaConnection<AlsaniaConnectionError> {

	private Location location;

	public AlsaniaPlayerPlaysIn(Context context, Location location) {
		super(context, null);
		this.location = location;
	}

	@Override
	protected AlsaniaConnectionError doInBackground(Void... params) {
		// A missing location gives an error with code -1 and the server is never contacted.
		if (location == null) {
			return new AlsaniaConnectionError("No location provided.", -1);
		}
		Player player = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();
		url = API_ALSANIA_URL + player.getResourceUri();
		try {
			JSONObject bodyJson = new JSONObject();
			// The location is serialized by AlsaniaFactory.toJSON and nested under "location".
			bodyJson.put("location", AlsaniaFactory.toJSON(location));

			// An HttpPost whose getMethod returns "PATCH" lets postAlsania send the JSON body with
			// the PATCH verb.
			String alsaniaAnswer = postAlsania(url, bodyJson, new HttpPost(url) {
				public String getMethod() {
					return "PATCH";
				};
			});
			return parseResponse(alsaniaAnswer);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// null is returned only after a JSONException.
		return null;
	}

	@Override
	protected AlsaniaConnectionError parseResponse(String response) {
		return httpResponse != null ? new AlsaniaConnectionError(httpResponse.getStatusLine().getReasonPhrase(),
				httpResponse.getStatusLine().getStatusCode()) : null;
	}

	public Location getLocation() {
		return location;
	}
}
