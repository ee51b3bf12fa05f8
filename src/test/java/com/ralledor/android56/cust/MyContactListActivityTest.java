/*
 * Tests the address book in its plain browse mode and in its select mode. It also provides the
 * open, plain, list, cell and tap helpers that the contact-edit tests import. Rows are read by
 * asking the adapter for a fresh view on each call, so they reflect the adapter's data rather than
 * what is on screen.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralledor.android56.AppTest;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MyContactListActivityTest extends AppTest {

	static MyContactListActivity open(Intent intent) {
		login();
		MyContactListActivity a = start(MyContactListActivity.class, intent);
		// open returns only after the list has an adapter, so helpers that read rows can rely on
		// it.
		await(() -> list(a).getAdapter() != null);
		return a;
	}

	static Intent plain() {
		return new Intent(RuntimeEnvironment.getApplication(), MyContactListActivity.class);
	}

	static ListView list(MyContactListActivity a) {
		return (ListView) a.findViewById(R.id.lv_mycontacts);
	}

	static String cell(MyContactListActivity a, int row, int id) {
		// Each call inflates a new row view with no recycled view; row is the adapter position,
		// and id picks the text inside it.
		return ((TextView) list(a).getAdapter().getView(row, null, list(a)).findViewById(id)).getText().toString();
	}

	static void tap(MyContactListActivity a, int row) {
		// Clicking the inflated row view runs that view's own click handler; the ListView's item
		// listener is not involved.
		list(a).getAdapter().getView(row, null, list(a)).performClick();
	}

	@Test
	public void browseOpensAContactAndAddsBothKinds() {
		MyContactListActivity a = open(plain());
		assertEquals("地址簿", text(a, R.id.tv_common_title));
		// Browse mode lists six rows; positions 1 and 4 are the contacts checked.
		assertEquals(6, list(a).getAdapter().getCount());
		assertEquals("周敏", cell(a, 1, R.id.tv_party_name));
		assertEquals("13857101122", cell(a, 1, R.id.tv_phones));
		assertEquals("浙江省 杭州市 滨江区", cell(a, 1, R.id.tv_region_name));
		assertEquals("王芳", cell(a, 4, R.id.tv_party_name));

		tap(a, 1);
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyContactActivity.class.getName(), open.intent.getComponent().getClassName());
		// Opening a contact and both add buttons all use request code 1; the opened contact
		// travels as a serializable map.
		assertEquals(1, open.requestCode);
		assertEquals("CT102", ((Map<?, ?>) open.intent.getSerializableExtra("mycontact_detail")).get("contact_id"));

		click(a, R.id.tv_add_consigner);
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyContactActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals("consigner", add.intent.getStringExtra("relation_type"));
		assertEquals(1, add.requestCode);
		click(a, R.id.tv_add_consignee);
		assertEquals("consignee", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("relation_type"));
	}

	@Test
	public void pickASenderForAnOrder() {
		// With requestType selectContact and info_type send, the title changes and only three rows
		// are listed.
		MyContactListActivity a = open(plain().putExtra("requestType", "selectContact").putExtra("info_type", "send"));
		assertEquals("选择发货人", text(a, R.id.tv_common_title));
		assertEquals(3, list(a).getAdapter().getCount());
		assertEquals("赵磊", cell(a, 2, R.id.tv_party_name));
		tap(a, 2);
		// In select mode a tap ends the screen with result 2 and puts the chosen contact, as a
		// map, under selected_contact.
		assertEquals(true, a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
		Map<?, ?> picked = (Map<?, ?>) shadowOf(a).getResultIntent().getSerializableExtra("selected_contact");
		assertEquals("赵磊", picked.get("name"));
		assertEquals("天目山路159号", picked.get("location_name"));
	}
}
