/* Stand-in for the Baidu map SDK (a renderer with native libraries that load only on Android): keeps what the app gives it. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LatLng center;

	public void addOverlay(MarkerOptions marker) {
		markers.add(marker);
	}

	/** Moves the centre; null leaves it. */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update != null) {
			center = update.target;
		}
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public LatLng getCenter() {
		return center;
	}
}
