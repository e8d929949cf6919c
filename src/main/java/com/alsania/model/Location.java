/*
 * Mutable holder for a named place with its address, country code and optional coordinates.
 * getLatLng converts the coordinates into the maps library type.
 */
package com.alsania.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Serializable: it travels in Intent extras and inside events, players and venues.
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	/**
	 * ISO 3166 country code.
	 */
	private String country;
	/**
	 * May stay null; getLatLng then returns null instead of a position.
	 */
	private Coordinates coordinates;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public Coordinates getCoordinates() {
		return coordinates;
	}
	public void setCoordinates(Coordinates coordinates) {
		this.coordinates = coordinates;
	}
	/**
	 * Built from the coordinates on each call (LatLng is not serializable); null without them.
	 */
	public LatLng getLatLng() {
		if (coordinates == null) {
			return null;
		}
		// Unboxing cannot fail here, because Coordinates is only built from primitive doubles.
		return new LatLng(coordinates.getLatitude(), coordinates.getLongitude());
	}
}
