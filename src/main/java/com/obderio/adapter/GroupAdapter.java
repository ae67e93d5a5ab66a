package com.obderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderio.R;

import java.util.List;
import java.util.Map;

/**
 * 右上角菜单（我的主页、好友主页）的适配器
 */
public class GroupAdapter extends BaseAdapter {

	/**
	 * Each map is read by the keys "Found" (图标资源id) and "groupItem" (文字).
	 */
	public List<Map<String, Object>> items;
	public Context context;

	public GroupAdapter(List<Map<String, Object>> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, null);
		((ImageView) convertView.findViewById(R.id.Found))
				.setImageResource((Integer) items.get(position).get("Found"));
		((TextView) convertView.findViewById(R.id.groupItem))
				.setText(items.get(position).get("groupItem").toString());
		return convertView;
	}
}
