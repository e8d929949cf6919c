/*
 * Lays out a SportEvent's participants as list rows: one header row, an optional join row, then
 * numRows participant rows. setEvent drives everything. It stores the event, derives numRows
 * through setTeams, finds which team holds the authenticated player, reports that side to the
 * listener, then notifies registered observers. getCount, getItemViewType and getView each repeat
 * the same join-row test on event status, participant side and getCanJoin, so they must change
 * together or positions and view types drift apart. No row is enabled.
 */
package com.alsania.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsania.R;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.helper.ViewHelper;
import com.alsania.model.EventStatus;
import com.alsania.model.Player;
import com.alsania.model.SportEvent;
import com.alsania.model.Team;

import java.util.ArrayList;
import java.util.List;

public class EventDetailAdapter implements ListAdapter {
	
	private SportEvent event;
	/**
	 * Number of participant rows after the header and join rows; only setTeams sets it.
	 */
	private int numRows;
	private EventParticipantListener participantListener;
	/**
	 * 0 when the authenticated player is on no team, otherwise the 1-based index of their team. It
	 * decides whether the join row shows and what its buttons say.
	 */
	private int partcipantSide;

	private Context context;
	private ArrayList<DataSetObserver> dataSetObservers = new ArrayList<DataSetObserver>();

	/**
	 * Ordinals double as ListView view type ids, so getViewTypeCount returns the number of
	 * constants.
	 */
	enum EventDetailCellType {
		EventDetailCellParticipantHeader,
		EventDetailCellParticipantJoin,
		EventDetailCellParticipants,
		EventDetailCellRSVP
	};

	public interface EventParticipantListener {
		public void onEventParticipant(int side);
	}

	public EventDetailAdapter(Context context) {
		this.context = context;
	}

	@Override
	public boolean areAllItemsEnabled() { return false; }

