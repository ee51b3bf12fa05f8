/*
 * Renders a list of shipping orders and turns each row's three icon taps into messages for a
 * Handler owned by the screen that shows the list. Each row is a map keyed by field name; getView
 * caches the row's views in a ViewHolder kept as the view's tag, rebinds the click listeners to
 * the current row, then fills in order number, date, status, party, cargo and amounts. The
 * listType given at construction picks whether the row shows the other party as receiver or as
 * shipper. No work is done here beyond display: what a tap means is decided by whoever handles the
 * messages.
 */
package com.ralledor.android56.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledor.android56.cust.R;
import com.ralledor.android56.util.DateUtil;
import com.ralledor.android56.util.Util;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseAdapter {
	/**
	 * Used directly as given, so count and positions follow the caller's list.
	 */
	private List<Map<String, Object>> listItems;
	private Context _context;
	/**
	 * Receives every icon-tap message; it must be non-null before any row is tapped.
	 */
	private Handler _handler;
	private String listType;

	public MyOrderAdapter(Context context, List<Map<String, Object>> datas, Handler h, String listType) {
		_context = context;
		listItems = datas;
		_handler = h;
		this.listType = listType;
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
		ViewHolder holder;

		Map<String, Object> item = listItems.get(position);
		final String id = (String)item.get("id");
		
		// Inflation and the fourteen view lookups happen only for a new row; recycled rows reuse
		// the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();			
			convertView = LayoutInflater.from(_context).inflate(R.layout.cust_item_myorder_list, null);
			holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
			holder.tvOrderDate= (TextView) convertView.findViewById(R.id.tv_order_date);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvPartyLabel = (TextView) convertView.findViewById(R.id.tv_party_label);
			holder.tvPartyName = (TextView) convertView.findViewById(R.id.tv_party_name);
			holder.tvPhones = (TextView) convertView.findViewById(R.id.tv_phones);
			holder.tvRegionName = (TextView) convertView.findViewById(R.id.tv_region_name);
			holder.tvCargoInfo = (TextView) convertView.findViewById(R.id.tv_cargo_info);
			holder.tvTotalAmt = (TextView) convertView.findViewById(R.id.tv_total_amt);
			holder.tvAgentAmt = (TextView) convertView.findViewById(R.id.tv_agent_amt);
			holder.tvInsuranceValue = (TextView) convertView.findViewById(R.id.tv_insurance_value);

			holder.ivOrderTrack = (ImageView)convertView.findViewById(R.id.iv_order_track);
			holder.ivViewDetail = (ImageView)convertView.findViewById(R.id.iv_view_detail);
			holder.ivViewSign = (ImageView)convertView.findViewById(R.id.iv_view_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每次绑定当前行的数据，避免复用的视图发送旧行的单据
		holder.ivOrderTrack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 单据跟踪记录
				Message msg = new Message();
				// All three icons share what 0x9600; arg1 (0x100, 0x200 or 0x300) tells the
				// receiver which icon was tapped.
				msg.what = 0x9600;
				msg.arg1 = 0x100;
				// The whole row map is sent, so the receiver can read any field, such as id or
				// order_no, without looking the order up again.
				msg.obj = item;		
				_handler.sendMessage(msg);					
			}
		});
		holder.ivViewDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 查看单据详情
				Message msg = new Message();
				// Same what as the tracking icon; arg1 0x200 marks the detail icon.
				msg.what = 0x9600;
				msg.arg1 = 0x200;					
				msg.obj = item;
				_handler.sendMessage(msg);					
			}
		});
		holder.ivViewSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 查看签收记录
				Message msg = new Message();
				// Same what again; arg1 0x300 marks the sign icon.
				msg.what = 0x9600;
				msg.arg1 = 0x300;		
				msg.obj = item;							
				_handler.sendMessage(msg);					
			}
		});
		holder.tvOrderNo.setText((String)item.get("order_no"));
		// The order date is read as a long and passed to Date, which treats it as milliseconds
		// since the epoch, then printed to minute precision.
		Date order_date = new Date(Util.getLong(item, "order_date"));
		holder.tvOrderDate.setText(DateUtil.formatDate(order_date, "yyyy-MM-dd HH:mm"));
		holder.tvStatus.setText((String)item.get("status_name"));
		
		// For "origin" lists the row shows the destination party under the consignee label; any
		// other listType, null included, shows the origin party under the shipper label.
		if("origin".equals(listType)) {
			holder.tvPartyLabel.setText("收货人");
			holder.tvPartyName.setText((String)item.get("dest_party_name"));
			holder.tvPhones.setText((String)item.get("dest_phones"));
			holder.tvRegionName.setText((String)item.get("dest_region_name"));
		}else {
			holder.tvPartyLabel.setText("发货人");
			holder.tvPartyName.setText((String)item.get("origin_party_name"));
			holder.tvPhones.setText((String)item.get("origin_phones"));
			holder.tvRegionName.setText((String)item.get("origin_region_name"));
		}
		// Joins four fields with fixed units, so cargo "Box", pack_qty 3, gross_weight 12.5 and
		// volume 0.4 reads "Box, 3件, 12.5公斤, 0.4方".
		holder.tvCargoInfo.setText(item.get("cargo_name") + ", " + item.get("pack_qty") + "件, " + 
				item.get("gross_weight") + "公斤, " + item.get("volume") + "方");
		// Prefixing the empty string turns a value of any type into text before display.
		holder.tvTotalAmt.setText(""+item.get("total_amt"));
		holder.tvAgentAmt.setText(""+item.get("agent_amt"));
		holder.tvInsuranceValue.setText(""+item.get("insurance_value"));		
		return convertView;
	}

	/**
	 * Holds the row's views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public TextView tvOrderNo;
		public TextView tvOrderDate;
		public TextView tvStatus;
		public TextView tvPartyLabel;
		public TextView tvPartyName;
		public TextView tvPhones;
		public TextView tvRegionName;
		public TextView tvCargoInfo;
		public TextView tvTotalAmt;
		public TextView tvAgentAmt;
		public TextView tvInsuranceValue;
		public ImageView ivOrderTrack;
		public ImageView ivViewDetail;
		public ImageView ivViewSign;	
	}
}
