/*
 * Declines the current user's invitation by sending DELETE to the event's invitations path. It
 * returns null when the server answers 204, or else an error value. The base helper does not
 * record 2xx responses, so a 200 reply also takes the fallback branch with code -1.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.SportEvent;

import org.apache.http.StatusLine;

public class AlsaniaEventInvitationRefuse extends AlsaniaConnection<AlsaniaConnectionError> {

    private static final String INVITATIONS_URL = "invitations/";
    private SportEvent event;

    public AlsaniaEventInvitationRefuse(Context context, SportEvent event) {
        super(context, null);

        this.event = event;
    }

    @Override
    protected AlsaniaConnectionError  doInBackground(Void... params) {
        AlsaniaConnectionError error = null;
        // Built here and not in the constructor, so the event's resource URI is read when the task
        // runs.
        url = AlsaniaConnection.ALSANIA_SERVER+event.getResourceUri()+INVITATIONS_URL;
        if(!deleteAlsania(url)) {
            if(httpResponse != null) {
                StatusLine statusLine = httpResponse.getStatusLine();
                error = new AlsaniaConnectionError(statusLine.getReasonPhrase(), statusLine.getStatusCode());
            } else {
                // No error response was received (e.g. network failure)
                error = new AlsaniaConnectionError("Failed to delete.", -1);
            }
        }
        return error;
    }

    @Override
    protected AlsaniaConnectionError parseResponse(String response) {
        // Kept for the abstract contract; doInBackground is overridden and never calls it.
        return httpResponse != null ? new AlsaniaConnectionError(httpResponse.getStatusLine().getReasonPhrase(), httpResponse.getStatusLine().getStatusCode()) : null;
    }
}
