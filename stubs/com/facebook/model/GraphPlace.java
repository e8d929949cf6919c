// Stand-in for the Facebook SDK 3.x type com.facebook.model.GraphPlace (a plain stand-in, not the
// real library; there it is an interface). A plain class with a name and a GraphLocation.
package com.facebook.model;

public class GraphPlace {

	private final String name;
	private final GraphLocation location;

	public GraphPlace(String name, GraphLocation location) {
		this.name = name;
		this.location = location;
	}

	/**
	 * Knows only "name".
	 */
	public Object getProperty(String propertyName) {
		// Even "location" gives null, unlike the SDK, which reads any key.
		return "name".equals(propertyName) ? name : null;
	}

	public GraphLocation getLocation() {
		return location;
	}
}
