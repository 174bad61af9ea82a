/*
 * Read-only holder of one area; the id, the name, areaAll and the district list have getters only.
 */
package com.zenbetra.member.msg;

import java.util.List;

import com.zenbetra.member.dao.AreaBusiness;

/**
 * An area with its business districts, as the QYSQ table of version/synchUpdate sends it.
 */
public class AreaDTO {
	private String areaId;
	private String areaName;
	private String areaAll;
	/**
	 * The elements are AreaBusiness entities from the dao package.
	 */
	private List<AreaBusiness> abList;
	
	public String getAreaId() {
		return areaId;
	}
	public String getAreaName() {
		return areaName;
	}
	public String getAreaAll() {
		return areaAll;
	}
	public List<AreaBusiness> getAbList() {
		return abList;
	}
}
