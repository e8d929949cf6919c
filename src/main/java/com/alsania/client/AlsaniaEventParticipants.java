/*
 * Loads an event's players with a GET on its players path and writes the parsed teams back into
 * the same SportEvent it was given.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.AlsaniaFactory;
import com.alsania.model.SportEvent;
import com.alsania.model.Team;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaEventParticipants extends AlsaniaConnection<SportEvent> {

    private static final String PLAYERS_RELATIVE_URL = "players/";
    private SportEvent event;
    
    public AlsaniaEventParticipants(Context context, SportEvent event) {
        // The URL is fixed at construction, so the event must already have its resource URI by
        // then.
        super(context, AlsaniaConnection.ALSANIA_SERVER + event.getResourceUri() + PLAYERS_RELATIVE_URL);
        this.event = event;
    }

    @Override
    protected SportEvent parseResponse(String response) {
        SportEvent result = null;
        try {
            JSONObject json = new JSONObject(response);

            ArrayList<Team> teams = AlsaniaFactory.parseTeamsJSON(json);
            // When the factory returns null, the event keeps the teams it already had.
            if(teams != null) {
                event.setTeams(teams);
            }
            // The same instance passed in is returned, so its teams are updated even if the result
            // is ignored.
            result = event;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
