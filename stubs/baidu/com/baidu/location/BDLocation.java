/* Stand-in for the Baidu location SDK (a native location service that loads only on Android): reports the device position from Android's LocationManager. */
package com.baidu.location;

/** A position; the stand-in has no address, so province, city and district are null. */
public class BDLocation {
	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}
}
