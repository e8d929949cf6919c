/*
 * Serializable list of players; the getter returns the live list, so callers add and remove
 * players through it.
 */
package com.alsania.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Team implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Player> players = new ArrayList<Player>();

	public ArrayList<Player> getPlayers() {
		return players;
	}
}
