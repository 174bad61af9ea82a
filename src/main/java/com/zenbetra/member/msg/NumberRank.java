/*
 * Holds one row of a visit-count ranking. Every value, the rank included, is text, and having only
 * getters, the fields are set by reflection.
 */
package com.zenbetra.member.msg;

/**
 * A ranking row by the number of visits to a venue.
 */
public class NumberRank {
	private String rank;
	private String number;
	private String userName;
	private String headimgur;
	
	public String getRank() {
		return rank;
	}
	public String getNumber() {
		return number;
	}
	public String getUserName() {
		return userName;
	}
	public String getHeadimgur() {
		return headimgur;
	}
}
