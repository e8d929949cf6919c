/*
 * Mutable holder for one notification: its type, its seen flag, an optional timestamp and the
 * event, player, venue or sport it concerns, plus the player's invitation status and the invited
 * and participant flags. Unlike the Serializable models it does not implement Serializable, so it
 * cannot go into Intent extras as it is.
 */
package com.alsania.model;

import java.util.Calendar;

public class Notification {

	/**
	 * The id and resourceUri can be set but have no getters here.
	 */
	private int id;
	private String resourceUri;
	/**
	 * Also the name of the string resource that describes the notification.
	 */
	private String label;
	/**
	 * Defaults to false until setSeen is called.
	 */
	private boolean seen;
	private NotificationType type;
	/**
	 * May be null.
	 */
	private Calendar timestamp;
	private SportEvent event;
	private Player player;
	/**
	 * Read together with invited and participant, which default to false when the data never sets
	 * them.
	 */
	private NotificationPlayerInvitationStatus playerInvitationStatus;
	private boolean invited;
	private boolean participant;
	/**
	 * Venue and sport have setters only, so these two can be stored but not read back through this
	 * class.
	 */
	private Venue venue;
	private Sport sport;

	public void setId(int id) {
		this.id = id;
	}
	public void setResourceUri(String resourceUri) {
		this.resourceUri = resourceUri;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public boolean isSeen() {
		return seen;
	}
	public void setSeen(boolean seen) {
		this.seen = seen;
	}
	public NotificationType getType() {
		return type;
	}
	public void setType(NotificationType type) {
		this.type = type;
	}
	public Calendar getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Calendar timestamp) {
		this.timestamp = timestamp;
	}
	public SportEvent getEvent() {
		return event;
	}
	public void setEvent(SportEvent event) {
		this.event = event;
	}
	public Player getPlayer() {
		return player;
	}
	public void setPlayer(Player player) {
		this.player = player;
	}
	public NotificationPlayerInvitationStatus getPlayerInvitationStatus() {
		return playerInvitationStatus;
	}
	public void setPlayerInvitationStatus(
			NotificationPlayerInvitationStatus playerInvitationStatus) {
		this.playerInvitationStatus = playerInvitationStatus;
	}
	public boolean isInvited() {
		return invited;
	}
	public void setInvited(boolean invited) {
		this.invited = invited;
	}
	public boolean isParticipant() {
		return participant;
	}
	public void setParticipant(boolean participant) {
		this.participant = participant;
	}
	public void setVenue(Venue venue) {
		this.venue = venue;
	}
	public void setSport(Sport sport) {
		this.sport = sport;
	}
}
