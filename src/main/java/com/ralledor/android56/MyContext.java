package com.ralledor.android56;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's settings (set in MainApplication.init) and the state of this process: who is logged
 * in, with the environment the login returned, and the device.
 */
public class MyContext {
	public static String[] APP_NAMES;
	public static String[] APP_MODES;
	public static int APP_MODE;
	public static String APP_VERSION;
	public static String VERSION_XMLFILE_URL;
	public static String SERVER_HOST;
	public static String IMAGE_HOST;
	public static String AUTH_CODE;
	public static String CLIENT_ID;
	/** Attribute key of the logged-in user's name. */
	public static final String USERNAME = "username";
	/** SIM operator name of the devices that get device type 2. */
	public static String SP_TILCHINA = "中国电信";
	/** 1 for zpSDK printers, 2 for PrinterInstance printers. */
	public static int PRINTER_BRAND = 1;

	private static MyContext instance = new MyContext();

	private Map<String, Object> attrs = new HashMap<String, Object>();
	private AtomicEntity party, client, station, person;
	private String orgPhones, clientPhones, httpAddr;
	private TelephonyManager phoneMgr;
	private int deviceType;

	public static MyContext obj() {
		return instance;
	}

	public static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("android56", Context.MODE_PRIVATE);
	}

	public static boolean isNetworkEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void setAttr(String key, Object value) {
		attrs.put(key, value);
	}

	public String getUsername() {
		return (String) attrs.get(USERNAME);
	}

	/** Takes the environment of a login: party, client, station, person, phones, http address. */
	public void assignEnvInfo(JSONObject env) {
		party = entity(env, "party");
		client = entity(env, "client");
		station = entity(env, "station");
		person = entity(env, "person");
		orgPhones = env.optString("org_phones", null);
		clientPhones = env.optString("client_phones", null);
		httpAddr = env.optString("http_addr", null);
	}

	private static AtomicEntity entity(JSONObject env, String key) {
		JSONObject o = env.optJSONObject(key);
		return o == null ? null : new AtomicEntity(o.optString("id", null), o.optString("name", null));
	}

	public AtomicEntity getParty() { return party; }
	public AtomicEntity getClient() { return client; }
	public AtomicEntity getStation() { return station; }
	public AtomicEntity getPerson() { return person; }
	public String getHttpAddr() { return httpAddr; }
	public String getOrgPhones() { return orgPhones; }
	public String getClientPhones() { return clientPhones; }

	/** Forgets the logged-in user. */
	public void destroy() {
		instance = new MyContext();
	}

	public void setPhoneMgr(TelephonyManager phoneMgr) {
		this.phoneMgr = phoneMgr;
	}

	public String getDeviceNo(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/** The SIM operator's name. */
	public String getSpName() {
		return phoneMgr == null ? null : phoneMgr.getSimOperatorName();
	}
}
