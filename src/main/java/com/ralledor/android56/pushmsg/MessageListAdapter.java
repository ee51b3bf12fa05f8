/*
 * Adapts a list of message maps to rows of lb_item_message showing the title, the sender, the
 * created time and the content. getView reuses recycled rows through a ViewHolder and sets the
 * title's style on every call, so an unread style never carries over to a read message.
 */
package com.ralledor.android56.pushmsg;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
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
 * 消息列表。未读消息（read_flag 为 "0"）标题加粗并以红色显示。
 */
public class MessageListAdapter extends BaseAdapter {
	/**
	 * An ARGB value whose FF alpha makes the unread title colour opaque.
	 */
	private static final int UNREAD_COLOR = 0xFFD03020;

	private List<Map<String, Object>> listItems;
	private Context _context;

	public MessageListAdapter(Context context, List<Map<String, Object>> datas) {
		_context = context;
		// The caller's list is kept by reference, not copied; after changing it, call
		// notifyDataSetChanged.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.lb_item_message, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.tvFrom = (TextView) convertView.findViewById(R.id.tv_msg_from);
			holder.tvCreated = (TextView) convertView.findViewById(R.id.tv_msg_created);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			// The layout's own title colours are captured once, when the row is inflated, so a
			// recycled row that showed an unread message can be restored to them.
			holder.titleColors = holder.tvTitle.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> item = listItems.get(position);
		holder.tvTitle.setText(Util.getString(item, "title", ""));
		holder.tvFrom.setText(Util.getString(item, "from_org_name", ""));
		String created = Util.getString(item, "created");
		// A missing created value shows as blank. Text that is neither milliseconds nor
		// "yyyy-MM-dd HH:mm:ss" is shown unchanged by Util.formatDate.
		holder.tvCreated.setText(created == null ? "" : Util.formatDate(created, "yyyy-MM-dd HH:mm"));
		holder.tvContent.setText(Util.getString(item, "content", ""));

		// Only the exact string "0" counts as unread, so a missing read_flag is treated as read.
		if ("0".equals(Util.getString(item, "read_flag"))) {
			holder.tvTitle.setTypeface(null, Typeface.BOLD);
			holder.tvTitle.setTextColor(UNREAD_COLOR);
		} else {
			holder.tvTitle.setTypeface(null, Typeface.NORMAL);
			holder.tvTitle.setTextColor(holder.titleColors);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView tvTitle;
		public TextView tvFrom;
		public TextView tvCreated;
		public TextView tvContent;
		public ColorStateList titleColors;
	}
}
