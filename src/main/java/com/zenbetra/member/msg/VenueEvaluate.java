/*
 * One venue review as text. It has both getters and setters and is Serializable, so it can be
 * built field by field as well as parsed, and carried in an Intent extra.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * A review of a venue.
 */
public class VenueEvaluate implements Serializable {
	/**
	 * Kept fixed so that serialized reviews stay readable by this class while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 396729932253447634L;
	private String nickName;
	private String headImgUrl;
	/**
	 * Kept as the text it arrived in; no date parsing happens here.
	 */
	private String evaluateTime;
	private String evaluateInfo;
	private String evaluate;
	
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadImgUrl() {
		return headImgUrl;
	}
	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
	public String getEvaluateTime() {
		return evaluateTime;
	}
	public void setEvaluateTime(String evaluateTime) {
		this.evaluateTime = evaluateTime;
	}
	public String getEvaluateInfo() {
		return evaluateInfo;
	}
	public void setEvaluateInfo(String evaluateInfo) {
		this.evaluateInfo = evaluateInfo;
	}
	public String getEvaluate() {
		return evaluate;
	}
	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}
}
