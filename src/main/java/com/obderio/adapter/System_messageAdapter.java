/*
 * Binds push messages into recycled rows, each showing a formatted time and either an announcement
 * or a message title with an arrow. Messages whose type is "1000" appear as announcements with
 * gray text and no arrow. All other messages use gray text and a gray arrow once read, and dark
 * text with the normal arrow while unread.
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
import com.obderio.bean.JpushMessageBean;
import com.obderio.util.TimeUtil;

import java.util.List;

/**
 * @category系统消息页面
 * 
 */
public class System_messageAdapter extends BaseAdapter {
	public List<JpushMessageBean> items;
	public Context context;

	public System_messageAdapter(List<JpushMessageBean> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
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
		TextView time_data;
		TextView contents_system;
		ImageView arrow;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		holderView holderview = null;
		if (convertView == null){
			holderview = new holderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.system_message_item, null);
			holderview.time_data=(TextView) convertView.findViewById(R.id.time_data);
			holderview.contents_system=(TextView) convertView.findViewById(R.id.contents_system);
			holderview.arrow=(ImageView) convertView.findViewById(R.id.net_system);
			convertView.setTag(holderview);
		}else{
			holderview = (holderView) convertView.getTag();  
		}
		//消息时间
		holderview.time_data.setText(TimeUtil.getTime(items.get(position).getDate().toString()));
		//MsgTitle标题
		if("1000".equals(items.get(position).getMsg_type())){
			holderview.contents_system.setText("[系统公告]\n"+items.get(position).getContent());
			holderview.contents_system.setTextColor(Color.parseColor("#bbbbbb"));
			holderview.arrow.setVisibility(View.GONE);
		}else{
			// Only an isRead value of 1 counts as read; any other value shows the unread style.
			if (items.get(position).getIsRead()==1) {
				holderview.contents_system.setTextColor(Color.parseColor("#bbbbbb"));
				holderview.arrow.setImageResource(R.drawable.system_msg_arrow_gray);
			} else {
				holderview.contents_system.setTextColor(Color.parseColor("#404040"));
				holderview.arrow.setImageResource(R.drawable.system_msg_arrow);
			}
			holderview.contents_system.setText(items.get(position).getMsgTitle().toString());
			// The arrow is made visible again here because an announcement row recycled into this
			// position would still have it hidden.
			holderview.arrow.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
