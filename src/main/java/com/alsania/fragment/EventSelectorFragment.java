package com.alsania.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.alsania.AlsaniaApplication;
import com.alsania.R;
import com.alsania.adapter.SportEventsAdapter;
import com.alsania.model.SportEvent;

import java.util.ArrayList;

/**
 * Lists the application's events and hands the tapped one to the host activity.
 */
public class EventSelectorFragment extends DialogFragment {

    private ArrayList<SportEvent> events;
	
	private EventSelectorListener mListener;
	 
	   /**
	    * The host activity must implement EventSelectorListener. Otherwise attaching fails at once
	    * with a descriptive ClassCastException.
	    */
	   @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // Verify that the host activity implements the callback interface
	        try {
	            // Instantiate the EventSelectorListener so we can send events to the host
	            mListener = (EventSelectorListener) activity;
	        } catch (ClassCastException e) {
	            // The activity doesn't implement the interface, throw exception
	            throw new ClassCastException(activity.toString()
	                    + " must implement EventSelectorListener");
	        }
	    }
		/**
		 * The event list is fetched again each time the dialog is created.
		 */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			events = ((AlsaniaApplication) getActivity().getApplication())
					.getEvents();
			
	    	Context themedContext;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			} else {
				themedContext = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Light_NoTitleBar);
			}
	        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
	    
	        builder.setTitle(R.string.event_selector_title_dialog);
		    builder.setAdapter(new SportEventsAdapter(getActivity(), R.layout.cell_event, events),
	    		new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	                   // which is the adapter position, and it indexes the same list the adapter
	                   // was given.
	                   mListener.onEventSelectorClick(events.get(which));
	               }
	    		
		    });
	    	
	        // Create the AlertDialog object and return it
	        return builder.create();
	    }	
		
	    
		/* The activity that creates an instance of this dialog fragment must
    	 * implement this interface in order to receive event callbacks. */
    	public interface EventSelectorListener {
    	    public void onEventSelectorClick(SportEvent event);
    	}	    
}
