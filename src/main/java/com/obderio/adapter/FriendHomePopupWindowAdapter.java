package com.obderio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.activity.FriendsHomeActivity;
import com.obderio.bean.ContactBean;

import java.util.List;
import java.util.Map;

/**
 * 好友主页右上角菜单的适配器：重命名、关系、置顶、删除，已置顶的好友显示"取消置顶"
 */
public class FriendHomePopupWindowAdapter extends GroupAdapter {
	private ContactBean contactBean;

	public FriendHomePopupWindowAdapter(List<Map<String, Object>> items, FriendsHomeActivity context,
			ContactBean contactBean) {
		super(items, context);
		this.contactBean = contactBean;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// 第3项为置顶
		if (position == 2 && contactBean != null && contactBean.isTop())
			((TextView) convertView.findViewById(R.id.groupItem)).setText("取消置顶");
		return convertView;
	}
}
