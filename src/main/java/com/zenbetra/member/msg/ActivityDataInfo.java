/*
 * Serializable so an entry can travel in an Intent as the extra "vo", which HealthMainActivity
 * reads. All fields are text, including people.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * An entry of the home page list: type "healthplan" or "activity", status "1" hot or "2" new, its
 * title and subtitle, the number of people taking part and the picture.
 */
public class ActivityDataInfo implements Serializable {
	private static final long serialVersionUID = 7059345392864656933L;
	private String type;
	private String status;
	private String title;
	private String subtitle;
	private String people;
	/**
	 * HealthMainActivity loads this as a web address only when it starts with http.
	 */
	private String img;
	
	public String getType() {
		return type;
	}
	public String getStatus() {
		return status;
	}
	public String getTitle() {
		return title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public String getPeople() {
		return people;
	}
	public String getImg() {
		return img;
	}
}
