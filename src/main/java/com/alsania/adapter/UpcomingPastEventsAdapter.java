package com.alsania.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsania.model.SportEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom list view adapter to connect and show {@link List} of {@link SportEvent} of a player.
 * This adapter divides the list into two different sections, one for the upcoming events
 * and the another for the past events, each one preceded by a title.
 * 
 */
public class UpcomingPastEventsAdapter implements ListAdapter {
	/**
	 * Row types returned by getItemViewType. They must stay within 0..3 because getViewTypeCount
	 * reports 4, and ListView only recycles a view into rows of the same type.
	 */
	private static final int TITLE_TYPE = 0;
	private static final int EMPTY_LOADING_TYPE = 1;
	private static final int UPCOMING_TYPE = 2;
	private static final int PAST_TYPE = 3;
	
	/**
	 * Both inner adapters are created in the constructor and filled through setUpcomingEvents and
	 * setPastEvents. Their counts decide the row layout.
	 */
	private SportEventsAdapter upcomingEventsAdapter;
	private SportEventsAdapter pastEventsAdapter;
	
	private int separatorLayout;
	private int upcomingTitleString;
	private int pastTitleString;
	private int loadEmptyLayout;
	private int loadingString;
	private int emptyString;
	
	private Context context;
	
	/**
	 * Both sections start as loading, so until a setter runs each placeholder row shows the
	 * loading text and progress view.
	 */
	private boolean upcomingLoading = true;
	private boolean pastLoading = true;

	/**
	 * Observers are kept here rather than in the inner adapters. A duplicate registration is
	 * notified twice.
	 */
	private ArrayList<DataSetObserver> dataSetObservers = new ArrayList<DataSetObserver>();

