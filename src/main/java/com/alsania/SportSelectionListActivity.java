/*
 * Lists the cached sports and returns the user's choice in one of three modes, chosen by the
 * REQUEST_CODE extra (multiple selection if the extra is missing). In multiple mode, a tap toggles
 * a sport's check mark in the adapter, and okAction returns the selected URIs under SPORT_URIS. In
 * the single modes, the OK button is hidden, and a tap returns one URI under SPORT_URI and
 * finishes at once. The "with all" mode adds an All Sports header row at position 0; tapping it
 * returns RESULT_OK with no intent, which SearchActivity reads as "no sport filter". Cancelling
 * through the base class returns RESULT_CANCELED.
 */
package com.alsania;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.adapter.SportsAdapter;
import com.alsania.client.AlsaniaSports;
import com.alsania.model.Sport;

import java.util.ArrayList;

/**
 * 
 * List with all the different sports available.
 * 
 * 
 */
public class SportSelectionListActivity extends AlsaniaPlainActivity implements AdapterView.OnItemClickListener {

	public static final int MULTIPLE_SPORT_SELECTION_REQUEST_CODE = 101;
	public static final int SINGLE_SPORT_SELECTION_REQUEST_CODE = 102;
	/** an option to select all sports is added at top */
	public static final int SINGLE_SPORT_SELECTION_WITH_ALL_REQUEST_CODE = 103;
	
	public static final String REQUEST_CODE = "request_code";
	
	/**
	 * Extra key for one URI: it gives the preselected sport in the single modes and carries the
	 * chosen sport back.
	 */
	public static final String SPORT_URI 	= "sport_uri";
	/**
	 * Extra key for the list of URIs: the preselected sports going in, and the selection coming
	 * back from okAction.
	 */
	public static final String SPORT_URIS = "sports_uri";

	private SportsAdapter sportsAdapter  ;
	private int requestCode; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_selection_list);
		sportsAdapter = new SportsAdapter(this, R.layout.cell_sport);
		sportsAdapter.addAll(AlsaniaSports.cachedSports());
		
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		// The preselected URIs are passed to the adapter in every mode, not only in multiple mode.
		ArrayList<String> sportUris = getIntent().getStringArrayListExtra(SPORT_URIS);
		sportsAdapter.setSportsUris(sportUris);
		requestCode = getIntent().getIntExtra( REQUEST_CODE, MULTIPLE_SPORT_SELECTION_REQUEST_CODE );
		
		if( requestCode != MULTIPLE_SPORT_SELECTION_REQUEST_CODE) {
			
			String selectedURI = getIntent().getStringExtra(SPORT_URI);
			if(selectedURI != null)
				sportsAdapter.setSportUri(selectedURI);
			
			// The single modes finish on a tap, so the OK button is hidden.
			View v= findViewById(R.id.okBtn);
			v.setVisibility(View.INVISIBLE);
			
			if(requestCode == SINGLE_SPORT_SELECTION_WITH_ALL_REQUEST_CODE) {
				// The header is inflated from the same cell layout as the sport rows, so it looks
				// the same.
				View sportCell= getLayoutInflater().inflate(R.layout.cell_sport, null);
				((TextView) sportCell.findViewById(R.id.sportNameTV)).setText(R.string.all_sports);
				
				// we need to check by default at "All Sports" row
				View checkView =  sportCell.findViewById(R.id.checkIV);
				// The header shows as checked when no sport was preselected, which matches
				// SearchActivity treating a null sport as all sports.
				if( selectedURI == null) {
					checkView.setVisibility(View.VISIBLE);
				}
				else {
					checkView.setVisibility(View.INVISIBLE);
				}
				// The header is added before setAdapter below; older Android versions throw if a
				// header is added after the adapter is set.
				listView .addHeaderView(sportCell );
			}
		}
		
		listView.setAdapter(sportsAdapter);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Multiple mode has no header, so each position maps directly to a Sport.
		if( requestCode==MULTIPLE_SPORT_SELECTION_REQUEST_CODE)
		{
			Sport sport = (Sport) parent.getItemAtPosition(position);
			sportsAdapter.toggleSport(sport.getResourceUri());
		}
		else {
			// The header sits at position 0. getItemAtPosition takes the header into account, so
			// later rows still resolve to the right Sport.
			if( requestCode == SINGLE_SPORT_SELECTION_WITH_ALL_REQUEST_CODE && position == 0 )
			{
				// we always return OK and no bundle
				setResult(RESULT_OK);
			}
			else {
				
				Sport sport = (Sport) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra(SPORT_URI, sport.getResourceUri());
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	/**
	 * Only reachable in multiple mode, since the single modes hide the OK button.
	 */
	public void okAction(View v) {
		Intent intent = new Intent();
		intent.putExtra(SPORT_URIS , sportsAdapter.getSelectedSports());
		setResult(RESULT_OK,intent);
		finish();
	}

}
