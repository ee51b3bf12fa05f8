/*
 * Feeds a fixed GPS fix through Robolectric's LocationManager shadow, then checks that the
 * nearby-sites screen lists seven sites. It also checks that the toggle swaps the list for a Baidu
 * map with one marker per site, and then swaps back.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.ralledor.android56.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class QuerySiteActivityTest extends AppTest {

	@Test
	public void nearbySitesAsListAndAsMap() {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and the fix simulated before the activity starts, so a location
		// is already there when the screen asks.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER); // Hangzhou
		here.setLatitude(30.27);
		here.setLongitude(120.15);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);

		QuerySiteActivity a = start(QuerySiteActivity.class, new Intent(app, QuerySiteActivity.class));
		ListView list = (ListView) a.findViewById(R.id.lv_sites);
		await(() -> list.getAdapter() != null);
		assertEquals(7, list.getAdapter().getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_site_name);
		assertEquals("杭州西湖站", first.getText().toString());
		assertEquals("附近网点", text(a, R.id.tv_common_title));

		click(a, R.id.changeImageview);
		// The toggle swaps platform fragments; executing pending transactions applies the swap
		// before the title and views are read.
		a.getFragmentManager().executePendingTransactions();
		assertEquals("地图网点", text(a, R.id.tv_common_title));
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapview)).getMap();
		assertEquals(7, map.getMarkers().size());
		// The map centre is checked to six decimals and differs from the device fix of 30.27,
		// 120.15.
		assertEquals(30.2789, map.getCenter().latitude, 1e-6);
		assertEquals(120.1368, map.getCenter().longitude, 1e-6);

		click(a, R.id.changeImageview);
		a.getFragmentManager().executePendingTransactions();
		assertEquals("附近网点", text(a, R.id.tv_common_title));
		ListView again = (ListView) a.findViewById(R.id.lv_sites);
		// The list shown after switching back gets a new adapter, so it is waited for before the
		// map view is checked as gone.
		await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 7);
		assertEquals(null, a.findViewById(R.id.bmapview));
	}
}
