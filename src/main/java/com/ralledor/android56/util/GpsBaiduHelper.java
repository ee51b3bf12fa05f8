package com.ralledor.android56.util;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Asks the location service for the device's position and posts each fix to the handler as
 * what 9505 with the BDLocation, stopping after the number of fixes given.
 */
public class GpsBaiduHelper implements BDLocationListener {
	private final LocationClient client;
	private final Handler handler;
	private int fixesLeft;

	public GpsBaiduHelper(Context context, Handler handler, int fixes, boolean openGps) {
		this.handler = handler;
		this.fixesLeft = fixes;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		client = new LocationClient(context);
		client.setLocOption(option);
		client.registerLocationListener(this);
		client.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		handler.sendMessage(handler.obtainMessage(9505, location));
		if (--fixesLeft <= 0) {
			client.stop();
		}
	}
}
