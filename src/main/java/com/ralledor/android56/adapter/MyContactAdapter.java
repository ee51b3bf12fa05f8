/*
 * Shows a list of saved contacts, each row a map of text fields, and routes a tap on a row either
 * back to the hosting list screen or into a detail screen. getView inflates a row layout once per
 * recycled view, caches its text views in a holder stored as the view's tag, then fills them from
 * the row's map. The requestType passed at construction decides what a tap does, and the Context
 * must be the hosting activity because the click code casts it to one.
 */
package com.ralledor.android56.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralledor.android56.cust.MyContactActivity;
import com.ralledor.android56.cust.MyContactListActivity;
import com.ralledor.android56.cust.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyContactAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so the row count and positions always reflect its
	 * current contents.
	 */
	private List<Map<String, Object>> listItems;
	private Context _context;
	private Handler _handler;
	private String requestType;
	
	public MyContactAdapter(Context context, List<Map<String, Object>> datas, Handler h, String requestType) {
		_context = context;
		listItems = datas;
		_handler = h;
		this.requestType = requestType;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;

		// The cast to HashMap lets the whole row go into an Intent as a Serializable extra when it
		// is tapped.
		HashMap<String, Object> item = (HashMap<String, Object>) listItems.get(position);
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// lookups are cached; otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ListViewHolder();			
			convertView = LayoutInflater.from(_context).inflate(R.layout.cust_item_mycontact_list, null);
			holder.tvPartyName = (TextView) convertView.findViewById(R.id.tv_party_name);
			holder.tvPhones = (TextView) convertView.findViewById(R.id.tv_phones);
			holder.tvRegionName = (TextView) convertView.findViewById(R.id.tv_region_name);
			holder.tvLocationName = (TextView) convertView.findViewById(R.id.tv_location_name);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}
		holder.tvPartyName.setText((String)item.get("name"));
		holder.tvPhones.setText((String)item.get("phones"));
		holder.tvRegionName.setText((String)item.get("geo_full_name"));
		holder.tvLocationName.setText((String)item.get("location_name"));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// With "selectContact" the tapped row is handed back to MyContactListActivity,
				// which must then be the adapter's Context; any other value, including null, opens
				// the detail screen.
				if("selectContact".equals(requestType)) {
					((MyContactListActivity)_context).selectItem(item);
				}else {
					// The row map travels as the "mycontact_detail" extra, and request code 1 lets
					// the calling activity recognise the result.
					Intent it = new Intent(_context, MyContactActivity.class);
					it.putExtra("mycontact_detail", item);
					((Activity)_context).startActivityForResult(it, 1);
				}
			}
		});
		return convertView;
	}

	private class ListViewHolder {
		public TextView tvPartyName;
		public TextView tvRegionName;
		public TextView tvPhones;		
		public TextView tvLocationName;
	}

}
