/*
 * Shows one player's profile and lets the user act on that player. onStart gets the player, either
 * by fetching the URI extra in the background or by reading the serialized extra, and passes it to
 * setPlayer. setPlayer fills the header, starts the avatar and sport-profile fetches, and sets the
 * counters and the network toggle. The tap handlers open the player's players, events or venues,
 * send a network leave or invite, or start an event invite whose chosen event comes back through
 * onEventSelectorClick. The handlers that read the shared player field check it for null first,
 * because a URI fetch may not have finished yet.
 */
package com.alsania;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.client.AlsaniaConnectionError;
import com.alsania.client.AlsaniaEventInvite;
import com.alsania.client.AlsaniaImage;
import com.alsania.client.AlsaniaPlayer;
import com.alsania.client.AlsaniaPlayerEvents;
import com.alsania.client.AlsaniaPlayerInvite;
import com.alsania.client.AlsaniaPlayerLeave;
import com.alsania.client.AlsaniaPlayerSportProfiles;
import com.alsania.customviews.GenericDetailCell;
import com.alsania.fragment.EventSelectorFragment;
import com.alsania.helper.ViewHelper;
import com.alsania.model.Player;
import com.alsania.model.SportEvent;
import com.alsania.model.SportProfile;
import com.alsania.utils.Calendar;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class PlayerDetailActivity extends AlsaniaBaseActivity implements EventSelectorFragment.EventSelectorListener {

	/**
	 * Intent extra key for a serialized Player; it is used only when PLAYER_URI is absent.
	 */
	public static final String PLAYER_OBJECT = "player_object";
	public static final String PLAYER_URI = "player_uri";
	/**
	 * Null until onStart resolves a player, and null again if setPlayer receives null.
	 */
	private Player player;

	private ImageView userImage;
	private TextView nameTextView;
	private TextView ageGenderTextView;
	private TextView locationTextView;
	private GenericDetailCell playersDetailCell;
	private GenericDetailCell eventsDetailCell;
	private GenericDetailCell venuesDetailCell;
	private ToggleButton networkButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_detail);

		// setPlayer writes to these views, so it is only safe after onCreate; onStart always
		// follows onCreate.
		userImage = (ImageView) findViewById(R.id.playerImageIV);
		nameTextView = (TextView) findViewById(R.id.playerNameTV);
		ageGenderTextView = (TextView) findViewById(R.id.myProfileActivityAgeGenderTV);
		locationTextView = (TextView) findViewById(R.id.locationTextView);
		networkButton = (ToggleButton) findViewById(R.id.playerNetworkBtn);
		playersDetailCell = (GenericDetailCell) findViewById(R.id.playerPlayersCell);
		eventsDetailCell = (GenericDetailCell) findViewById(R.id.playerEventsCell);
		venuesDetailCell = (GenericDetailCell) findViewById(R.id.playerVenuesCell);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a player given by URI is reloaded each time the screen becomes
		// visible; a PLAYER_OBJECT is read once, so its changes here stay. The URI extra takes
		// priority over PLAYER_OBJECT.
		String playerURI = getIntent().getStringExtra(PLAYER_URI);
		if (playerURI != null) {
			new AlsaniaPlayer(this, playerURI) {

				@Override
				protected void onPostExecute(Player result) {
					// The callback runs on the UI thread; a null result clears the header through
					// setPlayer's null branch.
					PlayerDetailActivity.this.setPlayer(result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			if (player == null) {
				player = (Player) getIntent().getSerializableExtra(PLAYER_OBJECT);
			}
			setPlayer(player);
		}
		// Paired with activityStop in onStop so analytics sees each visible session.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Replaces the shown player. For null it resets only the image and the three texts, leaving
	 * the toggle and counters as they were; otherwise it refreshes everything, some of it
	 * asynchronously.
	 */
	public void setPlayer(Player player) {

		this.player = player;

		if (this.player == null) {
			userImage.setImageResource(R.drawable.user120);
			nameTextView.setText("");
			ageGenderTextView.setText("");
			locationTextView.setText("");
		} else {

			// The avatar loads in the background straight into userImage; with no URI the current
			// image stays.
			if (player.getAvatarUri() != null) {
				new AlsaniaImage(player.getAvatarUri(), userImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			nameTextView.setText(this.player.getFirstName() + " " + this.player.getLastName());

			// Builds e.g. "34, " plus a gender label when both are known, only the age or only the
			// label when one is known, and an empty string when neither is.
			String ageGenderStr = "";
			if (player.getBirthdate() != null) {
				ageGenderStr += Calendar.getDiffYears(player.getBirthdate(), new GregorianCalendar());
			}

			if (player.getGender() != null) {
				// The label is picked by the enum ordinal, so gender_types must list labels in the
				// enum's declaration order.
				String[] genders = getResources().getStringArray(R.array.gender_types);
				if (!ageGenderStr.isEmpty()) {
					ageGenderStr += ", ";
				}
				ageGenderStr += genders[player.getGender().ordinal()];
			}
			ageGenderTextView.setText(ageGenderStr);

			// Both the location and its name must be non-null, otherwise the text is blanked.
			if ((this.player.getLocation() != null) && (player.getLocation().getName() != null)) {
				locationTextView.setText(player.getLocation().getName());
			} else {
				locationTextView.setText("");
			}

			// Sport profiles are fetched only when missing; once stored on the object, a later
			// setPlayer with the same object goes straight to the icon update.
			if (player.getSportProfiles() == null) {
				new AlsaniaPlayerSportProfiles(this, player.getResourceUri()) {

					@Override
					protected void onPostExecute(List<SportProfile> sportProfiles) {
						PlayerDetailActivity.this.player.setSportProfiles(sportProfiles);
						// Icons are refreshed across the whole content view, using the sports
						// derived from the stored profiles.
						ViewHelper.updateViewSportsIcon(findViewById(android.R.id.content),
								PlayerDetailActivity.this.player.getSports());
					}

				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ViewHelper.updateViewSportsIcon(findViewById(android.R.id.content), player.getSports());
			}

			networkButton.setChecked(player.isMyNetwork());
			// These counters also gate the three navigation handlers below, which do nothing at
			// zero.
			playersDetailCell.setDetail(player.getPlayersCounter() + "");
			eventsDetailCell.setDetail(player.getEventsCounter() + "");
			venuesDetailCell.setDetail(player.getVenuesCounter() + "");
		}
	}

	public void playNetworkAction(final View view) {
		// Clicks are turned off and back on within the same call, so this covers only the
		// synchronous work.
		view.setClickable(false);
		// Navigation happens only when the count is positive, so a tap with zero players, or before
		// a player given by URI is fetched, does nothing.
		if (player != null && player.getPlayersCounter() > 0) {
			Intent playersIntent = new Intent(this, PlayersActivity.class);
			playersIntent.putExtra(PlayersActivity.PLAYER_URI, player.getResourceUri());
			startActivity(playersIntent);
		}
		view.setClickable(true);
	}

	public void playerEventsAction(View view) {
		view.setClickable(false);
		if (player != null && player.getEventsCounter() > 0) {
			Intent historyIntent = new Intent(this, PlayerEventsActivity.class);
			historyIntent.putExtra(PlayerEventsActivity.PLAYER_URI, player.getResourceUri());
			startActivity(historyIntent);
		}
		view.setClickable(true);
	}

	public void onFavouriteVenues(View view) {
		view.setClickable(false);
		if (player != null && player.getVenuesCounter() > 0) {
			Intent favIntent = new Intent(this, VenuesActivity.class);
			favIntent.putExtra(PlayersActivity.PLAYER_URI, player.getResourceUri());
			startActivity(favIntent);
		}
		view.setClickable(true);
	}

	public void onToggleNetwork(View v) {
		// Before a player given by URI is fetched, or when the fetch failed, there is nothing to
		// change.
		if (player == null) {
			networkButton.setChecked(false);
			return;
		}
		// The ToggleButton has already flipped on the tap; it stays disabled until the request
		// answers.
		v.setEnabled(false);
		// The branch follows the stored membership flag, not the button's new state.
		if (player.isMyNetwork()) {
			new AlsaniaPlayerLeave(this, player) {

				@Override
				protected void onPostExecute(AlsaniaConnectionError result) {

					if (result == null) {
						// Only a successful leave unchecks the toggle and clears the membership
						// flag. A failure checks it again and re-enables it.
						networkButton.setChecked(false);
						PlayerDetailActivity.this.player.setMyNetwork(false);
					} else {
						networkButton.setChecked(true);
					}

					networkButton.setEnabled(true);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new AlsaniaPlayerInvite(this, player) {

				@Override
				protected void onPostExecute(AlsaniaConnectionError result) {

					if (result == null) {
						// A sent invite keeps the toggle checked but disabled and leaves
						// isMyNetwork unchanged, so the button can't send a second invite.
						networkButton.setEnabled(false);
						Toast.makeText(PlayerDetailActivity.this, R.string.player_invitation_sent_msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						networkButton.setChecked(false);
						networkButton.setEnabled(true);
					}

				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
	}

	public void onInviteToMatchClick(final View view) {
		view.setClickable(false);
		// Requires a signed-in user; the events fetched belong to that user, not to the shown
		// player.
		Player myPlayer = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();
		// The true flag is the same one PlayerEventsActivity uses for its upcoming list.
		new AlsaniaPlayerEvents(this, myPlayer.getResourceUri(), true) {

			@Override
			protected void onPostExecute(List<SportEvent> result) {
				// Any fragment already tagged "dialog" is removed first, so only one dialog shows;
				// the back stack entry lets Back undo the transaction.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// No events, or a failed fetch, leads to the create-event prompt instead of the
				// selector.
				if ((result == null) || (result.size() == 0)) {
					CreateEventDialogFragment createDialog = new CreateEventDialogFragment();
					createDialog.show(ft, "dialog");
				} else {
					((AlsaniaApplication) getApplication()).setEvents(new ArrayList<SportEvent>(result), null);
					// The selector is shown only after a copy of the result has been stored in
					// AlsaniaApplication.
					DialogFragment newFragment = new EventSelectorFragment();
					newFragment.show(ft, "dialog");
				}
				// Clickability returns only when the fetch answers, so taps in between are
				// ignored.
				view.setClickable(true);
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onEventSelectorClick(SportEvent event) {
		// A null event means the selector closed without a choice; with no player fetched there
		// is nobody to invite.
		if (event == null || player == null) {
			Toast.makeText(this, R.string.player_not_invited_msg, Toast.LENGTH_SHORT).show();
		} else {
			// The invite carries a single URI, that of the shown player.
			ArrayList<String> uris = new ArrayList<String>();
			uris.add(player.getResourceUri());
			new AlsaniaEventInvite(this, event) {

				@Override
				protected void onPostExecute(AlsaniaConnectionError result) {

					if (result == null) {
						Toast.makeText(PlayerDetailActivity.this, R.string.invitation_sent_msg, Toast.LENGTH_SHORT).show();
					} else if (errorMessages != null) {
						// errorMessages is a member inherited from AlsaniaEventInvite; only its
						// first message is shown.
						Toast.makeText(PlayerDetailActivity.this, errorMessages.get(0), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PlayerDetailActivity.this, R.string.invitation_failed_msg, Toast.LENGTH_SHORT).show();
					}

				}

			}.setPlayersUris(uris).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Offers to create an event when the user has none to invite to; Yes opens NewEventActivity.
	 */
	public static class CreateEventDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ContextThemeWrapper themedContext;
			// Holo dialog theme on Honeycomb and later, and the older light theme below that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			} else {
				themedContext = new ContextThemeWrapper(this.getActivity(), android.R.style.Theme_Light_NoTitleBar);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);

			builder.setMessage(R.string.no_event_create_one_question_dialog).setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(getActivity(), NewEventActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				// Nothing to do; the AlertDialog dismisses itself on any button.
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
				}
			});

			return builder.create();
		}
	}

}
