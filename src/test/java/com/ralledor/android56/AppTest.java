package com.ralledor.android56;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.FreightServer;

/** Each test class gets a fresh stand-in server, which the app is pointed at by its settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String USER = "13800000001", PASSWORD = "123456";
	static FreightServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = FreightServer.start(0, new File("stubs/server/seed.json"));
		String base = "http://127.0.0.1:" + server.port();
		System.setProperty("android56.server_host", base + "/bizweb");
		System.setProperty("android56.image_host", base + "/upload");
		System.setProperty("android56.version_url", base + "/downloads/android56-cust_version.xml");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void logout() {
		MyContext.obj().destroy();
	}

	/** Logs the seeded user in online, as LoginActivity does. */
	public static void login() {
		login(USER, PASSWORD);
	}

	public static void login(String username, String password) {
		new com.ralledor.android56.dao.BasicDao(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper())).loginServer(username, password);
	}

	/** Points the app at a server that takes connections and never answers, until it is closed. */
	public static ServerSocket silentServer() throws IOException {
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		MyContext.SERVER_HOST = "http://127.0.0.1:" + silent.getLocalPort() + "/bizweb";
		return silent;
	}

	/** Runs the main looper until the condition holds; worker threads post their results to it. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the activity the way the app's intent does. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity the given one started last, started from that intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	public static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
