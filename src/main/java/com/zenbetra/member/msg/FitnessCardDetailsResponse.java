/*
 * Serializable container for a fitness card detail view. It holds the card, its pictures, its
 * venue, and the venue's cards, courses and trainers. Each field is public with plain accessors.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

/**
 * （功能描述）场馆健身卡详细返回类.
 */
public class FitnessCardDetailsResponse implements Serializable {

    private static final long serialVersionUID = 308632145546221885L;

    /**
     * 健身卡数据.
     */
    public FitnessCardDetails fcd;

    /**
     * 健身卡图片集合.
     */
    public List<FitnessCardPicUrl> fcpuList;

    /**
     * 场馆数据.
     */
    public VenueDTO venue;

    /**
     * 场馆所有健身卡.
     */
    public List<FitnessCard> fcList;

    /**
     * 场馆所有课程.
     */
    public List<Course> courseList;

    /**
     * 场馆所有教练.
     */
    public List<PersonalTrainer> ptList;

    /**
     * Fields are public, so the getters and setters are optional ways to reach data that can also
     * be read or written directly.
     */
    public FitnessCardDetails getFcd() {
        return fcd;
    }

    public void setFcd(FitnessCardDetails fcd) {
        this.fcd = fcd;
    }

    public List<FitnessCardPicUrl> getFcpuList() {
        return fcpuList;
    }

    public void setFcpuList(List<FitnessCardPicUrl> fcpuList) {
        this.fcpuList = fcpuList;
    }

    public VenueDTO getVenue() {
        return venue;
    }

    public void setVenue(VenueDTO venue) {
        this.venue = venue;
    }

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

}
