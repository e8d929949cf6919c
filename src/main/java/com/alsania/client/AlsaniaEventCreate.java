/*
 * Builds the request URL and method from whether the event already has a resource URI, then
 * serializes the event's non-null fields into a JSON body. The body goes out through the shared
 * postAlsania helper, and the reply goes through the inherited parseResponse. Any failure along
 * the way, from request building to parsing, ends with a null result.
 */
package com.alsania.client;

import android.content.Context;
import android.util.Log;

import com.alsania.model.SportEvent;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an event with POST when it has no resource URI, otherwise updates it with PATCH. The
 * reply is parsed as in AlsaniaEvent, including the score request for closed events.
 */
public class AlsaniaEventCreate extends AlsaniaEvent {

    private static final String NAME_KEY = "name";
    private static final String COMMENTS_KEY = "comments";
    private static final String START_DATE_KEY = "start_date";
    private static final String END_DATE_KEY = "end_date";
    private static final String SPORT_URI_KEY = "sport";
    private static final String VENUE_URI_KEY = "venue";
    private static final String INVITATION_TYPE_KEY = "invitation_type";
    private static final String EVENTS_RELATIVE_URL = "events/";
    
    private SportEvent event;

    public AlsaniaEventCreate(Context context, SportEvent event) {
        // No URL yet; doInBackground chooses it once it knows whether the event is new.
        super(context, null);

        this.event = event;
    }

    @Override
    protected SportEvent doInBackground(Void... params) {
        SportEvent result = null;
        String answer;
        try {
            HttpPost httpPost;

            if(event.getResourceUri() == null) {
                // A new event is posted to the events collection under the versioned base.
                url = ALSANIA_BASE_URL+EVENTS_RELATIVE_URL;
                httpPost = new HttpPost(url);
            } else {
                url = AlsaniaConnection.ALSANIA_SERVER+event.getResourceUri();
                // Overriding getMethod lets the POST helper and its entity handling send a PATCH
                // to the event's own URI.
                httpPost = new HttpPost(url) {
                    @Override
                    public String getMethod() {
                        return "PATCH";
                    }
                };
            }
            
            // If toJSON returns null, postAlsania throws while reading it; that is caught below
            // and the task yields null.
            JSONObject jsonObject = toJSON(event);
            
            // Uses the request built above, so the method chosen there is the one sent.
            answer = postAlsania(url, jsonObject, httpPost);
            // Parse response
            if (answer == null || answer.length() == 0) {
                Log.e("com.alsania", "No answer for GET: " + url);
            } else {
                // Inherited from AlsaniaEvent, so a closed two-sided event also gets its score
                // loaded.
                result = parseResponse(answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private JSONObject toJSON(SportEvent event) {
        JSONObject json = null;
        try {
            // Only non-null fields are written, so a field left null on the event is absent from
            // the body rather than sent as null.
            json = new JSONObject();

            if(event.getName() != null) {
                json.put(NAME_KEY, event.getName());
            }
            if(event.getComments() != null) {
                json.put(COMMENTS_KEY, event.getComments());
            }

            // Seconds precision with no milliseconds or zone offset, formatted in the formatter's
            // default time zone; a start at 09:05 local time is sent as yyyy-MM-dd'T'09:05:00.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            if(event.getStartDate() != null) {
                json.put(START_DATE_KEY, sdf.format(event.getStartDate().getTime()));
            }
            if(event.getEndDate() != null) {
                json.put(END_DATE_KEY, sdf.format(event.getEndDate().getTime()));
            }
            if(event.getSportUri() != null) {
                json.put(SPORT_URI_KEY, event.getSportUri());
            }
            if(event.getVenueUri() != null) {
                json.put(VENUE_URI_KEY, event.getVenueUri());
            }
            if(event.getInvitationMode() != null) {
                // Sent as the enum ordinal, so reordering the enum constants changes the number
                // the server receives.
                json.put(INVITATION_TYPE_KEY, event.getInvitationMode().ordinal());
            }
        } catch (JSONException e) {
            Log.e("com.alsania", "Error converting Event to JSON");
            // A null return makes postAlsania fail in the caller, which ends the task with null.
            json = null;
        }
        return json;
    }
}
