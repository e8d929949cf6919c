/*
 * Loads one event with a GET on the server root plus the event's resource URI and builds a
 * SportEvent from the JSON through the model factory.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.EventStatus;
import com.alsania.model.AlsaniaFactory;
import com.alsania.model.SportEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaEvent extends AlsaniaConnection<SportEvent> {

    public AlsaniaEvent(Context context, String eventUri) {
        super(context, AlsaniaConnection.ALSANIA_SERVER+eventUri);
    }

    @Override
    protected SportEvent parseResponse(String response) {
        SportEvent event = null;
        try {
            JSONObject json = new JSONObject(response);
            event = AlsaniaFactory.parseSportEventJSON(context, json);
            // Closed two-sided events also load their score here, in this background task, so the
            // event is returned with it.
            if(event != null && !event.getSingleSided() && event.getStatus() == EventStatus.EventStatusClosed) {
                // Calling doInBackground directly keeps the score GET on this thread. Its return
                // value is ignored because the score is set on the same event object.
                new AlsaniaEventScoreGet(context, event).doInBackground();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }
}
