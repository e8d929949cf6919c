// Stand-in for Google Maps Android API v2 com.google.android.gms.maps.model.LatLngBounds (a plain
// stand-in, not the real library).
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		// Unchecked here; the Maps API throws when southwest lies north of northeast.
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
