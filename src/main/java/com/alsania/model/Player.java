/*
 * Mutable player profile, Serializable because it travels in Intent extras and inside teams. It
 * carries identity, body measurements with their units, a location, three counters and an optional
 * list of sport profiles. getSports turns those profiles into Sport objects through the
 * AlsaniaSports cache, so the sports it returns depend on what that cache holds at the time of the
 * call.
 */
package com.alsania.model;

import com.alsania.client.AlsaniaSports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serializable: it travels in Intent extras and inside the teams of an event.
 */
public class Player implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Zero until setId is called, since an int field defaults to 0.
	 */
	private int id;
	private String resourceUri;
	private String availability;
	private String avatarUri;
	private String firstName;
	private String lastName;
	private Calendar birthdate;
	private PlayerGender gender;
	/**
	 * Height and weight are stored as given next to their unit strings; nothing here converts
	 * between units.
	 */
	private float height;
	private String heightUnit;
	private float weight;
	private String weightUnit;
	private float individualFairplay;
	private String nationality;
	private Location location;
	/**
	 * The three counters default to 0 and are only changed through their setters.
	 */
	private int playersCounter;
	private int eventsCounter;
	private int venuesCounter;
	/**
	 * False until set, as a boolean field defaults to false.
	 */
	private boolean myNetwork;
	/**
	 * Stays null until the profiles are loaded.
	 */
	private ArrayList<SportProfile> sportProfiles;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getResourceUri() {
		return resourceUri;
	}
	public void setResourceUri(String resourceUri) {
		this.resourceUri = resourceUri;
	}
	public void setAvailability(String availability) {
		this.availability = availability;
	}
	public String getAvatarUri() {
		return avatarUri;
	}
	public void setAvatarUri(String avatarUri) {
		this.avatarUri = avatarUri;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public Calendar getBirthdate() {
		return birthdate;
	}
	public void setBirthdate(Calendar birthdate) {
		this.birthdate = birthdate;
	}
	public PlayerGender getGender() {
		return gender;
	}
	public void setGender(PlayerGender gender) {
		this.gender = gender;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public void setHeightUnit(String heightUnit) {
		this.heightUnit = heightUnit;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}
	public void setIndividualFairplay(float individualFairplay) {
		this.individualFairplay = individualFairplay;
	}
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public int getPlayersCounter() {
		return playersCounter;
	}
	public void setPlayersCounter(int playersCounter) {
		this.playersCounter = playersCounter;
	}
	public int getEventsCounter() {
		return eventsCounter;
	}
	public void setEventsCounter(int eventsCounter) {
		this.eventsCounter = eventsCounter;
	}
	public int getVenuesCounter() {
		return venuesCounter;
	}
	public void setVenuesCounter(int venuesCounter) {
		this.venuesCounter = venuesCounter;
	}
	public boolean isMyNetwork() {
		return myNetwork;
	}
	public void setMyNetwork(boolean myNetwork) {
		this.myNetwork = myNetwork;
	}
	/**
	 * Returns the list itself, not a copy, so changes a caller makes show up in this player; it is
	 * null until profiles are set.
	 */
	public ArrayList<SportProfile> getSportProfiles() {
		return sportProfiles;
	}
	public void setSportProfiles(List<SportProfile> sportProfiles) {
		// Copying into a new ArrayList keeps the field an ArrayList, which is Serializable,
		// whatever List type comes in; later changes to the caller's list no longer reach this
		// player. Null stays null, so "not loaded" stays apart from an empty list.
		this.sportProfiles = sportProfiles == null ? null : new ArrayList<SportProfile>(sportProfiles);
	}
	/**
	 * The cached sport of each sport profile; sports missing from the cache are left out. Never
	 * null.
	 */
	public ArrayList<Sport> getSports() {
		// Built anew on each call and keeps the profiles' order. For example, three profiles whose
		// second sport uri is not cached give a list of two sports.
		ArrayList<Sport> sports = new ArrayList<Sport>();
		if (sportProfiles != null) {
			for (SportProfile sportProfile : sportProfiles) {
				Sport sport = AlsaniaSports.cachedSport(sportProfile.getSportUri());
				if (sport != null) {
					sports.add(sport);
				}
			}
		}
		return sports;
	}
}
