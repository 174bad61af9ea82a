/*
 * Read-only course row, Serializable so it can travel in an Intent. The prices and sales are text,
 * so any comparison or sum needs parsing, and costPrice sits beside currentPrice.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * A course of a venue, as lists show it.
 */
public class Course implements Serializable {
	private static final long serialVersionUID = 7049549915886286333L;
	private String courseId;
	private String courseName;
	private String currentPrice;
	private String costPrice;
	private String sales;
	private String coursePicUrl;
	
	public String getCourseId() {
		return courseId;
	}
	public String getCourseName() {
		return courseName;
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
	public String getCoursePicUrl() {
		return coursePicUrl;
	}
}
