/*
 * Read-only holder of one wallet account: a title, the total as text, and its entries. It has only
 * getters, so nothing here fills the fields.
 */
package com.zenbetra.member.msg;

import java.util.List;

/**
 * One account of the wallet with its total and its entries.
 */
public class AccountBanner {
	private String bannerTitle;
	private String totalAmount;
	private List<AccountDetail> detailList;
	
	public String getBannerTitle() {
		return bannerTitle;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public List<AccountDetail> getDetailList() {
		return detailList;
	}
}
