/*
 * Loads the member's contacts from the server on a worker thread and lists them. loadData sends
 * relation_type to queryMyContactList through OrderDao, then posts 407 with the contacts or 406
 * with a message. The main-looper handler closes the progress dialog, then either fills the list
 * or shows a toast. The two add buttons open MyContactActivity for result, and a result of 1 from
 * it reloads the list.
 */
package com.ralledor.android56.cust;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.adapter.MyContactAdapter;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The address book. With requestType "selectContact" it lists the senders (info_type "send") or
 * the receivers and returns the one picked with result 2; otherwise a tap opens the contact.
 */
public class MyContactListActivity extends BaseActivity {
	private ListView lvContacts;
	private TextView tvNothing;
	private ProgressDialog progressDialog;
	private OrderDao orderDao;
	private String requestType;
	private String relationType;

	/**
	 * Bound to the main looper so that results posted from the worker thread touch the views on
	 * the UI thread. Every message dismisses progressDialog. The same handler is also given to
	 * MyContactAdapter.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == 407) {
				List<Map<String, Object>> contacts = (List<Map<String, Object>>) msg.obj;
				lvContacts.setAdapter(new MyContactAdapter(MyContactListActivity.this, contacts, handler, requestType));
				// An empty result shows tvNothing in place of the list.
				tvNothing.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				Toast.makeText(MyContactListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FEATURE_CUSTOM_TITLE has to be requested before setContentView, and setFeatureInt can
		// only set the title layout afterwards; changing this order breaks the custom title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cust_activity_mycontact_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lb_titlebar_common);

		requestType = getIntent().getStringExtra("requestType");
		String infoType = getIntent().getStringExtra("info_type");
		// Any info_type other than "send" or "receive" leaves relationType null, and the title
		// then reads 地址簿.
		if ("send".equals(infoType)) {
			relationType = "consigner";
		} else if ("receive".equals(infoType)) {
			relationType = "consignee";
		}
		TextView title = (TextView) findViewById(R.id.tv_common_title);
		title.setText("consigner".equals(relationType) ? "选择发货人"
				: "consignee".equals(relationType) ? "选择收货人" : "地址簿");
		ImageView btnReturn = (ImageView) findViewById(R.id.iv_common_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_add_consigner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact("consigner", "发货人");
			}
		});
		findViewById(R.id.tv_add_consignee).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact("consignee", "收货人");
			}
		});
		lvContacts = (ListView) findViewById(R.id.lv_mycontacts);
		tvNothing = (TextView) findViewById(R.id.tv_nothing);
		// orderDao must exist before loadData, whose worker thread calls it.
		orderDao = new OrderDao(this, handler);
		loadData();
	}

	private void addContact(String relationType, String relationTypeName) {
		Intent it = new Intent(this, MyContactActivity.class);
		it.putExtra("relation_type", relationType);
		it.putExtra("relation_type_name", relationTypeName);
		startActivityForResult(it, 1);
	}

	private void loadData() {
		final JSONObject param = new JSONObject();
		try {
			param.put("relation_type", relationType);
		} catch (JSONException e) {
			return;
		}
		// The indeterminate dialog is shown before the thread starts, so the handler always finds
		// one to dismiss.
		progressDialog = ProgressDialog.show(this, "", "正在加载联系人...", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> resultMap = orderDao.serviceInvoke("api.MemberService", "queryMyContactList",
						param, "加载联系人失败!请稍后重试或联系技术支持！");
				// Defaults to the failure message 406 carrying error_msg. It is replaced only when
				// the reply has no error_msg.
				Message msg = handler.obtainMessage(406, resultMap.get("error_msg"));
				if (!resultMap.containsKey("error_msg")) {
					try {
						// Each JSON object in "list" becomes a map through Util.toList. A
						// JSONException during this conversion is reported as 406 with the
						// exception's message.
						msg = handler.obtainMessage(407, Util.toList((JSONArray) resultMap.get("list")));
					} catch (JSONException e) {
						msg = handler.obtainMessage(406, e.getMessage());
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/** Returns the contact picked to the order screen. */
	public void selectItem(HashMap<String, Object> item) {
		Intent intent = new Intent();
		intent.putExtra(MyContactActivity.SELECTED_CONTACT_KEY, item);
		// Result code 2, with the chosen map under SELECTED_CONTACT_KEY, tells the caller that a
		// contact was picked. The HashMap travels as a Serializable extra.
		setResult(2, intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 is the one addContact uses, so only a return from the add screen with
		// result 1 reloads the list.
		if (requestCode == 1 && resultCode == 1) {
			loadData();
		}
	}
}
