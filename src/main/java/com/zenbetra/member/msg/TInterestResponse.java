/*
 * Holds one chosen interest as text. Unlike the reply types around it, it has setters and is
 * Serializable; UserInfoActivity sends lists of it in Intent extras and turns each into an
 * Interest(interestId, code, interestName) for register/submitInterest.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * An interest of a user; interestId is the interestDataId of the local Interest.
 */
public class TInterestResponse implements Serializable {
	private static final long serialVersionUID = 9128051322770566215L;
	private String interestId;
	private String code;
	private String interestName;
	
	public String getInterestId() {
		return interestId;
	}
	public void setInterestId(String interestId) {
		this.interestId = interestId;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getInterestName() {
		return interestName;
	}
	public void setInterestName(String interestName) {
		this.interestName = interestName;
	}
}
