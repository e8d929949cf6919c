/*
 * Mutable holder of the signed-in account's id, e-mail, key and player profile; unlike Player it
 * does not implement Serializable.
 */
package com.alsania.model;

/**
 * The signed-in user: its e-mail and API key authorize the requests.
 */
public class User {

	private int id;
	private String email;
	private String alsaniaKey;
	/**
	 * Null until setPlayer is called.
	 */
	private Player player;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAlsaniaKey() {
		return alsaniaKey;
	}
	public void setAlsaniaKey(String alsaniaKey) {
		this.alsaniaKey = alsaniaKey;
	}
	public Player getPlayer() {
		return player;
	}
	public void setPlayer(Player player) {
		this.player = player;
	}
}
