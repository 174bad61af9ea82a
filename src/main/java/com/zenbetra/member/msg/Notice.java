/*
 * Pairs a name with a list of string values in one serializable holder.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

public class Notice implements Serializable {
	private static final long serialVersionUID = -2637886512531554625L;
	private String noticeName;
	private List<String> noticeValue;
	
	public String getNoticeName() {
		return noticeName;
	}
	public void setNoticeName(String noticeName) {
		this.noticeName = noticeName;
	}
	public List<String> getNoticeValue() {
		return noticeValue;
	}
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show through
	 * getNoticeValue; null is stored as given.
	 */
	public void setNoticeValue(List<String> noticeValue) {
		this.noticeValue = noticeValue;
	}
}
