/*
 * Static helpers that copy model objects (sport events, venues, players, invitations and sports)
 * into already-inflated Android views. Each method finds child widgets by resource id and sets
 * their text, icons and visibility. Some widgets are null-checked so one method can serve layouts
 * that omit them; the others are assumed present. Sport icons come from AlsaniaSports.cachedSport,
 * and remote avatars are loaded by starting AlsaniaImage tasks with execute(). updateViewWithVenue
 * reuses updateViewSportsIcon to fill the venue's row of sport icons.
 */
package com.alsania.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.R;
import com.alsania.client.AlsaniaImage;
import com.alsania.client.AlsaniaSports;
import com.alsania.model.EventStatus;
import com.alsania.model.Invitation;
import com.alsania.model.Player;
import com.alsania.model.Score;
import com.alsania.model.Sport;
import com.alsania.model.SportEvent;
import com.alsania.model.Venue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ViewHelper {

	public static void playerDetailHeader(View headerView, Player player) {
	}

	/**
	 * Gives each ImageView child of sportIconsLayout one sport icon in order until either the
	 * sports or the children run out, then hides the rest with GONE. For example, 2 sports and 4
	 * children show icons in children 0 and 1 and hide 2 and 3. Every child is cast to ImageView,
	 * so the layout must hold only ImageViews.
	 */
	public final static void updateViewSportsIcon(View view, List<Sport> sports) {
		if (view != null) {
			LinearLayout imagesLayout = (LinearLayout) view
					.findViewById(R.id.sportIconsLayout);
			if (imagesLayout != null) {
				// Declared outside the loop so the hiding loop starts where filling stopped; it
				// stays 0 for a null list, which hides every child.
				int i = 0;
				if ((sports != null)) {
					for (i = 0; (i < sports.size()) && (i < imagesLayout.getChildCount()); i++) {
						Sport sport = sports.get(i);
						ImageView iv = (ImageView) imagesLayout.getChildAt(i);
						// Drops whatever drawable the view held from an earlier call before the
						// new icon is set.
						iv.setImageDrawable(null);
						iv.setImageResource(sport.getIconDrawableId());
						iv.setVisibility(View.VISIBLE);
					}
				}
				// hide the icons that have no sport to show
				for (; i < imagesLayout.getChildCount(); i++) {
					((ImageView) imagesLayout.getChildAt(i))
							.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The name, start-time and sport-icon views are used without null checks, so every layout
	 * passed here must contain them; the date, location, count and result views are optional.
	 * getStartDate() must be non-null, and all formats use the default locale.
	 */
	public final static void updateViewWithSportEvent(View view, SportEvent sportEvent) {
		if (sportEvent != null) {
			// EVENT NAME
			TextView eventName = (TextView) view.findViewById(R.id.eventNameTV);
			eventName.setText(sportEvent.getName());

			// Event Time
			TextView startTime = (TextView) view
					.findViewById(R.id.eventStartTimeTV);
			// The SHORT time style depends on the locale, for example "3:30 PM" in US English and
			// "15:30" in many others.
			DateFormat df = SimpleDateFormat.getTimeInstance(
					SimpleDateFormat.SHORT, Locale.getDefault());
			startTime.setText(df.format(sportEvent.getStartDate().getTime()));

			// DAY OF MONTH
			TextView dayOfMonthTextView = (TextView) view
					.findViewById(R.id.dayOfMonthTV);
			if (dayOfMonthTextView != null) {
				// Concatenating with "" turns the day number into a String; passing the bare int
				// would make setText treat it as a string resource id. The 7th of a month shows
				// "7".
				dayOfMonthTextView.setText(""+sportEvent.getStartDate().get(Calendar.DAY_OF_MONTH));
			}


			// Event Week-Day
			TextView dayOfWeekTextView = (TextView) view
					.findViewById(R.id.eventWeekDayTV);
			if (dayOfWeekTextView != null) {
				DateFormat simpleDateformat = new SimpleDateFormat("EEE",
						Locale.getDefault());
				String dayStr = simpleDateformat.format(sportEvent
						.getStartDate().getTime());
				dayOfWeekTextView.setText(dayStr);
			}

			// Event Month
			TextView monthTextView = (TextView) view
					.findViewById(R.id.eventStartMonthTV);
			if (monthTextView != null) {

				DateFormat simpleDateformat = new SimpleDateFormat("MMM",
						Locale.getDefault());
				monthTextView.setText(simpleDateformat.format(sportEvent
						.getStartDate().getTime()));
			}

			// Event Date
			TextView startDate = (TextView) view
					.findViewById(R.id.eventStartDateTV);
			if (startDate != null) {
				DateFormat simpleDateformat = new SimpleDateFormat("dd MMM",
						Locale.getDefault());
				startDate.setText(simpleDateformat.format(sportEvent
						.getStartDate().getTime()));
			}

			// LOCATION
			TextView location = (TextView) view
					.findViewById(R.id.eventLocationTV);
			if (location != null) {
				if ((sportEvent.getLocation() != null)
						&& (sportEvent.getLocation().getName() != null)) {
					location.setText(sportEvent.getLocation().getName());
				} else {
					location.setText("");
				}
			}

			// PARTICIPANTS COUNT
			TextView participantsCountTV = (TextView) view
					.findViewById(R.id.eventParticipantsCountTV);
			if (participantsCountTV != null) {
				// For example, 3 participants and 10 slots show "3/10".
				participantsCountTV.setText(sportEvent.getParticipants() + "/"
						+ sportEvent.getSlots());
			}

			// SPORT ICON
			ImageView imageView = (ImageView) view
					.findViewById(R.id.sportIconIV);
			imageView.setImageDrawable(null);
			// The cached Sport is dereferenced without a check, so the event's sport URI must
			// resolve in that cache.
			Sport sport = AlsaniaSports.cachedSport(sportEvent.getSportUri());
			imageView.setImageResource(sport.getIconDrawableId());

			// RESULT OR WORKOUT
			TextView eventTextView = (TextView) view
					.findViewById(R.id.eventResultTV);
			if (eventTextView != null) {
				// Workout events show the workout label at 26sp; any other status shows the score
				// as "A-B" (scores 2 and 1 give "2-1"), or an empty text, at 30sp. Each branch
				// sets the size, so the view never keeps a size left by an earlier call.
				if (sportEvent.getStatus() == EventStatus.EventStatusWorkout) {
					eventTextView.setText(R.string.workout_lbl);
					eventTextView.setTextSize(26);
				} else {
					if (sportEvent.getScore() != null) {
						Score score = sportEvent.getScore();
						eventTextView.setText(score.getScoreA() + "-"
								+ score.getScoreB());
						eventTextView.setTextSize(30);
					} else {
						eventTextView.setText("");
						eventTextView.setTextSize(30);
					}
				}
			}

		}

	}

	/**
	 * Fills the summary layout, where every widget looked up is assumed present. The time is split
	 * so an AM/PM marker is shown in its own view rather than in the time text.
	 */
	public final static void updateSummaryViewWithSportEvent(View view, SportEvent sportEvent) {
		if (sportEvent != null) {
			Sport sport = AlsaniaSports.cachedSport(sportEvent.getSportUri());

			// SPORT ICON
			ImageView imageView = (ImageView) view
					.findViewById(R.id.sportIconIV);
			imageView.setImageDrawable(null);
			imageView.setImageResource(sport.getIconDrawableId());

			// SPORT NAME
			TextView sportName = (TextView) view.findViewById(R.id.sportNameTV);
			sportName.setText(sport.getLocalizedName());

			// Event Date
			TextView startDateTextView = (TextView) view
					.findViewById(R.id.eventDateTV);
			SimpleDateFormat df;
			// English gives a month-first date and every other language a day-first one: March 5
			// shows "03.05" or "05/03".
			if (Locale.getDefault().getLanguage()
					.equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
				df = new SimpleDateFormat("MM.dd", Locale.getDefault());
			} else {
				df = new SimpleDateFormat("dd/MM", Locale.getDefault());
			}
			startDateTextView
					.setText(df.format(sportEvent.getStartDate().getTime()));

			// Event Time
			TextView startTime = (TextView) view
					.findViewById(R.id.eventStartTimeTV);
			// The same short-style formatter is reused below for the finish time.
			DateFormat dt = DateFormat.getTimeInstance(DateFormat.SHORT);
			String time = dt.format(sportEvent.getStartDate().getTime());

			// remove AM/PM from the date
			View amView = view.findViewById(R.id.amTV);
			// Both markers start hidden and at most one is shown below, so a 24-hour format leaves
			// both hidden.
			amView.setVisibility(View.INVISIBLE);
			View pmView = view.findViewById(R.id.pmTV);
			pmView.setVisibility(View.INVISIBLE);

			// Removes the last two characters; "9:15 PM" becomes "9:15 " with its trailing space
			// kept, and the PM view is shown.
			if (time.endsWith("AM")) {
				time = time.substring(0, time.length() - 2);
				amView.setVisibility(View.VISIBLE);
			} else if (time.endsWith("PM")) {
				time = time.substring(0, time.length() - 2);
				pmView.setVisibility(View.VISIBLE);
			}

			startTime.setText(time);

			// WEEK-DAY
			TextView weekdayTextView = (TextView) view
					.findViewById(R.id.eventWeekDayTV);
			SimpleDateFormat df1 = new SimpleDateFormat("EEEE",
					Locale.getDefault());
			String weekday = df1.format(sportEvent.getStartDate().getTime());
			// Keeps only the text before the first hyphen, trimmed; a weekday name without a
			// hyphen, such as "Monday", is unchanged.
			weekday = weekday.split("-")[0].trim();
			weekdayTextView.setText(weekday);

			// EVENT FINISH AT
			TextView endTextView = (TextView) view
					.findViewById(R.id.eventTimeFinishTV);
			// A missing end date hides the view with INVISIBLE, so it still takes up layout space.
			// The finish time keeps any AM/PM suffix, unlike the start time.
			if (sportEvent.getEndDate() == null) {
				endTextView.setVisibility(View.INVISIBLE);
			} else {
				endTextView.setVisibility(View.VISIBLE);
				endTextView.setText(dt.format(sportEvent.getEndDate().getTime()));
			}


			// PARTICIPANTS COUNT
			String slots = sportEvent.getParticipants() + "/"
					+ sportEvent.getSlots();
			TextView participantsTextView = (TextView) view
					.findViewById(R.id.eventPlayersCounterTV);
			participantsTextView.setText(slots);

		}

	}

	/**
	 * Fills the two player slots of one list row. Single-sided events take players row*2 and
	 * row*2+1 from team 0; other events put team 0's player at index row on the left and team 1's
	 * on the right. Example: a single-sided team of 3 at row 1 gives player 2 on the left and an
	 * empty right slot with the default avatar.
	 */
	public final static void updateParticipantRow(View view, SportEvent event, int row) {

		ImageView imageView1 = (ImageView) view
				.findViewById(R.id.playerImage1IV);
		TextView nameTextView1 = (TextView) view
				.findViewById(R.id.playerName1TV);
		ImageView imageView2 = (ImageView) view
				.findViewById(R.id.playerImage2IV);
		TextView nameTextView2 = (TextView) view
				.findViewById(R.id.playerName2TV);
		Player player1 = null;
		Player player2 = null;

		if ((event == null) || (event.getTeams() == null)
				|| (event.getTeams().size() == 0)) {
			// default avatar
			imageView1.setImageResource(R.drawable.user120);
			imageView2.setImageResource(R.drawable.user120);
			nameTextView1.setText("");
			nameTextView2.setText("");

		} else {
			if (event.getSingleSided()) {
				// single team: two consecutive players per row
				int index = row * 2;

				List<Player> players = event.getTeams().get(0).getPlayers();
				if (index < players.size()) {
					// The post-increment moves index on to the second player of the pair.
					player1 = players.get(index++);
				}
				if (index < players.size()) {
					player2 = players.get(index);
				}

			} else {
				List<Player> players = event.getTeams().get(0).getPlayers();
				if (row < players.size()) {
					player1 = players.get(row);
				}
				// With only one team, player2 stays null and the right slot shows the default
				// avatar and an empty name.
				if (event.getTeams().size() > 1) {
					players = event.getTeams().get(1).getPlayers();
					if (row < players.size()) {
						player2 = players.get(row);
					}
				}

			}

			// PLAYER 1
			if ((player1 != null) && (player1.getAvatarUri() != null)) {
				// Starts an asynchronous AlsaniaImage load aimed at imageView1; the default avatar
				// is used only when there is no player or no avatar URI.
				new AlsaniaImage(player1.getAvatarUri(), imageView1)
						.execute();
			} else {
				imageView1.setImageResource(R.drawable.user120);
			}
			if (player1 != null) {
				nameTextView1.setText(player1.getFirstName() + " "
						+ player1.getLastName());
			} else {
				nameTextView1.setText("");
			}

			// PLAYER 2
			if ((player2 != null) && (player2.getAvatarUri() != null)) {
				new AlsaniaImage(player2.getAvatarUri(), imageView2)
						.execute();

			} else {
				imageView2.setImageResource(R.drawable.user120);
			}
			if (player2 != null) {
				nameTextView2.setText(player2.getFirstName() + " "
						+ player2.getLastName());
			} else {
				nameTextView2.setText("");
			}

		}
	}

	/**
	 * adapterCallback, when not null, is refreshed once a venue image finishes loading instead of
	 * the image being written into imageView.
	 */
	public final static void updateViewWithVenue(View view, Venue venue, final ArrayAdapter<Venue> adapterCallback) {
		if (venue != null) {

			// NAME
			TextView venueName = (TextView) view
					.findViewById(R.id.venueNameTV);
			venueName.setText(venue.getName());

			// LOCATION
			TextView venueLocation = (TextView) view
					.findViewById(R.id.locationTV);
			if (venueLocation != null) {
				if (venue.getAddress() != null) {
					venueLocation.setText(venue.getAddress());
				} else {
					venueLocation.setText("");
				}
			}
			ImageView imageView = (ImageView) view
					.findViewById(R.id.venueImageIV);
			// A null avatar URI, or one ending with "facility_premium120.png", uses the bundled
			// facility120 drawable without any network load.
			if ((venue.getAvatarUri() == null)
					|| (venue.getAvatarUri().endsWith("facility_premium120.png"))) {
				imageView.setImageResource(R.drawable.facility120);
			} else {
				// start the callback to load the image from the server
				Bitmap bitmap = AlsaniaImage.getImage(venue.getAvatarUri());
				// A non-null bitmap from getImage is shown at once; only a null result starts a
				// load.
				if (bitmap==null) {
					// Without an adapter the task writes into imageView itself. With one, the task
					// is given no view, and its onPostExecute only calls notifyDataSetChanged,
					// leaving the redraw to the adapter.
					if (adapterCallback == null) {
						new AlsaniaImage(venue.getAvatarUri(), imageView).execute();
					} else {
						// update the view later when the image will be loaded
						new AlsaniaImage(venue.getAvatarUri(), null) {
							
							@Override
							protected void onPostExecute(Bitmap result) {
								// update the view 
								adapterCallback.notifyDataSetChanged();
							}
							
						}.execute();
					}
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}


			// COUNTRY
			TextView countryTextView = (TextView) view
					.findViewById(R.id.countryTV);
			// When the venue has no location the country view is not touched and keeps any earlier
			// text.
			if ((countryTextView != null) && (venue.getLocation() != null)) {
				if (venue.getLocation().getName() != null) {
					countryTextView.setText(venue.getLocation().getName());
				} else {
					countryTextView.setText("");
				}
			}

			updateViewSportsIcon(view, venue.getSports());
		}
	}

	/**
	 * getLocation() is dereferenced without a check, so the player must have a location. The
	 * avatar is always set to the default placeholder; no remote image is loaded.
	 */
	public final static void updateViewWithPlayer(View view, Player player) {
		if (player != null) {
			// NAME
			TextView playerName = (TextView) view
					.findViewById(R.id.playerNameTV);
			playerName.setText(player.getFirstName() + " "
					+ player.getLastName());

			// LOCATION
			TextView locationTextView = (TextView) view.findViewById(R.id.locationTV);
			locationTextView.setText(player.getLocation().getName());

			// AVATAR
			ImageView imageView = (ImageView) view
					.findViewById(R.id.playerImageIV);
			imageView.setImageResource(R.drawable.user120);

		}
	}

	/**
	 * Fills the same player layout from an invitation: its name, an empty location and the default
	 * avatar.
	 */
	public final static void updateViewWithPlayer(View view, Invitation invitation) {
		if (invitation != null) {
			// NAME
			TextView playerName = (TextView) view
					.findViewById(R.id.playerNameTV);
			playerName.setText(invitation.getName());

			// LOCATION
			TextView locationTextView = (TextView) view.findViewById(R.id.locationTV);
			locationTextView.setText("");

			// AVATAR
			ImageView imageView = (ImageView) view
					.findViewById(R.id.playerImageIV);
			imageView.setImageResource(R.drawable.user120);

		}
	}

}
