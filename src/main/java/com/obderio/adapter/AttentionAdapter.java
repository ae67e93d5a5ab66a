/*
 * Fills a small popup list from maps whose "Found" entry is an image resource id and whose
 * "groupItem" entry is the label. popupWindowFlag chooses which rows are special. With 0, row 1
 * shows the dispute state from bean.getComplaining() and row 3 the follow state. With 1, row 0
 * shows the follow state. Every other row takes its icon and label from its map. getView stores
 * the current row's holder in a field that the two attention helpers then write to, so those
 * helpers only make sense while getView is running.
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
import com.obderio.bean.FirstPageDataBean;

import java.util.List;
import java.util.Map;

public class AttentionAdapter extends BaseAdapter {
	private Context context;
	public List<Map<String, Object>> list;
	/**
	 * Holder of the row being bound, set at the start of each getView.
	 */
	private ViewHolder holder;
	/**
	 * Only 0 and 1 are handled; with any other value getView leaves a recycled view's content as
	 * it was.
	 */
	private int popupWindowFlag;
	private FirstPageDataBean bean;

	public AttentionAdapter(List<Map<String, Object>> list, FirstPageDataBean bean, int popupWindowFlag, Context context) {
		this.context = context;
		this.bean = bean;
		this.popupWindowFlag = popupWindowFlag;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.groupItem = (TextView) convertView.findViewById(R.id.groupItem);
			holder.Found = (ImageView) convertView.findViewById(R.id.Found);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Special rows set their own colours because a recycled view may still carry another row's
		// red or grey.
		if (popupWindowFlag == 0) {
			if (position == 1) {
				if (bean.getComplaining()) {
					holder.Found.setImageResource(R.drawable.complaint_red_details_top);
					holder.groupItem.setText("争议中");
					holder.groupItem.setTextColor(Color.parseColor("#ff9999"));
				} else {
					holder.Found.setImageResource(R.drawable.complaint_white_details_top);
					holder.groupItem.setTextColor(Color.parseColor("#cccccc"));
					holder.groupItem.setText("争议");
				}
			} else if (position == 3) {
				if (bean.isFollowed()) {
					setCancelAttention();
				} else {
					setAttention();
				}
			} else {
				// The map must hold an Integer under "Found" and a non-null "groupItem", or the
				// cast or toString fails.
				int image = (Integer) list.get(position).get("Found");
				holder.Found.setImageResource(image);
				holder.groupItem.setTextColor(Color.parseColor("#cccccc"));
				holder.groupItem.setText(list.get(position).get("groupItem").toString());
			}
		} else if (popupWindowFlag == 1) {
			if (position == 0) {
				if (bean.isFollowed()) {
					setCancelAttention();
				} else {
					setAttention();
				}
			} else {
				int image = (Integer) list.get(position).get("Found");
				holder.Found.setImageResource(image);
				holder.groupItem.setTextColor(Color.parseColor("#cccccc"));
				holder.groupItem.setText(list.get(position).get("groupItem").toString());
			}
		}
		return convertView;
	}

	/**
	 * Sets the text colour to grey, since a recycled view may still be red.
	 */
	private void setAttention() {
		holder.Found.setImageResource(R.drawable.attention_white_details_top);
		holder.groupItem.setText("关注");
		holder.groupItem.setTextColor(Color.parseColor("#cccccc"));
	}

	/**
	 * Red counterpart of setAttention, shown when the feed is already followed.
	 */
	private void setCancelAttention() {
		holder.Found.setImageResource(R.drawable.attention_red_details_top);
		holder.groupItem.setText("取消关注");
		holder.groupItem.setTextColor(Color.parseColor("#ff9999"));
	}

	static class ViewHolder {
		ImageView Found;
		TextView groupItem;
	}
}
