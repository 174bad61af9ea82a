/*
 * Read-only, Serializable row for one card order, so it can pass in an Intent. unitPrice and
 * buyCount are text and need parsing before a total can be computed; createTime and orderNum are
 * kept as given.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * One ordered fitness card.
 */
public class MyFcOrder implements Serializable {
	private static final long serialVersionUID = 8561139299896625883L;
	private String fcId;
	private String fcName;
	private String fcPicUrl;
	private String venueName;
	private String unitPrice;
	private String buyCount;
	private String createTime;
	private String orderNum;
	private String description;
	private String productType;
	
	public String getFcId() {
		return fcId;
	}
	public String getFcName() {
		return fcName;
	}
	public String getFcPicUrl() {
		return fcPicUrl;
	}
	public String getVenueName() {
		return venueName;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public String getBuyCount() {
		return buyCount;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public String getDescription() {
		return description;
	}
	public String getProductType() {
		return productType;
	}
}
