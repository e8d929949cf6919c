/*
 * Fetches an event's invitations with a GET on its invitations path and turns each element of the
 * reply's objects array into an Invitation through the model factory.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.Invitation;
import com.alsania.model.AlsaniaFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaEventInvitations extends AlsaniaConnection<ArrayList<Invitation>> {

    private static final String INVITATIONS_URL = "invitations/";

    public AlsaniaEventInvitations(Context context, String eventUri) {
        super(context, AlsaniaConnection.ALSANIA_SERVER + eventUri + INVITATIONS_URL);
    }

    @Override
    protected ArrayList<Invitation> parseResponse(String response) {
        try {
            JSONObject jsonInvitations = new JSONObject(response);
            // A reply without an objects array throws here, which is caught below.
            JSONArray jsonArray = jsonInvitations.getJSONArray("objects");
            ArrayList<Invitation> invitations = new ArrayList<Invitation>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Invitation invitation = AlsaniaFactory.parseInvitation(jsonArray.getJSONObject(i));
                invitations.add(invitation);
            }
            // Any JSONException, even on a later element, returns null rather than a partial list.
            return invitations;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
