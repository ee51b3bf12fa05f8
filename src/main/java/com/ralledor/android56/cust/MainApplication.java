/*
 * Sets up the customer build when the process starts. After the base application's onCreate, it
 * initializes the Baidu map SDK with the application context. It then fills the shared static
 * fields of MyContext with the app name, mode, version and the server, image and version-file
 * URLs.
 */
package com.ralledor.android56.cust;

import com.ralledor.android56.BaseApplication;
import com.ralledor.android56.MyContext;
import com.baidu.mapapi.SDKInitializer;

public class MainApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		init();
	}

	public void init() {
		SDKInitializer.initialize(getApplicationContext());

		MyContext.APP_NAMES = new String[] { "客户版" };
		MyContext.APP_MODES = new String[] { "4" };
		MyContext.APP_MODE = 4;
		MyContext.APP_VERSION = "1.2.5.20160523";
		// Each URL can be overridden with a JVM system property, and the literal default is used
		// when the property is not set.
		MyContext.VERSION_XMLFILE_URL = System.getProperty("android56.version_url", "https://res.freight.example/downloads/android56-cust_version.xml");
		
		MyContext.SERVER_HOST = System.getProperty("android56.server_host", "https://app.freight.example/bizweb");
		MyContext.IMAGE_HOST = System.getProperty("android56.image_host", "https://app.freight.example/upload");		

		MyContext.AUTH_CODE = "YOUR_AUTH_CODE";
		MyContext.CLIENT_ID = "YOUR_CLIENT_ID";
	}
}
