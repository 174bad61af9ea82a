/*
 * Built with the app version and then given its payload through setData. With no getters, it is
 * read only by reflection, as JSON writers do.
 */
package com.zenbetra.member.msg;

/**
 * The envelope of every request: the app's version and the request's data.
 */
public class ReqMessage {
	private String appVer;
	private Object data;
	
	public ReqMessage(String appVer) {
		this.appVer = appVer;
	}
	public void setData(Object data) {
		this.data = data;
	}
}
