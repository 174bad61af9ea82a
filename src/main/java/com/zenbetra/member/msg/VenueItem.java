/*
 * Names one group and holds its VenueItemDet entries; VenueSel keeps a list of these, giving a
 * venue, its item groups and each group's details as one nested serializable tree.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

public class VenueItem implements Serializable {
	private static final long serialVersionUID = -5946273093869023645L;
	private String itemName;
	private List<VenueItemDet> vidList;
	
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public List<VenueItemDet> getVidList() {
		return vidList;
	}
	public void setVidList(List<VenueItemDet> vidList) {
		this.vidList = vidList;
	}
}
