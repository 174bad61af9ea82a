/*
 * A coach's detail view: the id, name, title and gender that PersonalTrainer also has, plus
 * seniority, ptClassify and a Notice list. All are set by reflection, and unlike PersonalTrainer
 * it is not Serializable.
 */
package com.zenbetra.member.msg;

import java.util.List;

/**
 * The details of a coach.
 */
public class PersonalTrainerDetails {
	private String ptId;
	private String ptName;
	private String jobTitle;
	private String seniority;
	private String ptClassify;
	private String gender;
	private List<Notice> noticeList;
	
	public String getPtId() {
		return ptId;
	}
	public String getPtName() {
		return ptName;
	}
	public String getJobTitle() {
		return jobTitle;
	}
	public String getSeniority() {
		return seniority;
	}
	public String getPtClassify() {
		return ptClassify;
	}
	public String getGender() {
		return gender;
	}
	public List<Notice> getNoticeList() {
		return noticeList;
	}
}
