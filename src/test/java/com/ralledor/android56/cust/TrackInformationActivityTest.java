/*
 * Opens the order tracking screen after logging in, with an Intent that holds a HashMap row under
 * orderBindData whose order_no names the order. Results arrive after start returns, so each check
 * first waits for the search_result text to reach the expected message. The tests cover the event
 * list for an order with three events, newest at position 0, and the message for an order with
 * none. They also cover a start that returns within five seconds while the server stays silent,
 * and a map tab centred on a simulated GPS fix with one marker there.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.ralledor.android56.AppTest;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TrackInformationActivityTest extends AppTest {

	/** Started as the order list's track icon does, with the row of that order. */
	private static TrackInformationActivity open(String orderNo) {
		login();
		return start(TrackInformationActivity.class, intent(orderNo));
	}

	private static Intent intent(String orderNo) {
		HashMap<String, Object> row = new HashMap<>();
		row.put("order_no", orderNo);
		// HashMap is Serializable, so the row travels as a Serializable extra and the screen
		// receives a copy of it.
		return new Intent(RuntimeEnvironment.getApplication(), TrackInformationActivity.class).putExtra("orderBindData", row);
	}

	private static void awaitResult(TrackInformationActivity track, String result) {
		await(() -> result.equals(text(track, R.id.search_result)));
	}

	@Test
	public void listTabShowsTheOrdersEventsNewestFirst() {
		TrackInformationActivity track = open("CO201605310001");
		awaitResult(track, "订单最新跟踪情况！");
		ListView lv = track.findViewById(R.id.lv_track_list);
		assertEquals(3, lv.getAdapter().getCount());
		View newest = lv.getAdapter().getView(0, null, lv);
		assertEquals("2016-05-31 11:00", ((TextView) newest.findViewById(R.id.tv_trx_date)).getText().toString());
		assertEquals("已安排取货员上门取货", ((TextView) newest.findViewById(R.id.tv_description)).getText().toString());

		// An order number with no events gives its own message, not an empty list under the usual
		// heading.
		awaitResult(open("CO209901010001"), "没有相关订单跟踪信息！");
	}

	@Test
	public void aSlowServerDoesNotHoldTheScreen() throws Exception {
		login();
		ServerSocket silent = silentServer();
		long started = System.currentTimeMillis();
		TrackInformationActivity track = start(TrackInformationActivity.class, intent("CO201605310001"));
		// The screen has to come up within 5000 ms even though its query has no answer yet, so the
		// query cannot block the thread that starts the activity.
		assertTrue(System.currentTimeMillis() - started < 5000);
		// Closing the socket makes the waiting query fail, and only after that is the query error
		// message expected in search_result.
		silent.close();
		awaitResult(track, "查询物流错误！");
	}

	@Test
	public void mapTabCentresOnTheDeviceWithAMarker() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2789);
		here.setLongitude(120.1368);
		// LocationClient reports, among the enabled providers' last known fixes, the one with the
		// latest time, so the fix is given the current time.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);

		TrackInformationActivity track = open("CO201605310001");
		((TabHost) track.findViewById(R.id.tab_host)).setCurrentTab(1);
		MapView mapView = track.findViewById(R.id.bmapview);
		assertEquals(View.VISIBLE, mapView.getVisibility());
		BaiduMap map = mapView.getMap();
		assertEquals(30.2789, map.getCenter().latitude, 1e-9);
		assertEquals(120.1368, map.getCenter().longitude, 1e-9);
		assertEquals(1, map.getMarkers().size());
		assertEquals(120.1368, map.getMarkers().get(0).getPosition().longitude, 1e-9);
	}
}
