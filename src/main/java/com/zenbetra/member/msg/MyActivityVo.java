/*
 * Holds one activity entry for a member as plain serializable state: nine String properties, each
 * with a getter and setter that store and return the value unchanged, with no validation, defaults
 * or derived values. Nothing links the fields to each other, and the remaining days, reward and
 * progress percentage are all kept as text, so any parsing or formatting falls to the code that
 * fills or reads the object.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

public class MyActivityVo  implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after the class is recompiled; changing it
	 * makes older serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = -5352181459372183140L;

	/**活动类型*/
	private String type;
	/**跳转链接,标准返回*/
	private String backUrl;
	/**私教编号*/
	private String hpid;
	/**活动剩余天数*/
	private String remaindDays;
	/**活动奖励*/
	private String planreward;
	/**活动完成状态*/
	private String planstatus;
	/**会员昵称*/
	private String clientNickName;
	/**会员头像*/
	private String clientHeaderImgUrl;
	/**进度百分比*/
	private String planstatuspercent;
	
	public String getBackUrl() {
		return backUrl;
	}
	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}
	public String getPlanstatuspercent() {
		return planstatuspercent;
	}
	public void setPlanstatuspercent(String planstatuspercent) {
		this.planstatuspercent = planstatuspercent;
	}
	public String getHpid() {
		return hpid;
	}
	public void setHpid(String hpid) {
		this.hpid = hpid;
	}
	public String getClientHeaderImgUrl() {
		return clientHeaderImgUrl;
	}
	public void setClientHeaderImgUrl(String clientHeaderImgUrl) {
		this.clientHeaderImgUrl = clientHeaderImgUrl;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPlanreward() {
		return planreward;
	}
	public void setPlanreward(String planreward) {
		this.planreward = planreward;
	}
	public String getPlanstatus() {
		return planstatus;
	}
	public void setPlanstatus(String planstatus) {
		this.planstatus = planstatus;
	}
	public String getClientNickName() {
		return clientNickName;
	}
	public void setClientNickName(String clientNickName) {
		this.clientNickName = clientNickName;
	}
	public String getRemaindDays() {
		return remaindDays;
	}
	public void setRemaindDays(String remaindDays) {
		this.remaindDays = remaindDays;
	}
}
