/*
 * Covers the order form in its new, detail and edit modes against the seeded server. Orders are
 * read back through OrderDao calls to the server's order service, so each check sees what was
 * really stored. The form is filled by running the contact list for real and feeding its result
 * back, and by confirming the date and time pickers. Save, tracking and edit replies come from
 * worker threads and are waited for with await or awaitDialog.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledor.android56.AppTest;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.util.DatetimeHelper;

import java.io.Serializable;
import java.net.ServerSocket;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CustOrderActivityTest extends AppTest {

	private static Map<String, Object> call(String method, Object params) {
		// Calls the named method of the server's order service with the given parameters and
		// returns the decoded reply as a map.
		return new OrderDao(RuntimeEnvironment.getApplication()).serviceInvoke("api.OrderService", method, params, "x");
	}

	/** The intent of the home tab, or the one the order list sends with the stored order. */
	private static Intent intent(String id, String whatType) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CustOrderActivity.class).putExtra("startFrom", "cust");
		// With an id, the stored order map is attached and whatType picks the mode; without one,
		// the intent is the plain new-order one from the home tab.
		return id == null ? it : it.putExtra("orderBindData", (Serializable) stored(id)).putExtra("whatType", whatType);
	}

	private static Map<String, Object> stored(String id) {
		// Fetches an order by id in the form the edit screen expects, so tests can compare the
		// form with the server's copy.
		return call("queryForEditMap", new JSONArray().put("ilms.LmsOrder").put("selectForEdit").put(id));
	}

	/** Taps the address box, picks the row in the contact list it opens and feeds the result back. */
	private static void pick(CustOrderActivity order, int box, String infoType, int row) {
		click(order, box);
		IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
		// Clearing the recorded starts keeps this intent from turning up in a later
		// getNextStartedActivity, such as the one next() uses to find the order list after saving.
		shadowOf(order).clearNextStartedActivities();
		assertEquals("selectContact", started.intent.getStringExtra("requestType"));
		assertEquals(infoType, started.intent.getStringExtra("info_type"));
		MyContactListActivity contacts = start(MyContactListActivity.class, started.intent);
		ListView lv = contacts.findViewById(R.id.lv_mycontacts);
		// The contact list fills its adapter from a worker reply, so its rows can be clicked only
		// once the adapter is set.
		await(() -> lv.getAdapter() != null);
		lv.getAdapter().getView(row, null, lv).performClick();
		assertEquals(2, shadowOf(contacts).getResultCode());
		// Picking a row ends the list with result 2 and an intent holding the contact; that intent
		// is delivered to the form as if the list had returned.
		shadowOf(order).receiveResult(started.intent, 2, shadowOf(contacts).getResultIntent());
	}

	private static AlertDialog awaitDialog(String message) {
		// The message is matched too, because an earlier dialog may still be the latest one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String shipper(CustOrderActivity order) {
		return ((TextView) order.findViewById(R.id.ci_send_person_address).findViewById(R.id.tv_comp_party)).getText().toString();
	}

	private static void type(CustOrderActivity order, int id, String text) {
		((EditText) order.findViewById(id)).setText(text);
	}

	@Test
	public void newOrderWithPickedPartiesIsSavedAndListedFirst() throws Exception {
		login();
		CustOrderActivity order = start(CustOrderActivity.class, intent(null, null));
		pick(order, R.id.ci_send_person_address, "send", 1);
		pick(order, R.id.ci_receive_person_address, "receive", 0);
		type(order, R.id.cet_cargo_name, "茶具");
		type(order, R.id.cet_cargo_number, "3");
		click(order, R.id.cle_date_time_pick);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so month 5 is June, and the pickup time
		// checked below is 2016-06-01 09:30:00.
		date.updateDate(2016, 5, 1);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		// Confirming the date opens the time picker, which is then the latest dialog.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
		click(order, R.id.tv_order_new_save);
		// Declining to place another order closes the form and opens the order list.
		awaitDialog("订单提交成功,是否继续下单?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(order::isFinishing);

		JSONObject saved = ((JSONArray) call("queryMyOrderList", new JSONObject().put("customer_id", "P1001")
				.put("rows", 1)).get("list")).getJSONObject(0);
		assertEquals("茶具", saved.get("cargo_name"));
		// Sender row 1 and receiver row 0 of the seeded address book give these party and contact
		// ids.
		assertEquals("CP102", saved.get("origin_party_id"));
		assertEquals("CT102", saved.get("origin_contact_id"));
		assertEquals("CP104", saved.get("dest_party_id"));
		assertEquals("CT104", saved.get("dest_contact_id"));
		assertEquals(DatetimeHelper.DateOfString("2016-06-01 09:30:00").getTime(), saved.getLong("demand_pickup_time"));

		MyOrderListActivity list = next(order, MyOrderListActivity.class);
		await(() -> "总计：24 条记录".equals(text(list, R.id.tv_nothing)));
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_myorders)).getRefreshableView();
		// The first data row comes after the pull-to-refresh header views, so its position equals
		// the header count.
		View first = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals(saved.get("order_no"), ((TextView) first.findViewById(R.id.tv_order_no)).getText().toString());
	}

	@Test
	public void requiredFieldsAreAskedFor() {
		login();
		CustOrderActivity order = start(CustOrderActivity.class, intent(null, null));
		// Each save attempt reports the first field still missing; filling that field moves the
		// report on to the next one.
		click(order, R.id.tv_order_new_save);
		assertEquals("请填写发货人信息！", toast());
		pick(order, R.id.ci_send_person_address, "send", 0);
		click(order, R.id.tv_order_new_save);
		assertEquals("请填写货物名称！", toast());
		type(order, R.id.cet_cargo_name, "茶具");
		click(order, R.id.tv_order_new_save);
		assertEquals("请填写货物数量(件)！", toast());
		click(order, R.id.iv_common_return); // unsaved: asks before dropping it
		assertEquals("当前运单还没有保存，要放弃吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(order.isFinishing());
	}

	@Test
	public void defaultShipperFillsOnlyANewOrder() {
		login();
		RuntimeEnvironment.getApplication().getSharedPreferences("default_user", 0).edit()
				.putString("hasDefaultSend", "yes").putString("contact_name", "默认发货人").commit();
		assertEquals("默认发货人", shipper(start(CustOrderActivity.class, intent(null, null))));
		String own = (String) stored("O1023").get("origin_party_name");
		String shown = shipper(start(CustOrderActivity.class, intent("O1023", "orderDetail")));
		// A detail view shows the order's own sender rather than the default one; startsWith
		// allows for more text after the name.
		assertTrue(shown, shown.startsWith(own));
	}

	@Test
	public void detailOpensWhileTheServerIsSlow() throws Exception {
		login();
		// The detail intent is built before silentServer replaces SERVER_HOST, because stored()
		// still needs the real server.
		Intent detail = intent("O1023", "orderDetail");
		ServerSocket silent = silentServer();
		long started = System.currentTimeMillis();
		CustOrderActivity order = start(CustOrderActivity.class, detail);
		// Opening the detail must not wait on the unanswered tracking request, so setup has to
		// return within five seconds.
		assertTrue(System.currentTimeMillis() - started < 5000);
		silent.close();
		// Closing the socket fails the pending tracking request, and the screen reports that
		// failure in its tracking status line.
		await(() -> "查询物流错误！".equals(text(order, R.id.have_or_no)));
	}

	@Test
	public void detailIsReadOnlyWithTrackingAndOnlyNewOrdersCanBeEdited() {
		login();
		CustOrderActivity detail = start(CustOrderActivity.class, intent("O1023", "orderDetail"));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_order_new_save).getVisibility());
		assertEquals("五金配件", text(detail, R.id.cet_cargo_name));
		await(() -> "订单最新跟踪情况！".equals(text(detail, R.id.have_or_no)));
		// The seeded order has three tracking entries.
		assertEquals(3, ((ListView) detail.findViewById(R.id.lv_order_tracking)).getAdapter().getCount());

		CustOrderActivity accepted = start(CustOrderActivity.class, intent("O1001", "editOrder"));
		// O1001 keeps save hidden even when opened in edit mode.
		assertEquals(View.GONE, accepted.findViewById(R.id.tv_order_new_save).getVisibility());

		CustOrderActivity edit = start(CustOrderActivity.class, intent("O1022", "editOrder"));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_order_new_save).getVisibility());
		type(edit, R.id.cet_cargo_name, "办公文具");
		click(edit, R.id.tv_order_new_save);
		awaitDialog("订单修改成功！");
		// The edit reaches the server's copy, not just the form.
		assertEquals("办公文具", stored("O1022").get("cargo_name"));
	}
}
