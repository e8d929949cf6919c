// Stand-in for Google Maps Android API v2 com.google.android.gms.maps.CameraUpdate (a plain
// stand-in, not the real library): a new target, and a new zoom or null to keep the zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
