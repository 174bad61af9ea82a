/*
 * Bundles the parts of one detail reply into a single serializable object: a
 * PersonalTrainerDetails, its picture list, a VenueDTO, a course list and a collect flag kept as a
 * String. The fields are public, so callers can assign them directly or through the setters; both
 * routes reach the same field, and nothing is checked or copied.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

public class PersonalTrainerDetailsResponse implements Serializable {
	/**
	 * Serializing this object also serializes every object it references, so each of those types
	 * must itself be Serializable.
	 */
	private static final long serialVersionUID = -7925429307850104708L;
	public PersonalTrainerDetails ptd;
	public List<PersonalTrainerPicUrl> ptpuList;
	public VenueDTO venue;
	public List<Course> courseList;
	public String collectFlg;
	
	public PersonalTrainerDetails getPtd() {
		return ptd;
	}
	public void setPtd(PersonalTrainerDetails ptd) {
		this.ptd = ptd;
	}
	public List<PersonalTrainerPicUrl> getPtpuList() {
		return ptpuList;
	}
	public void setPtpuList(List<PersonalTrainerPicUrl> ptpuList) {
		this.ptpuList = ptpuList;
	}
	public VenueDTO getVenue() {
		return venue;
	}
	public void setVenue(VenueDTO venue) {
		this.venue = venue;
	}
	public List<Course> getCourseList() {
		return courseList;
	}
	public void setCourseList(List<Course> courseList) {
		this.courseList = courseList;
	}
	public String getCollectFlg() {
		return collectFlg;
	}
	public void setCollectFlg(String collectFlg) {
		this.collectFlg = collectFlg;
	}
}
