/*
 * Serializable container for everything a course detail screen shows: the course, its venue,
 * pictures, coaches, the venue's fitness cards, related courses, related trainers and a collect
 * flag. Each field has a plain getter and setter, and no field is filled or checked here, so any
 * of them may be null.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

/**
 * 课程详情返回类.
 */
public class CourseDetailsResponse implements Serializable {

    private static final long serialVersionUID = -7893034234015943987L;

    /**
     * 课程数据.
     */
    private VenueCourse course;

    /**
     * 场馆数据.
     */
    public VenueDTO venue;

    /**
     * 课程图片集合.
     */
    public List<CouresPics> coursePics;

    /**
     * 课程教练.
     */
    public List<PersonalTrainer> coursePt;

    /**
     * 场馆所有健身卡.
     */
    public List<FitnessCard> fcList;

    /**
     * 相关课程.
     */
    public List<Course> courseList;

    /**
     * 相关教练.
     */
    public List<PersonalTrainer> ptList;

    /**
     * 是否收藏
     */
    public String collectFlg;

    /**
     * course is the only private field. All the others are public, so they can also be written
     * directly without going through their setters.
     */
    public VenueCourse getCourse() {
        return course;
    }

    public void setCourse(VenueCourse course) {
        this.course = course;
    }

    public VenueDTO getVenue() {
        return venue;
    }

    public void setVenue(VenueDTO venue) {
        this.venue = venue;
    }

    public List<CouresPics> getCoursePics() {
        return coursePics;
    }

    public void setCoursePics(List<CouresPics> coursePics) {
        this.coursePics = coursePics;
    }

    public List<PersonalTrainer> getCoursePt() {
        return coursePt;
    }

    public void setCoursePt(List<PersonalTrainer> coursePt) {
        this.coursePt = coursePt;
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

    /**
     * A string flag, not a boolean; its allowed values are not defined in this class.
     */
    public String getCollectFlg() {
        return collectFlg;
    }

    public void setCollectFlg(String collectFlg) {
        this.collectFlg = collectFlg;
    }

}
