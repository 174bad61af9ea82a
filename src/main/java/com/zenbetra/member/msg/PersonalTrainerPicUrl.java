/*
 * Describes one picture as an id, a URL and a default marker, all held as Strings. The marker is
 * text rather than a boolean, so readers decide which values mean default.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

public class PersonalTrainerPicUrl implements Serializable {

	private static final long serialVersionUID = -4888093750310168925L;

	/** 私教图片编号  */
	private String ppId;
	
	/** 私教图片url  */
	private String ptPicUrl;
	
	/** 是否默认  */
	private String isdefault;

	public String getPpId() {
		return ppId;
	}

	public void setPpId(String ppId) {
		this.ppId = ppId;
	}

	public String getPtPicUrl() {
		return ptPicUrl;
	}

	public void setPtPicUrl(String ptPicUrl) {
		this.ptPicUrl = ptPicUrl;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}
	
}
