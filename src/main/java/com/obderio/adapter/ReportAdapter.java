/*
 * Lists report reasons, each a map whose "Receive_name" entry is the label, with a checkbox and a
 * text color taken from a per-position selection map. The constructor creates that map, publishes
 * it through the static isSelected field and marks every position false. Callers change selections
 * through getIsSelected, and the next getView call shows them.
 */
package com.obderio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obderio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category举报说说的界面
 */
public class ReportAdapter extends BaseAdapter {
	public List<Map<String, Object>> items;
	/**
	 * This map is static and shared by every instance. Each new adapter replaces it with its own
	 * map; the adapter itself reads its own map, which getIsSelected hands out.
	 */
	public static HashMap<Integer, Boolean> isSelected;
	private final HashMap<Integer, Boolean> selected;
	public Context context;

	@SuppressLint("UseSparseArrays")
	public ReportAdapter(List<Map<String, Object>> items, Context context) {
		this.items = items;
		this.context = context;
		selected = new HashMap<Integer, Boolean>();
		isSelected = selected;
		initData();

	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Keys run from 0 to size-1. getView unboxes selected.get(position), so every bound position
	 * needs an entry, and items added after construction get none.
	 */
	private void initData() {// 动态生成响应的isSelected、Map集合
		for (int i = 0; i < items.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	class holderView {
		TextView relationName;
		CheckBox  checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holderView holderview = null;
		// Rows are recycled through the holder tag, so the label, text color and checkbox are set
		// on every bind to overwrite what the recycled row last showed.
		if (convertView == null) {
			holderview = new holderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.reasonitem, null);
			holderview.relationName = (TextView) convertView.findViewById(R.id.Receive_name);
			holderview.checkBox=(CheckBox) convertView.findViewById(R.id.checkbox_name);
			convertView.setTag(holderview);
		} else {
			holderview = (holderView) convertView.getTag();
		}

		holderview.relationName.setText(items.get(position).get("Receive_name").toString());

		if (selected.get(position)) {
			holderview.relationName.setTextColor(Color.parseColor("#FE6732"));
		} else {
			holderview.relationName.setTextColor(Color.parseColor("#404040"));
		}
		holderview.checkBox.setChecked(selected.get(position));
		return convertView;
	}
	public HashMap<Integer, Boolean> getIsSelected() {
		return selected;
	}
}
