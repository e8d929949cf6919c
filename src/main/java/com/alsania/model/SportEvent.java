/*
 * Holds one sport event as a serializable bean of plain fields, each read and written through a
 * matching getter and setter, with no validation and no derived values. Dates use
 * java.util.Calendar, not the same-named utility class in this program, and the owner, venue,
 * sport and the event itself are referred to by URI strings.
 */
package com.alsania.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class SportEvent implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable across builds only while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer id;
	private String name;
	private String comments;	
	private Calendar startDate;
	private Calendar endDate;
	private String resourceUri;		
	private String ownerUri;	
	private String venueUri;
	private String sportUri;
	private EventGender gender;
	/**
	 * Unlike the flags below, this is a wrapper, so it starts as null and can stay null when the
	 * value is unknown.
	 */
	private Boolean isPrivate;
	private EventInvitationMode invitationMode;
	private EventStatus status;
	/**
	 * Primitive, so it starts false even though its accessors use Boolean; passing null to
	 * setCanJoin throws NullPointerException when it is unboxed.
	 */
	private boolean canJoin;
	/**
	 * slots, invitations and participants all start at 0 and are never checked against each other,
	 * so participants may exceed slots.
	 */
	private int slots;
	private int invitations;
	private int participants;
	private String externalBooking;
	private String ownerName;
	/**
	 * myNetwork, singleSided and pastEvent follow the same rule as canJoin: false by default, and
	 * a null passed to their setters throws NullPointerException.
	 */
	private boolean myNetwork;
	/**
	 * Null until setTeams is called; no empty list is created here.
	 */
	private ArrayList<Team> teams;
	private boolean singleSided;	
	private boolean pastEvent;	
	private Location location;
	private Score score;
	private SportResultType resultType;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}	
	public String getComments() {
		return comments;
	}	
	public void setComments(String comments) {
		this.comments = comments;
	}
	public Calendar getStartDate() {
		return startDate;
	}
	/**
	 * Stores the given Calendar itself, so later changes the caller makes to it also move this
	 * event's start; setEndDate behaves the same way.
	 */
	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}
	public Calendar getEndDate() {
		return endDate;
	}
	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}
	public String getResourceUri() {
		return resourceUri;
	}
	public void setResourceUri(String resourceUri) {
		this.resourceUri = resourceUri;
	}
	public String getOwnerUri() {
		return ownerUri;
	}
	public void setOwnerUri(String ownerUri) {
		this.ownerUri = ownerUri;
	}
	public String getVenueUri() {
		return venueUri;
	}
	public void setVenueUri(String venueUri) {
		this.venueUri = venueUri;
	}
	public String getSportUri() {
		return sportUri;
	}
	public void setSportUri(String sportUri) {
		this.sportUri = sportUri;
	}
	public EventGender getGender() {
		return gender;
	}
	public void setGender(EventGender gender) {
		this.gender = gender;
	}
	public Boolean getIsPrivate() {
		return isPrivate;
	}
	public void setIsPrivate(Boolean isPrivate) {
		this.isPrivate = isPrivate;
	}	
	public EventInvitationMode getInvitationMode() {
		return invitationMode;
	}
	public void setInvitationMode(EventInvitationMode invitationMode) {
		this.invitationMode = invitationMode;
	}
	public EventStatus getStatus() {
		return status;
	}
	public void setStatus(EventStatus status) {
		this.status = status;
	}	
	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Boolean getCanJoin() {
		return canJoin;
	}
	public void setCanJoin(Boolean canJoin) {
		this.canJoin = canJoin;
	}
	public int getSlots() {
		return slots;
	}
	public void setSlots(int slots) {
		this.slots = slots;
	}
	public int getInvitations() {
		return invitations;
	}
	public void setInvitations(int invitations) {
		this.invitations = invitations;
	}
	public int getParticipants() {
		return participants;
	}
	public void setParticipants(int participants) {
		this.participants = participants;
	}
	public String getExternalBooking() {
		return externalBooking;
	}
	public void setExternalBooking(String externalBooking) {
		this.externalBooking = externalBooking;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public Boolean getMyNetwork() {
		return myNetwork;
	}
	public void setMyNetwork(Boolean myNetwork) {
		this.myNetwork = myNetwork;
	}
	/**
	 * Hands out the stored list itself, so callers that add or remove teams change this event
	 * directly.
	 */
	public ArrayList<Team> getTeams() {
		return teams;
	}
	/**
	 * Keeps the caller's list reference without copying it.
	 */
	public void setTeams(ArrayList<Team> teams) {
		this.teams = teams;
	}
	public Boolean getSingleSided() {
		return singleSided;
	}
	public void setSingleSided(Boolean singleSided) {
		this.singleSided = singleSided;
	}
	public Boolean getPastEvent() {
		return pastEvent;
	}
	public void setPastEvent(Boolean pastEvent) {
		this.pastEvent = pastEvent;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public Score getScore() {
		return score;
	}
	public void setScore(Score score) {
		this.score = score;
	}
	public SportResultType getResultType() {
		return resultType;
	}
	public void setResultType(SportResultType resultType) {
		this.resultType = resultType;
	}

}
