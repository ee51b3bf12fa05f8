/*
 * Checks the contact edit screen both when it is opened from an address-book row and when it is a
 * blank form for a new consignee, using the list test's helpers to open the book and read its
 * rows. An edit saves, returns result 1, and the book shows the new phone once that result is
 * passed back. A new contact is refused one field at a time until name, phone, region and detail
 * are all given.
 */
package com.ralledor.android56.cust;

import static com.ralledor.android56.cust.MyContactListActivityTest.cell;
import static com.ralledor.android56.cust.MyContactListActivityTest.list;
import static com.ralledor.android56.cust.MyContactListActivityTest.open;
import static com.ralledor.android56.cust.MyContactListActivityTest.plain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralledor.android56.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyContactActivityTest extends AppTest {

	private static void type(MyContactActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks OK and returns the toast it raised, so each required-field check reads as one
	 * assertion.
	 */
	private static String okGives(MyContactActivity a) {
		click(a, R.id.btn_ok);
		return toast();
	}

	@Test
	public void editedPhoneIsSavedAndShownInTheAddressBook() {
		MyContactListActivity book = open(plain());
		// Row 1 of the plain book is the contact whose name and address the edit screen must show
		// prefilled.
		MyContactListActivityTest.tap(book, 1);
		IntentForResult edit = shadowOf(book).getNextStartedActivityForResult();
		MyContactActivity a = start(MyContactActivity.class, edit.intent);
		assertEquals("发货人地址", text(a, R.id.tv_common_title));
		assertEquals("周敏", text(a, R.id.cet_address_name));
		assertEquals("江南大道1088号仓库", text(a, R.id.cet_address_detail));
		type(a, R.id.cet_address_phone, "13911112222");
		click(a, R.id.btn_ok);
		// The screen finishes once saving is done; only then is its result code 1 read.
		await(a::isFinishing);
		assertEquals(1, shadowOf(a).getResultCode());

		// The result goes back to the book by hand, and the new phone appears later, so the test
		// waits for it instead of reading it at once.
		shadowOf(book).receiveResult(edit.intent, 1, null);
		await(() -> "13911112222".equals(cell(book, 1, R.id.tv_phones)));
		assertEquals("周敏", cell(book, 1, R.id.tv_party_name));
	}

	@Test
	public void newContactNeedsEveryFieldThenJoinsTheBook() {
		login();
		// Only the relation extras are passed, so the form starts empty; relation_type_name
		// appears in the title, as "收货人地址" shows.
		MyContactActivity a = start(MyContactActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MyContactActivity.class).putExtra("relation_type", "consignee").putExtra("relation_type_name", "收货人"));
		assertEquals("收货人地址", text(a, R.id.tv_common_title));
		assertEquals("必须输入联系人姓名！", okGives(a));
		type(a, R.id.cet_address_name, "孙丽");
		assertEquals("必须输入联系电话！", okGives(a));
		type(a, R.id.cet_address_phone, "13728889999");
		assertEquals("必须选择所在地区！", okGives(a));
		click(a, R.id.crsb_region_select);
		// The three item clicks walk the region box's lists in order, each choosing from the
		// newest dialog.
		for (int i : new int[] { 3, 1, 0 }) { // 广东省 深圳市 南山区
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		}
		assertEquals("必须输入详细地址！", okGives(a));
		type(a, R.id.cet_address_detail, "科技园南路8号");
		click(a, R.id.btn_ok);
		await(a::isFinishing);
		assertEquals(1, shadowOf(a).getResultCode());

		// Reopened in select mode for receive, the book should list the new consignee as its last
		// row, with all four fields as typed.
		MyContactListActivity book = open(plain().putExtra("requestType", "selectContact").putExtra("info_type", "receive"));
		int last = list(book).getAdapter().getCount() - 1;
		assertEquals("孙丽", cell(book, last, R.id.tv_party_name));
		assertEquals("13728889999", cell(book, last, R.id.tv_phones));
		assertEquals("广东省 深圳市 南山区", cell(book, last, R.id.tv_region_name));
		assertEquals("科技园南路8号", cell(book, last, R.id.tv_location_name));
	}
}
