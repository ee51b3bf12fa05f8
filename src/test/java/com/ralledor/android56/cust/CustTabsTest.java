/*
 * Covers the main screen's home, "My" and "More" tabs. Each tap is checked by the intent it starts
 * and each info page by the asset it loads. The version check is followed from its hint through
 * the offer dialog to the downloaded file and the install intent. Each test builds a fresh,
 * logged-in main screen, and the version check reads the XML the local server serves at the URL
 * AppTest sets.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;

import com.ralledor.android56.AppTest;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.base.QueryWebPageActivity;

import java.io.File;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home, "My" and "More" tabs and the screens they open. */
public class CustTabsTest extends AppTest {

	/** The main screen of a logged-in user, on the tab given. */
	private static MainActivity mainOnTab(String tab) {
		login();
		// The preferences are written before MainActivity is built, so they are already in place
		// when it starts.
		MyContext.prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("is_first_enter", false)
				.putString("username", USER).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		// Idling runs the tab switch and any posted work before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Intent tap(MainActivity main, int id) {
		click(main, id);
		// Returns the intent of the last activity the tap started, or null if it started none.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void homeTabIsTheWayInToTheServices() {
		MainActivity main = mainOnTab("首页");
		Intent order = tap(main, R.id.ll_order_online);
		assertEquals(CustOrderActivity.class.getName(), order.getComponent().getClassName());
		// The online-order entry marks the form as opened from the customer side.
		assertEquals("cust", order.getStringExtra("startFrom"));
		assertEquals(MyOrderListActivity.class.getName(), tap(main, R.id.ll_my_orders).getComponent().getClassName());
		assertEquals(ProgressQueryActivity.class.getName(), tap(main, R.id.ll_progress_query).getComponent().getClassName());
		assertEquals(QueryPriceActivity.class.getName(), tap(main, R.id.ll_query_price).getComponent().getClassName());
		assertEquals(QuerySiteActivity.class.getName(), tap(main, R.id.ll_query_site).getComponent().getClassName());
	}

	@Test
	public void myTabShowsTheAppsInfoPagesAndTheAddressBook() throws Exception {
		MainActivity main = mainOnTab("我的");
		assertEquals(MyContactListActivity.class.getName(), tap(main, R.id.ll_address_list).getComponent().getClassName());
		String[][] pages = { { "产品介绍", "delivery_standard.html" }, { "发货指南", "forbid_goods_list.html" } };
		int[] rows = { R.id.ll_product_info, R.id.ll_delivery_guide };
		for (int i = 0; i < 2; i++) {
			QueryWebPageActivity page = start(QueryWebPageActivity.class, tap(main, rows[i]));
			assertEquals(pages[i][0], text(page, R.id.tv_common_title));
			WebView web = (WebView) page.findViewById(R.id.wv_web_page);
			// Each page loads its file from the app's web assets folder, and that file's text must
			// contain the page title.
			assertEquals("file:///android_asset/web/" + pages[i][1], shadowOf(web).getLastLoadedUrl());
			// "\\A" matches only at the start of the input, so the Scanner returns the whole file
			// as one token.
			String html = new Scanner(page.getAssets().open("web/" + pages[i][1]), "UTF-8").useDelimiter("\\A").next();
			assertTrue(html.contains(pages[i][0]));
		}
	}

	@Test
	public void aboutUsShowsTheVersionAndCallsTheNumber() {
		MainActivity main = mainOnTab("更多");
		AboutUsActivity about = start(AboutUsActivity.class, tap(main, R.id.ll_about));
		assertEquals("版本号:1.2.5.20160523", text(about, R.id.app_versions_num));
		click(about, R.id.company_phone);
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The about screen dials the number directly with ACTION_CALL.
		assertEquals("tel:400-000-0000", call.getDataString());
	}

	@Test
	public void moreTabHintsAtTheNewVersionAndDownloadsIt() {
		MainActivity main = mainOnTab("更多");
		// The hint is set from a worker reply once the server's version XML has been read, so the
		// test waits for it.
		await(() -> "有新版本可以升级！".equals(text(main, R.id.tv_check_update)));
		click(main, R.id.ll_check_update);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.2.6.20160601，是否下载更新？", shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the offer downloads the package in the background and then starts the
		// installer, so that intent is awaited.
		Intent install = awaitStartedActivity(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded package is saved in the app's files directory.
		assertTrue(new File(main.getFilesDir(), "android56-cust.apk").length() > 0);
	}

	@Test
	public void failedCheckIsShown() {
		MainActivity main = mainOnTab("更多");
		// Pointing the check at a file the server does not have makes it fail, and the screen
		// shows a failure toast.
		MyContext.VERSION_XMLFILE_URL = MyContext.VERSION_XMLFILE_URL.replace("android56-cust_version", "missing");
		click(main, R.id.ll_check_update);
		await(() -> toast() != null && toast().startsWith("检查新版本失败！"));
	}

	private static Intent awaitStartedActivity(MainActivity main) {
		Intent[] started = new Intent[1];
		// A lambda cannot assign to a local variable, so the one-slot array carries the intent
		// out. getNextStartedActivity removes what it returns, so the intent is kept as soon as it
		// is non-null.
		await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		return started[0];
	}
}
