/*
 * Lets the user tick players from the signed-in user's own player list and returns their resource
 * URIs to the caller. onCreate fetches the list, each tap toggles a player's URI in the adapter's
 * selection, and okAction returns that selection with RESULT_OK and finishes.
 */
package com.alsania;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsania.adapter.PlayersAdapter;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.client.AlsaniaPlayerPlayers;
import com.alsania.model.Player;

import java.util.ArrayList;
import java.util.List;

public class PlayersSelectorActivity extends AlsaniaPlainActivity implements AdapterView.OnItemClickListener {

	/**
	 * Extra key of the string list of selected resource URIs in the result intent.
	 */
	public static final String PLAYERS_KEY = "players";

	private PlayersAdapter playersAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_players_selector);

		playersAdapter = new PlayersAdapter(this, R.layout.cell_player_selector);
		// Selection is tracked from the start, so OK with nothing ticked returns an empty list.
		playersAdapter.setSelectedPlayers(new ArrayList<String>());
		ListView playersListView = (ListView) findViewById(android.R.id.list);
		playersListView.setAdapter(playersAdapter);
		playersListView.setOnItemClickListener(this);

		// Requires a signed-in user; the list offered is that player's own players.
		Player authPlayer = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();
		new AlsaniaPlayerPlayers(this, authPlayer.getResourceUri()) {

			@Override
			protected void onPostExecute(List<Player> result) {
				playersAdapter.setPlayers(result);
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Player player = playersAdapter.getItem(position);
		// Selection is keyed by resource URI, so a second tap on the same row deselects it.
		playersAdapter.togglePlayerSelection(player.getResourceUri());
	}

	public void okAction(View v) {
		Intent intent = new Intent();
		ArrayList<String> players = playersAdapter.getSelectedPlayers();
		intent.putStringArrayListExtra(PLAYERS_KEY, players);
		// Only okAction sets a result, so leaving any other way returns no selection.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
