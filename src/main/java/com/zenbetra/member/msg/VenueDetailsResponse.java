/*
 * Gathers one venue detail reply into a serializable object: a VenueDetails plus lists of
 * pictures, fitness cards, courses and personal trainers, and a collect flag kept as a String.
 * Fields are public and setters store exactly what they are given, so a list left unset stays null
 * and callers must check before iterating.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

public class VenueDetailsResponse implements Serializable {
	private static final long serialVersionUID = -5070065656647044982L;
	public VenueDetails vd;
	public List<VenuePicUrl> vpuList;
	public List<FitnessCard> fcList;
	public List<Course> courseList;
	public List<PersonalTrainer> ptList;
	public String collectFlg;
	
	public VenueDetails getVd() {
		return vd;
	}
	public void setVd(VenueDetails vd) {
		this.vd = vd;
	}
	public List<VenuePicUrl> getVpuList() {
		return vpuList;
	}
	public void setVpuList(List<VenuePicUrl> vpuList) {
		this.vpuList = vpuList;
	}
	/**
	 * Returns the stored list itself, so a caller that adds to it changes this response.
	 */
	public List<FitnessCard> getFcList() {
		return fcList;
	}
	public void setFcList(List<FitnessCard> fcList) {
		this.fcList = fcList;
	}
	public List<Course> getCourseList() {
		return courseList;
	}
	public void setCourseList(List<Course> courseList) {
		this.courseList = courseList;
	}
	public List<PersonalTrainer> getPtList() {
		return ptList;
	}
	public void setPtList(List<PersonalTrainer> ptList) {
		this.ptList = ptList;
	}
	public String getCollectFlg() {
		return collectFlg;
	}
	public void setCollectFlg(String collectFlg) {
		this.collectFlg = collectFlg;
	}
}
