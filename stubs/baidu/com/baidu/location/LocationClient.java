/* Stand-in for the Baidu location SDK (a native location service that loads only on Android): reports the device position from Android's LocationManager. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * start() reports the newest last known position of the enabled providers (GPS only when the
 * option opens it), then each new fix, until stop().
 */
public class LocationClient implements LocationListener {
	private final LocationManager manager;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		try {
			Location newest = null;
			for (String provider : manager.getProviders(true)) {
				if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
					continue;
				}
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
				manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			}
			if (newest != null) {
				onLocationChanged(newest);
			}
		} catch (SecurityException e) {
			// no location permission: nothing to report
		}
	}

	public void stop() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		listener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
