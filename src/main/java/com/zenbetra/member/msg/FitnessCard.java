/*
 * Read-only fitness card row, Serializable so it can travel in an Intent. currentPrice, costPrice
 * and sales are text and need parsing before any arithmetic.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * A fitness card of a venue, as lists show it.
 */
public class FitnessCard implements Serializable {
	private static final long serialVersionUID = 3200574980395437009L;
	private String fcId;
	private String fcName;
	private String fcPicUrl;
	private String currentPrice;
	private String costPrice;
	private String sales;
	
	public String getFcId() {
		return fcId;
	}
	public String getFcName() {
		return fcName;
	}
	public String getFcPicUrl() {
		return fcPicUrl;
	}
	public String getCurrentPrice() {
		return currentPrice;
	}
	public String getCostPrice() {
		return costPrice;
	}
	public String getSales() {
		return sales;
	}
}
