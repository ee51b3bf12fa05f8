/*
 * Shows service sites near the device. A location that reaches the main-thread handler under what
 * 9505 starts loadSites, which queries the server on a worker thread and posts the list back as
 * 407 or an error text as 406. On 407 the handler passes the list to the hosting activity, which
 * must implement ListFragmentInterface, and fills the list view. Any other message shows its
 * object as text.
 */
package com.ralledor.android56.base;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralledor.android56.R;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.util.GpsBaiduHelper;
import com.ralledor.android56.util.Util;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the sites nearest the device's position and hands them to the activity through
 * ListFragmentInterface.dataTransfer.
 */
public class ListFragment extends Fragment {

	public interface ListFragmentInterface {
		void dataTransfer(List<Map<String, Object>> data);
	}

	private ListView lvSites;
	private TextView tvNothing;
	private OrderDao orderDao;

	Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has left its activity, and they are dropped
			// then.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 9505) {
				loadSites((BDLocation) msg.obj);
			} else if (msg.what == 407) {
				List<Map<String, Object>> sites = (List<Map<String, Object>>) msg.obj;
				((ListFragmentInterface) getActivity()).dataTransfer(sites);
				lvSites.setAdapter(new SimpleAdapter(getActivity(), sites, R.layout.lb_item_site,
						new String[] { "name", "address", "phones" },
						new int[] { R.id.tv_site_name, R.id.tv_site_address, R.id.tv_site_phones }));
				// The placeholder text shows only when the list is empty.
				tvNothing.setVisibility(sites.isEmpty() ? View.VISIBLE : View.GONE);
				tvNothing.setText("附近没有网点");
			} else {
				tvNothing.setText(msg.obj.toString());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.lb_fragment_site_list, container, false);
		lvSites = (ListView) layout.findViewById(R.id.lv_sites);
		tvNothing = (TextView) layout.findViewById(R.id.tv_sites_nothing);
		// The dao and the location helper both receive this handler.
		orderDao = new OrderDao(getActivity(), handler);
		new GpsBaiduHelper(getActivity(), handler, 1, true);
		return layout;
	}

	private void loadSites(BDLocation location) {
		final JSONObject param = new JSONObject();
		try {
			param.put("latitude", location.getLatitude());
			param.put("longitude", location.getLongitude());
			param.put("rows", 10);
		} catch (JSONException e) {
			// If building the JSON fails, this location is dropped silently and no message is
			// sent.
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> resultMap = orderDao.serviceInvoke("api.QueryService", "queryNearbySites",
						param, "网点查询失败!请稍后重试或联系技术支持！");
				// The message starts as a 406 carrying error_msg. It becomes a 407 only when the
				// result holds no error_msg and its list converts. If the conversion fails, it
				// becomes a 406 with the exception's text.
				Message msg = handler.obtainMessage(406, resultMap.get("error_msg"));
				if (!resultMap.containsKey("error_msg")) {
					try {
						msg = handler.obtainMessage(407, Util.toList((JSONArray) resultMap.get("list")));
					} catch (JSONException e) {
						msg = handler.obtainMessage(406, e.getMessage());
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
