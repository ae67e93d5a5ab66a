/*
 * Binds VoteBean entries to rows of the the_vote_item layout and lets the user support an entry,
 * sending the request to the server and updating the count in place. Construction follows the same
 * pattern as the comment adapter: initColor runs before colorList is read, and the ListView and a
 * preloaded +1 animation are kept for later feedback. getView recycles rows through holderView,
 * sets poster labels from posterFlag, and wires both the count view and the plus-one view to
 * addSupportVoteComment for that row. On a success code the bean's vote number goes up by one, the
 * adapter is refreshed, and the animation plays over the visible row.
 */
package com.obderio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.activity.SendPrivateMsgActivity;
import com.obderio.application.MyApplication;
import com.obderio.bean.VoteBean;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;
import com.obderio.util.ImageByMobileOrCreateTime;
import com.obderio.util.TimeUtil;

import java.util.List;

import org.apache.http.Header;

public class The_vote_Adapter extends BaseAdapter {
	/**
	 * Holds the row bound most recently; it is reassigned on every getView call.
	 */
	private holderView holderview = null;
	public boolean flag = false;
	public String titleName = null;
	private List<Integer> colorList = null;
	public List<VoteBean> items ;
	public Context context;

	private String name;
	public int leftColor;
	public int rightColor;
	private OnClickListener left;
	private OnClickListener right;
	/**
	 * The ListView lets the success callback find the on-screen row for a position. animation is
	 * loaded once from praise_plusone and is shared by every row.
	 */
	private ListView listView;
	private Animation animation;

