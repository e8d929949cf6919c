/*
 * Runs a paged wizard that builds or edits a SportEvent through a sport page, a date and time
 * page, an optional venue page and a summary page. onCreate chooses the mode from the intent: an
 * incoming event is reused and its venue is fetched in the background, otherwise a new event is
 * made, which may be tied to a venue passed in. Each page's listener writes its choice into the
 * shared event and calls nextStepClick, which moves the ViewPager forward and adds the summary
 * page when leaving the venue page. The summary fragment calls back onUpdateSportEvent to create
 * the event through AlsaniaEventCreate, and DeleteConfirmationDialogFragment removes an existing
 * one through AlsaniaEventDelete.
 */
package com.alsania;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.client.AlsaniaConnectionError;
import com.alsania.client.AlsaniaEventCreate;
import com.alsania.client.AlsaniaEventDelete;
import com.alsania.client.AlsaniaSports;
import com.alsania.client.AlsaniaVenue;
import com.alsania.fragment.DateTimeDurationFragment;
import com.alsania.fragment.NewEventSummaryFragment;
import com.alsania.fragment.SportSelectionFragment;
import com.alsania.fragment.VenueSelectionFragment;
import com.alsania.model.Sport;
import com.alsania.model.SportEvent;
import com.alsania.model.Venue;

import java.util.Calendar;

public class NewEventActivity extends AlsaniaCreateActivity implements NewEventSummaryFragment.OnUpdateSportEvent, ViewPager.OnPageChangeListener {
	
	/**
	 * Intent extra key for the SportEvent; read in onCreate and also used to hand the created
	 * event to InitialActivity.
	 */
	public static final String EVENT_OBJECT = "event_object";
	
	/**
	 * Intent extra key for a Venue, read both from the starting intent and from the search result
	 * in onActivityResult.
	 */
	public static final String VENUE_OBJECT = "venue_object";
	
	NewEventPagerAdapter mNewEventPagerAdapter;
	
	ViewPager mViewPager;
	
	/**
	 * The initializer is replaced in onCreate, either by the intent's event or by a fresh
	 * SportEvent.
	 */
	private SportEvent event = new SportEvent();

	/**
	 * Set from the intent, the background fetch, a venue click or a search result; pushed to the
	 * summary page when the last page is selected.
	 */
	private Venue venue;
	
	/**
	 * True only for a new event started with a venue extra; it removes the venue page and makes
	 * the summary page exist from the start.
	 */
	private boolean eventOnVenue;
	
