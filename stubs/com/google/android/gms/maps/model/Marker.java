// Stand-in for Google Maps Android API v2 com.google.android.gms.maps.model.Marker (a plain
// stand-in, not the real library): a marker's state, made by GoogleMap.addMarker. The getters are
// for tests.
package com.google.android.gms.maps.model;

public final class Marker {

	private LatLng position;
	private String title;
	private String snippet;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void showInfoWindow() {
		// Stays true; the Maps API closes an info window when another one opens.
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
