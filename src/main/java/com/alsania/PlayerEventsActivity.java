/*
 * Shows a player's upcoming and past events in one sectioned list. Each onStart starts two
 * background fetches, one per section, keyed by the URI extra or, when that is absent, a positive
 * ID extra. Each fetch fills its own section of the shared adapter, in whatever order they finish.
 * Tapping an event row opens its detail screen.
 */
package com.alsania;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.adapter.UpcomingPastEventsAdapter;
import com.alsania.client.AlsaniaPlayerEvents;
import com.alsania.model.SportEvent;

import java.util.ArrayList;
import java.util.List;

public class PlayerEventsActivity extends AlsaniaBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Takes priority over PLAYER_ID when both extras are present.
	 */
	public static final String PLAYER_URI = "player_uri";
	public static final String PLAYER_ID = "player_id";
	private UpcomingPastEventsAdapter upcomingPastEventsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_events);

		ListView eventsListView = (ListView) findViewById(android.R.id.list);

		// The adapter gets layouts and labels for the event rows, the section separators and the
		// loading or empty row.
		upcomingPastEventsAdapter = new UpcomingPastEventsAdapter(this, R.layout.cell_event, R.layout.cell_past_event,
				R.layout.cell_events_separator, R.string.player_next_events_lbl, R.string.player_past_events_lbl,
				R.layout.cell_empty_item, R.string.loading_events_lbl, R.string.no_events_events_found_lbl);
		eventsListView.setAdapter(upcomingPastEventsAdapter);

		eventsListView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		String userURI = getIntent().getStringExtra(PLAYER_URI);
		if (userURI != null) {
			new AlsaniaPlayerEvents(this, userURI, true) {

				@Override
				protected void onPostExecute(List<SportEvent> result) {
					// A failed fetch becomes an empty list, so the adapter receives an empty
					// section rather than null.
					if (result == null) {
						result = new ArrayList<SportEvent>();
					}
					upcomingPastEventsAdapter.setUpcomingEvents(result);
				};

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			new AlsaniaPlayerEvents(this, userURI, false) {

				@Override
				protected void onPostExecute(List<SportEvent> result) {
					if (result == null) {
						result = new ArrayList<SportEvent>();
					}
					upcomingPastEventsAdapter.setPastEvents(result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {

			// A missing ID reads as 0, so with neither extra nothing is fetched.
			int userId = getIntent().getIntExtra(PLAYER_ID, 0);
			if (userId > 0) {
				new AlsaniaPlayerEvents(this, userId, true) {

					@Override
					protected void onPostExecute(List<SportEvent> result) {
						if (result == null) {
							upcomingPastEventsAdapter.setUpcomingEvents(new ArrayList<SportEvent>());
						} else {
							upcomingPastEventsAdapter.setUpcomingEvents(result);
						}
					};

				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				new AlsaniaPlayerEvents(this, userId, false) {

					@Override
					protected void onPostExecute(List<SportEvent> result) {
						if (result == null) {
							upcomingPastEventsAdapter.setPastEvents(new ArrayList<SportEvent>());
						} else {
							upcomingPastEventsAdapter.setPastEvents(result);
						}
					}

				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		// super.onStart runs after the fetches have been started.
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Object object = adapterView.getItemAtPosition(position);
		// Only SportEvent items open details; a tap on any other item type does nothing.
		if (object instanceof SportEvent) {
			Intent intent = new Intent(this, EventDetailActivity.class);
			intent.putExtra("event_object", (SportEvent) object);
			startActivity(intent);
		}
	}

}
