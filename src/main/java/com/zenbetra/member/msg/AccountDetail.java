/*
 * Read-only holder of one wallet entry; the type, money and time are all kept as text.
 */
package com.zenbetra.member.msg;

/**
 * One entry of a wallet account.
 */
public class AccountDetail {
	private String entryType;
	private String money;
	private String time;
	private String des;
	private String entryTypePic;
	
	public String getEntryType() {
		return entryType;
	}
	public String getMoney() {
		return money;
	}
	public String getTime() {
		return time;
	}
	public String getDes() {
		return des;
	}
	public String getEntryTypePic() {
		return entryTypePic;
	}
}
