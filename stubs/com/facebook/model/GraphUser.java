// Stand-in for the Facebook SDK 3.x type com.facebook.model.GraphUser (a plain stand-in, not the
// real library; there it is an interface). A plain class holding Graph API properties by name:
// "id", "name", "first_name", "last_name", "email", "birthday" (MM/dd/yyyy), "gender" and
// "location" (a GraphPlace). A test builds one with the constructor and setProperty.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {

	private final Map<String, Object> properties = new HashMap<String, Object>();

	public GraphUser(String id, String name) {
		properties.put("id", id);
		properties.put("name", name);
	}

	/**
	 * Returns this for chaining, unlike the SDK, where setProperty returns nothing.
	 */
	public GraphUser setProperty(String propertyName, Object value) {
		properties.put(propertyName, value);
		return this;
	}

	public Object getProperty(String propertyName) {
		return properties.get(propertyName);
	}

	public String getId() {
		return (String) properties.get("id");
	}

	public String getName() {
		return (String) properties.get("name");
	}

	public String getFirstName() {
		return (String) properties.get("first_name");
	}

	public String getLastName() {
		return (String) properties.get("last_name");
	}

	public GraphPlace getLocation() {
		return (GraphPlace) properties.get("location");
	}
}
