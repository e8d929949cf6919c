/*
 * Holds a sport's id, names, icon resource, result type and single-sided flag. Equality and hash
 * use only resourceUri, so list lookups and hash sets treat two Sport objects with the same uri as
 * one, whatever their names.
 */
package com.alsania.model;

import java.io.Serializable;

/**
 * Serializable because venues carry their sports in Intent extras. Two sports are equal when
 * their resource URIs are, the key of the AlsaniaSports cache.
 */
public class Sport implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String localizedName;
	private String resourceUri;
	/**
	 * An int resource id, 0 when never set.
	 */
	private int iconDrawableId;
	private SportResultType resultType;
	private boolean singleSided;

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
	public String getLocalizedName() {
		return localizedName;
	}
	public void setLocalizedName(String localizedName) {
		this.localizedName = localizedName;
	}
	public String getResourceUri() {
		return resourceUri;
	}
	public void setResourceUri(String resourceUri) {
		this.resourceUri = resourceUri;
	}
	public int getIconDrawableId() {
		return iconDrawableId;
	}
	public void setIconDrawableId(int iconDrawableId) {
		this.iconDrawableId = iconDrawableId;
	}
	public SportResultType getResultType() {
		return resultType;
	}
	public void setResultType(SportResultType resultType) {
		this.resultType = resultType;
	}
	public void setSingleSided(boolean singleSided) {
		this.singleSided = singleSided;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Sport)) {
			return false;
		}
		String otherUri = ((Sport) o).resourceUri;
		// Two sports whose uris are both null are equal; a uri that is set must match exactly.
		return resourceUri == null ? otherUri == null : resourceUri.equals(otherUri);
	}
	@Override
	public int hashCode() {
		// Agrees with equals by hashing only the uri, with 0 for null. Changing resourceUri after
		// a sport has been put in a hash set leaves it in the wrong bucket.
		return resourceUri == null ? 0 : resourceUri.hashCode();
	}
}
