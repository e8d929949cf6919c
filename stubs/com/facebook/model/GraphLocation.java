// Stand-in for the Facebook SDK 3.x type com.facebook.model.GraphLocation (a plain stand-in, not
// the real library; there it is an interface). A plain class with a country.
package com.facebook.model;

public class GraphLocation {

	private final String country;

	public GraphLocation(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}
}
