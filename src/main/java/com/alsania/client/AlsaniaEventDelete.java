/*
 * Deletes an event by its resource URI and returns null on success or an error value holding the
 * status reason and code.
 */
package com.alsania.client;

import android.content.Context;

public class AlsaniaEventDelete extends AlsaniaConnection<AlsaniaConnectionError> {

    public AlsaniaEventDelete(Context context, String eventUri) {
        super(context, AlsaniaConnection.ALSANIA_SERVER+eventUri);
    }

    @Override
    protected AlsaniaConnectionError doInBackground(Void... arg0) {
        AlsaniaConnectionError error = null;
        // Success means exactly a 204. Any other outcome without a recorded error response, a 200
        // or a network failure, gives the fallback message with code -1.
        if(!deleteAlsania(url)) {
            error = new AlsaniaConnectionError(httpResponse != null ? httpResponse.getStatusLine().getReasonPhrase() : "Failed to delete.", httpResponse != null ? httpResponse.getStatusLine().getStatusCode() : -1);
        }
        return error;
    }

    @Override
    protected AlsaniaConnectionError parseResponse(String response) {
        return null;
    }



}
