package com.alsania;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.adapter.PlayersOrderedAdapter;
import com.alsania.client.AlsaniaPlayerPlayers;
import com.alsania.client.AlsaniaSearchPlayers;
import com.alsania.model.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists players for PLAYER_URI, otherwise PLAYER_ID, otherwise the list held by
 * AlsaniaApplication. Further pages are loaded by following next-page URLs.
 */
public class PlayersActivity extends AlsaniaBaseActivity implements AdapterView.OnItemClickListener {

	public static final String PLAYER_URI = "player_uri";
	public static final String PLAYER_ID = "player_id";
	private PlayersOrderedAdapter playersAdapter;
	private String nextPlayersUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_players);

		ListView playersListView = (ListView) findViewById(android.R.id.list);

		playersAdapter = new PlayersOrderedAdapter(this, R.layout.cell_player, R.layout.cell_events_separator);
		playersListView.setAdapter(playersAdapter);
		playersListView.setOnItemClickListener(this);
		playersListView.setEmptyView(findViewById(android.R.id.empty));
	}

	@Override
	protected void onStart() {
		String userURI = getIntent().getStringExtra(PLAYER_URI);
		if (userURI != null) {
			// The empty view shows a progress indicator and a loading text until the first page
			// arrives. Afterwards it reads "no players found".
			showLoadingMessage(true);

			new AlsaniaPlayerPlayers(this, userURI) {

				@Override
				protected void onPostExecute(List<Player> result) {
					showLoadingMessage(false);
					playersAdapter.setPlayers(result);
					// Inside this anonymous subclass, a nextPlayersUrl member inherited from
					// AlsaniaPlayerPlayers would take precedence over the activity's field.
					PlayersActivity.this.setNextPlayersUrl(nextPlayersUrl);
				};

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {

			int userId = getIntent().getIntExtra(PLAYER_ID, 0);
			if (userId > 0) {
				showLoadingMessage(true);

				new AlsaniaPlayerPlayers(this, userId) {

					@Override
					protected void onPostExecute(List<Player> result) {
						showLoadingMessage(false);
						playersAdapter.setPlayers(result);
						PlayersActivity.this.setNextPlayersUrl(nextPlayersUrl);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				AlsaniaApplication app = (AlsaniaApplication) getApplication();
				// Without either extra, both the players and the next-page URL come from the
				// application.
				playersAdapter.setPlayers(app.getPlayers());
				setNextPlayersUrl(app.getNextPlayersUrl());
			}

		}
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Toggles between the loading and the no-results state of the empty view.
	 */
	private void showLoadingMessage(boolean show) {
		if (show) {
			findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
			((TextView) findViewById(android.R.id.text1)).setText(R.string.loading_players_lbl);
		} else {
			findViewById(android.R.id.progress).setVisibility(View.GONE);
			((TextView) findViewById(android.R.id.text1)).setText(R.string.no_players_found_msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Player player = (Player) adapterView.getItemAtPosition(position);
		Intent intent = new Intent(this, PlayerDetailActivity.class);
		intent.putExtra(PlayerDetailActivity.PLAYER_OBJECT, player);
		startActivity(intent);
	}

	public String getNextPlayersUrl() {
		return nextPlayersUrl;
	}

	/**
	 * Stores the URL and, when it is non-null, fetches that page. Each successful page is appended
	 * and then recurses with its nextUrl, so every page loads in turn. Loading stops at a null URL,
	 * a failed (null) fetch, or a page the list no longer waits for: a reload in onStart starts a
	 * chain of its own, and the first answer for a page moves the list past it.
	 */
	public void setNextPlayersUrl(String nextPlayersUrl) {
		this.nextPlayersUrl = nextPlayersUrl;
		if (nextPlayersUrl != null) {

			new AlsaniaSearchPlayers(this, nextPlayersUrl) {

				@Override
				protected void onPostExecute(ArrayList<Player> result) {
					if (result != null && nextPlayersUrl.equals(PlayersActivity.this.nextPlayersUrl)) {
						playersAdapter.addPlayers(result);
						PlayersActivity.this.setNextPlayersUrl(nextUrl);
					}
				}

			}.execute();

		}
	}

}
