/*
 * Shows the cached sports in a list, keeps the user's choice in the adapter and reports each tap
 * to an optional OnSportClickListener. onCreateView builds the adapter and applies any
 * preselection from the arguments. onResume applies the single-sport argument again, and
 * onItemClick handles a tap according to the mode set through setSelectionType. getSelectedSports
 * reads the multi-choice result, but only after the view has been created.
 */
package com.alsania.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsania.R;
import com.alsania.adapter.SportsAdapter;
import com.alsania.client.AlsaniaSports;
import com.alsania.model.Sport;

import java.util.ArrayList;

public class SportSelectionFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	public static final String SPORT_URIS = "sports_uri";
	public static final String SPORT_URI = "sport_uri";
	public static final String REQUEST_CODE = "request_code";
	
	/**
	 * Decides how onItemClick treats a tap: Multiple toggles sports on and off, Single keeps one
	 * sport, and SingleWithAll reserves row 0 for a choice that is reported as null.
	 */
	public enum SportSelectionType {
		SportSelectionMultiple,
		SportSelectionSingle,
		SportSelectionSingleWithAll
	};

	private ListView listView;
	private SportsAdapter sportsAdapter;
	
	/**
	 * Null until setSelectionType is called; a null mode matches neither checked constant, so taps
	 * fall through to the single-selection branch.
	 */
	private SportSelectionType selectionType;
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_sport_selection_list, null);
		
		this.sportsAdapter = new SportsAdapter(getActivity(), R.layout.cell_sport);
		this.sportsAdapter.addAll(AlsaniaSports.cachedSports());
		
		this.listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setAdapter(this.sportsAdapter);
		listView.setOnItemClickListener(this);
		
		// An optional SPORT_URI argument preselects that sport in the adapter, SPORT_URIS each of
		// its sports.
		if(getArguments() != null) {
			String sportURI = getArguments().getString(SPORT_URI);
			if(sportURI != null) {
				sportsAdapter.setSportUri(sportURI);
			}
			if(getArguments().getStringArrayList(SPORT_URIS) != null) {
				sportsAdapter.getSelectedSports().addAll(getArguments().getStringArrayList(SPORT_URIS));
			}
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so the adapter's single sport is set back to the argument's value
		// even after a tap has chosen another sport.
		super.onResume();
		if(getArguments() != null) {
			String sportURI = getArguments().getString(SPORT_URI);
			if(sportURI != null) {
				sportsAdapter.setSportUri(sportURI);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(selectionType == SportSelectionType.SportSelectionMultiple) {
			Sport sport = (Sport) parent.getItemAtPosition(position);
			this.sportsAdapter.toggleSport(sport.getResourceUri());
			
			if(sportClickListener != null) {
				sportClickListener.onClickOnSport(sport);
			}
		} else if(selectionType == SportSelectionType.SportSelectionSingleWithAll) {
			// Row 0 leaves the adapter untouched and reports null to the listener, so listeners
			// must accept a null sport in this mode.
			if(position == 0) {
				if(sportClickListener != null) {
					sportClickListener.onClickOnSport(null);
				}
			} else {
				Sport sport = (Sport) parent.getItemAtPosition(position);
				this.sportsAdapter.setSportUri(sport.getResourceUri());
				
				if(sportClickListener != null) {
					sportClickListener.onClickOnSport(sport);
				}
			}
		} else {
			// Both single mode and a null mode end here: the tapped sport replaces the adapter's
			// current one.
			Sport sport = (Sport) parent.getItemAtPosition(position);
			this.sportsAdapter.setSportUri(sport.getResourceUri());
			
			if(sportClickListener != null) {
				sportClickListener.onClickOnSport(sport);
			}
		}
	}
	
	public SportSelectionType getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(SportSelectionType selectionType) {
		this.selectionType = selectionType;
	}
	
	//Callback methods
	
	public interface OnSportClickListener {
		
		public void onClickOnSport(Sport sport);
		
	}
	
	/**
	 * Optional; every branch of onItemClick checks it for null before calling it.
	 */
	private OnSportClickListener sportClickListener;
	
	public OnSportClickListener getSportClickListener() {
		return sportClickListener;
	}

	public void setSportClickListener(OnSportClickListener sportClickListener) {
		this.sportClickListener = sportClickListener;
	}
	
	public ArrayList<String> getSelectedSports() {
		// Returns null before onCreateView has created the adapter.
		return this.sportsAdapter == null ? null : this.sportsAdapter.getSelectedSports();
	}

}
