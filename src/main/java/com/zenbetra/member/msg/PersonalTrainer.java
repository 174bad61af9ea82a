/*
 * A coach as a list row, all text and filled by reflection since it has no setters. Being
 * Serializable lets a row travel in Intent extras.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * A coach of a venue, as lists show it; gender "1" is male.
 */
public class PersonalTrainer implements Serializable {
	private static final long serialVersionUID = 8714428790266993941L;
	private String ptId;
	private String ptName;
	private String jobTitle;
	private String gender;
	private String ptPicUrl;
	
	public String getPtId() {
		return ptId;
	}
	public String getPtName() {
		return ptName;
	}
	public String getJobTitle() {
		return jobTitle;
	}
	public String getGender() {
		return gender;
	}
	public String getPtPicUrl() {
		return ptPicUrl;
	}
}
