/* Stand-in for the Baidu map SDK (a renderer with native libraries that load only on Android): keeps what the app gives it. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
