/*
 * Lets the user pick an origin and a destination district, optionally enter cargo weight and
 * volume, and look up freight rates between them. onQueryPriceClick checks both selections and
 * builds a JSON parameter. LoadData then shows a progress dialog and calls the rate query on a
 * background thread, and the reply reaches handler as code 406 or 407. handler renders the first
 * returned rate row as an HTML page in a WebView, or shows a nothing-found text for an empty list.
 * The same handler is also given to GpsBaiduHelper and OrderDao in onCreate.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.R;
import com.ralledor.android56.component.ClearEditText;
import com.ralledor.android56.component.CustomRegionSelectBox;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.model.ComplexAddress;
import com.ralledor.android56.util.GpsBaiduHelper;
import com.ralledor.android56.util.StringHelper;
import com.baidu.location.BDLocation;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryPriceActivity extends BaseActivity {

	private CustomRegionSelectBox crsRegionFrom;
	private CustomRegionSelectBox crsRegionTo;
	private TextView findNothing;
	private ClearEditText cetWeight;
	private ClearEditText cetVolume;
	private WebView wvDeliveryPrice;
	
	private ProgressDialog progressDialog;
	private OrderDao dataDao;
	
	/**
	 * Main-looper handler; it closes the progress dialog before acting on any message.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			switch (msg.what) {
			// All four failure codes only toast msg.obj; LoadData posts 406 for an error_msg
			// reply, and this class posts none of the others itself.
			case 404:
			case 406: // 查询失败
			case 401:
			case 400:
				Toast.makeText(QueryPriceActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 407: // 查询成功
				JSONArray jsonArray = (JSONArray) ((Map<String, Object>) msg.obj).get("list");
				// An empty list hides the WebView and shows the nothing-found text instead.
				if(jsonArray.length() ==0){
					findNothing.setVisibility(View.VISIBLE);
					wvDeliveryPrice.setVisibility(View.GONE);
				}else{
					findNothing.setVisibility(View.GONE);
					StringBuilder sb = createHtmlHead("#eeeeee");
					try {
						// Only the first row is rendered, even when the list holds more.
						JSONObject jb = jsonArray.getJSONObject(0);
						
						//标准运价
						sb.append("<h3>标准运价</h3>");
						// %.1f prints one decimal place, so a wt_rate of 3 appears as 3.0.
						sb.append(String.format("<p>重货价：%.1f元/公斤, 轻货价：%.1f元/方</p>", jb.getDouble("wt_rate"), jb.getDouble("vol_rate")));

						//逐级运价
						sb.append("<p>");
						// firstWeight carries the lower bound of each continuation tier, starting
						// at the first-weight limit.
						String firstWeight = jb.getString("min_qty");
						sb.append(String.format("首重(%s公斤以下)：%.1f元</br>", StringHelper.TrimTailZero(firstWeight), jb.getDouble("min_amt")));
						// Reads up to ten tiers, qty01/rate01 through qty10/rate10, and the first
						// non-positive qtyNN ends the list. For example, min_qty 5, qty01 20,
						// qty02 50 and qty03 0 give tiers 5-20 and 20-50, and the loop stops
						// before reading rate03.
						for (int i = 1; i <= 10; i++) {
							String continueWeight = jb.getString(String.format("qty%02d",i));
							if (Double.valueOf(continueWeight) <= 0) break;
							sb.append(String.format("<span>续重(%s-%s公斤)：%.1f元/公斤</span>", StringHelper.TrimTailZero(firstWeight), StringHelper.TrimTailZero(continueWeight), jb.getDouble(String.format("rate%02d",i))));
							firstWeight = continueWeight;
						}
						sb.append("</p>");
						
						// The minimum charge reuses min_amt, the same value shown above as the
						// first-weight price.
						sb.append(String.format("<p>起运价：%.1f元</p>", jb.getDouble("min_amt")));
						sb.append(String.format("<p>距离：%s公里，时限：%s天</p>", StringHelper.TrimTailZero(jb.getString("km")), jb.getString("transit_time")));
						
						//参考运价
						if (jb.has("amt")) {
							sb.append("<h3>参考运费</h3>");
							sb.append(String.format("<p>重量：%s公斤, 运费：%.1f元</p>", jb.getString("qty"), jb.getDouble("amt")));
						}
						
						sb.append("</body>");
						sb.append("</html>");
						
						wvDeliveryPrice.setVisibility(View.VISIBLE);
						// The page is built entirely inline, so no base URL is given.
						wvDeliveryPrice.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
						
					} catch (JSONException e) {
						// findNothing was already hidden above, so after a missing or invalid
						// field neither it nor a page is shown, not even the last query's.
						wvDeliveryPrice.setVisibility(View.GONE);
						Toast.makeText(QueryPriceActivity.this,
								e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
				break;
			// Location result: province, city and district are copied into a ComplexAddress.
			case 9505:
				//位置定位成功
				BDLocation location = (BDLocation) msg.obj;
				if (location != null) {
					Log.i("MycontactActivity得到的location的值为：", location.getLatitude()+
							"----"+location.getLongitude());
					ComplexAddress ca = new ComplexAddress();
					ca.setProvince_name(location.getProvince());
					ca.setCity_name(location.getCity());
					ca.setDistrict_name(location.getDistrict());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView and set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.lb_activity_query_price);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.lb_titlebar_common);

		TextView title = (TextView) findViewById(R.id.tv_common_title);
		title.setText("价格查询");

		ImageView imageButton = (ImageView) findViewById(R.id.iv_common_return);
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				return;
			}
		});
		findNothing = (TextView) findViewById(R.id.tv_find_nothing);
		crsRegionFrom = (CustomRegionSelectBox) findViewById(R.id.crs_region_from);
		crsRegionTo = (CustomRegionSelectBox) findViewById(R.id.crs_region_to);
		cetWeight = (ClearEditText) findViewById(R.id.cet_cargo_weight);
		cetVolume = (ClearEditText) findViewById(R.id.cet_cargo_volume);
		wvDeliveryPrice = (WebView) findViewById(R.id.wv_delivery_price);
		wvDeliveryPrice.setWebViewClient(new WebViewClient());
		WebSettings webSettings = wvDeliveryPrice.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		
		// Receives the shared handler; the helper object is not stored in a field.
		new GpsBaiduHelper(this, handler, 1, true);	// From gps search
		dataDao = new OrderDao(this, handler);
	}

	/**
	 * The try covers only showing the dialog and submitting the task; if either throws, it
	 * dismisses the dialog and toasts the message.
	 */
	private void LoadData(final JSONObject param) {
		try {
			progressDialog = ProgressDialog.show(this, "", "正在查询价格...",
					true);

			ExecutorService executorService = Executors
					.newSingleThreadExecutor();
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					Log.i("请求数据的条件参数：", param+"");
					// Runs off the main thread: a reply with error_msg becomes 406 with that text,
					// and any other reply becomes 407 with the full map.
					Map<String, Object> resultMap = dataDao.serviceInvoke("api.QueryService", "queryFreightRatesExt",
							param, "价格查询失败!请稍后重试或联系技术支持！");

					Message msg = new Message();
					if (resultMap.containsKey("error_msg")) {
						msg.what = 406;
						msg.obj = resultMap.get("error_msg");
					} else {
						msg.what = 407;
						msg.obj = resultMap;
					}
					
					handler.sendMessage(msg);
				}
			});
			// shutdown after submit lets the single queued task finish and then lets the thread
			// end.
			executorService.shutdown();

		} catch (Exception e) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			Toast.makeText(QueryPriceActivity.this, e.getMessage(),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}
	
	/**
	 * Public with a single View argument, the form a layout onClick attribute requires. Both
	 * regions must be chosen; otherwise it toasts and sends nothing.
	 */
	public void onQueryPriceClick(View view) {
		try {
			ComplexAddress from = crsRegionFrom.getSelectRegion();
			if (from == null){
				Toast.makeText(QueryPriceActivity.this, "请选择发货城市。",
						Toast.LENGTH_LONG).show();
				return;
			}
			
			ComplexAddress to = crsRegionTo.getSelectRegion();
			if (to == null){
				Toast.makeText(QueryPriceActivity.this, "请选择收货城市。",
						Toast.LENGTH_LONG).show();
				return;
			}
			
			String weight = cetWeight.getText().toString();
			String volume = cetVolume.getText().toString();
			
			JSONObject param = new JSONObject();
			// The query is keyed by district ids. Weight and volume are sent as typed strings and
			// left out when empty, so weight "12" with an empty volume sends only weight.
			param.put("origin_geo_id", from.getDistrict_id());
			param.put("dest_geo_id", to.getDistrict_id());
			if(!StringHelper.IsNullOrEmpty(weight)){
				param.put("weight", weight);
			}
			if(!StringHelper.IsNullOrEmpty(volume)){
				param.put("volume", volume);
			}
						
			LoadData(param);
			
		} catch (JSONException e) {
			Toast.makeText(QueryPriceActivity.this,
					e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	// 生成页面头部，body 标签未闭合，由调用方追加内容
	public StringBuilder createHtmlHead(String bgColor) {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>");
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<meta charset=\"UTF-8\">");
		sb.append("<title>Insert title here</title>");
		sb.append("<style type=\"text/css\">");
		// span is displayed as a block, so each continuation tier sits on its own line inside the
		// rate paragraph.
		sb.append("p{text-indent:2em;font-size:1.0em;line-height:1.6em;}");
		sb.append("span{text-indent:2em;display:block;}");
		sb.append("</style>");
		sb.append("</head>");
		sb.append("<body bgcolor=\"" + bgColor + "\">");
		return sb;
	}

}
