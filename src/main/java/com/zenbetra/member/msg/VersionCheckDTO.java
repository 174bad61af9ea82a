/*
 * Holds the fields of an app version check: a download URL, a force-update marker, the version and
 * its contents text, all as Strings.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

public class VersionCheckDTO implements Serializable {
	private static final long serialVersionUID = 334926779088808889L;
	private String appUrl;
	private String updateForce;
	private String appversion;
	private String contents;
	
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	/**
	 * The force marker is text rather than a boolean, so callers must agree on which strings mean
	 * a forced update; null comes back as null.
	 */
	public String getUpdateForce() {
		return updateForce;
	}
	public void setUpdateForce(String updateForce) {
		this.updateForce = updateForce;
	}
	public String getAppversion() {
		return appversion;
	}
	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}
}
