/*
 * Adds the current user to one side of an event by posting the side number to the event's players
 * path. The result is null when no error status was recorded, and otherwise an error value holding
 * the reason phrase and code.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.SportEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaEventJoin extends AlsaniaConnection<AlsaniaConnectionError> {
    
    private static final String SIDE_KEY = "side";
    private static final String PLAYERS_URL = "players/";
    
    private SportEvent event;
    private int side;

    public AlsaniaEventJoin(Context context, SportEvent event, int side) {
        super(context, null);
        this.event = event;
        this.side = side;
    }

    @Override
    protected AlsaniaConnectionError doInBackground(Void... params) {
        AlsaniaConnectionError result = null;
        // A null event sends nothing and returns null, the same as success.
        if(event != null) {
            url = AlsaniaConnection.ALSANIA_SERVER+event.getResourceUri()+PLAYERS_URL;
            try {
                JSONObject jsonSide = new JSONObject();
                // The side is sent as given; nothing here checks it against the event's sides.
                jsonSide.put(SIDE_KEY, side);
                String alsaniaAnswer = postAlsania(url, jsonSide);
                // The answer text is not read; parseResponse inspects only httpResponse, so a
                // network failure also returns null.
                result = parseResponse(alsaniaAnswer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected AlsaniaConnectionError parseResponse(String response) {
        return httpResponse != null ? new AlsaniaConnectionError(httpResponse.getStatusLine().getReasonPhrase(), httpResponse.getStatusLine().getStatusCode()) : null;
    }

}
