/*
 * Fetches the notifications list and keeps only the notifications whose label names a string
 * resource in the app's package.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.Notification;
import com.alsania.model.AlsaniaFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaNotifications extends AlsaniaConnection<List<Notification>> {

	private static final String NOTIFICATOINS_URL = "notifications";

	public AlsaniaNotifications(Context context) {
		super(context, API_ALSANIA_URL + API_V1 + NOTIFICATOINS_URL);
	}

	@Override
	protected List<Notification> parseResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray notificationsArray = jsonObject.getJSONArray("objects");
			List<Notification> result = new ArrayList<Notification>(notificationsArray.length());

			for (int i = 0; i < notificationsArray.length(); i++) {
				Notification notification = AlsaniaFactory.parseNotificationJSON(notificationsArray.getJSONObject(i), context);
				// getIdentifier returns 0 when no string resource has that name, so notifications
				// with unknown labels are left out of the result.
				int resourceId = context.getResources().getIdentifier(notification.getLabel(), "string", context.getPackageName());
				if (resourceId > 0) {
					result.add(notification);
				}
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, so callers get null here rather than an empty list.
		return null;
	}
}
