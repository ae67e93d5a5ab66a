/*
 * Binds group entries, each a map with a "Found" drawable resource id and a "groupItem" label,
 * into recycled rows. The row whose position equals the fragment's updateListViewForSortFlag gets
 * a lighter gray background and all others a darker one. A change to that field takes effect on
 * the next bind.
 */
package com.obderio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.actionBar.FriendsFragment;

import java.util.List;
import java.util.Map;

/**
 * @category动态添加组 和 找回离散组
 */

public class SortListViewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String,Object>> list;
	private ViewHolder holder;
	private FriendsFragment fragment;
 	public SortListViewAdapter(List<Map<String,Object>> list, Context context,FriendsFragment fragment) {
		this.context = context;
		this.list = list;
		this.fragment =fragment;
	}

	@Override
	public int getCount() {
		return  list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position,View convertView,ViewGroup viewGroup) {

		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.group_item_view, null);
			holder=new ViewHolder();
			holder.groupItem=(TextView) convertView.findViewById(R.id.groupItem);
			holder.Found=(ImageView) convertView.findViewById(R.id.Found);
			holder.listViewBackground = (FrameLayout) convertView.findViewById(R.id.listview_item_sort);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		// The "Found" value must be an Integer resource id, because the cast unboxes it; a missing
		// entry or a value of another type fails here.
		int image= (Integer)list.get(position).get("Found");
		holder.Found.setImageResource(image);
		holder.groupItem.setText(list.get(position).get("groupItem").toString());
		// Both colors are set on every bind because recycled rows keep their last background.
		if(position ==fragment.updateListViewForSortFlag){
			holder.listViewBackground.setBackgroundColor(Color.parseColor("#434343"));
		}else{
			holder.listViewBackground.setBackgroundColor(Color.parseColor("#222222"));
		}

		return convertView;
	}
	static class ViewHolder {
		ImageView Found;
		TextView groupItem;
		FrameLayout listViewBackground;
	}
}
