package com.ralledor.android56;

import android.app.Application;

/**
 * Keeps which activity came first in this process and how the app was started (1: a fresh
 * start).
 */
public class BaseApplication extends Application {
	private String prevActivityName;
	private int startFrom = 1;

	public String getPrevActivityName() {
		return prevActivityName;
	}

	public void setPrevAtivityName(String name) {
		prevActivityName = name;
	}

	public int getStartFrom() {
		return startFrom;
	}
}
