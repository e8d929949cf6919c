/*
 * Lists sport events in a caller-supplied cell layout, filling each row through
 * ViewHelper.updateViewWithSportEvent. Rows whose event has no score start a background score
 * request, and the list is refreshed when a score arrives. Further result pages are fetched by
 * addNextEvents, which appends each page and follows the next URL the request exposes until none
 * is left.
 */
package com.alsania.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alsania.client.AlsaniaEventScoreGet;
import com.alsania.client.AlsaniaSearchEvents;
import com.alsania.helper.ViewHelper;
import com.alsania.model.SportEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SportEventsAdapter extends ArrayAdapter<SportEvent> {
	
	private int layoutResource;

	public SportEventsAdapter(Context context, int resource) {
		super(context, resource);
		this.layoutResource = resource;
		
	}
	
	public SportEventsAdapter(Context context, int resource, List<SportEvent> objects) {
		super(context, resource, objects);
		this.layoutResource = resource;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(layoutResource, null);
		}
		
		final SportEvent event = this.getItem(position);
		
		// Every bind of a row without a score starts a new fetch. The list is refreshed only when
		// a score arrives; a failed fetch (null) changes nothing.
		if (event.getScore() == null) {
			new AlsaniaEventScoreGet(getContext(), event) {
				protected void onPostExecute(SportEvent result) {
					if (result != null && result.getScore() != null) {
						SportEventsAdapter.this.notifyDataSetChanged();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		ViewHelper.updateViewWithSportEvent(convertView, event);
		
		return convertView;
	}
	
	
	/**
	 * Appends in iteration order, keeping the existing rows.
	 */
	public void addSports(Collection<SportEvent> models) {
		for (SportEvent sportModel : models) {
			this.add(sportModel);
		}
	}

	
	/**
	 * Replaces the contents; a null list leaves the adapter empty.
	 */
	public void setEvents(List<SportEvent> events) {
		this.clear();
		if (events != null) {
			for (SportEvent e : events) {
				this.add(e);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * A null URL does nothing. Each page's request runs through execute, and a failed page returns
	 * null, which stops the chain without changing the list. For example, three pages whose last
	 * has no next URL run three requests one after another, each appending its events.
	 */
	public void addNextEvents(String nextUrl) {
		if (nextUrl != null) {
			new AlsaniaSearchEvents(getContext(), nextUrl) {
				protected void onPostExecute(ArrayList<SportEvent> result) {
					if (result != null) {
						for (SportEvent model : result) {
							SportEventsAdapter.this.add(model);
						}
						SportEventsAdapter.this.notifyDataSetChanged();
						if (this.nextEventsUrl != null) {
							SportEventsAdapter.this.addNextEvents(nextEventsUrl);
						}
					}
				};
			}.execute();
		}
	}

}
