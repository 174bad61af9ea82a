// Stand-in for Baidu map's BitmapDescriptor: a marker's icon, by its drawable resource.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
