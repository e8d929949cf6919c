/*
 * Shows the last step of creating or editing a sport event: a name field, three invitation-mode
 * toggles, a summary cell and a venue cell. The caller must supply the event through setEvent
 * before the view is built, and the venue before create is pressed, since both are read there
 * without null checks. Pressing create copies the name, the checked mode and the venue's URI into
 * that same event object, then passes it to the OnUpdateSportEvent callback. updateView refills
 * the views from the event on every start.
 */
package com.alsania.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alsania.R;
import com.alsania.helper.ViewHelper;
import com.alsania.model.EventInvitationMode;
import com.alsania.model.SportEvent;
import com.alsania.model.Venue;

public class NewEventSummaryFragment extends Fragment {

    private View eventSummaryCell;
    private View venueCell;
    private Venue venue;
    private SportEvent event;
    private EditText eventNameText;
    private ToggleButton eventPrivateButton;
    private ToggleButton eventNetworkButton;
    private ToggleButton eventPublicButton;
    public static final String SPORT_EVENT_KEY = "event";
    public static final String VENUE_KEY = "venue";
    private OnUpdateSportEvent onUpdateSportEvent;

    public interface OnUpdateSportEvent
    {
        public void onUpdateSportEvent(SportEvent event);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_event_summary, null);
        this.eventNameText = (EditText)view.findViewById(R.id.eventNameET);
        // Enter on key-down is consumed and only clears focus, so it never reaches the field's
        // default handling; other keys, and the key-up of Enter, pass through.
        this.eventNameText.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            eventNameText.clearFocus();
                            return true;
                    }
                }
                return false;
            }
        });
        this.eventSummaryCell = view.findViewById(R.id.cell_event_summary);
        this.venueCell = view.findViewById(R.id.venue_cell);
        this.eventPrivateButton = (ToggleButton)view.findViewById(R.id.eventPrivateBtn);
        // All three toggles share one listener, which makes them act as a single choice.
        this.eventPrivateButton.setOnClickListener(invitationModeClickListener);
        this.eventNetworkButton = (ToggleButton)view.findViewById(R.id.eventNetworkBtn);
        this.eventNetworkButton.setOnClickListener(invitationModeClickListener);
        this.eventPublicButton = (ToggleButton)view.findViewById(R.id.eventPublicBtn);
        this.eventPublicButton.setOnClickListener(invitationModeClickListener);
        // The event's own mode is preselected, so an edit keeps it; a new event starts on Public.
        EventInvitationMode mode = event.getInvitationMode();
        // Any mode other than OwnerOnly or Network, null included, lands on Public. The listener
        // is called directly so the same unchecking logic sets the start state; as a field
        // initializer it already exists here even though it is declared further down.
        invitationModeClickListener.onClick(mode == EventInvitationMode.EventInvitationModeOwnerOnly ? this.eventPrivateButton
                : mode == EventInvitationMode.EventInvitationModeNetwork ? this.eventNetworkButton : this.eventPublicButton);
        
        Button createButton = (Button)view.findViewById(R.id.eventCreateBtn);
        // An event with a resource URI is treated as existing: the button reads as update and
        // delete is shown. Without a URI, delete is hidden.
        if(event.getResourceUri() != null)
        {
            createButton.setText(R.string.update_event_btn);
            view.findViewById(R.id.eventDeleteBtn).setVisibility(View.VISIBLE);
        }
        else
        {
            view.findViewById(R.id.eventDeleteBtn).setVisibility(View.GONE);
        }
        
        createButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A name of only spaces counts as empty and shows a message; when the name is
                // valid, the untrimmed text is what gets stored.
                if(eventNameText.getText().toString().trim().length() == 0)
                {
                    Toast.makeText(NewEventSummaryFragment.this.getActivity(), R.string.event_create_name_required_lbl, Toast.LENGTH_SHORT).show();  
                }
                else
                {
                    event.setName(eventNameText.getText().toString());
                    // The mode is taken from the checked toggle, tested in the order Public,
                    // Network, Private.
                    if(eventPublicButton.isChecked())
                        event.setInvitationMode(EventInvitationMode.EventInvitationModePublic);
                    else if(eventNetworkButton.isChecked())
                        event.setInvitationMode(EventInvitationMode.EventInvitationModeNetwork);
                    else if(eventPrivateButton.isChecked())
                        event.setInvitationMode(EventInvitationMode.EventInvitationModeOwnerOnly);
                    event.setVenueUri(venue.getResourceUri());
                    // Without a callback, the event is still changed in place, but no one is
                    // notified.
                    if(onUpdateSportEvent != null)
                        onUpdateSportEvent.onUpdateSportEvent(event);
                }
            }
        });
        return view;
    }
    
    @Override
        public void onStart() {
            super.onStart();
            // Because this runs on each start, the name field is reset to the event's stored name,
            // so text typed but not yet saved by create is replaced after a stop and start.
            updateView();
        }
    
    private OnClickListener invitationModeClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // A ToggleButton flips itself before its click listener runs. Clearing all three and
            // then checking the clicked one keeps it checked even when the user taps the one
            // already checked, so exactly one stays selected.
            eventPrivateButton.setChecked(false);
            eventNetworkButton.setChecked(false);
            eventPublicButton.setChecked(false);
            ((ToggleButton)v).setChecked(true);
        }
    };

    /**
     * Every view is null-checked so this can run before the view exists. It does nothing without
     * an event. The summary cell also waits for a start date, which an event started from a venue
     * only gets on the time page.
     */
    public void updateView() {
        if(this.event == null)
            return;
        if(this.eventNameText != null)
            this.eventNameText.setText(this.event.getName());
        if(this.eventSummaryCell != null && this.event.getStartDate() != null)
            ViewHelper.updateSummaryViewWithSportEvent(this.eventSummaryCell, this.event);
        if(this.venueCell != null)
            ViewHelper.updateViewWithVenue(venueCell, this.venue, null);
    }

    public OnUpdateSportEvent getOnUpdateSportEvent() {
        return onUpdateSportEvent;
    }

    public void setOnUpdateSportEvent(OnUpdateSportEvent onUpdateSportEvent) {
        this.onUpdateSportEvent = onUpdateSportEvent;
    }

    public SportEvent getEvent() {
        return event;
    }

    public void setEvent(SportEvent event) {
        // The event is held by reference: create edits this same object, so the caller sees the
        // new name, mode and venue URI even before the callback runs.
        this.event = event;
    }

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }
}
