// Stand-in for Baidu map's MapStatusUpdate: a new status for BaiduMap.setMapStatus or animateMapStatus.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
