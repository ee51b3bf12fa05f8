/*
 * Runs one freight order form: it fills the widgets either from an order map passed in the
 * launching intent or from blank defaults plus stored default sender and receiver, lets the user
 * pick addresses in other activities, and turns the form into a JSON payload for saving. bindData
 * is the shared order map: reset or setData create it, validateData copies it into every payload,
 * contact picks add party ids to it, and a successful save replaces it with the server's reply.
 * Saving runs on a one-shot worker thread and reports to the main-looper handler with codes 406,
 * 407 or 408. In detail mode, tracking history loads on a background thread. When printing is
 * enabled, a save also builds printData, and the chosen Bluetooth printer is remembered in shared
 * preferences.
 */
package com.ralledor.android56.cust;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.AtomicEntity;
import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.R;
import com.ralledor.android56.adapter.OrderProgressAdapter;
import com.ralledor.android56.base.AddressActivity;
import com.ralledor.android56.component.ClearEditText;
import com.ralledor.android56.component.CustomComplexInfobox;
import com.ralledor.android56.component.CustomLabelCombo;
import com.ralledor.android56.component.CustomLabelEditView;
import com.ralledor.android56.component.UIToolkit;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.model.ComplexAddress;
import com.ralledor.android56.print.PrintService;
import com.ralledor.android56.util.DatetimeHelper;
import com.ralledor.android56.util.StringHelper;
import com.ralledor.android56.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads three intent extras: startFrom ("cust" switches the address pickers to the contact list
 * and puts the current party into new orders as customer), whatType (the form mode) and
 * orderBindData (a serializable order map to display).
 */
public class CustOrderActivity extends BaseActivity {
	/**
	 * validateData requires both of these to be non-empty before a payload is built.
	 */
	private ClearEditText cetCargoName, cetPackQty;
	private CustomLabelEditView clePickupTime;
	private CustomComplexInfobox originAddressBox, destAddressBox;
	private CustomLabelCombo clcSettleType;
	private CustomLabelCombo clcCustDocType;
	private LinearLayout trackingInformation;

	// 可空字段
	private ClearEditText cetGrossWeight, cetCargoVolume, cetCargoValue, cetAgentAmt;
	private TextView tvFoldDestInfo, tvFoldServiceInfo;
	private LinearLayout llFoldServiceInfo;
	private CustomLabelCombo clcOriginService, clcDestService;
	private TextView btnSave, btnAddNew;

	// 私候变量
	private String defaultOriginService = "30",
			defaultDestService = "40", defaultSettleType =
					"01";
	/**
	 * Applied by reset together with the three defaults above; setData uses only
	 * defaultOriginService, as the fallback for origin_service.
	 */
	private String signReceiptModeDefault = "10";// 默认签收回单方式
	/**
	 * Holds the current order's fields: empty after reset, the intent map after setData, the
	 * server result after a successful save. onActivityResult writes contact ids into it.
	 */
	private Map<String, Object> bindData = null;
	/**
	 * Decides whether leaving the form or starting a new order first asks for confirmation. It is
	 * set true after a successful save (from the worker thread), when an existing order is opened,
	 * and when the edit-success dialog is confirmed.
	 */
	private boolean isSaved = false;
	private OrderDao orderDao;
	/**
	 * Shared by save and startPrint; the save handler dismisses it on every message, so each
	 * message it gets must follow a show from save.
	 */
	private ProgressDialog progressDialog;
	public static final String ORDER_PRINT_DATA_KEY = "order_print_data";
	
	/**
	 * The addresses currently shown in the two boxes, which validateData reads; a null originAddr
	 * blocks saving, while destAddr may stay null.
	 */
	private ComplexAddress originAddr = null, destAddr = null;
	private String startFrom = null;
	// 跟踪信息
	private String order_no;
	private TextView haveOrNO;
	private ListView lvOrderTracking;
	/**
	 * Form mode; reset overwrites it with "addNew", so a missing orderBindData always ends in the
	 * new-order mode, whatever extra was passed.
	 */
	private String whatType;

	// Area: 打印相关
	private Map<String, Object> printData = null;
	private PrintService printService;
	/**
	 * Assigned false in onCreate, so the print and confirm buttons are hidden, printService is not
	 * created and save skips fetchPrintData.
	 */
	private boolean needPrintService;

