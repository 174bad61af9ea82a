/*
 * Holds a list of VenueEvaluate entries and a count kept as a String. Nothing computes the count
 * from the list; it is set on its own and can differ from veList.size().
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

public class VenueEvaluateResponse implements Serializable {
	private static final long serialVersionUID = 1945106184273745785L;
	public List<VenueEvaluate> veList;
	public String evaluateCount;
	
	public List<VenueEvaluate> getVeList() {
		return veList;
	}
	public void setVeList(List<VenueEvaluate> veList) {
		this.veList = veList;
	}
	public String getEvaluateCount() {
		return evaluateCount;
	}
	public void setEvaluateCount(String evaluateCount) {
		this.evaluateCount = evaluateCount;
	}
}
