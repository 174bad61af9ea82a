/*
 * Wraps a list of VenueClassify, a type from the dao package, so the list can travel as one
 * serializable message.
 */
package com.zenbetra.member.msg;

import com.zenbetra.member.dao.VenueClassify;

import java.io.Serializable;
import java.util.List;

public class VenueVc implements Serializable {
	private static final long serialVersionUID = 4701378500792970058L;
	private List<VenueClassify> vcList;

	public List<VenueClassify> getVcList() {
		return vcList;
	}

	public void setVcList(List<VenueClassify> vcList) {
		this.vcList = vcList;
	}
}
