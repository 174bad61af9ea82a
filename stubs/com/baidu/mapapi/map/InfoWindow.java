// Stand-in for Baidu map's InfoWindow: a view shown over a point, yOffset pixels lower (negative: higher).
// BaiduMap.showInfoWindow puts the view itself inside the MapView, so it stays live and can be tapped.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}
