/*
 * Shows tracking for one order in two tabs: a text tab whose list is filled from a query service,
 * and a map tab that centers on the device position and marks it. onCreate reads order_no from the
 * orderBindData extra and starts a GpsBaiduHelper that reports back through handler. It then
 * builds both tabs on one content view and wires changeListener, which shows or hides the map and
 * the result text per tab. Each selection of the text tab runs the query on a new thread and fills
 * the list on the UI thread. The location field is written by handler and read when the map tab
 * opens.
 */
package com.ralledor.android56.cust;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.MyContext;
import com.ralledor.android56.adapter.OrderProgressAdapter;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.util.GpsBaiduHelper;
import com.ralledor.android56.util.Util;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackInformationActivity extends Activity {
	private ListView trackList;
	private TextView searchResult;
	private OrderDao orderDao;
	private ProgressDialog progressDialog;
	private String order_no;
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Last position reported by the location helper; it stays null until the first fix arrives.
	 */
	private BDLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通知使用自定义view
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_track_information);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.lb_titlebar_common);
		mapView = (MapView) findViewById(R.id.bmapview);
		baiduMap = mapView.getMap();
		trackList = (ListView) findViewById(R.id.lv_track_list);
		orderDao = new OrderDao(this);
		searchResult = (TextView) findViewById(R.id.search_result);
		//获取自己的精确坐标
		new GpsBaiduHelper(this, handler, 1, true);
		@SuppressWarnings("unchecked")
		Map<String, Object> orderData = (Map<String, Object>) getIntent()
				.getSerializableExtra("orderBindData");
		// Without the extra, order_no stays null and showTheTrackInfo returns before querying.
		if (orderData != null) {
			order_no = (String) orderData.get("order_no");
		}
		ImageView viewReturn = (ImageView) findViewById(R.id.iv_common_return);
		viewReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 实例化一个TabHost对象，该容器用于装载tab选项
		TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
		// 初始化tabHost
		tabHost.setup();
		// 自定义一个view
		View customerView = getLayoutInflater().inflate(R.layout.the_tabs, null);
		// 设置tab的标题
		((TextView) customerView.findViewById(R.id.tv_message_tab_title))
				.setText("物流信息");
		// 把view添加到th中
		tabHost.addTab(tabHost.newTabSpec("textInfo")
				// 设置标题，该方法接受的参数是一个view对象
				.setIndicator(customerView)
				// 设置界面
				.setContent(R.id.ll_tab_common));

		// 自定义另外一个view
		customerView = getLayoutInflater().inflate(R.layout.the_tabs, null);
		((TextView) customerView.findViewById(R.id.tv_message_tab_title))
				.setText("轨迹信息");
		// 把view添加到tab中去
		tabHost.addTab(tabHost.newTabSpec("mapInfo").setIndicator(customerView)
				.setContent(R.id.ll_tab_common));
		// 监听tab的切换事件
		tabHost.setOnTabChangedListener(changeListener);

		// 先切换到地图tab
		tabHost.setCurrentTab(1);
		// 最后设置为text tab
		tabHost.setCurrentTab(0);
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 定位成功
			case 9505:
				// Messages with what 9505 carry a BDLocation in obj; other codes are ignored.
				location = (BDLocation) msg.obj;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds the last center built from a location; it is only replaced when location is non-null
	 * at the moment the map tab opens.
	 */
	private MapStatusUpdate mapCenter;

	TabHost.OnTabChangeListener changeListener = new OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Both tabs share the ll_tab_common content, so each branch sets the visibility of the
			// map and the result text itself.
			if (tabId.equals("textInfo")) {
				// 如果第一个标签被选中，则显示第一个标签
				showTheTrackInfo();
				mapView.setVisibility(View.GONE);
				searchResult.setVisibility(View.VISIBLE);
			} else if (tabId.equals("mapInfo")) {
				// 如果第二个标签被选中，则显示第二个标签
				mapView.setVisibility(View.VISIBLE);
				searchResult.setVisibility(View.GONE);
				if (location != null) {
					mapCenter = MapStatusUpdateFactory.newLatLng(new LatLng(location
							.getLatitude(), location.getLongitude()));
				}
				baiduMap.animateMapStatus(mapCenter);
				if (location != null) {
					LatLng locationLatLng = new LatLng(location.getLatitude(),
							location.getLongitude());
					addMySite(locationLatLng);
				}

			}
		}
	};

	// 指定位置marker
	public void addMySite(LatLng ll) {
		// Each call adds a new marker overlay without removing earlier ones, so opening the map
		// tab again stacks another marker at the current position.
		MarkerOptions sitemarker = new MarkerOptions();
		BitmapDescriptor mcurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_progress_node_end);
		sitemarker.icon(mcurrentMarker);
		sitemarker.position(ll);
		baiduMap.addOverlay(sitemarker);
	}

	/**
	 * The service call runs on a worker thread, and the list is filled on the main thread.
	 */
	public void showTheTrackInfo() {
		final JSONObject jsonObj = new JSONObject();
		try {
			// With no order number nothing is queried, and the list and text keep their previous
			// content.
			if (order_no == null) {
				return;
			}
			jsonObj.put("order_no", order_no);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String methodName = "orderTracking";
		String clientId = "1187772742076416";// 客户ID
		// A client whose id matches this value is routed to orderTrackingFromK8; every other
		// client uses orderTracking.
		if(clientId.equals(MyContext.obj().getClient().getId())){
			methodName = "orderTrackingFromK8";
		}
		final String method = methodName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the main thread, and its result map is only read
				// inside the UI runnable.
				final Map<String, Object> retMap = orderDao
						.serviceInvoke(
								"api.QueryService",
								method,
								jsonObj,
								"运单物流信息查询失败!请稍后重试或联系技术支持！");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONArray jsonArray = (JSONArray) retMap.get("list");

						List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
						// An error_msg key takes precedence over any list in the result.
						if (retMap.containsKey("error_msg")) {
							searchResult.setText("查询物流错误！");
						} else {
							// Non-error results are read as a JSONArray under list; an empty array
							// shows the no-data text instead of rows.
							if (jsonArray.length() != 0) {
								searchResult.setText("订单最新跟踪情况！");
								for (int i = 0; i < jsonArray.length(); i++) {

									Map<String, Object> map;
									// If any element fails to convert, a toast shows the message
									// and the adapter is not replaced, so the rows built so far
									// are dropped.
									try {
										map = Util.toMap(jsonArray.getJSONObject(i));
									} catch (JSONException e) {
										Toast.makeText(TrackInformationActivity.this,
												e.getMessage(), Toast.LENGTH_LONG).show();
										e.printStackTrace();
										return;
									}

									Map<String, Object> listItemMap = new HashMap<String, Object>();
									// trx_date is turned into text first, so a missing value
									// becomes "null" before it is formatted as yyyy-MM-dd HH:mm.
									listItemMap.put("trx_date", Util.formatDate(""
											+ map.get("trx_date"), "yyyy-MM-dd HH:mm"));
									listItemMap.put("description", map.get("description"));
									listItems.add(listItemMap);
								}
								OrderProgressAdapter orderProgressAdapter = new OrderProgressAdapter(
										TrackInformationActivity.this, listItems);
								trackList.setAdapter(orderProgressAdapter);
							} else {
								searchResult.setText("没有相关订单跟踪信息！");
							}
						}
					}
				});
			}
		}).start();
	}
}
