package com.ralledor.android56.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** A bound service whose binder hands the service itself to the activity. */
public class GPService extends Service {
	private final IBinder binder = new GPSBinder();

	public class GPSBinder extends Binder {
		public GPService getService() {
			return GPService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
