/*
 * Tests the price lookup between two regions: the rate card rendered into a WebView, freight
 * worked out from weight or volume, and the checks for a missing city and for a route with no
 * rate. Regions are picked through three successive dialogs. query waits until the WebView has
 * loaded a new page and then returns that page's HTML.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralledor.android56.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class QueryPriceActivityTest extends AppTest {

	/** Picks province, city and district from the region box's three lists. */
	private static void pick(QueryPriceActivity a, int id, int... path) {
		click(a, id);
		for (int i : path) {
			// Each click chooses in the newest dialog, so path gives the province, city and
			// district indexes in order.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		}
	}

	private static QueryPriceActivity open() {
		return start(QueryPriceActivity.class, new Intent(RuntimeEnvironment.getApplication(), QueryPriceActivity.class));
	}

	/** Queries with the typed weight and volume and returns the card's page. */
	private static String query(QueryPriceActivity a, String weight, String volume) {
		((EditText) a.findViewById(R.id.cet_cargo_weight)).setText(weight);
		((EditText) a.findViewById(R.id.cet_cargo_volume)).setText(volume);
		WebView web = (WebView) a.findViewById(R.id.wv_delivery_price);
		// The last loaded page is kept by reference, so the wait below ends on a new load even if
		// its HTML is identical.
		Object before = shadowOf(web).getLastLoadDataWithBaseURL();
		click(a, R.id.btn_query_price);
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != before);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void rateCardWithTiersAndFee() {
		QueryPriceActivity a = open();
		pick(a, R.id.crs_region_from, 2, 0, 0); // 浙江省 杭州市 西湖区
		pick(a, R.id.crs_region_to, 0, 0, 0); // 北京市 北京市 朝阳区
		String html = query(a, "120", "");
		for (String s : new String[] { "首重(10公斤以下)：30.0元", "续重(10-100公斤)：2.2元/公斤",
				"续重(100-500公斤)：1.8元/公斤", "续重(500-1000公斤)：1.5元/公斤", "时限：3天</p>", "参考运费", "运费：264.0元" }) {
			assertTrue(s, html.contains(s));
		}
		// A found rate shows the WebView and hides the nothing-found text.
		assertEquals(View.VISIBLE, a.findViewById(R.id.wv_delivery_price).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_find_nothing).getVisibility());
	}

	@Test
	public void aBulkyLoadIsPricedByItsVolume() {
		QueryPriceActivity a = open();
		pick(a, R.id.crs_region_from, 2, 0, 0);
		pick(a, R.id.crs_region_to, 0, 0, 0);
		assertTrue(query(a, "120", "1").contains("运费：380.0元")); // 1 m³ at 380 beats 264 by weight
		// At 380 per m³, 0.5 m³ gives 190, which is under the 264 by weight, so the weight price
		// stands.
		assertTrue(query(a, "120", "0.5").contains("运费：264.0元"));
		// A fresh screen is opened for a second route with its own rates.
		a = open();
		pick(a, R.id.crs_region_from, 1, 0, 0); // 上海市 上海市 浦东新区
		pick(a, R.id.crs_region_to, 2, 0, 0); // 浙江省 杭州市 西湖区
		assertTrue(query(a, "", "2").contains("运费：400.0元")); // volume alone
		assertTrue(query(a, "", "0.01").contains("运费：18.0元")); // never below min_amt
	}

	@Test
	public void bothCitiesAreNeededAndAMissingRateIsSaid() {
		QueryPriceActivity a = open();
		click(a, R.id.btn_query_price);
		// With neither city chosen, the origin is reported first.
		assertEquals("请选择发货城市。", toast());
		pick(a, R.id.crs_region_from, 2, 0, 0);
		click(a, R.id.btn_query_price);
		assertEquals("请选择收货城市。", toast());
		pick(a, R.id.crs_region_to, 3, 0, 0); // 广东省 广州市 天河区: no rate
		click(a, R.id.btn_query_price);
		// A missing rate shows the nothing-found text and hides the WebView, the reverse of a
		// found card.
		await(() -> a.findViewById(R.id.tv_find_nothing).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.wv_delivery_price).getVisibility());
	}
}