	/**
	 * The argument order differs from Talk_about_Adapter: the ListView comes first, and name comes
	 * before context.
	 */
	public The_vote_Adapter(ListView listView, List<VoteBean> items, String name, Context context,
			int leftColor, int rightColor, OnClickListener leftclick, OnClickListener rightclick){
		super();
		this.listView = listView;
		this.items = items;
		this.name = name;
		this.context = context;
		this.animation = AnimationUtils.loadAnimation(context, R.anim.praise_plusone);
		this.leftColor = leftColor;
		this.rightColor = rightColor;
		initColor();
		this.colorList = ImageByMobileOrCreateTime.colorlist;
		this.left =  leftclick;
		this.right = rightclick;
	}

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
		// With no recycled row, a row is inflated and its child views are cached in a holder
		// stored as the tag; otherwise the cached holder is reused.
		if(convertView == null){
			holderview = new holderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.the_vote_item, null);
			holderview.comment_name = (TextView)convertView.findViewById(R.id.comment_name);
			holderview.vote_time = (TextView)convertView.findViewById(R.id.vote_time);
			holderview.Talk_about = (TextView)convertView.findViewById(R.id.Talk_about);
			holderview.Popularity_count = (TextView)convertView.findViewById(R.id.Popularity_count);
			holderview.Plus_one = (TextView)convertView.findViewById(R.id.Plus_one);
			holderview.animationTextView = (TextView)convertView.findViewById(R.id.PlusOneAnimation);
			holderview.item = (LinearLayout)convertView.findViewById(R.id.l_vote_item);
			holderview.view = convertView.findViewById(R.id.vote_blank_view);
			convertView.setTag(holderview);
		}else{
			holderview = (holderView) convertView.getTag();
		}

		// Both the plus-one text and the count send the same request. The listeners are set again
		// on each bind so they capture the position this recycled row now shows.
		holderview.Plus_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addSupportVoteComment(items.get(position).getId(),position);
			}
		});

		holderview.Popularity_count.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addSupportVoteComment(items.get(position).getId(),position);
			}
		});

		// posterFlag 0 is the poster and 1 uses the constructor's name unchanged; here "您" is not
		// rewritten as it is in the comment adapter.
		if(items.get(position).getPosterFlag() == 0){
			holderview.comment_name.setTextColor(Color.parseColor("#ffffff"));
			if(leftColor != 0)
				holderview.comment_name.setBackgroundResource(leftColor);
			holderview.comment_name.setText("发布人");
			holderview.comment_name.setOnClickListener(left);
		}else if(items.get(position).getPosterFlag() == 1){
			holderview.comment_name.setText(name);
			holderview.comment_name.setTextColor(Color.parseColor("#ffffff"));
			if(rightColor != 0)
				holderview.comment_name.setBackgroundResource(rightColor);
			holderview.comment_name.setOnClickListener(right);
		}else{
			String posterFlag = Integer.toString(items.get(position).getPosterFlag());
			if(items.get(position).getGender().equals("m")){
				holderview.comment_name.setText("\u2642"+posterFlag);
			}else{
				holderview.comment_name.setText("\u2640"+posterFlag);
			}
			holderview.comment_name.setTextColor(Color.parseColor("#ffffff"));
			// Same last-digit buckets as the comment rows: "38" ends in 8, so it uses index 3 when
			// colorList has more than three entries, else index 2.
			if(posterFlag.endsWith("0")||posterFlag.endsWith("1")||posterFlag.endsWith("2")){
				holderview.comment_name.setBackgroundResource(colorList.get(0));
			}else if(posterFlag.endsWith("3")||posterFlag.endsWith("4")||posterFlag.endsWith("5")){
				holderview.comment_name.setBackgroundResource(colorList.get(1));
			}else if(posterFlag.endsWith("6")||posterFlag.endsWith("7")){
				holderview.comment_name.setBackgroundResource(colorList.get(2));
			}else if(posterFlag.endsWith("8")||posterFlag.endsWith("9")){
				if(colorList.size()>3)
					holderview.comment_name.setBackgroundResource(colorList.get(3));
				else
					holderview.comment_name.setBackgroundResource(colorList.get(2));
			}
			holderview.comment_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// the clicked view is this row's name label
					String name = ((TextView) v).getText().toString();
					// Here every anonymous label opens the private-message screen, and "发布人" is
					// sent as "神秘人".
					Intent intent = new Intent(context, SendPrivateMsgActivity.class);
					intent.putExtra("jumpFlag", "Comment");
					intent.putExtra("commentId", items.get(position).getId());
					if("发布人".equals(name)){
						name = "神秘人";
					}
					intent.putExtra("name", name);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_in_from_right,R.anim.push_out_from_left);
				}
			});

		}

		// Rows whose label text equals titleName get the highlight colour while flag is set; other
		// rows get the plain colour.
		if(flag && titleName != null){
			if(titleName.equals(holderview.comment_name.getText().toString()))
				holderview.item.setBackgroundColor(Color.parseColor("#FFFFEE"));
			else{
				holderview.item.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
		}
		// The spacer is visible only on the final row.
		if(position == items.size()-1){
			holderview.view.setVisibility(View.VISIBLE);
		}else{
			holderview.view.setVisibility(View.GONE);
		}

		holderview.vote_time.setText(TimeUtil.getTime(items.get(position).getTime()));
		holderview.Talk_about.setText(items.get(position).getContent());
		// Appending an empty string turns the vote number into text; setText given an int alone
		// would treat it as a string resource id.
		holderview.Popularity_count.setText(items.get(position).getVoteNumber()+"");
		return convertView;
	}

	/**
	 * Caches a vote row's child views, including the hidden +1 label that is animated on success.
	 */
	static final class holderView{
		TextView comment_name;
		TextView vote_time;
		TextView Talk_about;
		TextView Popularity_count;
		TextView Plus_one;
		TextView animationTextView;
		LinearLayout item;
		View view;
	}

	/**
	 * Posts commentId to feed_comments/support with MyApplication.token. position is used to
	 * update items and locate the row when the asynchronous reply arrives.
	 */
	private void addSupportVoteComment(String commentId,final int position){
		HttpClientUtil http = new HttpClientUtil(context);
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addSuooportVoteParams(commentId);
		http.postWithHeaderAndParams("feed_comments/support", MyApplication.token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				// A transport failure only shows a retry toast; the count is left unchanged.
				ShowToast.showToastMsg(context, "网络请求失败,请重试");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				// The body is decoded with the platform default charset and parsed as a JSON
				// object whose "code" string chooses the branch.
				JSONObject object = JSONObject.parseObject(new String(responseBody));
				if("10000".equals(object.getString("code"))){
					// Only code "10000" counts as success. The count is raised by one locally
					// rather than read back from the server, then notifyDataSetChanged rebinds the
					// rows.
					items.get(position).setVoteNumber(items.get(position).getVoteNumber()+1);
					The_vote_Adapter.this.notifyDataSetChanged();
					// list children are indexed from the first visible row
					View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
					// For position 12 with first visible position 9 this is child 3. A row
					// scrolled out of view gives null, and the animation is skipped.
					if(row == null) return;
					final TextView textView = (TextView) row.findViewById(R.id.PlusOneAnimation);
					textView.setVisibility(View.VISIBLE);
					textView.startAnimation(animation);
					// The Handler uses the looper of the thread running this callback. It clears
					// the animation and hides the label 1000 ms later.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textView.clearAnimation();
							textView.setVisibility(View.GONE);
						}
					},1000);
				}else if("21401".equals(object.getString("code"))){
					ShowToast.showToastMsg(context, "您已经支持过这个选项了");
				}else{
					ShowToast.showToastMsg(context, object.getString("message"));
				}
			}
		});
	}


}
