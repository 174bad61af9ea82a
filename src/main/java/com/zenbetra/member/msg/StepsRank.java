/*
 * The same shape as NumberRank, with steps in place of number. Rank and step count arrive as text,
 * set by reflection.
 */
package com.zenbetra.member.msg;

/**
 * A ranking row by steps.
 */
public class StepsRank {
	private String rank;
	private String steps;
	private String userName;
	private String headimgur;
	
	public String getRank() {
		return rank;
	}
	public String getSteps() {
		return steps;
	}
	public String getUserName() {
		return userName;
	}
	public String getHeadimgur() {
		return headimgur;
	}
}
