/*
 * Lists the actions on one feed item. Each row names the sender only by sex and relation, next to
 * when the action happened. The adapter-wide feedType picks the phrase for every row and the
 * action_type code passed on. Tapping the sender opens SendPrivateMsgActivity, by feedId for the
 * first row and by that row's actionId for the rest.
 */
package com.obderio.adapter;

import android.app.Activity;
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
 * 与自己有关的动态（赞赏 排斥 暗恋）
 *
 */
public class ActionAdapter extends BaseAdapter {
	private List<ActionBean> list;
	private Context context;
	/**
	 * Set in getView from feedType and read when a sender is tapped. Since feedType is fixed per
	 * adapter, every row gets the same value: 0 for "20", 1 for "21", 2 for "30", and it stays at
	 * its default 0 when none matches.
	 */
	private int action_type;
	private String feedId;
	// 区分【我 或者是 XXX】自己
	private String targetName;
	// 动作的信息分类
	private String feedType;

	public ActionAdapter(Context context, List<ActionBean> list,
			String targetName, String feedType,String feedId) {
		this.context = context;
		this.list = list;
		this.targetName = targetName;
		this.feedType = feedType;
		this.feedId=feedId;
	}

	@Override
	public int getCount() {
		// The list must be non-null here; this adapter has no empty fallback.
		return list.size();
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
	public View getView(final int position, View arg1, ViewGroup arg2) {
		HolderView holderview;
		// Inflates the row and caches its views in a HolderView only when no recycled row is
		// given; recycled rows reuse the cached lookups.
		if (arg1 == null) {
			holderview = new HolderView();
			arg1 = LayoutInflater.from(context).inflate(
					R.layout.list_item_action, null);
			holderview.pubrelationName = (TextView) arg1
					.findViewById(R.id.relationName);
			holderview.time = (TextView) arg1.findViewById(R.id.action_time);
			holderview.targetName = (TextView) arg1.findViewById(R.id.targetName);
			holderview.pubrelationName = (TextView) arg1
					.findViewById(R.id.relationName);
			holderview.feedType = (TextView) arg1.findViewById(R.id.action_type);
			holderview.text = (TextView) arg1.findViewById(R.id.text);
			arg1.setTag(holderview);
		} else {
			holderview = (HolderView) arg1.getTag();
		}

		int relation = list.get(position).getPubRelation();
		 // targetName is shown exactly as passed, with no substitution for 我.
		 holderview.targetName.setText(targetName);
		// A feedType other than 20, 21 or 30 writes neither phrase, so a recycled row keeps the
		// phrases from its previous use.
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

		// The label is 某 followed by the sex and relation descriptions from ChoiceRelation, so the
		// sender's name never appears.
		String sex = ChoiceRelation.sexToDescribe(list.get(position).getSex());
		String relations = ChoiceRelation.relationToDescribe(relation, sex);
		final String msg = "某" + sex + relations;
		holderview.pubrelationName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first row goes by the feed's id as msg_id with target_flag 0. Every other
				// row sends jumpFlag Action, the row's actionId and the current action_type
				// instead.
				if(position==0){
					jumpActivity(SendPrivateMsgActivity.class, "神秘人", null,
							feedId, 0);
				}else{
				Intent intent = new Intent(context,
						SendPrivateMsgActivity.class);
				intent.putExtra("jumpFlag", "Action");
				intent.putExtra("actionId", list.get(position).getActionId());
				intent.putExtra("name", "神秘人");
				intent.putExtra("action_type",action_type);
				intent.putExtra("target_flag", 0);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
				}
			}
		});
		holderview.pubrelationName.setText(msg);
		holderview.time.setText(TimeUtil.getTime(list.get(position).getTime()));

		return arg1;
	}

	class HolderView {
		TextView time;
		TextView pubrelationName;

		TextView feedType, targetName, text;

	}

	/**
	 * 跳转到指定界面
	 * 
	 */
	private void jumpActivity(Class<?> clazz, String name, String mobile,
			String feedId, int target_flag) {
		// Always sets name and target_flag, and adds mobile and msg_id only when they are
		// non-null. The context must be an Activity because of the cast used for the slide
		// animation.
		Intent intent = new Intent(context, clazz);
		intent.putExtra("name", name);
		intent.putExtra("target_flag", target_flag);
		if (mobile != null) {
			intent.putExtra("mobile", mobile);
		}
		if (feedId != null) {
			intent.putExtra("msg_id", feedId);
		}
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

}
