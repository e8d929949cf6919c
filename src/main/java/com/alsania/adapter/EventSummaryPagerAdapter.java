package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alsania.EventDetailActivity;
import com.alsania.R;
import com.alsania.helper.ViewHelper;
import com.alsania.model.SportEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of event summaries that always ends with one extra create-event page, so getCount is the
 * summary count plus one.
 */
public class EventSummaryPagerAdapter extends PagerAdapter {

	private Context context;
	private View createNewEventView;
	private ArrayList<View> eventSummaryViews = new ArrayList<View>();

	public EventSummaryPagerAdapter(Context context) {
		super();

		this.context = context;

		// Create the Create Event summary
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		createNewEventView = inflater.inflate(R.layout.cell_create_event, null);
	}

	@Override
	public int getItemPosition(Object object) {
		// Empty list, only create
		if (object == eventSummaryViews) {
            return eventSummaryViews.size();
        }

		// Find the view's position
		int index = eventSummaryViews.indexOf(object);
		// POSITION_NONE makes the pager drop pages whose view left the list.
		return index != -1 ? index : POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v;
		// Any position past the summaries maps to the create-event page.
		if (position < eventSummaryViews.size()) {
			v = eventSummaryViews.get(position);
		} else {
			v = createNewEventView;
		}

		// Only add the view if it isn't attached to a parent yet
		ViewParent oldParent = v.getParent();

		// The same View objects are handed out on every instantiation; adding one that already has
		// a parent throws, so it is added only when detached.
		if (oldParent == null) {
			container.addView(v);
		}

		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page given may have left the list already (setEvents makes new views), so the view
		// itself is removed, not the one now at its position.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return eventSummaryViews.size() + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setEvents(List<SportEvent> events) {
		eventSummaryViews.clear();
		// Observers are notified even for an empty list, so the pager falls back to only the
		// create-event page.
		if (events == null || events.isEmpty()) {
			notifyDataSetChanged();
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (SportEvent event: events) {
				View v = inflater.inflate(R.layout.cell_event_summary, null);
				ViewHelper.updateSummaryViewWithSportEvent(v, event);

				eventSummaryViews.add(v);
				// Each listener keeps its own event; the detail screen must read it under the key
				// "event_object".
				v.setOnClickListener(new EventClickListener(event));
			}

			notifyDataSetChanged();
		}
	}

	public int addView(View v) {
		return addView(v, eventSummaryViews.size());
	}

	public int addView(View v, int position) {
		// Does not notify; callers must call notifyDataSetChanged for the pager to show the page.
		// Position may range from 0 to the current size.
		this.eventSummaryViews.add(position, v);
        return position;
	}

	public int removeView(ViewPager pager, View v) {
		return removeView(pager, this.eventSummaryViews.indexOf(v));
	}

	public int removeView(ViewPager pager, int position) {
		// ViewPager doesn't have a delete method; the closest is to set the adapter
		// Then put in our pages to the adapter, which will reconstruct the ViewPager
		pager.setAdapter(null);

		// With the adapter detached the pager holds no pages while the list shrinks; setting it
		// again rebuilds them from the new list.
		this.eventSummaryViews.remove(position);

		pager.setAdapter(this);

        return position;
    }

	public View getView(int position) {
        return this.eventSummaryViews.get(position);
    }
	
	private class EventClickListener implements View.OnClickListener {
		private SportEvent event;

		public EventClickListener(SportEvent event) {
			this.event = event;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(EventSummaryPagerAdapter.this.context, EventDetailActivity.class);
			intent.putExtra("event_object", event);

			EventSummaryPagerAdapter.this.context.startActivity(intent);
		}
	}
}
