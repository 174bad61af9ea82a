/*
 * Read-only holder of an item name and its list of ConsumeItemDet details.
 */
package com.zenbetra.member.msg;

import java.util.List;

/**
 * One consumed item with its details.
 */
public class ConsumeRecordDet {
	private String itemName;
	private List<ConsumeItemDet> cidList;
	
	public String getItemName() {
		return itemName;
	}
	public List<ConsumeItemDet> getCidList() {
		return cidList;
	}
}
