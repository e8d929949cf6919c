/*
 * Holds a latitude and longitude as boxed Doubles; the constructor takes primitives, so neither is
 * ever null, and the class has no setters.
 */
package com.alsania.model;

import java.io.Serializable;

public class Coordinates implements Serializable {
	private static final long serialVersionUID = 1L;

	private Double latitude;
	private Double longitude;

	public Coordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
}
