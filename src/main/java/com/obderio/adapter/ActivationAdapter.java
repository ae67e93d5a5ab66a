/*
 * Feeds the activation screen's list from maps that hold itemTitle and itemHint strings, and gives
 * each row a color block chosen by its position. Rows are inflated once, and their views are
 * cached in a holderView tag for reuse.
 */
package com.obderio.adapter;

import android.content.Context;
import android.graphics.Color;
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
 * 激活界面ListView的适配器
 */
public class ActivationAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the caller makes to this list show up after the list view is
	 * refreshed.
	 */
	public List<Map<String, String>> items;
	public Context context;

	public ActivationAdapter(List<Map<String, String>> items, Context context) {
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
		holderView holderview;
		if (convertView == null) {
			holderview = new holderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activation_item, null);
			holderview.Appreciation = (TextView) convertView
					.findViewById(R.id.Appreciation);
			holderview.imageView = (ImageView) convertView
					.findViewById(R.id.iv_color);
			holderview.Appreciate = (TextView) convertView
					.findViewById(R.id.Appreciate);
			convertView.setTag(holderview);
		} else {
			holderview = (holderView) convertView.getTag();
		}
		setColor(position, holderview.imageView);
		// toString is called on itemTitle, so every map must hold that key; itemHint is passed to
		// setText as is.
		holderview.Appreciation.setText(items.get(position).get("itemTitle")
				.toString());
		holderview.Appreciate.setText(items.get(position).get("itemHint"));
		return convertView;
	}

	/**
	 * 根据条目位置设置imageView颜色
	 */

	private void setColor(int position, ImageView imageView) {
		// Positions 0 to 8 each get their own fixed color. Position 9 and above match no case, so
		// the block keeps whatever color it had, which for a recycled row is the color of the row
		// it last showed.
		switch (position) {
		case 0:
			imageView.setBackgroundColor(Color.parseColor("#F8E43A"));
			break;
		case 1:
			imageView.setBackgroundColor(Color.parseColor("#FFCC33"));
			break;
		case 2:
			imageView.setBackgroundColor(Color.parseColor("#FF9933"));
			break;
		case 3:
			imageView.setBackgroundColor(Color.parseColor("#FF6633"));
			break;
		case 4:
			imageView.setBackgroundColor(Color.parseColor("#FF3333"));
			break;
		case 5:
			imageView.setBackgroundColor(Color.parseColor("#CC3333"));
			break;
		case 6:
			imageView.setBackgroundColor(Color.parseColor("#970033"));
			break;
		case 7:
			imageView.setBackgroundColor(Color.parseColor("#5C0101"));
			break;
		case 8:
			imageView.setBackgroundColor(Color.parseColor("#330700"));
			break;

		default:
			break;
		}
	}

	class holderView {
		// 条目标题
		TextView Appreciation;
		// 条目提示
		TextView Appreciate;
		// 颜色块
		ImageView imageView;
	}

}
