/*
 * Mutable venue holder, Serializable for Intent extras. It carries the venue's name, avatar,
 * address, location, favourite flag and the list of sports played there. The sports list is stored
 * and returned without copying, and its entries can be null.
 */
package com.alsania.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable: it travels in Intent extras.
 */
public class Venue implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String resourceUri;
	private String name;
	private String avatarUri;
	/**
	 * Can be set but is never read here; the place itself is kept in location.
	 */
	private String locationURI;
	private String address;
	private Location location;
	/**
	 * May hold null for a sport that was not cached when the venue was parsed.
	 */
	private ArrayList<Sport> sports;
	private boolean favourite;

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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatarUri() {
		return avatarUri;
	}
	public void setAvatarUri(String avatarUri) {
		this.avatarUri = avatarUri;
	}
	public void setLocationURI(String locationURI) {
		this.locationURI = locationURI;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	/**
	 * Returns the stored list itself: null if setSports was never called, and possibly holding
	 * null entries, so callers check each element.
	 */
	public ArrayList<Sport> getSports() {
		return sports;
	}
	public void setSports(ArrayList<Sport> sports) {
		// Kept by reference, so later changes to the caller's list show through this venue.
		this.sports = sports;
	}
	public boolean isFavourite() {
		return favourite;
	}
	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}
}
