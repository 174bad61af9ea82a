/*
 * Has getters only, so reflection fills it. Every value, prices, rating and hours included, stays
 * text, so callers compare wifi and park as strings, not as numbers.
 */
package com.zenbetra.member.msg;

/**
 * The details of a venue; wifi and park are "0" when the venue has none.
 */
public class VenueDetails {
	private String vpId;
	private String venueName;
	private String venueAddress;
	private String evaluate;
	private String averagePrice;
	private String wifi;
	private String park;
	private String detailsMain;
	private String shophoursStart;
	private String shophoursEnd;
	private String venuePhone;
	
	public String getVpId() {
		return vpId;
	}
	public String getVenueName() {
		return venueName;
	}
	public String getVenueAddress() {
		return venueAddress;
	}
	public String getEvaluate() {
		return evaluate;
	}
	public String getAveragePrice() {
		return averagePrice;
	}
	/**
	 * Test it with "0".equals(getWifi()), which also copes with a null wifi.
	 */
	public String getWifi() {
		return wifi;
	}
	public String getPark() {
		return park;
	}
	public String getDetailsMain() {
		return detailsMain;
	}
	public String getShophoursStart() {
		return shophoursStart;
	}
	public String getShophoursEnd() {
		return shophoursEnd;
	}

	public String getVenuePhone() {
		return venuePhone;
	}
}
