/*
 * Reports a change to one table: its name, code, new version, last update time and a list of
 * change details. All fields are public, and the version and time are plain Strings, so no format
 * or ordering is enforced here.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

public class SynchUpdateResponse implements Serializable {

	private static final long serialVersionUID = 7435741614261720438L;
	
	/** 变更详情  */
	public List detail;
	
	/** 表名称  */
	public String tableName;
	
	/** 表号  */
	public String tableCode;
	
	/** 表新版本号  */
	public String tableVersion;
	
	/** 最近更新时间  */
	public String updateTime;

	public List getDetail() {
		return detail;
	}

	/**
	 * The list has no element type, so any objects can be stored and readers must cast each
	 * element; serialization also needs every element to be Serializable.
	 */
	public void setDetail(List detail) {
		this.detail = detail;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableCode() {
		return tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	public String getTableVersion() {
		return tableVersion;
	}

	public void setTableVersion(String tableVersion) {
		this.tableVersion = tableVersion;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