	@Override
	public boolean isEnabled(int position) { return false; }

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservers.remove(observer);
	}

	@Override
	public int getCount() {
		// Without an event no row is built, so the methods that read the event are never asked for
		// a row.
		if (event == null) {
			return 0;
		} else {
			int count = 1; // Header
			// Example: an event that is neither closed nor a workout, where the player is on no
			// team and getCanJoin is false, has 1 + numRows rows.
			if (event.getStatus() != EventStatus.EventStatusClosed && event.getStatus() != EventStatus.EventStatusWorkout && (partcipantSide > 0 || event.getCanJoin())) {
				count += 1; // Join
			}
			count += this.numRows; // Participants

			return count;
		}
	}

	@Override
	public Object getItem(int position) { return null; }

	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public boolean hasStableIds() { return false; }

	@Override
	public int getViewTypeCount() { return EventDetailCellType.values().length; }

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		if (position == 0) {
			type = EventDetailCellType.EventDetailCellParticipantHeader.ordinal();
		} else {
			position -= 1;
			// Position 1 is the join row only when the join-row test holds; otherwise it and every
			// later position are participant rows.
			if (position == 0 && event.getStatus() != EventStatus.EventStatusClosed && event.getStatus() != EventStatus.EventStatusWorkout && (partcipantSide > 0 || event.getCanJoin())) {
				type = EventDetailCellType.EventDetailCellParticipantJoin.ordinal();
			} else {
				position -= 1;
				type = EventDetailCellType.EventDetailCellParticipants.ordinal();
			}
		}

		return type;
	}

	@Override
	public boolean isEmpty() { return false; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0) {
			view = getHeaderView(convertView);
		} else {
			position -= 1;
			// Positions shift past the header and, when present, the join row. With a join row,
			// position 3 maps to participant row 1; without one, it maps to row 2.
			if (event.getStatus() != EventStatus.EventStatusClosed && event.getStatus() != EventStatus.EventStatusWorkout && (partcipantSide > 0 || event.getCanJoin())) {
				if (position == 0) {
					view = getJoinView(convertView);
					return view;
				}
				position -= 1;
			}
			view = getParticipantView(convertView, position);
		}

		return view;
	}

	/**
	 * numRows is the largest team's size, except a single-sided event is laid out two players per
	 * row, e.g. 5 players give 3 rows.
	 */
	private void setTeams(List<Team> teams) {
		// Reset first so that null or empty teams leave zero participant rows.
		this.numRows = 0;
		if (teams != null && !teams.isEmpty()) {
			int maxParticipants = teams.get(0).getPlayers().size();
			for (int index = 1; index < teams.size(); index++) {
				if (teams.get(index).getPlayers().size() > maxParticipants) {
                    maxParticipants = teams.get(index).getPlayers().size();
                }
			}

			// Reads the event field, so setEvent must assign it before calling this.
			if (event.getSingleSided()) {
				this.numRows = (int)Math.ceil(((double)maxParticipants) / 2.0);
			} else {
				this.numRows = maxParticipants;
			}
		}

		// Notifies even when the row count is unchanged.
		this.notifyObservers();
	}

	private View getParticipantView(View convertView, int participantRow) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A two-sided event uses the two-column row, whatever its teams hold; a single-sided one
			// the one-column row.
			if (!event.getSingleSided()) {
				convertView = inflater.inflate(R.layout.cell_event_detail_participant_2_side, null);
			} else {
				convertView = inflater.inflate(R.layout.cell_event_detail_participant_1_side, null);
			}
		}

		// participantRow is 0-based, already shifted past the header and join rows.
		ViewHelper.updateParticipantRow(convertView, this.event, participantRow);

		return convertView;
	}

	private View getJoinView(View convertView) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (event.getSingleSided()) {
				convertView = inflater.inflate(R.layout.cell_event_detail_participant_1_join, null);
			} else {
				convertView = inflater.inflate(R.layout.cell_event_detail_participant_2_join, null);
			}
		}

		// A member of side 1 sees leave; otherwise a single-sided event shows join and a two-sided
		// one shows join side A. setCompoundDrawables needs bounds, hence setBounds to 30 by 30
		// before each call.
		TextView joinTextView = (TextView)convertView.findViewById(R.id.participant1Join);
		Drawable d;
		if (partcipantSide == 1) {
			joinTextView.setText(R.string.leave_event_btn);
			d = context.getResources().getDrawable(R.drawable.notgoing);
			d.setBounds(0, 0, 30, 30);
			joinTextView.setCompoundDrawables(d, null, null, null);
		} else if (event.getSingleSided()) {
			joinTextView.setText(R.string.join_event_btn);
			d = context.getResources().getDrawable(R.drawable.going);
			d.setBounds(0, 0, 30, 30);
			joinTextView.setCompoundDrawables(d, null, null, null);
		} else {
			joinTextView.setText(R.string.join_side_btn);
			d = context.getResources().getDrawable(R.drawable.join_a);
			d.setBounds(0, 0, 30, 30);
			joinTextView.setCompoundDrawables(d, null, null, null);
		}

		// The second button is filled only when the layout has a participant2Join view; it reads
		// leave for a member of side 2.
		joinTextView = (TextView)convertView.findViewById(R.id.participant2Join);
		if (joinTextView != null) {
			if (partcipantSide == 2) {
				joinTextView.setText(R.string.leave_event_btn);
				d = context.getResources().getDrawable(R.drawable.notgoing);
				d.setBounds(0, 0, 30, 30);
				joinTextView.setCompoundDrawables(d, null, null, null);
			} else {
				joinTextView.setText(R.string.join_side_btn);
				d = context.getResources().getDrawable(R.drawable.join_b);
				d.setBounds(0, 0, 30, 30);
				joinTextView.setCompoundDrawables(d, null, null, null);
			}
		}

		return convertView;
	}

	private View getHeaderView(View convertView) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (event.getSingleSided()) {
				convertView = inflater.inflate(R.layout.cell_event_detail_participant_1_header, null);
			} else {
				convertView = inflater.inflate(R.layout.cell_event_detail_participant_2_header, null);
			}
		}

		// Each label is set only if the inflated header has that view.
		TextView team1TextView = (TextView)convertView.findViewById(android.R.id.text1);
		if (team1TextView != null) {
			team1TextView.setText(R.string.side1_lbl);
		}

		TextView team2TextView = (TextView)convertView.findViewById(android.R.id.text2);
		if (team2TextView != null) {
			team2TextView.setText(R.string.side2_lbl);
		}

		return convertView;
	}

	private void notifyObservers() {
		for (DataSetObserver observer: this.dataSetObservers) {
			observer.onChanged();
		}
	}

	public SportEvent getEvent() {
		return event;
	}

	public void setEvent(SportEvent event) {
		this.event = event;

		// Reset before the search, so a null, closed or team-less event, or one without the
		// player, leaves side 0.
		partcipantSide = 0;
		if (event != null) {
			setTeams(event.getTeams());

            // Closed events skip the search, so partcipantSide stays 0 and the listener is not
            // called.
            if (event.getStatus() != EventStatus.EventStatusClosed && event.getTeams() != null) {
                Player currentPlayer = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();

                for (Team t : event.getTeams()) {
                    for (Player p : t.getPlayers()) {
                        // Players are matched by resource URI, not by object identity.
                        if (p.getResourceUri().equals(currentPlayer
                                .getResourceUri())) {
                            // indexOf gives the team's 0-based place, so the second team yields
                            // side 2. The listener fires only on a match.
                            partcipantSide = event.getTeams().indexOf(t) + 1;
                            if (participantListener != null) {
                                participantListener
                                        .onEventParticipant(partcipantSide);
                            }
                            break;
                        }
                    }

                    // Stops at the first team holding the player, so a player listed in two teams
                    // gets the earlier side.
                    if (partcipantSide > 0) {
                        break;
                    }
                }
            }
		}

		// This second notification, after the one from setTeams, lets observers see the final
		// partcipantSide that decides the join row. A null event notifies only here.
		notifyObservers();
	}

	public EventParticipantListener getParticipantListener() {
		return participantListener;
	}
	/**
	 * A listener set here is reached only by later setEvent calls; it is not called back for the
	 * current event.
	 */
	public void setParticipantListener(
			EventParticipantListener participantListener) {
		this.participantListener = participantListener;
	}
}
