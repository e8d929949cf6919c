// Stand-in for Google Maps Android API v2 com.google.android.gms.maps.model.LatLng (a plain
// stand-in, not the real library).
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Kept as given, while the Maps API clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
