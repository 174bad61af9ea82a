/*
 * Describes one venue picture as an id, a URL and a default marker. It has the same shape as
 * PersonalTrainerPicUrl but is a separate type, so the two are not interchangeable in the lists
 * that hold them.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

public class VenuePicUrl implements Serializable {
	private static final long serialVersionUID = -6452791579242517348L;
	private String vpId;
	private String venuePicUrl;
	private String isdefault;
	
	public String getVpId() {
		return vpId;
	}
	public void setVpId(String vpId) {
		this.vpId = vpId;
	}
	public String getVenuePicUrl() {
		return venuePicUrl;
	}
	public void setVenuePicUrl(String venuePicUrl) {
		this.venuePicUrl = venuePicUrl;
	}
	public String getIsdefault() {
		return isdefault;
	}
	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}
}
