package com.obderio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.activity.FriendsHomeActivity;
import com.obderio.bean.ContactBean;

import java.util.List;
import java.util.Map;

/**
 * 好友主页右上角菜单的适配器：重命名、关系、置顶、删除，已置顶的好友显示"取消置顶"
 */
public class FriendHomePopupWindowAdapter extends BaseAdapter {

	/**
	 * Each map is read by the keys "Found" (图标资源id) and "groupItem" (文字).
	 */
	public List<Map<String, Object>> items;
	public FriendsHomeActivity context;
	private ContactBean contactBean;

	public FriendHomePopupWindowAdapter(List<Map<String, Object>> items, FriendsHomeActivity context,
			ContactBean contactBean) {
		this.items = items;
		this.context = context;
		this.contactBean = contactBean;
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
		String text = items.get(position).get("groupItem").toString();
		// 第3项为置顶
		if (position == 2 && contactBean != null && contactBean.isTop())
			text = "取消置顶";
		((TextView) convertView.findViewById(R.id.groupItem)).setText(text);
		return convertView;
	}
}
