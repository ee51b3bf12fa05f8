/* Stand-in for the Baidu map SDK (a renderer with native libraries that load only on Android): keeps what the app gives it. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** The real SDK loads its native engine here; the stand-in needs nothing. */
	public static void initialize(Context context) {
	}
}
