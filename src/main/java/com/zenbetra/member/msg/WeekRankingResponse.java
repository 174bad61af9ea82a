/*
 * detail is a raw List, so its elements carry no row type; code reading it must check typeName
 * before converting them.
 */
package com.zenbetra.member.msg;

import java.util.List;

/**
 * The rows of one week ranking; detail is parsed again by type name.
 */
public class WeekRankingResponse {
	private String typeName;
	private List detail;
	
	public String getTypeName() {
		return typeName;
	}
	public List getDetail() {
		return detail;
	}
}
