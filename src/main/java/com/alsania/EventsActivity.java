/*
 * Lists the events cached by the application and opens either one event's detail screen or a map
 * of all listed events. onStart refills the adapter from the application each time the screen
 * becomes visible and, when a next-page URL is stored, asks the adapter to add that page. The map
 * action writes the adapter's current rows back into the application before starting
 * EventsMapActivity, which reads them there.
 */
package com.alsania;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.adapter.SportEventsAdapter;
import com.alsania.model.SportEvent;

import java.util.ArrayList;

public class EventsActivity extends AlsaniaBaseActivity implements AdapterView.OnItemClickListener {

	private SportEventsAdapter eventsAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events);

		final ListView listView = (ListView) findViewById(android.R.id.list);
		eventsAdapter = new SportEventsAdapter(this, R.layout.cell_event);
		listView.setAdapter(eventsAdapter);
		listView.setOnItemClickListener(this);
		// The empty view stands in for the list while the adapter has no rows.
		listView.setEmptyView(findViewById(android.R.id.empty));
	}

	@Override
	protected void onStart() {
		super.onStart();

		final AlsaniaApplication application = (AlsaniaApplication) getApplication();
		// Running this in onStart rather than onCreate means that returning from the map reloads
		// the list that onEventsMapAction stored.
		eventsAdapter.setEvents(application.getEvents());
		if (application.getNextEventsUrl() != null)
			eventsAdapter.addNextEvents(application.getNextEventsUrl());

		// GOOGLE Analytics.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// GOOGLE Analytics.
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
		final Object object = arg0.getItemAtPosition(position);
		// Rows that are not SportEvent objects are ignored by the click handler.
		if (object instanceof SportEvent) {
			final Intent intent = new Intent(this, EventDetailActivity.class);
			// The same key string as EventScoreActivity.EVENT_OBJECT, with the event passed as a
			// serializable extra.
			intent.putExtra("event_object", (SportEvent)object);
			startActivity(intent);
		}
	}

	public void onEventsMapAction(View v) {
		// The map reads the application's events: hand it the list as it stands, further pages
		// included, which are then loaded already.
		final ArrayList<SportEvent> events = new ArrayList<SportEvent>();
		for (int i = 0; i < eventsAdapter.getCount(); i++)
			events.add(eventsAdapter.getItem(i));
		((AlsaniaApplication) getApplication()).setEvents(events, null);
		startActivity(new Intent(this, EventsMapActivity.class));
	}

}
