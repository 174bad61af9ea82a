// Stand-in for Baidu map's MapView (a map renderer that no registry serves; not rebuilt): a plain FrameLayout that
// draws no map. Its BaiduMap keeps the map's state; the info window's view is put inside this view, where it can
// be tapped.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.laidOut();
	}

	/**
	 * These are empty, while the SDK's MapView drives its rendering here.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
