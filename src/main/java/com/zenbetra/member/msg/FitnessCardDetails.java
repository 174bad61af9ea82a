/*
 * Read-only card details, Serializable so they can pass between screens in an Intent. The prices
 * and sales are text. noticeList holds Notice entries, and productType is carried as text, as it
 * is on MyFcOrder and HealthDetailVo.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

/**
 * The details of a fitness card.
 */
public class FitnessCardDetails implements Serializable {
	private static final long serialVersionUID = -2569931512848591881L;
	private String fcId;
	private String fcName;
	private String introducetion;
	private String sales;
	private String currentPrice;
	private String costPrice;
	private String detailsMain;
	private List<Notice> noticeList;
	private String productType;
	
	public String getFcId() {
		return fcId;
	}
	public String getFcName() {
		return fcName;
	}
	public String getIntroducetion() {
		return introducetion;
	}
	public String getSales() {
		return sales;
	}
	public String getCurrentPrice() {
		return currentPrice;
	}
	public String getCostPrice() {
		return costPrice;
	}
	public String getDetailsMain() {
		return detailsMain;
	}
	public List<Notice> getNoticeList() {
		return noticeList;
	}
	public String getProductType() {
		return productType;
	}
}