	protected TextView titleTextView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_event);
		this.titleTextView = (TextView) this.findViewById(R.id.activityTitleLabel);
		
		// getSerializableExtra gives null when the extra is absent, which sends control to the
		// new-event branch below.
		this.event = (SportEvent) this.getIntent().getSerializableExtra(NewEventActivity.EVENT_OBJECT);
		if (this.event != null) {
			if (this.event.getVenueUri() != null) {
				// The fetch starts before the adapter exists. onPostExecute runs on the main
				// thread after onCreate returns, so mNewEventPagerAdapter is set by then. Its
				// fragments, or the venue fragment's view, may not exist yet.
				AlsaniaVenue task = new AlsaniaVenue(this, this.event.getVenueUri()) {
					@Override
					protected void onPostExecute(Venue result) {
						venue = result;
						if (mNewEventPagerAdapter.venueSelectionFragment != null && mNewEventPagerAdapter.venueSelectionFragment.getView() != null) {
							mNewEventPagerAdapter.venueSelectionFragment.addVenue(result);
						}
						if (mNewEventPagerAdapter.eventSummaryFragment != null) {
							mNewEventPagerAdapter.eventSummaryFragment.setVenue(venue);
							mNewEventPagerAdapter.eventSummaryFragment.updateView();
						}
					}
					
				};
				task.execute();
			}
		} else {
			this.event = new SportEvent();
			// A venue passed in while creating fixes the event to that venue, so no venue page is
			// offered.
			this.venue = (Venue) this.getIntent().getSerializableExtra(VENUE_OBJECT);
			this.eventOnVenue = (this.venue != null);
		}
		
    	// The adapter constructor reads event and eventOnVenue, so it must run after both are set
    	// above.
    	mNewEventPagerAdapter = new NewEventPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mNewEventPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
		
	}

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (this.titleTextView != null) {
	    	// A resource URI marks an event already stored, so the title switches from new to
	    	// edit.
	    	if (this.event.getResourceUri() == null) {
	        	this.titleTextView.setText(R.string.title_activity_new_event);
			} else {
				this.titleTextView.setText(R.string.title_activity_edit_event);
			}
    	}
    	if (this.event.getResourceUri() != null) {
    		// An edit has four pages (indices 0 to 3); ViewPager clamps index 4 to the last one,
    		// opening on the summary.
    		mViewPager.setCurrentItem(4, true);
    	}
    }

    /**
     * Owns the wizard's page fragments and maps page indices to them; the page count changes when
     * the summary page is added.
     */
    public class NewEventPagerAdapter extends FragmentPagerAdapter {

    	private SportSelectionFragment sportSelectionFragment = new SportSelectionFragment();
    	
    	private DateTimeDurationFragment dateTimeDurationFragment = new DateTimeDurationFragment();
    	
    	/**
    	 * Stays null when eventOnVenue is true, which shifts the summary page to index 2.
    	 */
    	private VenueSelectionFragment venueSelectionFragment;

    	/**
    	 * Null until insertSumaryPage runs, unless the constructor creates it for a venue-bound or
    	 * stored event.
    	 */
    	private NewEventSummaryFragment eventSummaryFragment;
    	
    	
    	public NewEventPagerAdapter(FragmentManager fm) {
    		super(fm);
    		
    		this.sportSelectionFragment.setSelectionType(SportSelectionFragment.SportSelectionType.SportSelectionSingle);
    		
    		// The preselected sport is the event's own, else the user's first sport profile, else
    		// the first cached sport.
    		String sportUri = null;
    		if (event.getSportUri() != null) {
    			sportUri = event.getSportUri();
    		} else if (AlsaniaAuthentication.getAuthenticatedUser() != null && 
    				AlsaniaAuthentication.getAuthenticatedUser().getPlayer() != null &&
    				AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getSportProfiles() != null &&
    				AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getSportProfiles().size() > 0) {
				sportUri = AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getSportProfiles().get(0).getSportUri();
			} else {
				Sport sport = AlsaniaSports.cachedSports().get(0);
				if (sport != null) {
					sportUri = sport.getResourceUri();
				}
				
			}
    		// Writing the choice back gives the event a sport even if the user never taps one.
    		event.setSportUri(sportUri);
    		
    		Bundle args = new Bundle();
			args.putString("sport_uri", sportUri);
			sportSelectionFragment.setArguments(args);

    		this.sportSelectionFragment.setSportClickListener(new SportSelectionFragment.OnSportClickListener() {

				@Override
				public void onClickOnSport(Sport sport) {
					// Picking a sport records it and advances straight to the time page.
					event.setSportUri(sport.getResourceUri());
					nextStepClick(null);
				}
    			
    		});
    		
    		// Dates are passed to the time page only when editing an event that has a start date;
    		// the end date is optional.
    		if (event.getStartDate() != null) {
    			args = new Bundle();
    			args.putSerializable("start_date", event.getStartDate());
    			if (event.getEndDate() != null) {
    				args.putSerializable("end_date", event.getEndDate());
    			}
    			this.dateTimeDurationFragment.setArguments(args);
    		}
    		
    		this.dateTimeDurationFragment.setOnStartEndTimeListener(new DateTimeDurationFragment.OnStartEndTimeListener() {

				@Override
				public void onStartEndTime(Calendar fromTime, Calendar endTime) {
					// Both ends come from the time page together, then the wizard advances.
					NewEventActivity.this.event.setStartDate(fromTime);
					NewEventActivity.this.event.setEndDate(endTime);
					NewEventActivity.this.nextStepClick(null);
				}
    			
    		});
    		
    		// The venue page exists only when no venue was given at start.
    		if (!NewEventActivity.this.eventOnVenue) {
    			venueSelectionFragment = new VenueSelectionFragment();
    			Bundle venueArgs = new Bundle();
    			venueArgs.putBoolean("search_buton", true);
    			venueSelectionFragment.setArguments(venueArgs);
    			venueSelectionFragment.setVenueClickListener(new VenueSelectionFragment.OnVenueClickListener() {

    	    		@Override
		    		public void onClickOnVenue(Venue venueSelected) {
    	    			NewEventActivity.this.venue = venueSelected;
    	    			event.setVenueUri(venueSelected.getResourceUri());
    	    			NewEventActivity.this.nextStepClick(null);
    	    		}
    	    		
    	    	});
    		}
    		
    		// A venue-bound or already stored event skips the venue step, so its summary page must
    		// exist up front for getCount.
    		if (NewEventActivity.this.eventOnVenue || event.getResourceUri() != null) {
    			eventSummaryFragment = new NewEventSummaryFragment();
    			eventSummaryFragment.setOnUpdateSportEvent(NewEventActivity.this);
    			eventSummaryFragment.setEvent(event);
    		}
    		
    	}
    	
        @Override
        public Fragment getItem(int i) {
            switch (i) {
            case 0:
            	return this.sportSelectionFragment;
            case 1:
            	return this.dateTimeDurationFragment;
            case 2:
            	// With no venue page, case 2 falls through to case 3, so index 2 returns the
            	// summary fragment.
            	if (venueSelectionFragment != null) {
            		return this.venueSelectionFragment;
            	}
            case 3:
            	return this.eventSummaryFragment;
            default:
            	return null;
            }
        }

        @Override
        public int getCount() {
        	// Sport and time pages always exist; e.g. a new event without a venue has 3 pages,
        	// then 4 once the summary is added.
        	int count = 2;
            if (!NewEventActivity.this.eventOnVenue) {
            	count++;
            }
            if (this.eventSummaryFragment != null) {
            	count++;
            }
            return count;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            switch (i) {
            case 0:
            	return NewEventActivity.this.getString(R.string.new_event_sport_title);
            case 1:
            	return NewEventActivity.this.getString(R.string.new_event_time_title);
            case 2:
            	// Mirrors the fall-through in getItem so page titles line up with the fragments.
            	if (venueSelectionFragment != null) {
            		return NewEventActivity.this.getString(R.string.new_event_venue_title);
            	}
            case 3:
            	return NewEventActivity.this.getString(R.string.new_event_event_title);
            default:
            	return null;
            }
        }
        
        /**
         * Creates the summary fragment once, bound to the current event and this activity; a
         * second call does nothing.
         */
        void insertSumaryPage() {
    		if (this.eventSummaryFragment == null) {
    			
    			FragmentTransaction transaction = NewEventActivity.this.getSupportFragmentManager().beginTransaction();
    			
    			this.eventSummaryFragment = new NewEventSummaryFragment();
    			this.eventSummaryFragment.setOnUpdateSportEvent(NewEventActivity.this);
    			this.eventSummaryFragment.setEvent(NewEventActivity.this.event);
    			
    			transaction.commit();
    			
    			// The adapter must be told its count grew, or the pager would not show the new
    			// page.
    			NewEventActivity.this.mNewEventPagerAdapter.notifyDataSetChanged();
    			
    		}
    	}
    }
    
    public void nextStepClick(View v) {
    	// Leaving the venue page (index 2) adds the summary first: count goes from 3 to 4, so the
    	// check below lets the pager move to index 3.
    	if (this.mNewEventPagerAdapter.venueSelectionFragment != null && 
    			this.mViewPager.getCurrentItem() == 2) {
    		this.mNewEventPagerAdapter.insertSumaryPage();
    	}
    	// Moves one page forward and stays put on the last page.
    	if (this.mViewPager.getCurrentItem() != this.mNewEventPagerAdapter.getCount()-1) {
    		this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem()+1);
    	}
    }

    @Override
    public void cancelAction(View v) {
    	this.finish();
    }

    public SportEvent getEvent() {
		return this.event;
	}

	public void setEvent(SportEvent event) {
		this.event = event;
	}

	@Override
	public void onUpdateSportEvent(SportEvent event) {
    	// The wait panel is shown and the create button disabled until the task reports back, so
    	// one tap gives one create request.
    	findViewById(R.id.waitPanel).setVisibility(View.VISIBLE);
    	findViewById(R.id.eventCreateBtn).setClickable(false);

		AlsaniaEventCreate task = new AlsaniaEventCreate(this, event) {
			
			@Override
			protected void onPostExecute(SportEvent result) {
				// A null result means the create failed. On success InitialActivity is opened with
				// the saved event and the wizard closes.
				if (result != null) {
					
					Intent intent = new Intent(NewEventActivity.this, InitialActivity.class);
					intent.putExtra(EVENT_OBJECT, result);
					startActivity(intent);
					finish();
					
				} else {
					Toast.makeText(NewEventActivity.this, R.string.failed_to_create_event_msg, Toast.LENGTH_SHORT).show();
					findViewById(R.id.waitPanel).setVisibility(View.GONE);
					findViewById(R.id.eventCreateBtn).setClickable(true);
				}
			}
			
		};
		task.execute();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int i) {
        // Selecting the time page copies that fragment's current dates into the event even before
        // the user confirms them.
        if (i == 1) {
        	this.event.setStartDate(this.mNewEventPagerAdapter.dateTimeDurationFragment.getStartDate());
        	this.event.setEndDate(this.mNewEventPagerAdapter.dateTimeDurationFragment.getEndDate());
        }
		// On the last page the summary is refreshed with the latest event and venue, as choices
		// may have changed since it was built.
		if (i == this.mNewEventPagerAdapter.getCount()-1 && this.mNewEventPagerAdapter.eventSummaryFragment != null) {
			this.mNewEventPagerAdapter.eventSummaryFragment.setEvent(event);
			this.mNewEventPagerAdapter.eventSummaryFragment.setVenue(venue);
    		this.mNewEventPagerAdapter.eventSummaryFragment.updateView();
		}
	}

	public void onSearchVenueAction(View view) {
    	Intent intent = new Intent(this, SearchActivity.class);
    	intent.putExtra("venues_only", true);
    	// The search opens in venue-only mode and is narrowed to the event's sport when one is
    	// set.
    	if (event.getSportUri() != null) {
    		intent.putExtra("sport_uri", event.getSportUri());
    	}
    	// FLAG_ACTIVITY_SINGLE_TOP reuses a SearchActivity already at the top of the stack instead
    	// of stacking a new one.
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	// VenueSelectionFragment.SEARCH_VENUE_REQUEST must match the check in onActivityResult.
    	this.startActivityForResult(intent, VenueSelectionFragment.SEARCH_VENUE_REQUEST);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-cancelled result for SEARCH_VENUE_REQUEST replaces the venue. It is also added to
		// the venue list and written to the event's venue URI.
		if (resultCode != RESULT_CANCELED && requestCode == VenueSelectionFragment.SEARCH_VENUE_REQUEST) {
			this.venue = (Venue) data.getSerializableExtra(VENUE_OBJECT);
			this.mNewEventPagerAdapter.venueSelectionFragment.addVenue(this.venue);
			this.event.setVenueUri(this.venue.getResourceUri());
		}
	}

	public void onDeleteEventClick(View view) {
		// Deletion waits for the user's confirmation in the dialog below.
		DialogFragment newFragment = new DeleteConfirmationDialogFragment();
		newFragment.show(this.getSupportFragmentManager(), "DeleteConfirmation");
	}

	public static class DeleteConfirmationDialogFragment extends DialogFragment {
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			ContextThemeWrapper contextThemeWrapper = null;
			
			// Holo dialog themes exist from Honeycomb on; older devices get the plain light theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				contextThemeWrapper = new ContextThemeWrapper(this.getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			} else {
				contextThemeWrapper = new ContextThemeWrapper(this.getActivity(), android.R.style.Theme_Light_NoTitleBar);
			}
			
	        // Use the Builder class for convenient dialog construction
	        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

	        builder.setMessage(R.string.delete_event_confirmation_msg)
	               .setPositiveButton(R.string.delete_event_btn, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {

	       				// The host must be a NewEventActivity; the event to delete is taken from
	       				// it by resource URI.
	       				AlsaniaEventDelete task = new AlsaniaEventDelete(getActivity(), ((NewEventActivity) getActivity()).getEvent().getResourceUri()) {
	       					@Override
	       					protected void onPostExecute(AlsaniaConnectionError result) {
	       						// A null error result means the delete succeeded.
	       						if (result == null) {
	       			    			Toast.makeText(context, R.string.event_deleted_msg, Toast.LENGTH_SHORT).show();
	       			    			Intent intent = new Intent(context, InitialActivity.class);
	       			    	    	// FLAG_ACTIVITY_CLEAR_TOP returns to an InitialActivity
	       			    	    	// already on the stack and closes the screens above it, this
	       			    	    	// wizard included.
	       			    	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	       			    	    	context.startActivity(intent);
	       						} else {
	       			    			Toast.makeText(context, R.string.event_deleted_failed_msg, Toast.LENGTH_SHORT).show();
	       						}
	       					}
	       				};
	       				task.execute();
	               }

	           })
	           .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
	               // Cancelling needs no work; the dialog is dismissed by the button itself.
	               public void onClick(DialogInterface dialog, int id) {
	               }
	           });

	        // Create the AlertDialog object and return it
	        return builder.create();
	    }
	}
	
}
