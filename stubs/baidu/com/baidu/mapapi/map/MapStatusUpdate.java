/* Stand-in for the Baidu map SDK (a renderer with native libraries that load only on Android): keeps what the app gives it. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
