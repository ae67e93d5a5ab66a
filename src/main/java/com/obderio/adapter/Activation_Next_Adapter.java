package com.obderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.bean.ContactBean;

import java.util.LinkedList;

/**
 * 激活第二步：好友列表的适配器，每行显示好友名字（没有名字时显示号码）
 */
public class Activation_Next_Adapter extends BaseAdapter {
	private LinkedList<ContactBean> items;
	private ListView listView;
	private Context context;

	public Activation_Next_Adapter(LinkedList<ContactBean> items, ListView listView, Context context) {
		this.items = items;
		this.listView = listView;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activation_next_item, listView, false);
		ContactBean bean = items.get(position);
		String name = bean.getName();
		((TextView) convertView.findViewById(R.id.name))
				.setText(name == null || name.length() == 0 ? bean.getMobile() : name);
		return convertView;
	}
}
