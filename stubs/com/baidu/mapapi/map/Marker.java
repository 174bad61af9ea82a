// Stand-in for Baidu map's Marker: a point on a BaiduMap with a title.
// For tests: tap() taps the marker as a finger would; the map's marker-click listener gets it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
	private final BaiduMap map;
	private final LatLng position;
	private String title;

	Marker(BaiduMap map, LatLng position) {
		this.map = map;
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	/** For tests: the marker is tapped; returns what the marker-click listener returns (false without one). */
	public boolean tap() {
		return map.tap(this);
	}
}
