/*
 * Forms the top of a nested tree: a venue name and picture URL plus a list of VenueItem groups,
 * each holding its own VenueItemDet entries.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

public class VenueSel implements Serializable {
	private static final long serialVersionUID = 8027189607539176746L;
	private String venueName;
	private String venuePicUrl;
	private List<VenueItem> viList;
	
	public String getVenueName() {
		return venueName;
	}
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}
	public String getVenuePicUrl() {
		return venuePicUrl;
	}
	public void setVenuePicUrl(String venuePicUrl) {
		this.venuePicUrl = venuePicUrl;
	}
	public List<VenueItem> getViList() {
		return viList;
	}
	/**
	 * Stores the caller's list itself, so later edits to it appear here.
	 */
	public void setViList(List<VenueItem> viList) {
		this.viList = viList;
	}
}
