/*
 * Write-only request item: it has only setters, so it is built to be sent and never read back
 * here. times is text.
 */
package com.zenbetra.member.msg;

/**
 * One item used at a venue, as venueScan/consumeInfo takes it.
 */
public class ConsumeUsing {
	private String itemId;
	private String productType;
	private String times;
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}
	public void setTimes(String times) {
		this.times = times;
	}
}
