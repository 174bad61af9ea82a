/*
 * A name/value pair, both text, filled by reflection since the class has only getters.
 */
package com.zenbetra.member.msg;

/**
 * One named value of the wallet.
 */
public class WalletVo {
	private String projectName;
	private String projectValue;
	
	public String getProjectName() {
		return projectName;
	}
	public String getProjectValue() {
		return projectValue;
	}
}
