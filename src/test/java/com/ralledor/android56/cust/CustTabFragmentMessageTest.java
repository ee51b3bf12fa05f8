/*
 * Tests the message fragment's two tabs. Each tab is a paged list that loads its next page when
 * scrolled onto its footer. The fragment is hosted in a bare FragmentActivity, its lists fill from
 * worker replies, and rows are read through the adapter. Switching tabs must replace the list and
 * drop any page still on its way for the old tab, and one customer's order messages must stay out
 * of another's list.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralledor.android56.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustTabFragmentMessageTest extends AppTest {

	private static int rows(ListView list) {
		// The adapter ends with a footer row, so an adapter of 6 means 5 messages; while there is
		// no adapter yet, the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1; // less the footer
	}

	private static TextView title(ListView list, int i) {
		return (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_msg_title);
	}

	private static int style(TextView view) { // isBold() can't be trusted under Robolectric
		// A null typeface means the default normal style.
		return view.getTypeface() == null ? Typeface.NORMAL : view.getTypeface().getStyle();
	}

	private static FragmentActivity open(CustTabFragmentMessage tab) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		// Running the pending transaction at once creates the fragment's views, so they can be
		// looked up right after.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	@Test
	public void dynamicMessagesPageOnScrollAndOtherTabHasItsOwn() {
		login();
		CustTabFragmentMessage tab = new CustTabFragmentMessage();
		FragmentActivity host = open(tab);
		ListView list = (ListView) host.findViewById(R.id.lv_tab_common_list);
		await(() -> rows(list) == 5);
		// The footer row is a group whose first child is shown only while a page is loading.
		View footer = ((ViewGroup) list.getAdapter().getView(5, null, list)).getChildAt(0);
		assertEquals(View.GONE, footer.getVisibility()); // nothing is loading
		assertEquals("新版客户端上线", title(list, 0).getText().toString()); // newest first, unread
		// Unread messages are bold and read ones are normal.
		assertEquals(Typeface.BOLD, style(title(list, 0)));
		assertEquals("您的订单CO201605060001已发出", title(list, 4).getText().toString()); // read
		assertEquals(Typeface.NORMAL, style(title(list, 4)));

		// scrolled down onto the footer, which sits after the 5 rows
		tab.onScroll(list, 0, 6, 6);
		// Once the last visible position reaches the total of 6 and scrolling has stopped, the
		// fragment asks for page 2, which adds 2 rows.
		tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.VISIBLE, footer.getVisibility()); // while the next page loads
		await(() -> rows(list) == 7);
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals("五一假期营业安排", title(list, 6).getText().toString());
		tab.onScroll(list, 0, 8, 8);
		tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Scrolling onto the footer after the final page toasts instead of asking for more.
		assertEquals("已经是最后一页了！", toast());

		((TabHost) host.findViewById(R.id.th_message)).setCurrentTab(1);
		// The tab switch above reloads the list with that tab's own 2 messages.
		await(() -> rows(list) == 2);
		assertEquals("账户安全提醒", title(list, 0).getText().toString());
		assertEquals("系统维护通知", title(list, 1).getText().toString());
	}

	@Test
	public void aPageStillLoadingForTheOtherTabIsDropped() throws Exception {
		login();
		CustTabFragmentMessage tab = new CustTabFragmentMessage();
		FragmentActivity host = open(tab);
		ListView list = (ListView) host.findViewById(R.id.lv_tab_common_list);
		await(() -> rows(list) == 5);
		tab.onScroll(list, 0, 6, 6);
		tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // dynamic's page 2
		((TabHost) host.findViewById(R.id.th_message)).setCurrentTab(1);
		await(() -> rows(list) == 2);
		// The sleep gives tab 0's page-2 reply time to arrive, and the idle delivers it; the list
		// must still show only tab 1's rows.
		Thread.sleep(1000); // both replies are in
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(list));
		assertEquals("账户安全提醒", title(list, 0).getText().toString());
	}

	@Test
	public void aCustomersOrderMessagesReachOnlyThatCustomer() {
		login("13900000002", "654321");
		FragmentActivity host = open(new CustTabFragmentMessage());
		ListView list = (ListView) host.findViewById(R.id.lv_tab_common_list);
		// This user's first page also has 5 messages, and none of them is an order notice.
		await(() -> rows(list) == 5);
		for (int i = 0; i < 5; i++) {
			assertFalse(title(list, i).getText().toString().startsWith("您的订单")); // both are 13800000001's
		}
	}
}
