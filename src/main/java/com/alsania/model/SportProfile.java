/*
 * Serializable bean linking one sport, by URI, to a skill level and a table of named
 * characteristics. skillLevel is a wrapper and may be null, and the characteristics table is
 * stored by reference. Hashtable rejects null keys and values.
 */
package com.alsania.model;

import java.io.Serializable;
import java.util.Hashtable;

public class SportProfile implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String sportUri;
	private Integer skillLevel;
	private Hashtable<String, String> sportCharacteristics;
	
	public String getSportUri() {
		return sportUri;
	}
	public void setSportUri(String sportUri) {
		this.sportUri = sportUri;
	}
	public Integer getSkillLevel() {
		return skillLevel;
	}
	public void setSkillLevel(Integer skillLevel) {
		this.skillLevel = skillLevel;
	}	
	public Hashtable<String, String> getSportCharacteristics() {
		return sportCharacteristics;
	}
	public void setSportCharacteristics(
			Hashtable<String, String> sportCharacteristics) {
		this.sportCharacteristics = sportCharacteristics;
	}
}
