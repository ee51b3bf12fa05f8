/* Stand-in for the Baidu map SDK (a renderer with native libraries that load only on Android): keeps what the app gives it. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
