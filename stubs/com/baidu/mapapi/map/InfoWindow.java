// Stand-in for Baidu map's InfoWindow: a view shown on the map. BaiduMap.showInfoWindow puts the view itself
// inside the MapView, so it stays live and can be tapped; no map is drawn, so its point and offset are not used.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final View view;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}
}