	/**
	 * Receives the printer chosen in the device popup: what 500 stores it as the order printer,
	 * 501 as the label printer, each under its own address and name keys. The print then starts at
	 * once with the chosen address.
	 */
	final Handler popupPrinterHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			SharedPreferences prefs = CustOrderActivity.this.getSharedPreferences("android56", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			switch (msg.what) {
			// 选择要打印的设置后
			case 500: {
				// commit writes synchronously, so the stored address is in place before print runs
				// the lookup again.
				editor.putString("order_print_device_address", bundle.getString("selectedValue"));
				editor.putString("order_print_device_name", bundle.getString("selectedName"));
				editor.commit();
				CustOrderActivity.this.startPrint(R.id.mi_print_order, bundle.getString("selectedValue"));
				break;
			}
			case 501: {
				editor.putString("tag_print_device_address", bundle.getString("selectedValue"));
				editor.putString("tag_print_device_name", bundle.getString("selectedName"));
				editor.commit();
				CustOrderActivity.this.startPrint(R.id.mi_print_label, bundle.getString("selectedValue"));
				break;
			}
			}
		}
	};
	// Area end: 打印相关

	// 数据处理部分handler处理保存的状态更新
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == 407) {//保存成功
				// In edit mode, only a confirmation is shown and isSaved is set when the user taps
				// it; a new order instead asks whether to continue.
				if (whatType != null && whatType.equals("editOrder")) {
					UIToolkit.confirmDialog(CustOrderActivity.this, "订单修改成功！",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
									isSaved = true;
								}
							}).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CustOrderActivity.this);
					builder.setMessage("订单提交成功,是否继续下单?")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											// Continuing clears the form for another new order.
											reset();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											// Declining opens the order list and closes this form.
											Intent intent = new Intent(
													CustOrderActivity.this,
													MyOrderListActivity.class);
											startActivity(intent);
											finish();
										}
									});
					builder.show();
				}
			} else if (msg.what == 408) {
				// Code 408 means the server accepted the order but fetchPrintData threw; msg.obj
				// carries the exception message.
				Toast.makeText(
						CustOrderActivity.this,
						"订单提交成功，但构建打印数据时失败！错误消息:" + msg.obj.toString(),
						Toast.LENGTH_LONG).show();
			}  else { //失败
				// Code 406 from save, with the server's error_msg as msg.obj.
				Toast.makeText(CustOrderActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Toggles a section by its label text: when the label reads "展开" the section is shown and the
	 * label becomes "隐藏"; any other text hides it and sets "展开". The receiver label controls
	 * destAddressBox; any other view controls the service-info block.
	 */
	private View.OnClickListener foldClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			String text = "展开";
			int visible = View.GONE;
			if (tv.getText().equals("展开")) {
				text = "隐藏";
				visible = View.VISIBLE;
			}
			tv.setText(text);
			if(v.getId() == R.id.tv_fold_receive_info) {
				destAddressBox.setVisibility(visible);
			}else {
				llFoldServiceInfo.setVisibility(visible);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lb_activity_order_online);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.lb_titlebar_order_new);
		// Must be read before reset runs below, because reset checks startFrom to fill the
		// customer.
		startFrom = getIntent().getStringExtra("startFrom");
		// 设置 titlebar
		TextView textView = (TextView) findViewById(R.id.tv_common_title);

		textView.setText(R.string.desktop_order_online_text);
		ImageView btnReturn = (ImageView) findViewById(R.id.iv_common_return);
		haveOrNO = (TextView) findViewById(R.id.have_or_no);
		// 初始化
		originAddressBox = (CustomComplexInfobox) findViewById(R.id.ci_send_person_address);
		destAddressBox = (CustomComplexInfobox) findViewById(R.id.ci_receive_person_address);
		tvFoldDestInfo = (TextView) findViewById(R.id.tv_fold_receive_info);
		// Orders started from the customer side open with the receiver box already expanded.
		if("cust".equals(startFrom)) {
			destAddressBox.setVisibility(View.VISIBLE);
			tvFoldDestInfo.setText("隐藏");
		}
		cetCargoName = (ClearEditText) findViewById(R.id.cet_cargo_name);
		cetPackQty = (ClearEditText) findViewById(R.id.cet_cargo_number);
		cetGrossWeight = (ClearEditText) findViewById(R.id.cet_cargo_weight);
		cetCargoVolume = (ClearEditText) findViewById(R.id.cet_cargo_volume);
		clePickupTime = (CustomLabelEditView) findViewById(R.id.cle_date_time_pick);
		tvFoldServiceInfo = (TextView) findViewById(R.id.tv_fold_service_info);
		llFoldServiceInfo = (LinearLayout) findViewById(R.id.ll_fold_service_info_content);
		cetCargoValue = (ClearEditText) findViewById(R.id.cet_support_value);
		cetAgentAmt = (ClearEditText) findViewById(R.id.cet_collect_payment);
		clcOriginService = (CustomLabelCombo) findViewById(R.id.cc_take_cargo_mode);
		clcDestService = (CustomLabelCombo) findViewById(R.id.cc_delivery_mode);
		clcSettleType = (CustomLabelCombo) findViewById(R.id.cc_balance_mode);
		clcCustDocType = (CustomLabelCombo) findViewById(R.id.cc_sign_receipt);
		// 设置初始化值
		clcOriginService.setItemData(getResources().getStringArray(R.array.take_cargo_mode),
				getResources().getStringArray(R.array.take_cargo_mode_value));

		// Each combo gets parallel display and value arrays; setValue later selects by value, e.g.
		// the origin default "30".
		clcDestService.setItemData(getResources().getStringArray(R.array.delivery_mode),
				getResources().getStringArray(R.array.delivery_mode_value));

		clcSettleType.setItemData(getResources().getStringArray(R.array.balance_mode),
				getResources().getStringArray(R.array.balance_mode_value));
		clcCustDocType.setItemData(getResources().getStringArray(R.array.sign_receipt_mode),
				getResources().getStringArray(R.array.sign_receipt_mode_value));
		
		// 初始化运单跟踪
		trackingInformation = (LinearLayout) findViewById(R.id.ll_tracking_information);
		// The order map arrives as a Serializable extra and is cast unchecked to a String-keyed
		// map.
		Intent intent = getIntent();
		@SuppressWarnings("unchecked")
		Map<String, Object> intentObject = (Map<String, Object>) getIntent()
				.getSerializableExtra("orderBindData");
		whatType = intent.getStringExtra("whatType");
		// An incoming map fills the form as-is; without one, reset builds an empty order.
		if (intentObject != null) {
			setData(intentObject);
			order_no = (String) intentObject.get("order_no");
		} else {
			reset();
		}

		// 获得默认收发货人
		SharedPreferences preferences = getSharedPreferences("default_user",
				Context.MODE_PRIVATE);
		// Only a new order takes the stored default shipper and receiver; an order loaded by setData
		// keeps its own addresses.
		if(intentObject == null && preferences.getString("hasDefaultSend", null) != null
				&& (preferences.getString("hasDefaultSend", null).equals("yes")
						||preferences.getString("hasDefaultSend", null)=="yes")//判断默认发货人
						) {
			// Maps the stored default-sender preference keys onto the keys buildComplexAddress
			// reads; the stored mobile becomes phones.
			Map<String, Object> Info_map = new HashMap<String, Object>();
			Info_map.put("name", preferences.getString("contact_name", null));
			Info_map.put("province_name",
					preferences.getString("province_name", null));
			Info_map.put("city_name", preferences.getString("city_name", null));
			Info_map.put("district_name",
					preferences.getString("district_name", null));
			Info_map.put("province_id",
					preferences.getString("province_id", null));
			Info_map.put("city_id", preferences.getString("city_id", null));
			Info_map.put("district_id",
					preferences.getString("district_id", null));
			Info_map.put("phones", preferences.getString("mobile", null));
			Info_map.put("location_name",
					preferences.getString("location_name", null));
			ComplexAddress ca = buildComplexAddress(Info_map);
			originAddr = ca;
			originAddressBox.setAddress(ca);
		}
		if(intentObject == null && preferences.getString("hasDefaultReceive", null) != null
				&& (preferences.getString("hasDefaultReceive", null).equals("yes")
						||preferences.getString("hasDefaultReceive", null)=="yes")//判断默认收货人
						) {
			 // Same mapping for the receiver, reading the "Rece_"-prefixed preference keys.
			 Map<String, Object> Info_map = new HashMap<String, Object>();
			 Info_map.put("name",preferences.getString("Rece_contact_name", null));
			 Info_map.put("province_name", preferences.getString("Rece_province_name", null));
			 Info_map.put("city_name", preferences.getString("Rece_city_name", null));
			 Info_map.put("district_name", preferences.getString("Rece_district_name", null));
			 Info_map.put("province_id", preferences.getString("Rece_province_id", null));
			 Info_map.put("city_id", preferences.getString("Rece_city_id", null));
			 Info_map.put("district_id", preferences.getString("Rece_district_id", null));
			 Info_map.put("phones", preferences.getString("Rece_mobile", null));
			 Info_map.put("location_name", preferences.getString("Rece_location_name", null));
			ComplexAddress ca = buildComplexAddress(Info_map);
			destAddr = ca;
			destAddressBox.setAddress(ca);
		}

		// 事件绑定
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Unsaved changes need a confirmation before the form closes; a saved or opened
				// order closes directly.
				if (!isSaved) {
					UIToolkit
							.confirmDialog(CustOrderActivity.this,
									"当前运单还没有保存，要放弃吗？",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();
										}
									}).show();

				} else {
					finish();
				}
			}
		});

		originAddressBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// From the customer side the contact list is opened, and onActivityResult takes
				// its selected_contact map under result code 2. Otherwise AddressActivity opens
				// pre-filled with originAddr, and its complexAddress comes back under result code
				// 1. Request code 0 marks the sender box.
				if("cust".equals(startFrom)) {
					Intent it = new Intent(CustOrderActivity.this,MyContactListActivity.class);
					it.putExtra("requestType", "selectContact");
					it.putExtra("info_type", "send");
					it.putExtra("now_cur_id", "Tab_First");
					startActivityForResult(it,0);
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("complexAddress", originAddr);
					Intent it = new Intent(CustOrderActivity.this, AddressActivity.class);
					it.putExtra("requestCode", 0);
					it.putExtras(bundle);
					startActivityForResult(it, 0);
				}
			}
		});
		destAddressBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same two routes as the sender box, with request code 1 marking the receiver.
				if("cust".equals(startFrom)) {
					Intent it = new Intent(CustOrderActivity.this,MyContactListActivity.class);
					it.putExtra("requestType", "selectContact");
					it.putExtra("info_type", "receive");
					it.putExtra("now_cur_id", "Tab_First");
					startActivityForResult(it,1);
				}else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("complexAddress", destAddr);
					Intent it = new Intent(CustOrderActivity.this,
							AddressActivity.class);
					it.putExtra("requestCode", 1);
					it.putExtras(bundle);
					startActivityForResult(it, 1);
				}
			}
		});
		clePickupTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog writes the chosen date and time into clePickupTime, which
				// validateData later reads as "yyyy-MM-dd HH:mm".
				UIToolkit.pickDateTimeDialog(CustOrderActivity.this,
						clePickupTime);
			}
		});

		btnSave = (TextView) findViewById(R.id.tv_order_new_save);
		TextView btnPrint = (TextView) findViewById(R.id.tv_order_new_print);
		TextView btnConfirm = (TextView) findViewById(R.id.tv_order_new_down);
		btnAddNew = (TextView) findViewById(R.id.tv_order_new_add);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		// 已受理的订单不能再保存
		if (intentObject != null) {

			// Any item_status other than "000" hides the save button, so an opened order can be
			// saved only in status "000".
			if (intentObject.get("item_status") != null
					&& !(intentObject.get("item_status").equals("000"))
					&& !(intentObject.get("item_status") == "000")) {
				btnSave.setVisibility(View.GONE);
			}

		}
		// 是否打印服务
		needPrintService = false;
		// The confirm button is hidden whenever printing is off.
		if (!needPrintService) {
			btnConfirm.setVisibility(View.GONE);
		}
		if (needPrintService) {
			if (btnPrint.getVisibility() == View.GONE) {
				btnPrint.setVisibility(View.VISIBLE);
			}
			btnPrint.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					print(v);
				}
			});
			// printService exists only on this branch; print and startPrint use it.
			printService = new PrintService(this);
		} else {
			btnPrint.setVisibility(View.GONE);
		}

		btnAddNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNew();
			}
		});

		tvFoldDestInfo.setOnClickListener(foldClickListener);
		tvFoldServiceInfo.setOnClickListener(foldClickListener);

		// Must exist before the mode branch below, because loadTrackingInfoFromServer uses
		// orderDao from its worker thread; save uses it as well.
		orderDao = new OrderDao(this, handler);

		// "orderDetail" makes the form read-only and loads tracking; "editOrder" unlocks the
		// widgets only for status "000". A new order ("addNew", set by reset) starts unsaved.
		if (whatType != null && !whatType.equals("addNew")) {
			if (whatType.equals("orderDetail") || whatType == "orderDetail") {
				textView.setText("订单详情");
				btnAddNew.setVisibility(View.GONE);
				trackingInformation.setVisibility(View.VISIBLE);
				letWidgetDoNotEdit();
				try {
					// The JSONException can come only from building the request parameters; the
					// query itself runs on a new thread.
					loadTrackingInfoFromServer();// 取得订单跟踪信息
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
			} else {

				if (whatType.equals("editOrder") || whatType == "editOrder") {
					textView.setText("修改订单");
					// 判断订单状态---用唯一编码确认
					if (intentObject.get("status") != null) {
						if (intentObject.get("status").equals("000")
								|| intentObject.get("status") == "000") {// 未接单
							letWidgetDoEdit();
						} else
							letWidgetDoNotEdit();
					}
				}

			}
			// An opened order starts as saved, so closing it right away asks nothing.
			isSaved = true;
		}

	}

	// 读取订单物流跟踪信息
	public void loadTrackingInfoFromServer() throws org.json.JSONException {

		// Runs from onCreate. The query runs on a worker thread, and the tracking header and list
		// are filled on the main thread.
		final JSONObject params = new JSONObject();
		// The query is keyed by order_no alone.
		params.put("order_no", order_no);
		String serviceMeth = "orderTracking";
		// 该客户使用单独的跟踪服务
		
		if ("1187772742076416".equals(MyContext.obj().getClient().getId())) {
			serviceMeth = "orderTrackingFromK8";
		}
		final String method = serviceMeth;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The last argument is the error text for a failed call; the result map is read
				// with an error_msg key marking failure.
				final Map<String, Object> resultMap = orderDao.serviceInvoke(
						"api.QueryService",
						method, params, "运单物流信息查询失败!请稍后重试或联系技术支持！");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The cast runs before the error check, but jsonArray is used only when
						// error_msg is absent.
						JSONArray jsonArray =(JSONArray) resultMap.get("list");
						// 查不到物流信息
						if(resultMap.containsKey("error_msg")) {
							haveOrNO.setText("查询物流错误！");
						}else if (jsonArray.length() == 0) {
							
							haveOrNO.setText("没有相关订单跟踪信息！");
						} else {
							haveOrNO.setText("订单最新跟踪情况！");
							
							showInfomationAboutOrder(jsonArray);
						}
					}
				});
			}
		}).start();
	}

	// 显示订单物流信息
	// data key: trx_date,description
	public void showInfomationAboutOrder(JSONArray jsonArray) {

		// Keeps only two fields per entry: trx_date reformatted to "yyyy-MM-dd HH:mm", and
		// description.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Map<String, Object> map = null;
			try {
				// A bad entry shows its message and returns before the adapter is set, so no rows
				// appear at all.
				map = Util.toMap(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return;
			}

			Map<String, Object> dest = new HashMap<String, Object>();
			dest.put("trx_date",
					Util.formatDate(map.get("trx_date") + "", "yyyy-MM-dd HH:mm"));
			dest.put("description", map.get("description"));
			listItems.add(dest);
		}

		OrderProgressAdapter adapter = new OrderProgressAdapter(this,
				listItems);
		// The list view is looked up here rather than in onCreate, so it is set only once tracking
		// data arrives.
		lvOrderTracking = (ListView) findViewById(R.id.lv_order_tracking);
		lvOrderTracking.setAdapter(adapter);
	}

	// 运单状态为已接单或以后状态时，修改功能不可用！
	public void letWidgetDoNotEdit() {
		// Hides save, disables every input and removes the picker icons with clearPic;
		// letWidgetDoEdit reverses each of these steps.
		btnSave.setVisibility(View.GONE);
		originAddressBox.setEnabled(false);
		originAddressBox.clearPic();
		destAddressBox.setEnabled(false);
		destAddressBox.clearPic();
		cetCargoName.setEnabled(false);
		cetPackQty.setEnabled(false);
		cetGrossWeight.setEnabled(false);
		cetCargoVolume.setEnabled(false);
		clePickupTime.setEnabled(false);
		clePickupTime.clearPic();
		llFoldServiceInfo.setEnabled(false);
		cetCargoValue.setEnabled(false);
		cetAgentAmt.setEnabled(false);
		clcOriginService.setEnabled(false);
		clcOriginService.clearPic();
		clcDestService.setEnabled(false);
		clcDestService.clearPic();
		clcSettleType.setEnabled(false);
		clcSettleType.clearPic();
		clcCustDocType.setEnabled(false);
		clcCustDocType.clearPic();
	}

	// 运单状态为未接单时，修改功能可用！
	public void letWidgetDoEdit() {
		// Used when an edit-mode order is still "000", and by addNew after a saved order so the
		// new blank form can be edited.
		btnSave.setVisibility(View.VISIBLE);
		originAddressBox.setEnabled(true);
		originAddressBox.showPic();
		destAddressBox.setEnabled(true);
		destAddressBox.showPic();
		cetCargoName.setEnabled(true);
		cetPackQty.setEnabled(true);
		cetGrossWeight.setEnabled(true);

		cetCargoVolume.setEnabled(true);
		clePickupTime.setEnabled(true);
		clePickupTime.showPic();
		llFoldServiceInfo.setEnabled(true);
		cetCargoValue.setEnabled(true);
		cetAgentAmt.setEnabled(true);
		clcOriginService.setEnabled(true);
		clcOriginService.showPic();
		clcDestService.setEnabled(true);
		clcDestService.showPic();
		clcCustDocType.setEnabled(true);
		clcCustDocType.showPic();
		clcSettleType.setEnabled(true);
		clcSettleType.showPic();
	}

	/**
	 * Result code 1 carries a ComplexAddress, code 2 a contact map. Request code 0 targets the
	 * sender and any other request code targets the receiver. The Bluetooth enable request (code
	 * 2) returns the platform's OK or cancel codes, neither 1 nor 2, so it changes nothing here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			// The address replaces both the field used by validateData and the box's display.
			ComplexAddress ca = (ComplexAddress) data.getSerializableExtra("complexAddress");
			if (requestCode == 0) {
				originAddr = ca;
				originAddressBox.setAddress(ca);
			} else {
				destAddr = ca;
				destAddressBox.setAddress(ca);
			}
		}  else if (resultCode == 2) {
			// Contact picks also write the party, location and contact ids and the contact name
			// into bindData, so validateData's copy of bindData sends them to the server.
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) data.getSerializableExtra("selected_contact");
			ComplexAddress ca = buildComplexAddress(map);
			if (requestCode == 0) {
				originAddr = ca;
				originAddressBox.setAddress(ca);
				bindData.put("origin_party_id", map.get("party_id"));
				bindData.put("origin_location_id", map.get("location_id"));
				bindData.put("origin_contact_id", map.get("contact_id"));
				bindData.put("origin_contact_name", map.get("contact_name"));
			} else {
				destAddr = ca;
				destAddressBox.setAddress(ca);
				bindData.put("dest_party_id", map.get("party_id"));
				bindData.put("dest_location_id", map.get("location_id"));
				bindData.put("dest_contact_id", map.get("contact_id"));
				bindData.put("dest_contact_name", map.get("contact_name"));

			}
		}
		
	}

	/**
	 * Reads the nine plain keys (province, city and district ids and names, location_name, name as
	 * party name, phones) through Util.getString; used for both stored defaults and selected
	 * contacts.
	 */
	private ComplexAddress buildComplexAddress(Map<String, Object> map) {
		ComplexAddress ca = new ComplexAddress();
		ca.setProvince_id(Util.getString(map, "province_id"));
		ca.setProvince_name(Util.getString(map, "province_name"));
		ca.setCity_id(Util.getString(map, "city_id"));
		ca.setCity_name(Util.getString(map, "city_name"));
		ca.setDistrict_id(Util.getString(map, "district_id"));
		ca.setDistrict_name(Util.getString(map, "district_name"));
		ca.setLocation_name(Util.getString(map, "location_name"));
		ca.setParty_name(Util.getString(map, "name"));
		ca.setPhones(Util.getString(map, "phones"));
		return ca;
	}
	
	/**
	 * Starts a blank new order: mode "addNew", a fresh bindData that carries the current party as
	 * customer only when started from the customer side, both addresses cleared, cargo fields
	 * emptied, collect payment "0", and the four combos back to their defaults. It leaves the
	 * widgets' enabled state unchanged.
	 */
	private void reset() {
		whatType = "addNew";
		bindData = new HashMap<String, Object>();
		AtomicEntity party = MyContext.obj().getParty();
		if(party != null && "cust".equals(startFrom)) {
			bindData.put("customer_id", party.getId());
			bindData.put("customer_name", party.getName());
		}
		originAddressBox.clearAddress();
		originAddr = null;
		destAddressBox.clearAddress();
		destAddr = null;
		cetCargoName.setText("");
		cetPackQty.setText("");
		cetGrossWeight.setText("");
		cetCargoVolume.setText("");
		cetCargoValue.setText("");
		cetAgentAmt.setText("0");
		clcOriginService.setValue(defaultOriginService);
		clcDestService.setValue(defaultDestService);
		clcSettleType.setValue(defaultSettleType);
		clcCustDocType.setValue(signReceiptModeDefault);
		isSaved = false;
	}

	/**
	 * Fills the form from an existing order map; only origin_service has a fallback, and the other
	 * combo values pass through unchanged. The sender is always built from the origin_ keys. The
	 * receiver is built only when dest_district_name is present. cargo_name and pack_qty are
	 * converted with toString without a null check. Weight, volume, value and collect amount are
	 * shown only when greater than zero, with trailing zeros trimmed. The pickup time is
	 * reformatted to "yyyy-MM-dd HH:mm".
	 */
	private void setData(Map<String, Object> data) {
		bindData = data;
		if (bindData != null) {
			clcOriginService.setValue(Util.getString(bindData, "origin_service", defaultOriginService));
			clcDestService.setValue((String) bindData.get("dest_service"));
			clcSettleType.setValue((String) bindData.get("settle_type"));
			clcCustDocType.setValue((String) bindData.get("cust_doc_type"));
			originAddr = new ComplexAddress();
			originAddr.setProvince_id(Util.getString(bindData, "origin_province_id"));
			originAddr.setProvince_name(Util.getString(bindData, "origin_province_name"));
			originAddr.setCity_id(Util.getString(bindData, "origin_city_id"));
			originAddr.setCity_name(Util.getString(bindData, "origin_city_name"));
			originAddr.setDistrict_id(Util.getString(bindData, "origin_district_id"));
			originAddr.setDistrict_name(Util.getString(bindData, "origin_district_name"));
			originAddr.setLocation_name(Util.getString(bindData, "origin_location_name"));
			originAddr.setParty_name(Util.getString(bindData, "origin_party_name"));
			originAddr.setPhones(Util.getString(bindData, "origin_phones"));
			originAddressBox.setAddress(originAddr);
			if(bindData.get("dest_district_name") != null) {
				destAddr = new ComplexAddress();
				destAddr.setProvince_id(Util.getString(bindData, "dest_province_id"));
				destAddr.setProvince_name(Util.getString(bindData, "dest_province_name"));
				destAddr.setCity_id(Util.getString(bindData, "dest_city_id"));
				destAddr.setCity_name(Util.getString(bindData, "dest_city_name"));
				destAddr.setDistrict_id(Util.getString(bindData, "dest_district_id"));
				destAddr.setDistrict_name(Util.getString(bindData, "dest_district_name"));
				destAddr.setLocation_name(Util.getString(bindData, "dest_location_name"));
				destAddr.setParty_name(Util.getString(bindData, "dest_party_name"));
				destAddr.setPhones(Util.getString(bindData, "dest_phones"));
				destAddressBox.setAddress(destAddr);
			}
			cetCargoName.setText(bindData.get("cargo_name").toString());
			cetPackQty.setText(StringHelper.TrimTailZero(bindData.get("pack_qty").toString()));
			if (bindData.get("gross_weight") != null
					&& Double.parseDouble(bindData.get("gross_weight").toString()) > 0)
				cetGrossWeight.setText(StringHelper.TrimTailZero(bindData.get("gross_weight").toString()));
			if (bindData.get("volume") != null
					&& Double.parseDouble(bindData.get("volume").toString()) > 0)
				cetCargoVolume.setText(StringHelper.TrimTailZero(bindData.get("volume").toString()));
			if (bindData.get("demand_pickup_time") != null)
				clePickupTime.setText(DatetimeHelper.FormatDatetime(
									bindData.get("demand_pickup_time").toString(), 
									"yyyy-MM-dd HH:mm"));
			if (bindData.get("cargo_value") != null
					&& Double.parseDouble(bindData.get("cargo_value").toString()) > 0)
					cetCargoValue.setText(StringHelper.TrimTailZero(bindData.get("cargo_value").toString()));
			if (bindData.get("agent_amt") != null
					&& Double.parseDouble(bindData.get("agent_amt").toString()) > 0)
				cetAgentAmt.setText(StringHelper.TrimTailZero(bindData.get("agent_amt").toString()));
		}
	}

	/**
	 * Returns null after a toast when the sender, cargo name or quantity is missing. Otherwise it
	 * builds the save payload on a copy of bindData, so server-side fields pass through. Blank
	 * weight, volume, value and collect amount become "0", and cust_self defaults to "1". The
	 * region id is the district id, and the region name is city + "." + district, e.g. city X and
	 * district Y give "X.Y". A pickup time such as "2020-01-02 08:30" gains ":00" and is sent as
	 * epoch milliseconds. The station ids and names are fixed to "0" and "待定".
	 */
	private JSONObject validateData() {
		JSONObject json = null;
		if (originAddr == null) {
			Toast.makeText(this, "请填写发货人信息！", Toast.LENGTH_LONG).show();
			return null;
		}

		String cargoName = cetCargoName.getText().toString();
		if (Util.isEmpty(cargoName)) {
			Toast.makeText(this, "请填写货物名称！", Toast.LENGTH_LONG).show();
			return null;
		}
		String packQty = cetPackQty.getText().toString();
		if (Util.isEmpty(packQty)) {
			Toast.makeText(this, "请填写货物数量(件)！", Toast.LENGTH_LONG).show();
			return null;
		}

		String cargoWeight = cetGrossWeight.getText().toString();
		if (Util.isEmpty(cargoWeight))
			cargoWeight = "0";

		String cargoVolume = cetCargoVolume.getText().toString();
		if (StringHelper.IsNullOrEmpty(cargoVolume))
			cargoVolume = "0";

		String cargoValue = cetCargoValue.getText().toString();
		if (Util.isEmpty(cargoValue))
			cargoValue = "0";

		String collectPayment = cetAgentAmt.getText().toString();
		if (Util.isEmpty(collectPayment))
			collectPayment = "0";
		String pickupTime = clePickupTime.getText();

		try {
			json = new JSONObject(bindData);
			if (bindData.get("cust_self") == null) {
				json.put("cust_self", "1");
			}
			json.put("origin_province_id", originAddr.getProvince_id());
			json.put("origin_province_name", originAddr.getProvince_name());
			json.put("origin_city_id", originAddr.getCity_id());
			json.put("origin_city_name", originAddr.getCity_name());
			json.put("origin_district_id", originAddr.getDistrict_id());
			json.put("origin_district_name", originAddr.getDistrict_name());
			json.put("origin_location_name", originAddr.getLocation_name());
			json.put("origin_party_name", originAddr.getParty_name());
			json.put("origin_phones", originAddr.getPhones());
			json.put("origin_region_id", originAddr.getDistrict_id());
			json.put("origin_region_name", originAddr.getCity_name() + "." + originAddr.getDistrict_name());

			if (destAddr != null) {
				json.put("dest_province_id", destAddr.getProvince_id());
				json.put("dest_province_name", destAddr.getProvince_name());
				json.put("dest_city_id", destAddr.getCity_id());
				json.put("dest_city_name", destAddr.getCity_name());
				json.put("dest_district_id", destAddr.getDistrict_id());
				json.put("dest_district_name", destAddr.getDistrict_name());
				json.put("dest_location_name", destAddr.getLocation_name());
				json.put("dest_party_name", destAddr.getParty_name());
				json.put("dest_phones", destAddr.getPhones());
				json.put("dest_region_id", destAddr.getDistrict_id());
				json.put("dest_region_name", destAddr.getCity_name() + "." + destAddr.getDistrict_name());
			}
			json.put("cargo_name", cargoName);
			json.put("pack_qty", packQty);
			json.put("gross_weight", cargoWeight);
			json.put("volume", cargoVolume);
			if (!StringHelper.IsNullOrEmpty(pickupTime)) {
				pickupTime = pickupTime + ":00";
				json.put("demand_pickup_time", DatetimeHelper.DateOfString(pickupTime).getTime());// 以毫秒数为准
			}
			json.put("cargo_value", cargoValue);
			json.put("agent_amt", collectPayment);
			json.put("origin_service", clcOriginService.getValue());
			json.put("origin_service_name", clcOriginService.getDisplayText());
			json.put("dest_service", clcDestService.getValue());
			json.put("dest_service_name", clcDestService.getDisplayText());
			json.put("settle_type", clcSettleType.getValue());
			json.put("settle_type_name", clcSettleType.getDisplayText());
			
			
			json.put("cust_doc_type", clcCustDocType.getValue());
			json.put("cust_doc_type_name", clcCustDocType.getDisplayText());

			json.put("trx_station_id", "0");
			json.put("trx_station_name", "待定");
			json.put("origin_station_id", "0");
			json.put("origin_station_name", "待定");
		} catch (JSONException ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return null;
		}
		return json;
	}

	/**
	 * When unsaved, a confirmation leads to reset only, leaving the widgets as they are. When
	 * saved, reset is followed by letWidgetDoEdit, because a saved or opened order may have had
	 * its widgets locked.
	 */
	private void addNew() {
		if(!isSaved) {
			UIToolkit
			.confirmDialog(CustOrderActivity.this,
					"当前运单还没有保存，要放弃吗？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							dialog.dismiss();
							reset();
						}
					}).show();
		} else {
			reset();
			letWidgetDoEdit();
		}
		
	}
	
	/**
	 * Validates the form, then refuses to send when the payload carries a status other than "000";
	 * because bindData becomes the server reply after a save, the next save checks the server's
	 * status. The call runs on a single-thread executor; shutdown lets the one task finish. On
	 * success, isSaved and bindData are set on that worker thread and print data is built when
	 * enabled. Failure posts 406 with error_msg, success 407, and a print-data exception 408.
	 */
	private void save() {
		JSONObject json = validateData();
		if (json != null) {
			// 发送请求到服务器，保存数据
			String status = json.optString("status", null);
			if(status != null && !status.equals("000")) {
				Toast.makeText(this, "订单已受理，不能再修改！", Toast.LENGTH_LONG).show();
				return ;
			}
			progressDialog = ProgressDialog.show(
					this, "",
					"正在提交订单...", true);
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					Map<String, Object> resultMap = orderDao.serviceInvoke(
							"api.OrderService", "saveMemberOrder", json,
							"订单提交失败！请稍后重试或联系技术支持！");
					Message msg = new Message();

					if (resultMap.containsKey("error_msg")) {
						msg.what = 406;
						msg.obj = resultMap.get("error_msg");
					} else {
						isSaved = true;
						bindData = resultMap;
						try {
							if (needPrintService)
								fetchPrintData(resultMap);
							msg.what = 407;
						} catch (Exception e) {
							msg.what = 408;
							msg.obj = e.getMessage();
						}
					}
					handler.sendMessage(msg);
				}
			});
			executorService.shutdown();
		}
	}

	// Area: 打印
	private void print(View v) {
		if (printData != null) {
			PopupMenu pop = new PopupMenu(this, v);
			pop.getMenuInflater().inflate(R.menu.activity_order_print, pop.getMenu());
			pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					SharedPreferences prefs = CustOrderActivity.this.getSharedPreferences("android56", MODE_PRIVATE);
					boolean needReselectDevice;
					switch (item.getItemId()) {
					case R.id.mi_print_order:
						if (listBluetoothDevice()) {
							String orderPrintDeviceAddress = prefs.getString("order_print_device_address", null);
							needReselectDevice = true;
							if (orderPrintDeviceAddress != null) {
								for (String ba : bluetoothAddress){
									if(ba.equals(orderPrintDeviceAddress)) {
										needReselectDevice = false;
										break;
									}
								}
							} 
							
							if (needReselectDevice) {
								UIToolkit.popupListDialog(CustOrderActivity.this, v, false, 1,
										"运单打印设备", bluetoothNames, bluetoothAddress, null, 
										popupPrinterHandler, 500);
							} else {
								startPrint(R.id.mi_print_order, orderPrintDeviceAddress);
							}
						}
						break;
					case R.id.mi_print_label:
						if (listBluetoothDevice()) {
							String tagPrintDeviceAddress = prefs.getString("tag_print_device_address", null);
							needReselectDevice = true;
							if (tagPrintDeviceAddress != null) {
								for (String ba : bluetoothAddress){
									if(ba.equals(tagPrintDeviceAddress)) {
										needReselectDevice = false;
										break;
									}
								}
							} 
							if (needReselectDevice) {
								UIToolkit.popupListDialog(CustOrderActivity.this, v, false, 1,
										"标签打印设备", bluetoothNames, bluetoothAddress, null, 
										popupPrinterHandler, 501);
							} else {
								startPrint(R.id.mi_print_label, tagPrintDeviceAddress);
							}
						}
						break;
					default:
						break;
					}

					return false;
				}
			});
			pop.show();
		} else {
			Toast.makeText(this, "运单没有保存或保存后没有成功构建打印数据！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds printData from the save result. dest_phones is split on an ASCII or full-width comma,
	 * and a part matching "1" plus ten digits counts as the mobile. With two or more parts,
	 * whichever of the first two matches becomes the mobile and the other becomes the phone;
	 * "021-555,13800000000" gives that mobile and phone "021-555". If neither matches, the whole
	 * string is the phone. other_amt is total_amt minus freight_amt, e.g. 120 − 100 = 20; a
	 * missing total counts as 0. The regions join province, city and district, then append the
	 * location name unless it equals that text. Missing pack_qty, freight_amt, total_amt or
	 * agent_amt throws; save turns this into 408.
	 */
	private void fetchPrintData(final Map<String, Object> resultMap) {

		printData = new HashMap<String, Object>();
		printData.put("order_no", resultMap.get("order_no"));
		printData.put("client_name", MyContext.obj().getClient().getName());
		printData.put("client_http", MyContext.obj().getHttpAddr());
		printData.put("origin_station_name", MyContext.obj().getStation().getName());
		printData.put("dest_station_name", resultMap.get("dest_station_name"));
		printData.put("arrow", "=>");
		printData.put("qty_txt", "件");
		printData.put("dest_contact_name", resultMap.get("dest_contact_name"));
		printData.put("pack_qty", StringHelper.TrimTailZero(resultMap.get("pack_qty").toString()));
		Object object=resultMap.get("dest_phones");
		if (object != null && !"".equals(object.toString())) {
			Pattern pattern = Pattern.compile("^1\\d{10}$");
			String[] strs = object.toString().split(",|，");
			if (strs.length > 1) {// 两个电话以"," 或者"，"隔开
				if (pattern.matcher(strs[0]).matches()) {
					printData.put("dest_mobile", strs[0]);
					printData.put("dest_phone", strs[1]);
				} else if (pattern.matcher(strs[1]).matches()) {
					printData.put("dest_mobile", strs[1]);
					printData.put("dest_phone", strs[0]);
				} else {
					printData.put("dest_phone", object.toString());
				}
			} else {
				if (pattern.matcher(object.toString()).matches()) {
					printData.put("dest_mobile", object.toString());
				} else {
					printData.put("dest_phone", object.toString());
				}
			}
		}
		printData.put("cargo_name", resultMap.get("cargo_name"));
		printData.put("pack_mode_name", resultMap.get("pack_mode_name"));
		printData.put("settle_type_name", resultMap.get("settle_type_name"));
		printData.put("dest_service_name", resultMap.get("dest_service_name"));
		double freightAmt = Double.parseDouble(resultMap.get("freight_amt").toString());
		printData.put("freight_amt", StringHelper.TrimTailZero(resultMap.get("freight_amt").toString()));
		if(resultMap.get("volume") != null) {
			printData.put("volume", StringHelper.TrimTailZero(resultMap.get("volume").toString()));
		}
		if(resultMap.get("gross_weight") != null) {
			printData.put("gross_weight", StringHelper.TrimTailZero(resultMap.get("gross_weight").toString()));
		}
		double totalAmt = 0;
		if(resultMap.get("total_amt") != null) {
			totalAmt = Double.parseDouble(resultMap.get("total_amt").toString());
		}
		
		double otherAmt = totalAmt - freightAmt;
		printData.put("other_amt", StringHelper.TrimTailZero(String.valueOf(otherAmt)));
		printData.put("total_amt", StringHelper.TrimTailZero(resultMap.get("total_amt").toString()));
		printData.put("agent_amt", StringHelper.TrimTailZero(resultMap.get("agent_amt").toString()));
		printData.put("origin_contact_name", resultMap.get("origin_contact_name"));
		printData.put("origin_phones", resultMap.get("origin_phones"));
		printData.put("of_phones", MyContext.obj().getOrgPhones());
		printData.put("client_phones", MyContext.obj().getClientPhones());
		String originRegion = "";
		if(resultMap.get("origin_province_name") != null){
			originRegion = resultMap.get("origin_province_name").toString()
					+ Util.getString(resultMap, "origin_city_name", "")
					+ Util.getString(resultMap, "origin_district_name", "");
		}
		if(resultMap.get("origin_location_name") != null
				&& ("".equals(originRegion) || !originRegion.equals(resultMap.get("origin_location_name").toString()))){
			originRegion += resultMap.get("origin_location_name");
		}
		
		printData.put("origin_location_name", originRegion);
		printData.put("description", resultMap.get("description"));
		if(resultMap.get("cargo_value") != null) {
			String surePrice = resultMap.get("cargo_value").toString();
			String ensuredPrice;
			if(!Util.isEmpty(surePrice) && !"0".equals(surePrice) && !"0.0".equals(surePrice)) {
				ensuredPrice = String.format("%s 元", surePrice);
			} else {
				ensuredPrice = "否  本次运输承运责任按运费4倍赔偿";
			}
			printData.put("cargo_value", ensuredPrice);
		}
		
		String destRegion = "";
		if(resultMap.get("dest_province_name") != null){
			destRegion = resultMap.get("dest_province_name").toString()
					+ Util.getString(resultMap, "dest_city_name", "")
					+ Util.getString(resultMap, "dest_district_name", "");
		}
		if(resultMap.get("dest_location_name") != null
				&& ("".equals(destRegion) || !destRegion.equals(resultMap.get("dest_location_name").toString()))){
			destRegion += resultMap.get("dest_location_name").toString();
		}
		printData.put("dest_location_name", destRegion);
		printData.put("order_no_barcode",
				resultMap.get("order_no_barcode"));
		if(resultMap.get("order_date") != null) {
			printData.put("order_date", 
					Util.formatDate(resultMap.get("order_date").toString(), "yyyy-MM-dd"));
		}
		printData.put("created_by_name", MyContext.obj().getPerson().getName());
	}

	/**
	 * Runs on the calling thread and shows a progress dialog labelled for an order or a label. If
	 * openPrinter fails, it dismisses the dialog and stops. Otherwise it sends printData as an
	 * order or as a label with both counts set to 1, then dismisses the dialog.
	 */
	private void startPrint(final int menuItemId, final String bluetoothDeviceAddress) {
		progressDialog = ProgressDialog.show(this, "",
				String.format("正在打印%s...", menuItemId == R.id.mi_print_order ? "运单" : "标签"), true);
		
		if (!printService.openPrinter(bluetoothDeviceAddress)) {
			progressDialog.dismiss();
			return;
		}
		if (menuItemId == R.id.mi_print_order) {
			printService.printLmsOrder(printData);
		} else {
			printService.printLabel(printData, 1, 1);
		}
		progressDialog.dismiss();
	}

	// Area: 打印结束
	// Area: 蓝牙
	private static BluetoothAdapter bluetooth;
	/**
	 * These two arrays are parallel: index i holds the name and the address of the same paired
	 * device, and both are passed together to the device picker.
	 */
	private String[] bluetoothNames;
	private String[] bluetoothAddress;
	// Area end: 蓝牙

	private boolean listBluetoothDevice() {
		// A null default adapter means the device has no Bluetooth; the user gets a toast and the
		// print stops.
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (bluetooth == null) {
			Toast.makeText(this, "没有找到蓝牙设备。", Toast.LENGTH_LONG).show();
			return false;
		}
		// The enable request is started but not awaited; the bonded devices below are read right
		// away.
		if (!bluetooth.isEnabled()) {
			// 询问打开蓝牙设备
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 2);
		}
		Set<BluetoothDevice> pairedDevices = bluetooth.getBondedDevices();
		// If there are paired devices
		if (pairedDevices.size() > 0) {
			// Both arrays are sized to the paired set and filled in one pass, so names and
			// addresses stay aligned in the set's iteration order.
			this.bluetoothNames = new String[pairedDevices.size()];
			this.bluetoothAddress = new String[pairedDevices.size()];
			int i = 0;
			for (BluetoothDevice device : pairedDevices) {
				bluetoothNames[i] = device.getName();
				bluetoothAddress[i] = device.getAddress();
				i++;
			}
			return true;
		} else {
			// With no paired devices this returns false, and print opens neither the picker nor
			// the printer.
			Toast.makeText(this, "没有找到蓝牙设备。", Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
