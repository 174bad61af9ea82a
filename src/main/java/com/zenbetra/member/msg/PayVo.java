/*
 * Read-only holder with no setters or constructor, so only reflection, such as a JSON parser,
 * fills its six text fields. timeStamp is kept as text, not as a number.
 */
package com.zenbetra.member.msg;

/**
 * The prepaid order that the server made for a WeChat payment, with the fields a PayReq takes.
 */
public class PayVo {
	private String appid;
	private String mch_id;
	private String prepay_id;
	private String nonce_str;
	private String timeStamp;
	private String sign;
	
	public String getAppid() {
		return appid;
	}
	public String getMch_id() {
		return mch_id;
	}
	public String getPrepay_id() {
		return prepay_id;
	}
	public String getNonce_str() {
		return nonce_str;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public String getSign() {
		return sign;
	}
}
