/*
 * Wraps a list of VenueDTO in one serializable object; the public field and the setter both hold
 * the list reference as given.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

public class VenueResponse implements Serializable {
	private static final long serialVersionUID = 5111327449502980053L;
	public List<VenueDTO> venueList;

	public List<VenueDTO> getVenueList() {
		return venueList;
	}

	public void setVenueList(List<VenueDTO> venueList) {
		this.venueList = venueList;
	}
}
