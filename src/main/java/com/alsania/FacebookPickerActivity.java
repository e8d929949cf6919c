/*
 * Shows the signed-in Facebook user's friends as a multiple-choice list and hands the ticked ones
 * to the application object. onCreate starts an asynchronous friends request whose callback
 * appends each user to friends and its name to the adapter in the same order, so list position i
 * always matches friends index i. okAction relies on that match to turn checked positions back
 * into users, then finishes with RESULT_OK.
 */
package com.alsania;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick Facebook friends. The selection is handed back through
 * AlsaniaApplication.setSelectedFacebookUsers, not the result intent.
 */
public class FacebookPickerActivity extends AlsaniaPlainActivity {

	/**
	 * Kept in step with the adapter's names: both are appended together and only in the request
	 * callback.
	 */
	private List<GraphUser> friends = new ArrayList<GraphUser>();
	private ArrayAdapter<String> friendsAdapter;
	private ListView friendsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_players_selector);

		friendsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
		friendsListView = (ListView) findViewById(android.R.id.list);
		friendsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		friendsListView.setAdapter(friendsAdapter);

		// Until the callback runs the list is empty, and okAction then hands over an empty
		// selection.
		Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {

			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				// A failed request leaves the list empty.
				if (users != null) {
					for (GraphUser user : users) {
						friends.add(user);
						friendsAdapter.add(user.getName());
					}
				}
			}

		}).executeAsync();
	}

	public void okAction(View v) {
		List<GraphUser> selectedFriends = new ArrayList<GraphUser>();
		SparseBooleanArray checked = friendsListView.getCheckedItemPositions();
		// Bounded by friends.size(), and checked.get(i) is false for any position never ticked, so
		// unticked rows are skipped.
		for (int i = 0; i < friends.size(); i++) {
			if (checked.get(i)) {
				selectedFriends.add(friends.get(i));
			}
		}
		((AlsaniaApplication) getApplication()).setSelectedFacebookUsers(selectedFriends);
		// The result intent carries no data; the caller reads the selection from the application
		// object.
		setResult(Activity.RESULT_OK);
		finish();
	}

}
