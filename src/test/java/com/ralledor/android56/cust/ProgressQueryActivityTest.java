/*
 * Covers the tracking lookup: a typed or scanned order number opens the result screen with the
 * order's header and its tracking steps, and an empty or unknown number is handled. Clicking the
 * number field itself starts the query. The scan path runs without a camera: the test checks the
 * scanner's intent, then sends the broadcast named in it, as a scanner would.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralledor.android56.AppTest;
import com.ralledor.android56.base.CaptureBarcodeActivity;
import com.ralledor.android56.component.CustomLabelEditView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProgressQueryActivityTest extends AppTest {

	private static ProgressQueryActivity open() {
		return start(ProgressQueryActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProgressQueryActivity.class));
	}

	private static CustomLabelEditView field(ProgressQueryActivity a) {
		return (CustomLabelEditView) a.findViewById(R.id.cle_delivery_orderno);
	}

	private static String row(ListView list, int i, int id) {
		// Inflates a fresh row view at position i and reads one text from it.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void typedNumberShowsTheOrderAndItsTracking() {
		login();
		ProgressQueryActivity query = open();
		field(query).setText("CO201605310001");
		// The query is started by clicking the field, not by a separate button.
		click(query, R.id.cle_delivery_orderno);
		ProgressQueryResultActivity result = next(query, ProgressQueryResultActivity.class);
		ListView rows = (ListView) result.findViewById(R.id.lv_order_progress);
		await(() -> rows.getAdapter() != null);
		assertEquals("CO201605310001", text(result, R.id.tv_order_no));
		assertEquals("杭州张记商贸", text(result, R.id.tv_customer_name));
		assertEquals("杭州市.西湖区", text(result, R.id.tv_delivery_origin));
		assertEquals("深圳市.南山区", text(result, R.id.tv_delivery_dest));
		// Three tracking steps, newest first: step 0 is the pickup and step 2 the online order.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("2016-05-31 11:00", row(rows, 0, R.id.tv_trx_date));
		assertEquals("已安排取货员上门取货", row(rows, 0, R.id.tv_description));
		assertEquals("客户网上下单成功", row(rows, 2, R.id.tv_description));
	}

	@Test
	public void scannedNumberFillsTheField() {
		ProgressQueryActivity query = open();
		click(query, R.id.btn_scan_barcode);
		Intent scan = shadowOf(query).getNextStartedActivity();
		assertEquals(CaptureBarcodeActivity.class.getName(), scan.getComponent().getClassName());
		// The screen names its own broadcast action in the intent, so the scanner can reply to it.
		String action = scan.getStringExtra("broadcast_name");
		assertEquals("com.ralledor.broadcast.orderProgress", action);
		// what the scanner sends when it has read a barcode
		query.sendBroadcast(new Intent(action).putExtra("order_no", "CO201605200001"));
		// Idling the main looper delivers the broadcast to the screen's receiver before the field
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("CO201605200001", field(query).getText());
		click(query, R.id.cle_delivery_orderno);
		// The scanned number is what the next query sends as order_no.
		assertEquals("CO201605200001", shadowOf(query).getNextStartedActivity().getStringExtra("order_no"));
	}

	@Test
	public void emptyOrUnknownNumbers() {
		login();
		ProgressQueryActivity query = open();
		// With the field empty, the click only shows a toast and starts nothing.
		click(query, R.id.cle_delivery_orderno);
		assertEquals("请输入有效的运单号码。", toast());
		assertEquals(null, shadowOf(query).getNextStartedActivity());
		field(query).setText("CO209912310009");
		click(query, R.id.cle_delivery_orderno);
		ProgressQueryResultActivity result = next(query, ProgressQueryResultActivity.class);
		// An unknown number still opens the result screen, which shows its error view and hides
		// the info block.
		await(() -> result.findViewById(R.id.tv_order_progress_error).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, result.findViewById(R.id.ll_order_progress_info).getVisibility());
	}
}
