/*
 * Keeps in-memory lists that activities hand to each other for the life of the app process:
 * players, sport events, venues, notifications, invitations and a list of selected Facebook users.
 * One activity stores a list with a setter and a later screen reads it back with the getter;
 * SearchActivity, for example, stores search results here just before it starts the screen that
 * shows them. Players and events are stored together with a URL string given by the caller.
 * Nothing is saved to disk, and every field stays null until its setter runs.
 */
package com.alsania;

import android.app.Application;

import com.facebook.model.GraphUser;
import com.alsania.model.Invitation;
import com.alsania.model.Notification;
import com.alsania.model.Player;
import com.alsania.model.SportEvent;
import com.alsania.model.Venue;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * Application class to store objects that can be passed between activities. This
 * is a cache of objects like Players, Events, Invitations, Venues, and so on.
 * 
 */
public class AlsaniaApplication extends Application {

	private ArrayList<Player> players;
	private ArrayList<SportEvent> events;
	private ArrayList<Venue> venues;
	private ArrayList<Notification> notifications;
	private ArrayList<Invitation> invitations;

	private List<GraphUser> selectedFacebookUsers;

	/**
	 * Set only through setPlayers, so it always changes together with the players list.
	 */
	private String nextPlayersUrl;
	/**
	 * Set only through setEvents, so it always changes together with the events list.
	 */
	private String nextEventsUrl;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Returns null until setPlayers has been called in this process.
	 */
	public ArrayList<Player> getPlayers() {
		return players;
	}

	/**
	 * Replaces both the list and its URL in one call, so a new search never leaves the URL of an
	 * earlier one behind.
	 */
	public void setPlayers(ArrayList<Player> players, String nextPlayersUrl) {
		this.players = players;
		this.nextPlayersUrl = nextPlayersUrl;
	}

	public ArrayList<SportEvent> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<SportEvent> events, String nextEventsUrl) {
		this.events = events;
		this.nextEventsUrl = nextEventsUrl;
	}

	public ArrayList<Venue> getVenues() {
		return venues;
	}

	public void setVenues(ArrayList<Venue> venues) {
		this.venues = venues;
	}

	public ArrayList<Notification> getNotifications() {
		return notifications;
	}

	public void setNotifications(List<Notification> notifications) {
		// Copies into a new ArrayList so callers may pass any List type; a null argument makes the
		// ArrayList constructor throw NullPointerException.
		this.notifications = new ArrayList<Notification>(notifications);
	}

	public ArrayList<Invitation> getInvitations() {
		return invitations;
	}

	public void setInvitations(ArrayList<Invitation> invitations) {
		this.invitations = invitations;
	}

	public List<GraphUser> getSelectedFacebookUsers() {
		return selectedFacebookUsers;
	}

	public void setSelectedFacebookUsers(List<GraphUser> selectedFacebookUsers) {
		this.selectedFacebookUsers = selectedFacebookUsers;
	}

	public String getNextPlayersUrl() {
		return nextPlayersUrl;
	}

	public String getNextEventsUrl() {
		return nextEventsUrl;
	}

}
