/*
 * Binds a list of CommentBean entries to rows of the shuoshuo_listview_item layout, each showing a
 * floor number, a poster label, a formatted time and emoji-capable content. The constructor stores
 * the caller's list, colours and click handlers, and runs initColor before colorList is read from
 * ImageByMobileOrCreateTime, so any removal made there has already happened. getView reuses rows
 * through the HolderView tag. It chooses the label text, background and click behaviour from the
 * bean's posterFlag, highlights rows whose label matches titleName while flag is set, and shows
 * the trailing blank view only on the last row.
 */
package com.obderio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.activity.SendPrivateMsgActivity;
import com.obderio.bean.CommentBean;
import com.obderio.emoji.EmojiTextView;
import com.obderio.util.ImageByMobileOrCreateTime;
import com.obderio.util.TimeUtil;

import java.util.List;

public class Talk_about_Adapter extends BaseAdapter{
	
	/**
	 * Holds the row bound most recently; getView reassigns it on every call, so it only has
	 * meaning during that call.
	 */
	private HolderView holderview = null;
	/**
	 * Public switches read by getView: a row is highlighted only when flag is true and titleName
	 * is non-null.
	 */
	public boolean flag = false;
	public String titleName = null;
	private List<Integer> colorList = null;
	public List<CommentBean> items ;
	public Context context;

	private String name;
	public int leftColor;
	public int rightColor;
	private OnClickListener left;
	private OnClickListener right;

	/**
	 * leftColor and rightColor are drawable resource ids. Zero means none, which skips both the
	 * removal in initColor and the background set in getView.
	 */
	public Talk_about_Adapter(List<CommentBean> items, Context context,
			String name,int leftColor, int rightColor,OnClickListener leftclick,OnClickListener rightclick){
		super();
		this.items = items;
		this.context = context;
		this.name = name;
		this.leftColor = leftColor;
		this.rightColor = rightColor;
		initColor();
		this.colorList = ImageByMobileOrCreateTime.colorlist;
		this.left = leftclick;
		this.right = rightclick;
	}
	
	/**
	 * Passes each non-zero side colour to ImageByMobileOrCreateTime.remove; the constructor calls
	 * this before it reads colorlist.
	 */
	void initColor(){
		if(leftColor != 0)
			ImageByMobileOrCreateTime.remove(leftColor);
		if(rightColor != 0)
			ImageByMobileOrCreateTime.remove(rightColor);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row. One is inflated, its child views are
		// cached in a new HolderView, and the holder is stored as the tag so later calls skip
		// findViewById.
		if(convertView == null){
			holderview = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.shuoshuo_listview_item, null);
			holderview.floorNum = (TextView) convertView.findViewById(R.id.shuoshuo_item_floorNum);
			holderview.name = (TextView) convertView.findViewById(R.id.shuoshuo_item_name);
			holderview.time = (TextView) convertView.findViewById(R.id.shuoshuo_item_time);
			holderview.content = (EmojiTextView) convertView.findViewById(R.id.shuoshuo_item_content);
			holderview.content.setLineSpacing(7, 1);
			holderview.l_item = (LinearLayout)convertView.findViewById(R.id.l_item);
			holderview.view = convertView.findViewById(R.id.blank_view);
			convertView.setTag(holderview);
		}else{
			holderview = (HolderView) convertView.getTag();
		}
		// posterFlag 0 marks the poster and 1 marks the name given to the constructor; both rows
		// use the caller's listeners. Any other value is shown as a number after a gender sign.
		if(items.get(position).getPosterFlag() == 0){
			holderview.name.setText("发布人");
			holderview.name.setTextColor(Color.parseColor("#ffffff"));
			if(leftColor != 0)
				holderview.name.setBackgroundResource(leftColor);
			holderview.name.setOnClickListener(left);
		}else if(items.get(position).getPosterFlag() == 1){
			// A name of "您" is shown as "您自己"; any other name is shown unchanged.
			if("您".equals(name)){
				holderview.name.setText("您自己");
			}else{
				holderview.name.setText(name);
			}
			if(rightColor != 0)
				holderview.name.setBackgroundResource(rightColor);
			holderview.name.setOnClickListener(right);
			holderview.name.setTextColor(Color.parseColor("#ffffff"));
		}else{
			String posterFlag = Integer.toString(items.get(position).getPosterFlag());
			if(items.get(position).getGender().equals("m")){
				holderview.name.setText("\u2642"+posterFlag);
			}else{
				holderview.name.setText("\u2640"+posterFlag);
			}
			holderview.name.setTextColor(Color.parseColor("#ffffff"));
			// The colour bucket comes from the last decimal digit: 0-2 give index 0, 3-5 index 1,
			// 6-7 index 2, and 8-9 index 3 if the list has more than three entries, else index 2.
			// For example, posterFlag 27 becomes "27", ends in 7, and gets colorList.get(2).
			if(posterFlag.endsWith("0")||posterFlag.endsWith("1")||posterFlag.endsWith("2")){
				holderview.name.setBackgroundResource(colorList.get(0));
			}else if(posterFlag.endsWith("3")||posterFlag.endsWith("4")||posterFlag.endsWith("5")){
				holderview.name.setBackgroundResource(colorList.get(1));
			}else if(posterFlag.endsWith("6")||posterFlag.endsWith("7")){
				holderview.name.setBackgroundResource(colorList.get(2));
			}else if(posterFlag.endsWith("8")||posterFlag.endsWith("9")){
				if(colorList.size()>3)
					holderview.name.setBackgroundResource(colorList.get(3));
				else
					holderview.name.setBackgroundResource(colorList.get(2));
			}
			// A new listener is set on each bind because a recycled row may still carry another
			// position's listener; this one captures the current position.
			holderview.name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// the clicked view is this row's name label
					String name = ((TextView) arg0).getText().toString();
					// A label reading "您自己" opens nothing. Otherwise the private-message screen
					// receives the comment id and the label, with "发布人" replaced by "神秘人".
					if(!"您自己".equals(name)){
						Intent intent = new Intent(context, SendPrivateMsgActivity.class);
						intent.putExtra("jumpFlag", "Comment");
						intent.putExtra("commentId", items.get(position).getId());
						if("发布人".equals(name)){
							name = "神秘人";
						}
						intent.putExtra("name", name);
						// The cast below requires context to be an Activity.
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.push_in_from_right,R.anim.push_out_from_left);
					}
				}
			});

		}

		// The comparison uses the label text set just above, so a match needs the exact displayed
		// text, such as "发布人" or a gender sign followed by a number.
		if(flag && titleName != null){
			if(titleName.equals(holderview.name.getText().toString()))
				holderview.l_item.setBackgroundColor(Color.parseColor("#FFFFEE"));
			else{
				holderview.l_item.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
		}
		// Only the last row shows the blank spacer. Every other row hides it, which also resets
		// recycled rows.
		if(position == items.size()-1){
			holderview.view.setVisibility(View.VISIBLE);
		}else{
			holderview.view.setVisibility(View.GONE);
		}
		// The floor number gets the "楼" suffix, so floor 5 shows "5楼".
		holderview.floorNum.setText(items.get(position).getFloorNum()+"楼");
		holderview.time.setText(TimeUtil.getTime(items.get(position).getTime()));
		holderview.content.setText(items.get(position).getContent());
		return convertView;
	}


	/**
	 * Caches a row's child views; it is stored as the row view's tag.
	 */
	static final class HolderView{
		TextView floorNum;
		TextView name;
		TextView time;
		EmojiTextView content;
		LinearLayout l_item;
		View view;
	}

}
