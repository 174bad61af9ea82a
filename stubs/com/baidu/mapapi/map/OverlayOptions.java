// Stand-in for Baidu map's OverlayOptions: what BaiduMap.addOverlay takes (here only MarkerOptions).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
