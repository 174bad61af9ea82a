/*
 * Read-only wallet holder. balance and total are text, and details holds the WalletVo values.
 */
package com.zenbetra.member.msg;

import java.util.List;

/**
 * The wallet of a user with its values by project.
 */
public class MyWalletBean {
	private String bankCardNum;
	private String balance;
	private String total;
	private List<WalletVo> details;
	
	public String getBankCardNum() {
		return bankCardNum;
	}
	public String getBalance() {
		return balance;
	}
	public String getTotal() {
		return total;
	}
	public List<WalletVo> getDetails() {
		return details;
	}
}
