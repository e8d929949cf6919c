/*
 * Loads the result of a two-sided event and stores it on the event object, which is also returned.
 * doInBackground first checks that the event's status can have a result, and only then runs the
 * inherited GET on the event's result path. parseResponse accepts either a pair of single numbers
 * or a pair of arrays of numbers, one per side.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.EventStatus;
import com.alsania.model.Score;
import com.alsania.model.SportEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaEventScoreGet extends AlsaniaConnection<SportEvent> {

    private static final String RESULT_RELATIVE = "result/";
    private SportEvent event;
    
    public AlsaniaEventScoreGet(Context context, SportEvent event) {
        // The URL reads the event's resource URI here, so a null event throws at construction
        // before the guard in doInBackground runs.
        super(context, AlsaniaConnection.ALSANIA_SERVER + event.getResourceUri() + RESULT_RELATIVE);
        this.event = event;
    }

    @Override
    protected SportEvent doInBackground(Void... params) {
        // Do not load Score on invalid objects
        if(event != null && !event.getSingleSided() && (event.getStatus() == EventStatus.EventStatusClosed ||
                event.getStatus() == EventStatus.EventStatusValidated ||
                event.getStatus() == EventStatus.EventStatusWaitForResultConfirmation) ) {
            // A failed or empty GET returns null here, not the event; AlsaniaEvent ignores this
            // return value anyway.
            return super.doInBackground(params);
        }
        // Ineligible events come back unchanged with no request sent.
        return event;
    }

    @Override
    protected SportEvent parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);

            // Missing side_a or side_b throws JSONException, giving null.
            Object side_a = json.get("side_a");
            Object side_b = json.get("side_b");

            // Single-number form: side_a 3 and side_b 1 give Score(3, 1); side_b is expected to
            // have the same form as side_a.
            if(side_a instanceof Integer) {
                int scoreA = (Integer) side_a;
                int scoreB = (Integer) side_b;
                event.setScore(new Score(scoreA, scoreB));
            } else if(side_a instanceof JSONArray) {
                JSONArray array = (JSONArray) side_a;
                ArrayList<Integer> scoreA = new ArrayList<Integer>();
                for(int i = 0; i < array.length(); i++) {
                    // Each element is read as a string and parsed, so both [6, 4] and ["6", "4"]
                    // give 6 and 4.
                    scoreA.add(Integer.parseInt(array.getString(i)));
                }
                array = (JSONArray) side_b;
                ArrayList<Integer> scoreB = new ArrayList<Integer>();
                for(int i = 0; i < array.length(); i++) {
                    scoreB.add(Integer.parseInt(array.getString(i)));
                }
                event.setScore(new Score(scoreA, scoreB));
            }

            // For any other side_a type no score is set, but the event is still returned.
            return event;
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return null;
    }

}
