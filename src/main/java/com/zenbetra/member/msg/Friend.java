/*
 * Serializable so FriendActivity can hand it back as the result extra "vo". FriendActivity fills
 * the name, the phone with spaces and dashes removed, and the type. id has a setter but no getter.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * A friend picked as the supervisor of a health plan. type "1" means the plan sends the friend's
 * phone number to the server.
 */
public class Friend implements Serializable {
	private static final long serialVersionUID = -5298274257818933067L;
	private String id;
	private String name;
	private String phone;
	private String type;
	
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
