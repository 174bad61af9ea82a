// Stand-in for Baidu map's BitmapDescriptor: a marker's icon. No map is drawn, so it holds nothing.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
