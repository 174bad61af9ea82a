/*
 * Read-only holder of three favourite lists. Nothing here gives them a default, so a list that was
 * never set is null.
 */
package com.zenbetra.member.msg;

import java.util.List;

/**
 * The favourites of a user: venues, courses and coaches.
 */
public class MyCollect {
	private List<VenueDTO> venueList;
	private List<Course> courseList;
	private List<PersonalTrainer> ptList;
	
	public List<VenueDTO> getVenueList() {
		return venueList;
	}
	public List<Course> getCourseList() {
		return courseList;
	}
	public List<PersonalTrainer> getPtList() {
		return ptList;
	}
}
