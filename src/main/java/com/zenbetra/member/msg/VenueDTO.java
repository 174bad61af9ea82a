/*
 * Turns a stored Venue into the all-text form the screens pass around. setVenue copies the string
 * fields and converts the numeric ones through text, and getters hand them out.
 * FitnesscardFragment sends it as the "venue" Intent extra, which works because the class is
 * Serializable. setVenue never touches vaList or vcList, so on a venue built only through setVenue
 * both stay null.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

import com.zenbetra.member.dao.Venue;

/**
 * A venue as the server sends it, every value as text; vaList holds the ids of its business
 * districts and vcList those of its venue classes.
 */
public class VenueDTO implements Serializable {
	private static final long serialVersionUID = 3391725304472151268L;
	private String venueId;
	private String venueName;
	private String venueAddress;
	private String venuePhone;
	private String venuePicUrl;
	private String pop;
	private String evaluate;
	private String averagePrice;
	private String latitude;
	private String longitude;
	private List<String> vaList;
	private List<String> vcList;
	
	/**
	 * Takes the values of a stored venue; a missing number stays null.
	 */
	public void setVenue(Venue venue) {
		// These five values are String assignments; only the five values below go through text.
		venueId = venue.getVenueId();
		venueName = venue.getVenueName();
		venueAddress = venue.getVenueAddress();
		venuePhone = venue.getVenuePhone();
		venuePicUrl = venue.getVenuePicUrl();
		// text relies on toString. For example, if getPop returns an Integer 120, pop becomes
		// "120"; the exact form is whatever that type's toString gives.
		pop = text(venue.getPop());
		evaluate = text(venue.getEvaluate());
		averagePrice = text(venue.getAveragePrice());
		latitude = text(venue.getLatitude());
		longitude = text(venue.getLongitude());
	}
	/**
	 * Null-aware toString. String.valueOf would turn null into the word "null"; this keeps null,
	 * so an absent value is not shown as that word.
	 */
	private static String text(Object value) {
		return value == null ? null : value.toString();
	}
	public String getVenueId() {
		return venueId;
	}
	/**
	 * Only venueId, venueName and venueAddress can be set one by one; the rest change only through
	 * setVenue or reflection.
	 */
	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}
	public String getVenueName() {
		return venueName;
	}
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}
	public String getVenueAddress() {
		return venueAddress;
	}
	public void setVenueAddress(String venueAddress) {
		this.venueAddress = venueAddress;
	}
	public String getVenuePhone() {
		return venuePhone;
	}
	public String getVenuePicUrl() {
		return venuePicUrl;
	}
	public String getPop() {
		return pop;
	}
	public String getEvaluate() {
		return evaluate;
	}
	public String getAveragePrice() {
		return averagePrice;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	/**
	 * Null for a venue that was filled only by setVenue.
	 */
	public List<String> getVaList() {
		return vaList;
	}
	public List<String> getVcList() {
		return vcList;
	}
}
