/*
 * Checks the order filter screen. It turns a scanned or typed order number, a party name, a status
 * and a date range into the parameter map it returns with result 2. The filtType extra decides
 * which party the name filters: on the origin tab it matches the receiver, on the dest tab the
 * sender. Dates are passed as "$Date{millis}" strings for midnight of the chosen day, and blank
 * fields leave their keys out.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralledor.android56.AppTest;
import com.ralledor.android56.util.DatetimeHelper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FiltCustOrderActivityTest extends AppTest {

	/** Started as the order list's filter button does, on the given tab. */
	private static FiltCustOrderActivity open(String filtType) {
		return start(FiltCustOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FiltCustOrderActivity.class).putExtra("filtType", filtType));
	}

	private static void pickDate(FiltCustOrderActivity filt, int id, int year, int month, int day) {
		click(filt, id);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		// Confirming the dialog writes the chosen date into the field; months count from zero.
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> query(FiltCustOrderActivity filt) {
		click(filt, R.id.btn_super_query);
		assertEquals(2, shadowOf(filt).getResultCode());
		// The filter map comes back in the "param" extra of the result intent.
		return (Map<String, Object>) shadowOf(filt).getResultIntent().getSerializableExtra("param");
	}

	private static String day(String date) {
		return "$Date{" + DatetimeHelper.DateOfString(date, "yyyy-MM-dd").getTime() + "}";
	}

	@Test
	public void scannedNumberPartyAndDatesMakeTheParam() {
		FiltCustOrderActivity filt = open("origin");
		click(filt, R.id.cle_item_no);
		Intent scan = shadowOf(filt).getNextStartedActivity();
		assertEquals("com.ralledor.android56.base.CaptureBarcodeActivity", scan.getComponent().getClassName());
		// The scanner replies with a broadcast whose action the screen passes in broadcast_name,
		// so sending it here works as a finished scan; idling delivers it.
		filt.sendBroadcast(new Intent(scan.getStringExtra("broadcast_name")).putExtra("order_no", "CO201605310001"));
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) filt.findViewById(R.id.cet_party_name)).setText("上海");
		pickDate(filt, R.id.cle_start_date, 2016, 4, 1);
		// Month 4 is May, so these two picks give 2016-05-01 and 2016-05-31.
		pickDate(filt, R.id.cle_end_date, 2016, 4, 31);

		Map<String, Object> param = query(filt);
		assertEquals("CO201605310001", param.get("order_no_like"));
		assertEquals("上海", param.get("dest_party_name_like"));
		assertFalse(param.containsKey("status"));
		assertEquals(day("2016-05-01"), param.get("order_date_ge"));
		assertEquals(day("2016-05-31"), param.get("order_date_le"));
		assertEquals(4, param.size());
	}

	@Test
	public void destTabFiltersBySenderAndChosenStatus() {
		FiltCustOrderActivity filt = open("dest");
		((EditText) filt.findViewById(R.id.cet_party_name)).setText("宏达");
		click(filt, R.id.clc_status);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6); // 已签收
		Map<String, Object> param = query(filt);
		assertEquals("宏达", param.get("origin_party_name_like"));
		// The status code comes from the chosen list item, item 6 here.
		assertEquals("910", param.get("status"));
		assertEquals(2, param.size());
	}
}
