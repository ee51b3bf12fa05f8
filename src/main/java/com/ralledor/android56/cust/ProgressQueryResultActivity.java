/*
 * Shows the tracking history of one waybill, whose number arrives as the "order_no" intent extra.
 * onCreate builds the custom title bar and wraps the number in a JSON parameter for loadData,
 * which shows a progress dialog and runs the query on a background thread. That thread turns the
 * outcome into a Message, code 406 with error text or 407 with the result map, and posts it to
 * handler on the main looper. handler closes the dialog, then either toasts the error or fills the
 * header text views and the list adapter from the returned rows.
 */
package com.ralledor.android56.cust;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.R;
import com.ralledor.android56.adapter.OrderProgressAdapter;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressQueryResultActivity extends BaseActivity {

	/**
	 * Created in loadData and dismissed at the top of handleMessage, so any posted message,
	 * success or failure, closes it.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Waybill number from the intent; it is sent as the query parameter and shown in the header
	 * once rows arrive.
	 */
	private String order_no;
	private OrderDao orderDao;
	
	/**
	 * Bound to the main looper, so the background thread in loadData can hand results back and all
	 * view and toast calls happen on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			switch (msg.what) {
			case 406: // 查询失败
				// An exception without a message sends no text, so a default text is used.
				if (msg.obj == null)
					msg.obj = "运单物流信息查询失败!请稍后重试或联系技术支持！";
				Toast.makeText(ProgressQueryResultActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 407: // 有此运单则显示
				// On 407, msg.obj is the whole result map from serviceInvoke, and the rows are
				// expected as a JSONArray under "list".
				JSONArray jsonArray = (JSONArray) ((Map<String, Object>) msg.obj).get("list");
				if(jsonArray.length() != 0){
					// Placeholder labels that the first row overwrites; later rows contribute only
					// their time and description.
					String customer_name = "客户名称",origin_region_name = "始发地",dest_region_name = "目的地";
					List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, Object> item = null;
						try {
							item = Util.toMap(jsonArray.getJSONObject(i));
						} catch (JSONException e) {
							Toast.makeText(ProgressQueryResultActivity.this,
									e.getMessage(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
							// The first unreadable row stops all handling, so the header and list
							// are left unfilled rather than partly shown.
							return;
						}
						
						if(i==0){
							customer_name = Util.getString(item, "customer_name","");
							origin_region_name = Util.getString(item, "origin_region_name","");
							dest_region_name = Util.getString(item, "dest_region_name","");
						}
						Map<String, Object> dest = new HashMap<String, Object>();
						Log.i("数据的值时：", item.get("trx_date").toString());
						// Each adapter row gets only two keys: trx_date reformatted to minute
						// precision, and the description as returned.
						dest.put("trx_date", Util.formatDate(item.get("trx_date")+"","yyyy-MM-dd HH:mm"));
						dest.put("description", item.get("description"));
						listItems.add(dest);
					}
					
					TextView orderNo = (TextView) findViewById(R.id.tv_order_no); 
					orderNo.setText(order_no);
					
					TextView customerName = (TextView) findViewById(R.id.tv_customer_name); 
					customerName.setText(customer_name);
					
					TextView orginRegion =(TextView) findViewById(R.id.tv_delivery_origin);
					orginRegion.setText(origin_region_name);
					
					TextView destRegion =(TextView) findViewById(R.id.tv_delivery_dest);
					destRegion.setText(dest_region_name);
					
					OrderProgressAdapter adapter = new OrderProgressAdapter(ProgressQueryResultActivity.this,
							listItems);
					
					ListView listView = (ListView) findViewById(R.id.lv_order_progress);
					listView.setAdapter(adapter);
				}else{
					// An empty list means there are no tracking entries, so the error text is
					// shown and the whole info block is hidden.
					TextView nothing = (TextView) findViewById(R.id.tv_order_progress_error);
					nothing.setVisibility(View.VISIBLE);
					
					LinearLayout progressInfo = (LinearLayout) findViewById(R.id.ll_order_progress_info);
					progressInfo.setVisibility(View.GONE);
				}
				break;
			// Any other code toasts msg.obj as text; loadData itself posts only 406 or 407.
			default:
				Toast.makeText(ProgressQueryResultActivity.this, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.lb_activity_progress_query_result);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.lb_titlebar_common);

		TextView title = (TextView) findViewById(R.id.tv_common_title);
		title.setText("运单详情");

		ImageView btnReturn = (ImageView) findViewById(R.id.iv_common_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		order_no= getIntent().getStringExtra("order_no");
		// Created with a null handler; replies come back through this class's own handler, posted
		// from loadData.
		orderDao = new OrderDao(this, null);
		
		// A JSONException from put skips loadData, so in that case no dialog is shown and only the
		// toast appears.
		try {
			JSONObject param = new JSONObject();
			param.put("order_no", order_no);
			loadData(param);
		} catch (JSONException e) {
			Toast.makeText(ProgressQueryResultActivity.this, e.getMessage(),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	private void loadData(final JSONObject param) {
		progressDialog = ProgressDialog.show(this, "", "正在查询运单物流信息...",
				true);
		
		// A new single-thread executor is made for each call; shutdown right after submit lets the
		// queued task finish and then lets the thread end.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.submit(new Runnable() {
			@Override
			public void run() {

				Message msg = new Message();
				
				try{
					// The client id picks the remote operation: one fixed id uses
					// orderTrackingFromK8, and every other id, including null, uses orderTracking.
					String client_id = MyContext.obj().getClient()
							.getId();
					
					Map<String, Object> resultMap = orderDao
							.serviceInvoke("api.QueryService", 
									"1187772742076416".equals(client_id)?"orderTrackingFromK8" : "orderTracking",
											param, "运单物流信息查询失败!请稍后重试或联系技术支持！");
					
					// A map with an error_msg entry counts as a failure even if it also holds
					// other data.
					if (resultMap.containsKey("error_msg")) {
						msg.what = 406;
						msg.obj = resultMap.get("error_msg");
					} else {
						msg.what = 407;
						msg.obj = resultMap;
					}
					
				} catch (Exception ex) {
					// Any exception, including one from MyContext or the DAO, becomes a 406
					// carrying the exception message.
					msg.what = 406;
					msg.obj = ex.getMessage();
				}
				
				// Sent from the background thread; the handler processes it on the main thread.
				handler.sendMessage(msg);
			}
		});
		executorService.shutdown();
	}
	
	/**
	 * Builds thirteen fixed rows, newest first, each with the trx_date and description keys the
	 * handler reads, plus an empty trx_station_name.
	 */
	private List<Map<String,Object>> CreateListData(){
		List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
		
		Map<String,Object> item = new HashMap<String,Object>();
		item.put("trx_station_name", "");
		item.put("trx_date", "2015-01-22 13:47:56");
		item.put("description", "在浙江杭州西湖区电子街公司进行签收扫描，快件已被 签收");
		datas.add(item);
		
		Map<String,Object> item1 = new HashMap<String,Object>();
		item1.put("trx_station_name", "");
		item1.put("trx_date", "2015-01-22 09:47:00");
		item1.put("description", "在浙江杭州西湖区电子街公司进行派件扫描；派送业务员：李明；联系电话：13800000000");
		datas.add(item1);
		
		Map<String,Object> item2 = new HashMap<String,Object>();
		item2.put("trx_station_name", "");
		item2.put("trx_date", "2015-01-22 07:48:58");
		item2.put("description", "到达目的地网点浙江杭州西湖区电子街公司，快件将很快进行派送");
		datas.add(item2);
		
		Map<String,Object> item3 = new HashMap<String,Object>();
		item3.put("trx_station_name", "");
		item3.put("trx_date", "2015-01-22 03:38:50");
		item3.put("description", "从浙江杭州分拨中心发出，本次转运目的地：浙江杭州西湖区电子街公司");
		datas.add(item3);
		
		Map<String,Object> item4 = new HashMap<String,Object>();
		item4.put("trx_station_name", "");
		item4.put("trx_date", "2015-01-22 03:11:41");
		item4.put("description", "在浙江杭州分拨中心进行中转集包扫描，将发往：浙江杭州西湖区电子街公司");
		datas.add(item4);
		
		Map<String,Object> item5 = new HashMap<String,Object>();
		item5.put("trx_station_name", "");
		item5.put("trx_date", "2015-01-21 00:09:58");
		item5.put("description", "在北京张家湾分拨点进行装车扫描，即将发往：浙江杭州分拨中心");
		datas.add(item5);
		
		Map<String,Object> item6 = new HashMap<String,Object>();
		item6.put("trx_station_name", "");
		item6.put("trx_date", "2015-01-21 00:04:24");
		item6.put("description", "在分拨中心北京张家湾分拨点进行称重扫描");
		datas.add(item6);
		
		Map<String,Object> item7 = new HashMap<String,Object>();
		item7.put("trx_station_name", "");
		item7.put("trx_date", "2015-01-20 20:06:20");
		item7.put("description", "在河北大城县公司进行装车扫描，即将发往：北京分拨中心");
		datas.add(item7);
		
		Map<String,Object> item8 = new HashMap<String,Object>();
		item8.put("trx_station_name", "");
		item8.put("trx_date", "2015-01-20 20:06:20");
		item8.put("description", "在河北大城县公司进行揽件扫描");
		datas.add(item8);
		
		Map<String,Object> item9 = new HashMap<String,Object>();
		item9.put("trx_station_name", "");
		item9.put("trx_date", "2015-01-20 19:55:52");
		item9.put("description", "在河北大城县公司进行下级地点扫描，即将发往：浙江杭州网点包");
		datas.add(item9);
		
		Map<String,Object> item10 = new HashMap<String,Object>();
		item10.put("trx_station_name", "");
		item10.put("trx_date", "2015-01-20 17:45:48");
		item10.put("description", "在河北大城县公司进行揽件扫描");
		datas.add(item10);
		
		Map<String,Object> item11 = new HashMap<String,Object>();
		item11.put("trx_station_name", "");
		item11.put("trx_date", "2015-01-20 17:45:45");
		item11.put("description", "在河北大城县公司进行装车扫描，即将发往：北京分拨中心");
		datas.add(item11);
		
		Map<String,Object> item12 = new HashMap<String,Object>();
		item12.put("trx_station_name", "");
		item12.put("trx_date", "2015-01-20 10:43:12");
		item12.put("description", "卖家已发货");
		datas.add(item12);
		
		return datas;
	}

}
