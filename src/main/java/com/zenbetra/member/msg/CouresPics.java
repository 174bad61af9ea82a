/*
 * Read-only holder of one pic value of a course.
 */
package com.zenbetra.member.msg;

/**
 * A picture of a course.
 */
public class CouresPics {
	private String pic;
	
	public String getPic() {
		return pic;
	}
}
