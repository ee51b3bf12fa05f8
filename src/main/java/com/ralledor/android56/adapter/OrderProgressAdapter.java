/*
 * Binds a list of tracking records, each a map, to rows of lb_item_order_progress showing its
 * trx_date and description, passing "" as Util.getString's default for a missing key.
 */
package com.ralledor.android56.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralledor.android56.R;
import com.ralledor.android56.util.Util;

import java.util.List;
import java.util.Map;

/**
 * 运单跟踪记录列表，每行显示 trx_date 与 description（已格式化的文本）。
 */
public class OrderProgressAdapter extends BaseAdapter {
	private List<Map<String, Object>> listItems;
	private Context _context;

	public OrderProgressAdapter(Context context, List<Map<String, Object>> datas) {
		_context = context;
		listItems = datas;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the adapter reads no id from the maps.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and both texts are set on every call so no value from
		// its earlier record stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.lb_item_order_progress, parent, false);
		}
		Map<String, Object> item = listItems.get(position);
		((TextView) convertView.findViewById(R.id.tv_trx_date)).setText(Util.getString(item, "trx_date", ""));
		((TextView) convertView.findViewById(R.id.tv_description)).setText(Util.getString(item, "description", ""));
		return convertView;
	}
}
