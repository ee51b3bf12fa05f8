/* Stand-in for the Baidu location SDK (a native location service that loads only on Android): reports the device position from Android's LocationManager. */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
