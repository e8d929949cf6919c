/*
 * Runs a three-page wizard for a new venue: a map page where a location is picked, a multi-select
 * sport page, and a summary page. The activity listens to the map page, stores the chosen location
 * and advances, and when the summary page is selected it hands over that location and the sports
 * selected at that moment. nextStepClick moves forward one page and stops on the last.
 */
package com.alsania;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.fragment.LocationMapFragment;
import com.alsania.fragment.NewVenueSummaryFragment;
import com.alsania.fragment.SportSelectionFragment;
import com.alsania.model.Location;
import com.alsania.model.SportProfile;

import java.util.ArrayList;

public class NewVenueActivity extends AlsaniaCreateActivity implements ViewPager.OnPageChangeListener, LocationMapFragment.OnLocationListener {
	
	NewVenuePagerAdapter mNewVenuePagerAdapter;
	
	ViewPager mViewPager;
	
	/**
	 * Filled only by onLocationSelected and read when the summary page is selected.
	 */
	private Location location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_venue);

    	mNewVenuePagerAdapter = new NewVenuePagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mNewVenuePagerAdapter);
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

    public class NewVenuePagerAdapter extends FragmentPagerAdapter {

    	private LocationMapFragment locationMapFragment = new LocationMapFragment();
    	
    	private SportSelectionFragment sportSelectionFragment = new SportSelectionFragment();
    	
    	private NewVenueSummaryFragment venueSummaryFragment = new NewVenueSummaryFragment();

    	
    	public NewVenuePagerAdapter(FragmentManager fm) {
    		super(fm);

    		// The activity itself receives the map page's location callbacks.
    		this.locationMapFragment.setLocationListener(NewVenueActivity.this);
    		
    		sportSelectionFragment.setSelectionType(SportSelectionFragment.SportSelectionType.SportSelectionMultiple);

    		// Preselects every sport from the signed-in user's sport profiles; with no user or no
    		// profiles no arguments are set and nothing is preselected.
    		ArrayList<String> sportUris = new ArrayList<String>();
    		
    		if (AlsaniaAuthentication.getAuthenticatedUser() != null && 
    					AlsaniaAuthentication.getAuthenticatedUser().getPlayer() != null &&
    					AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getSportProfiles() != null &&
    					AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getSportProfiles().size() > 0) {
    			ArrayList<SportProfile> profiles = AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getSportProfiles();
				if (profiles != null) {
	    			for (SportProfile profile: profiles) {
	    				sportUris.add(profile.getSportUri());
	    			}
    			}
    		}
    		if (sportUris.size() > 0) {
    			Bundle args = new Bundle();
    			args.putStringArrayList("sports_uri", sportUris);
    			sportSelectionFragment.setArguments(args);
			}

    	}
    	
        @Override
        public Fragment getItem(int i) {
            switch (i) {
            case 0:
            	return this.locationMapFragment;
            case 1:
            	return this.sportSelectionFragment;
            case 2:
            	return this.venueSummaryFragment;
            default:
            	return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            switch (i) {
            case 0:
            	return getString(R.string.new_venue_location_title);
            case 1:
            	return getString(R.string.new_venue_sports_title);
            case 2:
            	// The summary page reuses the new-event venue title string.
            	return getString(R.string.new_event_venue_title);
            default:
            	return null;
            }
        }
    }
    
    public void nextStepClick(View v) {
    	// Stops on index 2, the last of the fixed three pages.
    	if (this.mViewPager.getCurrentItem() != this.mNewVenuePagerAdapter.getCount()-1) {
    		this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem()+1);
    	}
    }

    @Override
    public void cancelAction(View v) {
    	this.finish();
    }
    
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// The summary is filled when shown, so sport and location changes made on earlier pages
		// are picked up each time.
		if (index == 2) {
        	this.mNewVenuePagerAdapter.venueSummaryFragment.setSports(this.mNewVenuePagerAdapter.sportSelectionFragment.getSelectedSports());
        	this.mNewVenuePagerAdapter.venueSummaryFragment.setLocation(this.location);
		}
	}

	@Override
	public void onLocationSelected(Location location) {
		this.location = location;
		// A null location is stored but does not advance the wizard.
		if (location != null) {
			this.nextStepClick(null);
		}
	}

	
}
