/*
 * Describes one item detail entirely through Strings: id, name, rule, two picture locations,
 * product type and count. There is no parsing or validation, so a count such as "3" stays text,
 * and any arithmetic needs the reader to convert it and handle null or non-numeric values.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

public class VenueItemDet implements Serializable {
	private static final long serialVersionUID = 8129675948555063296L;
	private String itemId;
	private String itemDetName;
	private String itemDetRule;
	/**
	 * Two separate picture fields, one named as a pic URL and one as a local URL; the class never
	 * fills either from the other.
	 */
	private String itemDetPicUrl;
	private String itemDetLocalUrl;
	private String productType;
	private String count;
	
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getItemDetName() {
		return itemDetName;
	}
	public void setItemDetName(String itemDetName) {
		this.itemDetName = itemDetName;
	}
	public String getItemDetRule() {
		return itemDetRule;
	}
	public void setItemDetRule(String itemDetRule) {
		this.itemDetRule = itemDetRule;
	}
	public String getItemDetPicUrl() {
		return itemDetPicUrl;
	}
	public void setItemDetPicUrl(String itemDetPicUrl) {
		this.itemDetPicUrl = itemDetPicUrl;
	}
	public String getItemDetLocalUrl() {
		return itemDetLocalUrl;
	}
	public void setItemDetLocalUrl(String itemDetLocalUrl) {
		this.itemDetLocalUrl = itemDetLocalUrl;
	}
	public String getProductType() {
		return productType;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
}
