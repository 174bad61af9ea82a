// Stand-in for Baidu map's BaiduMap (a map renderer that no registry serves; not rebuilt): it draws nothing but
// keeps the map's state. The map counts as loaded once its MapView is first laid out. A new status gets its
// bounds from target, zoom and the view's size in dp at the web-mercator scale (the world is 256 * 2^zoom dp
// wide) and reaches the status-change listener. Markers are kept in order; the info window's view is a child of
// the MapView.
// For tests: getMarkers() lists the markers, and Marker.tap() taps one as a finger would, reaching the
// marker-click listener; the shown info window is the MapView's child view, which a test can click.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private boolean loaded;
	private OnMapLoadedCallback loadedCallback;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		// No map is drawn, so the type changes nothing.
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus status = withBound(update.status);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/** Nothing is drawn, so there is no animation: the new status holds at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Marker addOverlay(OverlayOptions options) {
		// Every option is cast to MarkerOptions and only its position is kept. The SDK's
		// addOverlay also takes other overlay options, which would throw ClassCastException here.
		Marker marker = new Marker(this, ((MarkerOptions) options).position);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
		removeInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		removeInfoWindow();
		infoWindow = window;
		if (window.view.getParent() != null) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		view.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
	}

	/** For tests: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	boolean tap(Marker marker) {
		return markers.contains(marker) && markerListener != null && markerListener.onMarkerClick(marker);
	}

	void laidOut() {
		if (!loaded) {
			loaded = true;
			// The SDK calls back after the map is up; posting keeps the call out of the layout pass.
			view.post(new Runnable() {
				@Override
				public void run() {
					if (loadedCallback != null) {
						loadedCallback.onMapLoaded();
					}
				}
			});
		}
	}

	private void removeInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	private MapStatus withBound(MapStatus s) {
		double world = 256 * Math.pow(2, s.zoom);
		float density = view.getResources().getDisplayMetrics().density;
		double halfWidth = view.getWidth() / density / 2 / world;
		double halfHeight = view.getHeight() / density / 2 / world;
		double x = worldX(s.target);
		double y = worldY(s.target);
		LatLng northeast = new LatLng(latitude(y - halfHeight), longitude(x + halfWidth));
		LatLng southwest = new LatLng(latitude(y + halfHeight), longitude(x - halfWidth));
		return new MapStatus(s.target, s.zoom, new LatLngBounds(northeast, southwest));
	}

	/** Web-mercator x of a point as a fraction of the world's width, 0 at 180 degrees west. */
	private static double worldX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	/** Web-mercator y of a point as a fraction of the world's height, 0 at the north edge. */
	private static double worldY(LatLng p) {
		double r = Math.toRadians(p.latitude);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}

	private static double longitude(double x) {
		return x * 360 - 180;
	}

	private static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
