/*
 * Holds one stateless distance formula on a sphere of fixed radius.
 */
package com.fenveto.util;

public class MapUtil {
	private static final double EARTH_RADIUS = 6371000; // 平均半径，米

	/** Great-circle distance in metres between two latitude/longitude points (haversine). */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// min(1, …) stops rounding error from pushing asin's argument above 1, which would give
		// NaN. Two points one degree of latitude apart come out at about 111,195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
