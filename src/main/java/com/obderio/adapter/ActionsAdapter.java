/*
 * Lists actions aimed at a friend or at the user, each labelled only by the sender's sex and
 * relation plus a time. Every row uses the adapter's feedType for its phrase. Tapping any sender
 * opens SendPrivateMsgActivity with that row's actionId and the action_type code.
 */
package com.obderio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.activity.SendPrivateMsgActivity;
import com.obderio.bean.ActionBean;
import com.obderio.util.ChoiceRelation;
import com.obderio.util.TimeUtil;

import java.util.List;

/**
 * 好友的动作
 *
 */
public class ActionsAdapter extends BaseAdapter {
	private List<ActionBean> list;
	private Context context;
	private String mobile;
	/**
	 * Written by getView from feedType (20 gives 0, 21 gives 1, 30 gives 2) and read at tap time,
	 * so it holds whatever the latest getView set.
	 */
	private int action_type;
	// 区分【我 或者是 XXX】自己
	private String targetName;
	// 动作的信息分类
	private String feedType;

	public ActionsAdapter(Context context, List<ActionBean> list,
			String targetName, String feedType, String mobile) {
		this.context = context;
		this.list = list;
		this.targetName = targetName;
		this.feedType = feedType;
		this.mobile = mobile;
	}

	@Override
	public int getCount() {
		// 服务器返回错误时列表为null（见ActionCallbackListener），显示为空
		return list == null ? 0 : list.size();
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
	public View getView(final int positon, View arg1, ViewGroup arg2) {
		HolderView holderview;
		if (arg1 == null) {
			holderview = new HolderView();
			arg1 = LayoutInflater.from(context).inflate(
					R.layout.list_item_actions, null);
			holderview.pubrelationName = (TextView) arg1
					.findViewById(R.id.relationName);
			holderview.time = (TextView) arg1.findViewById(R.id.action_time);
			holderview.targetName = (TextView) arg1
					.findViewById(R.id.targetName);
			holderview.pubrelationName = (TextView) arg1
					.findViewById(R.id.relationName);
			holderview.feedType = (TextView) arg1.findViewById(R.id.action_type);
			holderview.text = (TextView) arg1.findViewById(R.id.text);
			arg1.setTag(holderview);
		} else {
			holderview = (HolderView) arg1.getTag();
		}

		int relation = list.get(positon).getPubRelation();
		// targetName must be non-null; the value 我 is shown as 您, and any other name is shown as
		// passed.
		if (targetName.equals("我")) {
			holderview.targetName.setText("您");
		} else {
			holderview.targetName.setText(targetName);
		}
		if ("20".equals(feedType)) {
			holderview.text.setText(" 收到 ");
			holderview.feedType.setText(" 的赞赏");
			action_type = 0;
		} else if ("21".equals(feedType)) {
			holderview.text.setText(" 被 ");
			holderview.feedType.setText(" 掐了一下");
			action_type = 1;
		} else if ("30".equals(feedType)) {
			holderview.text.setText(" 收到 ");
			holderview.feedType.setText(" 的暗恋");
			action_type = 2;
		}
		// Unlike ActionAdapter, every row including the first goes by its actionId, and no slide
		// animation is set after starting the activity.
		holderview.pubrelationName
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SendPrivateMsgActivity.class);
						intent.putExtra("jumpFlag", "Action");
						intent.putExtra("actionId", list.get(positon)
								.getActionId());
						intent.putExtra("name", "神秘人");
						intent.putExtra("action_type", action_type);
						intent.putExtra("target_flag", 0);
						context.startActivity(intent);
					}
				});

		// Same label as in ActionAdapter: 某 plus ChoiceRelation's sex and relation text.
		String sex = ChoiceRelation.sexToDescribe(list.get(positon).getSex());
		String relations = ChoiceRelation.relationToDescribe(relation, sex);
		final String msg = "某" + sex + relations;
		holderview.pubrelationName.setText(msg);
		holderview.time.setText(TimeUtil.getTime(list.get(positon).getTime()));

		return arg1;
	}

	class HolderView {
		TextView time;
		TextView pubrelationName;

		TextView feedType, targetName, text;
	}

}
