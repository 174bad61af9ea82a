/*
 * Read-only ranking row. rank and cariello are text, so sorting or adding them needs parsing
 * first.
 */
package com.zenbetra.member.msg;

/**
 * A ranking row by calories.
 */
public class CarielloRank {
	private String rank;
	private String cariello;
	private String userName;
	private String headimgur;
	
	public String getRank() {
		return rank;
	}
	public String getCariello() {
		return cariello;
	}
	public String getUserName() {
		return userName;
	}
	public String getHeadimgur() {
		return headimgur;
	}
}
