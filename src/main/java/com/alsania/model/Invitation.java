/*
 * Holds one invitation to an event as a serializable bean. Each field is reached through a plain
 * getter and setter that does no checks, so any field may be null until it is set.
 */
package com.alsania.model;

import java.io.Serializable;

public class Invitation implements Serializable {

	/**
	 * A fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String eventUri;

	private String email;

	private String name;

	/**
	 * Boxed, so an invitation not yet given an id holds null rather than zero.
	 */
	private Integer id;
	
	private String guestUri;
	
	private EventInvitationType invitationType;
	private EventInvitationStatus invitationStatus;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEventUri() {
		return eventUri;
	}

	public void setEventUri(String eventUri) {
		this.eventUri = eventUri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getGuestUri() {
		return guestUri;
	}
	public void setGuestUri(String guestUri) {
		this.guestUri = guestUri;
	}
	
	public EventInvitationType getInvitationType() {
		return invitationType;
	}
	
	public void setInvitationType(EventInvitationType invitationType) {
		this.invitationType = invitationType;
	}
	
	public EventInvitationStatus getInvitationStatus() {
		return invitationStatus;
	}
	
	public void setInvitationStatus(EventInvitationStatus invitationStatus) {
		this.invitationStatus = invitationStatus;
	}

}
