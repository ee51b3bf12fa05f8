/*
 * Edits one contact address and submits it to the server: the consigner's when the relation type
 * is "consigner", otherwise the consignee's. onCreate reads the relation type and an optional
 * contact map from the intent, then either fills the name, phone, region and detail fields through
 * setData or blanks them through reset. On submit, validateData merges the form into a JSON copy
 * of the shared data map, and saveData sends it from a worker thread through OrderDao. The outcome
 * is posted to a main-looper handler, which dismisses the progress dialog and either closes the
 * screen or shows a toast.
 */
package com.ralledor.android56.cust;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.component.CustomRegionSelectBox;
import com.ralledor.android56.component.MyDialog;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.model.ComplexAddress;
import com.ralledor.android56.util.StringHelper;
import com.ralledor.android56.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyContactActivity extends BaseActivity {

	/**
	 * Intent extra key for the contact map to edit; its presence switches the screen from a blank
	 * form to editing.
	 */
	public static final String MYCONTACT_DETAIL_KEY = "mycontact_detail";
	public static final String SELECTED_CONTACT_KEY = "selected_contact";

	private OrderDao orderDao;
	private ProgressDialog progressDialog;

	private String relation_type, relation_type_name;
	/**
	 * Current contact map; validateData starts its JSON from it, so keys the form does not edit
	 * are sent back as they were.
	 */
	private Map<String, Object> data;

	private TextView tvPartyName, tvPhones, tvLocationName;

	private CustomRegionSelectBox regionSelectBox;

	/**
	 * Bound to the main looper, so messages posted by the worker thread in saveData touch views
	 * only on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 407:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only the success branch of saveData sets this arg1; a 407 without it just closes
				// the dialog.
				if (msg.arg1 == 0x110) {
					reset();
					setResult(1);
					finish();
				}
				break;
			default:
				// Every other code lands here, including 406 for a server error, and the message
				// object is shown as a toast.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Appending "" turns a null obj into the text "null" instead of throwing.
				Toast.makeText(MyContactActivity.this, msg.obj + "",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, or Android throws; its layout
		// is applied right after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lb_activity_address);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.lb_titlebar_til);
		TextView title = (TextView) findViewById(R.id.tv_common_title);

		Intent intent = getIntent();
		relation_type = intent.getStringExtra("relation_type");
		relation_type_name = intent.getStringExtra("relation_type_name");
		// Unchecked cast: the extra must be a serializable Map, or this throws ClassCastException.
		data = (Map<String, Object>) intent
				.getSerializableExtra(MYCONTACT_DETAIL_KEY);
		// A relation type inside the passed map overrides the separate intent extras.
		if (data != null && data.get("relation_type") != null) {
			relation_type = Util.getString(data, "relation_type");
			relation_type_name = Util.getString(data, "relation_type_name");
		}
		if ("consigner".equals(relation_type)) {
			title.setText("发货人地址");
		} else {
			title.setText("收货人地址");
		}
		ImageView btnReturn = (ImageView) findViewById(R.id.iv_common_return);
		TextView btnNew = (TextView) findViewById(R.id.tv_temp_new);
		TextView btnTempSave = (TextView) findViewById(R.id.tv_temp_save);
		TextView btnSubmit = (TextView) findViewById(R.id.tv_submit);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		// The title-bar submit text is cleared and temp-save hidden, because btnOk performs the
		// submit.
		btnSubmit.setText("");
		btnTempSave.setVisibility(View.GONE);

		tvPartyName = (TextView) findViewById(R.id.cet_address_name);
		tvPhones = (TextView) findViewById(R.id.cet_address_phone);
		regionSelectBox = (CustomRegionSelectBox) findViewById(R.id.crsb_region_select);
		tvLocationName = (TextView) findViewById(R.id.cet_address_detail);
		if (data != null) {
			setData(data);
		} else {
			reset();
		}

		// OrderDao gets the same handler, and saveData uses it only from its worker thread.
		orderDao = new OrderDao(this, handler);
		// 返回
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving after confirmation also sets result 1, the same code a successful save
				// returns.
				MyDialog.confirm(MyContactActivity.this,
						"退出前请确保信息已经保存！确定要退出吗？", "确定",
						"取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								setResult(1);
								finish();
							}
						}).show();
			}
		});

		// 新增
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog.confirm(MyContactActivity.this,
						"新增前请确保当前信息已经保存，继续新增吗？", "确定",
						"取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								reset();
							}
						}).show();
			}
		});

		// 提交
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validateData returns null after showing the first failed check, so nothing is
				// sent.
				final JSONObject json = validateData();
				if (json != null)
					saveData(json);
			}
		});
	}

	/**
	 * A null argument builds a fresh map holding only the relation type and name. The text fields
	 * and a ComplexAddress for the region box are both filled from this.data.
	 */
	private void setData(Map<String, Object> data) {
		if (data != null)
			this.data = data;
		else {
			this.data = new HashMap<String, Object>();
			this.data.put("relation_type", relation_type);
			this.data.put("relation_type_name", relation_type_name);
		}
		tvPartyName.setText(Util.getString(this.data, "name", ""));
		tvPhones.setText(Util.getString(this.data, "phones", ""));
		tvLocationName.setText(Util.getString(this.data, "location_name", ""));
		ComplexAddress ca = new ComplexAddress();
		ca.setProvince_id(Util.getString(this.data, "province_id"));
		ca.setProvince_name(Util.getString(this.data, "province_name"));
		ca.setCity_id(Util.getString(this.data, "city_id"));
		ca.setCity_name(Util.getString(this.data, "city_name"));
		ca.setDistrict_id(Util.getString(this.data, "district_id"));
		ca.setDistrict_name(Util.getString(this.data, "district_name"));
		ca.setLocation_name(Util.getString(this.data, "location_name"));
		ca.setParty_name(Util.getString(this.data, "name"));
		ca.setPhones(Util.getString(this.data, "phones"));
		regionSelectBox.setSelectRegion(ca);
	}

	/**
	 * Drops every contact key, keeping only the relation fields, so the form is refilled from an
	 * otherwise empty map.
	 */
	private void reset() {
		this.data = new HashMap<String, Object>();
		this.data.put("relation_type", relation_type);
		this.data.put("relation_type_name", relation_type_name);
		setData(this.data);
	}

	/**
	 * Checks run in order (name, phone, region, detail), and the first failure stops the rest. The
	 * region check only tests for null.
	 */
	private JSONObject validateData() {
		JSONObject json = null;
		String strName = tvPartyName.getText().toString();
		if (StringHelper.IsNullOrEmpty(strName)) {
			Toast.makeText(this, "必须输入联系人姓名！", Toast.LENGTH_LONG).show();
			return null;
		}

		String strPhone = tvPhones.getText().toString();
		if (StringHelper.IsNullOrEmpty(strPhone)) {
			Toast.makeText(this, "必须输入联系电话！", Toast.LENGTH_LONG).show();
			return null;
		}

		ComplexAddress ca = regionSelectBox.getSelectRegion();
		if (ca == null) {
			Toast.makeText(this, "必须选择所在地区！", Toast.LENGTH_LONG).show();
			return null;
		}

		String strDetail = tvLocationName.getText().toString();
		if (StringHelper.IsNullOrEmpty(strDetail)) {
			Toast.makeText(this, "必须输入详细地址！", Toast.LENGTH_LONG).show();
			return null;
		}

		// 合并ComplexAddress
		ca.setParty_name(strName);
		ca.setPhones(strPhone);
		ca.setLocation_name(strDetail);

		// The JSON copies every entry of data, then the puts below overwrite matching keys. The
		// form phone goes under "mobile", so a "phones" entry from data is still sent with its old
		// value.
		json = new JSONObject(data);
		try {
			json.put("relation_type", relation_type);
			json.put("relation_type_name", relation_type_name);
			json.put("name", ca.getParty_name());
			json.put("mobile", ca.getPhones());
			json.put("province_id", ca.getProvince_id());
			json.put("province_name", ca.getProvince_name());
			json.put("city_id", ca.getCity_id());
			json.put("city_name", ca.getCity_name());
			json.put("district_id", ca.getDistrict_id());
			json.put("district_name", ca.getDistrict_name());
			json.put("location_name", ca.getLocation_name());
			// region_id reuses the district id; region_name joins city and district with a dot,
			// e.g. city "A" and district "B" give "A.B".
			json.put("region_id", ca.getDistrict_id());
			json.put("region_name", ca.getCity_name() + "." + ca.getDistrict_name());
		} catch (JSONException ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return null;
		}
		return json;
	}

	private void saveData(final JSONObject json) {
		try {
			// Shown before any work starts; the handler dismisses it whichever message arrives.
			progressDialog = ProgressDialog.show(this, "",
					"正在提交数据...", true);
			// 提交到服务器
			ExecutorService pool = Executors.newSingleThreadExecutor();
			pool.submit(new Runnable() {
				@Override
				public void run() {
					// The call blocks, which is why it runs on the pool thread; the last argument
					// passes a failure message text.
					Map<String, Object> resultMap = orderDao.serviceInvoke(
							"api.MemberService", "saveMyContact", json,
							"数据提交失败！请稍后重试或联系技术支持！");
					Message msg = new Message();
					// An "error_msg" key alone decides failure, and 406 reaches the handler's
					// default branch as a toast.
					if (resultMap.containsKey("error_msg")) {
						msg.what = 406;
						msg.obj = resultMap.get("error_msg");
					} else {
						msg.what = 407;
						msg.arg1 = 0x110;
						msg.obj = "提交数据成功。";
						if (resultMap != null) {
							data = resultMap;
						}
					}
					handler.sendMessage(msg);
				}
			});
			pool.shutdown();

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
