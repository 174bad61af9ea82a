/*
 * One course for a detail screen: its name, current and cost prices as text, the main details and
 * a Notice list. It has getters only, so reflection fills it.
 */
package com.zenbetra.member.msg;

import java.util.List;

/**
 * The details of a course.
 */
public class VenueCourse {
	private String courseName;
	private String currentPrice;
	private String costPrice;
	private String detailsMain;
	private List<Notice> noticeList;
	
	public String getCourseName() {
		return courseName;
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
}