	/**
	 * Constructor of class, initialize created {@link SportEventsAdapter} adapters
	 * which will be attached to this adapter. Different parameters to make a completed
	 * view for our player.
	 * 
	 * @param upcomingLayout int resource layout for each upcoming item
	 * @param pastLayout int resource layout for each past item
	 * @param separatorLayout int resource layout for separator
	 * @param upcomingTitleString int resource string for upcoming title 
	 * @param pastTitleString int resource string for past title
	 * @param loadEmptyLayout int resource layout for a loading when items are on their way,
	 *        or to show that there is no items to be populated in a section (upcoming, past).
	 * @param loadingString int resource string to be used while the events of a section
	 *        are still being loaded.
	 * @param emptyString int resource string to be used when there is no sport events to
	 * 	      be populated.
	 */
	public UpcomingPastEventsAdapter(Context context, int upcomingLayout, int pastLayout, 
			int separatorLayout, int upcomingTitleString, int pastTitleString,
			int loadEmptyLayout, int loadingString, int emptyString) {
		this.context = context;
		upcomingEventsAdapter = new SportEventsAdapter(context, upcomingLayout);
		pastEventsAdapter = new SportEventsAdapter(context, pastLayout);
		// A score an inner adapter fetches for its row reaches this list's observers.
		DataSetObserver innerObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetObservers();
			}
		};
		upcomingEventsAdapter.registerDataSetObserver(innerObserver);
		pastEventsAdapter.registerDataSetObserver(innerObserver);
		
		this.separatorLayout = separatorLayout;
		
		this.upcomingTitleString = upcomingTitleString;
		this.pastTitleString = pastTitleString;
		
		this.loadEmptyLayout = loadEmptyLayout;
		
		this.loadingString = loadingString;
		this.emptyString = emptyString;
	}
	
	/**
	 * Row layout is: upcoming title, the upcoming events or one placeholder, past title, the past
	 * events or one placeholder. With 3 upcoming and 0 past events the count is 2 + 3 + 1 = 6: row
	 * 0 is a title, rows 1 to 3 are events, row 4 is the past title and row 5 is a placeholder.
	 * The count is never below 4. getItem, getItemViewType, getView and isEnabled walk the same
	 * layout and must change with it.
	 */
	@Override
	public int getCount() {
		synchronized (this) {
			// + 2 is for the title for upcoming and past events
			int result = 2;
			// If one of those sets is empty, we must show a loading or empty element
			result += upcomingEventsAdapter.getCount() > 0 ? 
					upcomingEventsAdapter.getCount() : 1; 
			result += pastEventsAdapter.getCount() > 0 ? 
					pastEventsAdapter.getCount() : 1; 
			return result;
		}

	}

	@Override
	public Object getItem(int position) {
		// Placeholder rows return the empty text even while the section is still loading. Only
		// getView shows the loading state.
		synchronized (this) {
			// offset counts the rows already passed, so position - offset is the index inside the
			// block being tested. Only a position at or past getCount() falls through to the
			// exception at the end.
			int offset = 0;
			if (position - offset == 0) {
				// Show presentation for upcoming events
				return context.getString(upcomingTitleString);
			}
			// next one
			offset++;
			if (upcomingEventsAdapter.getCount() == 0) {
				if (position - offset == 0) {
					return context.getString(emptyString);
				}
				// Go behind empty check
				offset++;
			} else if (position - offset >= upcomingEventsAdapter.getCount()) {
				// Go to next block if it is not 
				offset += upcomingEventsAdapter.getCount();
			} else {
				return upcomingEventsAdapter.getItem(position-offset);
			}
			if (position - offset == 0) {
				// Show presentation for past events
				return context.getString(pastTitleString);
			}
			// next one
			offset++;
			if (pastEventsAdapter.getCount() == 0) {
				if (position - offset == 0) {
					return context.getString(emptyString);
				}
				// Go behind empty check
				offset++;
			} else if (position - offset >= pastEventsAdapter.getCount()) {
				// Go to next block if it is not 
				offset += pastEventsAdapter.getCount();
			} else {
				return pastEventsAdapter.getItem(position-offset);
			}
			// this should not happen
			throw new IllegalStateException("Error processing enabled in " +
					"UpcomingPastEventsAdapter. (Offset: " + offset + ")");
		}
	}

	/**
	 * Always 0. hasStableIds returns false, so ListView does not rely on these ids.
	 */
	@Override
	public long getItemId(int position) {
		// We don't use this feature
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		synchronized (this) {
			int offset = 0;
			if (position - offset == 0) {
				return TITLE_TYPE;
			}
			// next one
			offset++;
			if (upcomingEventsAdapter.getCount() == 0) {
				if (position - offset == 0) {
					return EMPTY_LOADING_TYPE;
				}
				// Go behind empty check
				offset++;
			} else if (position - offset >= upcomingEventsAdapter.getCount()) {
				// Go to next block if it is not 
				offset += upcomingEventsAdapter.getCount();
			} else {
				return UPCOMING_TYPE;
			}
			if (position - offset == 0) {
				return TITLE_TYPE;
			}
			// next one
			offset++;
			if (pastEventsAdapter.getCount() == 0) {
				if (position - offset == 0) {
					return EMPTY_LOADING_TYPE;
				}
				// Go behind empty check
				offset++;
			} else if (position - offset >= pastEventsAdapter.getCount()) {
				// Go to next block if it is not 
				offset += pastEventsAdapter.getCount();
			} else {
				return PAST_TYPE;
			}
			// this should not happen
			throw new IllegalStateException("Error processing cell type in " +
					"UpcomingPastEventsAdapter. (Offset: " + offset + ")");
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView goes to whichever builder owns the row. ListView only offers a recycled view
		// of the same type, so a title or placeholder view never reaches the inner adapters.
		synchronized (this) {
			int offset = 0;
			if (position - offset == 0) {
				return getTitleView(convertView, upcomingTitleString);
			}
			// next one
			offset++;
			if (upcomingEventsAdapter.getCount() == 0) {
				if (position - offset == 0) {
					// The placeholder shows loading while the section's list is null, and the
					// empty text once an empty list has arrived.
					return getEmptyLoadView(convertView, upcomingLoading);
				}
				// Go behind empty check
				offset++;
			} else if (position - offset >= upcomingEventsAdapter.getCount()) {
				// Go to next block if it is not 
				offset += upcomingEventsAdapter.getCount();
			} else {
				return upcomingEventsAdapter.getView(position-offset, convertView, parent);
			}
			if (position - offset == 0) {
				return getTitleView(convertView, pastTitleString);
			}
			// next one
			offset++;
			if (pastEventsAdapter.getCount() == 0) {
				if (position - offset == 0) {
					return getEmptyLoadView(convertView, pastLoading);
				}
				// Go behind empty check
				offset++;
			} else if (position - offset >= pastEventsAdapter.getCount()) {
				// Go to next block if it is not 
				offset += pastEventsAdapter.getCount();
			} else {
				return pastEventsAdapter.getView(position-offset, convertView, parent);
			}
			// this should not happen
			throw new IllegalStateException("Error processing view in " +
					"UpcomingPastEventsAdapter. (Offset: " + offset + ")");
		}
	}

	/**
	 * Must equal the number of row types declared above.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * The titles and placeholders always exist, so the list is never empty and ListView's empty
	 * view never shows.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		this.dataSetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		this.dataSetObservers.remove(observer);
	}

	/**
	 * Titles and placeholder rows are disabled; isEnabled returns true only for event rows.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		synchronized (this) {
			int offset = 0;
			if (position - offset == 0) {
				// Show presentation for upcoming events
				return false;
			}
			// next one
			offset++;
			if (upcomingEventsAdapter.getCount() == 0) {
				if (position - offset == 0) {
					return false;
				}
				// Go behind empty check
				offset++;
			} else if (position - offset >= upcomingEventsAdapter.getCount()) {
				// Go to next block if it is not 
				offset += upcomingEventsAdapter.getCount();
			} else {
				return true;
			}
			if (position - offset == 0) {
				// Show presentation for past events
				return false;
			}
			// next one
			offset++;
			if (pastEventsAdapter.getCount() == 0) {
				if (position - offset == 0) {
					return false;
				}
				// Go behind empty check
				offset++;
			} else if (position - offset >= pastEventsAdapter.getCount()) {
				// Go to next block if it is not 
				offset += pastEventsAdapter.getCount();
			} else {
				return true;
			}
			// this should not happen
			throw new IllegalStateException("Error processing enabled in " +
					"UpcomingPastEventsAdapter. (Offset: " + offset + ")");
		}
	}

	/**
	 * Method that builds a view from title int resource mentioned. This view
	 * will become the title for the list view items that will be presented in this
	 * adapter.
	 * 
	 * @param convertView View
	 * @param titleString int resource string that is going to be used as a title
	 * @return View containing the title.
	 */
	private View getTitleView(View convertView, int titleString) {
		// A recycled title view keeps its layout and only gets new text. If the layout has no
		// android.R.id.text1, the text is not set.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			convertView = vi.inflate(separatorLayout, null);
		}

		TextView title = (TextView)convertView.findViewById(android.R.id.text1);
		if (title != null) {
			title.setText(titleString);
		}

		return convertView;
	}

	/**
	 * Method used to create a view that contains the load empty layout. This will be replaced
	 * by elements being loaded when they are ready to be populated into the list.
	 * 
	 * @param convertView View to be modified if necessary
	 * @param loading if we are still loading elements or not.
	 * @return View containing the load or the empty notification.
	 */
	private View getEmptyLoadView(View convertView, boolean loading) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			convertView = vi.inflate(loadEmptyLayout, null);
		}

		// If the layout has no android.R.id.text1, neither the text nor the progress view is
		// updated.
		TextView title = (TextView)convertView.findViewById(android.R.id.text1);
		if (title != null) {
			if (loading) {
				// Visibility is set in both branches because a recycled view may come from the
				// other state.
				View progress = convertView.findViewById(android.R.id.progress);
				if (progress != null) {
					progress.setVisibility(View.VISIBLE);
				}

				title.setText(loadingString);
			} else {
				View progress = convertView.findViewById(android.R.id.progress);
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}

				title.setText(emptyString);
			}
		}

		return convertView;
	}
	
	/**
	 * Notify all data set observers that, a change occurred.
	 */
	private void notifyDataSetObservers() {
		// Runs on the caller's thread. The setters call it while holding this adapter's lock.
		for(DataSetObserver observer : dataSetObservers) {
			observer.onChanged();
		}
	}
	
	/**
	 * Set the list of upcoming Sport events of a player; null means they are
	 * still being loaded.
	 * 
	 * @param upcomingEvents List of {@link SportEvent}
	 */
	public void setUpcomingEvents(List<SportEvent> upcomingEvents) {
		// null marks the section as loading, and an empty list shows the empty text. The old
		// events are cleared first in both cases.
		synchronized (this) {
			upcomingEventsAdapter.clear();
			upcomingLoading = (upcomingEvents == null);
			if (upcomingEvents != null) {
				upcomingEventsAdapter.addSports(upcomingEvents);
			}
			notifyDataSetObservers();
		}
	}

	/**
	 * Set the list of past Sport events of a player; null means they are
	 * still being loaded.
	 * 
	 * @param pastEvents List of {@link SportEvent}
	 */
	public void setPastEvents(List<SportEvent> pastEvents) {
		synchronized (this) {
			pastEventsAdapter.clear();
			pastLoading = (pastEvents == null);
			if (pastEvents != null) {
				pastEventsAdapter.addSports(pastEvents);
			}
			notifyDataSetObservers();
		}
	}
	
	/**
	 * After everything is set, fields are modified and we must signalize
	 * to the observers that a change has been established, so the list view may
	 * display that update.
	 */
	public void refreshListView() {
		// Notifies without taking the adapter's lock.
		this.notifyDataSetObservers();
	}
	
}
