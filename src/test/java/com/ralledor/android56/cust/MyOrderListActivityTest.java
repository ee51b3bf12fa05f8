/*
 * Exercises the customer order list: paging on scroll, pull-to-refresh including one against a
 * server that never answers, the origin and destination tabs, the filter screen, the order-number
 * search and the icons on each row. The footer text "总计：N 条记录" signals that a load has finished,
 * so opening the list and every narrowing step wait on its total. The list is a
 * PullToRefreshListView whose inner ListView may carry header and footer views, so the row helpers
 * skip them and address orders by index from 0.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledor.android56.AppTest;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyOrderListActivityTest extends AppTest {

	/** Opened from the home tab, logged in, after its first page. */
	private static MyOrderListActivity open() {
		login();
		MyOrderListActivity list = start(MyOrderListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyOrderListActivity.class));
		// The origin tab holds 23 orders in all, while the first page shows 20 of them, as the
		// test below asserts.
		awaitTotal(list, 23);
		return list;
	}

	private static void awaitTotal(MyOrderListActivity list, int total) {
		await(() -> ("总计：" + total + " 条记录").equals(text(list, R.id.tv_nothing)));
	}

	private static ListView lv(MyOrderListActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.lv_myorders)).getRefreshableView();
	}

	private static int rows(MyOrderListActivity list) {
		ListView lv = lv(list);
		// The adapter counts headers and footers too; for example, 20 orders with one header and
		// one footer give a count of 22, and rows returns 20.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(MyOrderListActivity list, int i) {
		ListView lv = lv(list);
		// Offset by the header count so that index 0 is the first order.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static String rowText(MyOrderListActivity list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** Scrolls so that the last visible index is the loaded count, then stops. */
	private static void scrollToEnd(MyOrderListActivity list) {
		int n = rows(list);
		// Calls the activity's scroll callbacks directly: first visible item 0, n + 1 visible and
		// n + 2 in total; with n = 20, the last visible index is 0 + 21 - 1 = 20.
		list.onScroll(lv(list), 0, n + 1, n + 2);
		// State 0 is SCROLL_STATE_IDLE, the state a list reports once scrolling stops.
		list.onScrollStateChanged(lv(list), 0);
	}

	/** A finger dragging the list down from its top and letting go; the list intercepts it as a pull. */
	private static void pullDown(MyOrderListActivity list) {
		PullToRefreshListView ptr = list.findViewById(R.id.lv_myorders);
		// Selecting row 0 and idling puts the list at its top, where a pull down starts from.
		lv(list).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		boolean intercepted = false;
		// Each pair is an action and a y coordinate: down at 0, small moves to 40 and 42, then a
		// long drag to 2000 and release there.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 40 }, { MotionEvent.ACTION_MOVE, 42 },
				{ MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } };
		for (int[] m : moves) {
			// x stays at 10, so the gesture is purely vertical.
			MotionEvent e = MotionEvent.obtain(0, 0, m[0], 10, m[1], 0);
			intercepted = intercepted || ptr.onInterceptTouchEvent(e); // once taken, events go to it alone
			ptr.onTouchEvent(e);
		}
	}

	@Test
	public void originOrdersPageOnScrollAndRefreshOnPull() throws Exception {
		MyOrderListActivity list = open();
		assertEquals(20, rows(list));
		assertEquals("CO201605310001", rowText(list, 0, R.id.tv_order_no));
		scrollToEnd(list);
		await(() -> rows(list) == 23);
		assertEquals("CO201604020001", rowText(list, 22, R.id.tv_order_no));
		scrollToEnd(list);
		// With all 23 rows loaded, another scroll to the end only shows the last-page toast.
		assertEquals("已经是最后一页了！", toast());
		pullDown(list);
		// The pull reloads from the first page, so the list drops back to 20 rows.
		await(() -> rows(list) == 20);
		assertEquals("CO201605310001", rowText(list, 0, R.id.tv_order_no));

		ServerSocket silent = silentServer(); // a refresh that fails still ends
		pullDown(list);
		PullToRefreshListView ptr = list.findViewById(R.id.lv_myorders);
		// While the server stays silent, the pull leaves the list refreshing; the wait after
		// closing the socket checks that refreshing ends.
		assertTrue(ptr.isRefreshing());
		silent.close();
		await(() -> !ptr.isRefreshing());
	}

	@Test
	public void destTabSearchAndFilterNarrowTheList() {
		MyOrderListActivity list = open();
		TabHost tabs = list.findViewById(R.id.th_message);
		// Tab 1 is the destination side: three orders, each showing the sender as its party.
		tabs.setCurrentTab(1);
		awaitTotal(list, 3);
		assertEquals("发货人", rowText(list, 0, R.id.tv_party_label));
		assertEquals("上海宏达五金", rowText(list, 0, R.id.tv_party_name));
		tabs.setCurrentTab(0);
		awaitTotal(list, 23);

		click(list, R.id.tv_super_mode);
		IntentForResult filter = shadowOf(list).getNextStartedActivityForResult();
		// The filter screen is opened for a result with request code 2 and the origin side as
		// filtType.
		assertEquals(2, filter.requestCode);
		assertEquals("origin", filter.intent.getStringExtra("filtType"));
		FiltCustOrderActivity filt = start(FiltCustOrderActivity.class, filter.intent);
		click(filt, R.id.clc_status);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 新增
		click(filt, R.id.btn_super_query);
		// The filter screen's result code and intent are passed back by hand; the list then
		// reloads with five orders, the last one in status 新增.
		shadowOf(list).receiveResult(filter.intent, shadowOf(filt).getResultCode(), shadowOf(filt).getResultIntent());
		awaitTotal(list, 5);
		assertEquals("新增", rowText(list, 4, R.id.tv_status));

		((EditText) list.findViewById(R.id.et_order_no)).setText("0531");
		// The order-number search reloads the list down to its single match.
		click(list, R.id.img_query_button);
		awaitTotal(list, 1);
		assertEquals("CO201605310001", rowText(list, 0, R.id.tv_order_no));
	}

	@Test
	public void rowIconsOpenTrackingDetailAndEdit() {
		MyOrderListActivity list = open();
		row(list, 0).findViewById(R.id.iv_order_track).performClick();
		// The icons start their activities some time after the click, so each check waits for a
		// started intent with peek and then takes it, leaving the queue empty for the next icon.
		await(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent track = shadowOf(list).getNextStartedActivity();
		assertEquals(TrackInformationActivity.class.getName(), track.getComponent().getClassName());
		assertEquals("CO201605310001", ((Map<?, ?>) track.getSerializableExtra("orderBindData")).get("order_no"));

		String[] types = { "orderDetail", "editOrder" };
		int[] icons = { R.id.iv_view_detail, R.id.iv_view_sign };
		// Row 1's detail and sign icons both open the same order screen for the same order, told
		// apart by whatType.
		for (int i = 0; i < 2; i++) {
			row(list, 1).findViewById(icons[i]).performClick();
			await(() -> shadowOf(list).peekNextStartedActivity() != null);
			Intent it = shadowOf(list).getNextStartedActivity();
			assertEquals(CustOrderActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(types[i], it.getStringExtra("whatType"));
			assertEquals("cust", it.getStringExtra("startFrom"));
			Map<?, ?> order = (Map<?, ?>) it.getSerializableExtra("orderBindData");
			assertEquals("O1022", order.get("id"));
			assertEquals("文具", order.get("cargo_name"));
		}
	}
}
