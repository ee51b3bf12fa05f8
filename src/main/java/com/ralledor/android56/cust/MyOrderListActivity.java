/*
 * Shows the signed-in party's orders in two tabs, as sender ("origin") or receiver ("dest"), loads
 * them a page at a time from the order service, and opens tracking, detail or edit screens when a
 * row is tapped. Each load runs on a one-thread executor that puts offset, rows, the order-number
 * filter and the party id into queryParam, then posts a Message to handler on the main looper. The
 * handler appends the returned rows to datas, advances offset and binds a new MyOrderAdapter. A
 * fresh query (tab switch, search button, pull-to-refresh or filter result) first resets datas and
 * offset, while scrolling to the end continues with the stored queryParam.
 */
package com.ralledor.android56.cust;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.R;
import com.ralledor.android56.adapter.MyOrderAdapter;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.util.StringHelper;
import com.ralledor.android56.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	PullToRefreshListView pullToRefreshListView;
	private List<Map<String, Object>> datas;
	private TextView findNothing;
	private EditText etOrderNo;

	private OrderDao orderDao;
	private ProgressDialog progressDialog;
	/**
	 * Page size sent as "rows" with every query.
	 */
	private int rows = 20;// 每次加载记录数
	/**
	 * Number of rows already loaded; it is sent as the next query's offset and compared with
	 * lastItemIndex to detect the end of the list.
	 */
	private int offset = 0;// 偏移量
	/**
	 * Server's "totalRecords"; when offset reaches it, no more pages are requested.
	 */
	private int totalRows = 0;// 总记录数
	private int pageRows = 0;// 当前页记录数

	/**
	 * Stays false while onCreate selects tab 1, so that selection loads nothing; it is set true
	 * before tab 0 is selected, which fires the first load.
	 */
	private boolean needTriggerTabChangeEvent;
	/**
	 * Set by neither shown method; only ever false.
	 */
	private boolean isPullToRefresh;

	/**
	 * True for loads from scrolling or pull-to-refresh, which show no progress dialog; handler
	 * clears it when the reply arrives, and onScrollStateChanged starts no new page while it is
	 * set.
	 */
	private boolean isUpPullLoad;
	private String currTabId;// 当前Tab页id
	/**
	 * Last query sent; it is written on the worker thread and reused as is for the next page.
	 */
	private JSONObject queryParam;
	/**
	 * Position of the last visible row, updated by onScroll.
	 */
	private int lastItemIndex = 0;
	private View footerMoreView;
	private Map<String, Object> selectInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题栏中的自定义view
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// 这里设置用那个布局文件作为窗体内容
		setContentView(R.layout.cust_activity_myorder_list);

		// 最后设置自定义布局
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.lb_titlebar_common);

		// 控件
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_myorders);
		findNothing = (TextView) findViewById(R.id.tv_nothing);
		etOrderNo = (EditText) findViewById(R.id.et_order_no);

		TextView tvSuperMode = (TextView) findViewById(R.id.tv_super_mode);
		ImageView imgQueryButton = (ImageView) this
				.findViewById(R.id.img_query_button);

		// The footer sits inside a wrapper, so footerMoreView can be hidden with GONE while the
		// wrapper stays attached to the list.
		LinearLayout parentView = new LinearLayout(this);

		footerMoreView = getLayoutInflater().inflate(R.layout.lb_item_load_more,
				null);
		parentView.addView(footerMoreView);
		pullToRefreshListView.getRefreshableView().addFooterView(parentView);
		pullToRefreshListView.setOnScrollListener(this);

		TabHost tabs = (TabHost) findViewById(R.id.th_message);
		tabs.setup();

		View tabOrigin = getLayoutInflater().inflate(
				R.layout.til_item_message_tab, null);
		TextView tvOrigin = (TextView) tabOrigin
				.findViewById(R.id.tv_message_tab_title);
		tvOrigin.setText("发货列表");

		View tabDest = getLayoutInflater().inflate(
				R.layout.til_item_message_tab, null);
		TextView tvDest = (TextView) tabDest
				.findViewById(R.id.tv_message_tab_title);
		tvDest.setText("收货列表");

		// add your Tab to a TabHost
		tabs.addTab(tabs.newTabSpec("origin").setIndicator(tabOrigin)
				.setContent(R.id.ll_tab_common));
		tabs.addTab(tabs.newTabSpec("dest").setIndicator(tabDest)
				.setContent(R.id.ll_tab_common));

		tabs.setOnTabChangedListener(onTabChangedListener);

		// 标题栏操作
		TextView tv = (TextView) findViewById(R.id.tv_common_title);
		tv.setText("我的订单");

		ImageView imageButton = (ImageView) findViewById(R.id.iv_common_return);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyOrderListActivity.this.finish();
			}
		});

		// 超强模式
		tvSuperMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyOrderListActivity.this,
						FiltCustOrderActivity.class);
				// The filter screen gets the current tab id; its result returns through
				// onActivityResult with request code 2.
				it.putExtra("filtType", currTabId);
				startActivityForResult(it, 2);

			}
		});

		imgQueryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search button restarts from the first page without extra params;
				// loadDataFromServer adds the typed order number itself.
				datas = new ArrayList<Map<String, Object>>();
				offset = 0;
				loadDataFromServer(null);
			}
		});

		orderDao = new OrderDao(this, handler);
		needTriggerTabChangeEvent = false;
		isUpPullLoad = false;
		isPullToRefresh = false;
		offset = 0;
		totalRows = 0;
		pageRows = 0;

		// 初始化刷新监听器
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						offset = 0;
						// Setting this flag means the reply hides the footer rather than a dialog,
						// and the refresh indicator is ended in handler.
						isUpPullLoad = true;
						datas = new ArrayList<Map<String, Object>>();
						loadDataFromServer(null);
					}
				});

		// Selecting tab 1 first, with the flag still false, means the later switch to tab 0 counts
		// as a change and triggers switchTab.
		tabs.setCurrentTab(1);
		needTriggerTabChangeEvent = true;
		tabs.setCurrentTab(0);
		currTabId = "origin";

	}

	TabHost.OnTabChangeListener onTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			if (needTriggerTabChangeEvent) {
				currTabId = tabId;
				switchTab();
			}
		}
	};

	// Handler触发后在此处理
	Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// Every non-row-tap reply ends the indicator its load started: the footer for scroll
			// or pull loads, the progress dialog otherwise.
			if (msg.what == 0x9600) {
				// A row tap is no reply: a running load keeps its footer or dialog.
			} else if (isUpPullLoad) {
				isUpPullLoad = false;
				footerMoreView.setVisibility(View.GONE);
			} else {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}

			if (msg.what == 407) {
				if (msg.arg1 == 0x100) {// 查询数据成功

					// Position of the first new row, so the list stays where the user was.
					// Example: with 20 rows loaded and a page of 20 returned, offset becomes 40
					// and the list selects position 20.
					int preOffset = offset;

					Map<String, Object> rstMap = (Map<String, Object>) msg.obj;
					totalRows = Integer
							.parseInt(rstMap.get("totalRecords").toString());

					JSONArray jsonArray = (JSONArray) rstMap.get("list");
					pageRows = jsonArray.length();
					// offset grows by the page size before the rows are parsed.
					offset += pageRows;

					JSONObject o;
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							o = jsonArray.getJSONObject(i);
							datas.add(Util.toMap(o));
						} catch (JSONException e) {
							Toast.makeText(MyOrderListActivity.this,
									e.getMessage(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
							// Returning here skips rebinding the adapter, leaving datas holding
							// only the rows parsed before the bad one.
							return;
						}
					}

					// A new adapter over the whole of datas is bound for every page.
					MyOrderAdapter adapter = new MyOrderAdapter(
							MyOrderListActivity.this, datas, handler,
							currTabId);
					Log.i("datas的值是：", String.valueOf(datas));
					pullToRefreshListView.setAdapter(adapter);

					pullToRefreshListView.onRefreshComplete();

					pullToRefreshListView.getRefreshableView()
							.setSelection(preOffset);

					if (datas.size() > 0) {
						findNothing.setText("总计：" + totalRows + " 条记录");
						findNothing.setVisibility(View.VISIBLE);
					} else {
						findNothing.setText("什么也没找到哦！请检查查询条件。");
						findNothing.setVisibility(View.VISIBLE);
					}
				} else if (msg.arg1 == 0x101) {// 数据绑定加载完成
					// Reply from loadOrderDetail; whatType ("orderDetail" or "editOrder") comes
					// from the message bundle and is passed on to CustOrderActivity with the full
					// order map.
					Bundle bundle = null;
					Map map = (Map) msg.obj;
					bundle = msg.getData();
					String whatType = bundle.getString("whatType");

					Intent it = new Intent(MyOrderListActivity.this,
							CustOrderActivity.class);
					Bundle bund = new Bundle();
					bund.putSerializable("orderBindData", (HashMap) map);
					it.putExtras(bund);
					it.putExtra("whatType", whatType);
					it.putExtra("startFrom", "cust");
					startActivity(it);

				}

			} else if (msg.what == 0x9600) {

				// Row actions sent by the adapter: 0x100 opens tracking straight from the row map,
				// while 0x200 (detail) and 0x300 (edit) first fetch the full order by its "id".
				if (msg.arg1 == 0x100) {// 查看跟踪信息

					Map map = (Map) msg.obj;
					Intent intent = new Intent(MyOrderListActivity.this,
							TrackInformationActivity.class);
					Bundle bundle = new Bundle();

					bundle.putSerializable("orderBindData", (HashMap) map);
					intent.putExtras(bundle);
					startActivity(intent);

				} else if (msg.arg1 == 0x200) {// 查看订单详情
					Map map = (Map) msg.obj;
					Log.i("msg.arg1 == 0x200--查看的订单向信息：", map + "");
					String orderId = (String) map.get("id");
					String whatType = "orderDetail";
					loadOrderDetail(orderId, whatType);
				} else if (msg.arg1 == 0x300) {// 修改订单
					Map map = (Map) msg.obj;
					Log.i("msg.arg1 == 0x300--查看的订单向信息：", map + "");
					String orderId = (String) map.get("id");
					String whatType = "editOrder";
					loadOrderDetail(orderId, whatType);

				}

			} else {
				// Any other code, such as 406 from a failed load, shows the error text or a
				// default message.
				if (msg.obj == null)
					msg.obj = "获取数据失败！";
				// A failed pull-to-refresh also ends the refresh indicator.
				pullToRefreshListView.onRefreshComplete();

				Toast.makeText(MyOrderListActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 with result 1 reloads the current tab; request 2 with result 2 is the filter
		// screen, whose "param" map starts a fresh query from offset 0.
		if (requestCode == 1 && resultCode == 1) {
			switchTab();
		} else if (requestCode == 2 && resultCode == 2) {
			datas = new ArrayList<Map<String, Object>>();
			offset = 0;
			Map<String, Object> map = (Map<String, Object>) intent
					.getSerializableExtra("param");
			JSONObject params = Util.toJson(map);

			loadDataFromServer(params);
		}
	}

	/**
	 * Tab切换事件
	 */
	private void switchTab() {

		// Switching tabs clears the list, the paging position and the order-number field, so the
		// new tab is not filtered by the old text.
		datas = new ArrayList<Map<String, Object>>();
		offset = 0;
		etOrderNo.setText("");

		loadDataFromServer(null);

	}

	/**
	 * 异步加载数据
	 * 
	 * @param params
	 */
	private void loadDataFromServer(final JSONObject params) {
		Log.i("", !isUpPullLoad + "");
		// 如果是上拉加载则不显示progressDialog
		if (!isUpPullLoad) {
			progressDialog = ProgressDialog.show(this, "", "正在加载数据...", true);

		}

		// 调用服务
		final ExecutorService executorService = Executors
				.newSingleThreadExecutor();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Message msg;
				try {
					// Without params the query starts empty, which drops filter-screen conditions;
					// a next-page load passes queryParam itself, so its conditions stay and only
					// offset changes.
					if (params == null) {
						queryParam = new JSONObject();
					} else {
						queryParam = params;
					}

					queryParam.put("offset", offset);
					queryParam.put("rows", rows);

					if (!StringHelper.IsNullOrEmpty(etOrderNo.getText()
							.toString())) {
						queryParam.put("order_no_like", etOrderNo.getText()
								.toString());
					}

					// Both party keys are removed and only the current tab's one is set, so a
					// reused queryParam never carries the other tab's party; with no party,
					// neither key is sent.
					queryParam.remove("customer_id");
					if ("origin".equals(currTabId)
							&& MyContext.obj().getParty() != null) {
						queryParam.put("customer_id", MyContext.obj()
								.getParty().getId());
					}

					queryParam.remove("dest_party_id");
					if ("dest".equals(currTabId)
							&& MyContext.obj().getParty() != null) {
						queryParam.put("dest_party_id", MyContext.obj()
								.getParty().getId());
					}
					Log.i("查询的条件值：", String.valueOf(queryParam));
					Map<String, Object> resultMap = orderDao.serviceInvoke(
							"api.OrderService", "queryMyOrderList",
							queryParam, "加载数据失败!请稍后重试或联系技术支持！");

					Log.i("返回的结果：", "" + resultMap);

					msg = new Message();
					// The DAO reports failure through an "error_msg" entry, which becomes a 406
					// message carrying that text.
					if (resultMap.containsKey("error_msg")) {
						msg.what = 406;
						msg.obj = resultMap.get("error_msg");
					} else {
						msg.what = 407;
						msg.arg1 = 0x100;
						msg.obj = resultMap;
					}

					handler.sendMessage(msg);
				} catch (Exception ex) {
					msg = new Message();
					msg.what = 406;
					msg.obj = ex.getMessage();
					handler.sendMessage(msg);
					ex.printStackTrace();
				}
			}
		});
		executorService.shutdown();
	}

	/**
	 * 加载orderId对应的运单[绑定到UI]
	 * 
	 * @param orderId
	 * @param whatType
	 */
	private void loadOrderDetail(final String orderId, final String whatType) {

		progressDialog = ProgressDialog.show(this, "", "正在加载订单详情...", true);
		final Bundle bundle = new Bundle();
		final ExecutorService executorService = Executors
				.newSingleThreadExecutor();
		executorService.submit(new Runnable() {

			@Override
			public void run() {

				try {
					// Positional service arguments: entity name, query name, then the order id.
					JSONArray param = new JSONArray();
					param.put("ilms.LmsOrder");
					param.put("selectForEdit");
					param.put(orderId);

					Map<String, Object> resultMap = orderDao.serviceInvoke(
							"api.OrderService", "queryForEditMap",
							param, "运单详情加载失败!请稍后重试或联系技术支持！");

					Message msg = new Message();
					if (resultMap.containsKey("error_msg")) {
						msg.what = 406;
						msg.obj = resultMap.get("error_msg");
					} else {
						msg.what = 407;
						msg.arg1 = 0x101; // 数据绑定加载完成
						// whatType travels in the bundle because msg.obj already holds the order
						// map.
						bundle.putString("whatType", whatType);
						msg.setData(bundle);
						msg.obj = resultMap;
					}

					handler.sendMessage(msg);
				} catch (Exception ex) {
					Message msg = new Message();
					msg.what = 406;
					msg.obj = ex.getMessage();
					handler.sendMessage(msg);
					ex.printStackTrace();
				}
			}

		});
		executorService.shutdown();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is fetched only when scrolling stops (SCROLL_STATE_IDLE), the last visible
		// position equals offset, and no background load is running. For example, with offset 40
		// and totalRows 40 a toast reports the last page instead.
		if (this.lastItemIndex == offset && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isUpPullLoad) {
			if (offset == totalRows) {
				Toast.makeText(MyOrderListActivity.this, "已经是最后一页了！",
						Toast.LENGTH_LONG).show();
			} else {
				// The footer shows during the load, and isUpPullLoad blocks repeated triggers
				// until the reply arrives.
				footerMoreView.setVisibility(View.VISIBLE);
				isUpPullLoad = true;
				loadDataFromServer(queryParam);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 15 with 6 rows visible gives 20, which matches offset after
		// one page of 20 rows.
		this.lastItemIndex = firstVisibleItem + visibleItemCount - 1;

	}
}
