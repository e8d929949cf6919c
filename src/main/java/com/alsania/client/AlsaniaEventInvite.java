/*
 * Sends invitations for one event by posting one request per invitee to the event's invitations
 * path. Callers set the invitee lists through the chaining setters before execute, since the
 * worker thread reads those fields. Lists go in order: player URIs, graph users, then emails. The
 * first error status stops the run and is returned, while the invites already sent stay sent. Null
 * means every request ran without an error status being recorded.
 */
package com.alsania.client;

import android.content.Context;

import com.facebook.model.GraphUser;
import com.alsania.model.SportEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaEventInvite extends AlsaniaConnection<AlsaniaConnectionError> {

    private static final String INVITATIONS_URL = "invitations/";

    /**
     * Its resource URI is read only in doInBackground, when the task runs.
     */
    protected SportEvent event;

    protected List<String> playersUris;
    protected List<GraphUser> facebookUsers;
    protected List<String> emails;

    public AlsaniaEventInvite(Context context, SportEvent event) {
        super(context, null);

        this.event = event;
    }

    @Override
    protected AlsaniaConnectionError doInBackground(Void... params) {
        // All invitee kinds share this one endpoint; the JSON key in each body tells them apart.
        url = AlsaniaConnection.ALSANIA_SERVER + event.getResourceUri() + INVITATIONS_URL;
        try {
            if (playersUris != null) {
                for (String s : playersUris) {

                    JSONObject jsonPlayers = new JSONObject();
                    jsonPlayers.put("player", s);

                    String alsaniaAnswer = postAlsania(url, jsonPlayers);
                    // The body is ignored; only httpResponse counts. A request that throws, such
                    // as a network failure, records nothing, so it does not stop the loop.
                    AlsaniaConnectionError error = parseResponse(alsaniaAnswer);
                    if (error != null) {
                        // Error
                        return error;
                    }
                }
            }

            if (facebookUsers != null) {
                for (GraphUser s : facebookUsers) {

                    JSONObject jsonPlayers = new JSONObject();
                    jsonPlayers.put("facebook_user_id", s.getId());
                    // Both the id and the display name from the graph user are sent.
                    jsonPlayers.put("facebook_name", s.getName());

                    String alsaniaAnswer = postAlsania(url, jsonPlayers);
                    AlsaniaConnectionError error = parseResponse(alsaniaAnswer);
                    if (error != null) {
                        // Error
                        return error;
                    }
                }
            }

            if (emails != null) {
                for (String s : emails) {

                    JSONObject jsonPlayers = new JSONObject();
                    jsonPlayers.put("email", s);

                    String alsaniaAnswer = postAlsania(url, jsonPlayers);
                    AlsaniaConnectionError error = parseResponse(alsaniaAnswer);
                    if (error != null) {
                        // Error
                        return error;
                    }
                }
            }

        } catch (JSONException e) {
            // A failure building a body ends the run, skipping the remaining invitees, and the
            // task returns null.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected AlsaniaConnectionError parseResponse(String response) {
        // processResponse sets httpResponse only on an error status, so any non-null value here is
        // reported as a failure.
        return httpResponse != null ? new AlsaniaConnectionError(httpResponse.getStatusLine()
                    .getReasonPhrase(), httpResponse.getStatusLine().getStatusCode()) : null;
    }

    /**
     * Setters return this so calls chain, as in setPlayersUris(uris).setEmails(list).execute(); a
     * null list is skipped.
     */
    public AlsaniaEventInvite setPlayersUris(List<String> playersUris) {
        this.playersUris = playersUris;
        return this;
    }

    public AlsaniaEventInvite setFacebookUsers(List<GraphUser> facebookUsers) {
        this.facebookUsers = facebookUsers;
        return this;
    }

    public AlsaniaEventInvite setEmails(List<String> emails) {
        this.emails = emails;
        return this;
    }

}
