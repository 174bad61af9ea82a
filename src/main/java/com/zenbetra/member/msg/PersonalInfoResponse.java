/*
 * Carries the personal page's profile as text plus a list of interests. UserInfoActivity receives
 * it through the "vo" Intent extra, which works because it is Serializable, and shows every field
 * but myActivities, myWallet and myGoods.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

/**
 * The profile of a user with the counts the personal page shows; interests are the ones the user chose.
 */
public class PersonalInfoResponse implements Serializable {
	/**
	 * Fixed so that a serialized copy still matches this class when it is read back; change it
	 * only when the serialized form must break.
	 */
	private static final long serialVersionUID = 1789472162878069661L;
	private String nickName;
	private String phoneNum;
	private String headImgUrl;
	private String sex;
	private String city;
	private String district;
	private String personalNote;
	/**
	 * age, height and weight stay text end to end: they are shown as given, edited as text and
	 * sent back as text.
	 */
	private String age;
	private String height;
	private String weight;
	/**
	 * For the whole object to serialize into an Intent extra, the elements must be Serializable
	 * too, which TInterestResponse is.
	 */
	private List<TInterestResponse> interests;
	private String myActivities;
	private String myWallet;
	private String myGoods;
	
	public String getNickName() {
		return nickName;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public String getHeadImgUrl() {
		return headImgUrl;
	}
	public String getSex() {
		return sex;
	}
	public String getCity() {
		return city;
	}
	public String getDistrict() {
		return district;
	}
	public String getPersonalNote() {
		return personalNote;
	}
	public String getAge() {
		return age;
	}
	public String getHeight() {
		return height;
	}
	public String getWeight() {
		return weight;
	}
	public List<TInterestResponse> getInterests() {
		return interests;
	}
	public String getMyActivities() {
		return myActivities;
	}
	public String getMyWallet() {
		return myWallet;
	}
	public String getMyGoods() {
		return myGoods;
	}
}
