/*
 * Removes the current user from an event by sending DELETE to the event's players path. The result
 * is null only when the server answers 204. Otherwise an error value carries the recorded status,
 * or the fallback message with code -1 when nothing was recorded, which includes a 200 reply.
 */
package com.alsania.client;

import android.content.Context;

import com.alsania.model.SportEvent;

import org.apache.http.StatusLine;

public class AlsaniaEventLeave extends AlsaniaConnection<AlsaniaConnectionError> {

    private static final String PLAYERS_URL = "players/";
    private SportEvent event;

    public AlsaniaEventLeave(Context context, SportEvent event) {
        super(context, null);

        this.event = event;
    }

    @Override
    protected AlsaniaConnectionError doInBackground(Void... params) {
        AlsaniaConnectionError error = null;
        // Built when the task runs, so a null event throws here on the worker thread.
        url = AlsaniaConnection.ALSANIA_SERVER+event.getResourceUri()+PLAYERS_URL;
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
        // Kept for the abstract contract; the overridden doInBackground never calls it.
        return httpResponse != null ? new AlsaniaConnectionError(httpResponse.getStatusLine().getReasonPhrase(), httpResponse.getStatusLine().getStatusCode()) : null;
    }
}
