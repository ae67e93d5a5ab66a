/*
 * Feeds a pull-to-refresh list with the user's own posts and posts received from others. Each call
 * to getView inflates a fresh row and fills it from a FirstPageDataBean. Tapping a row's heart or
 * like area posts a set or remove request, chosen from the bean's favoured flag. A successful
 * reply flips the bean's count and flag and patches only the matching on-screen row, playing a
 * heart animation when a like is added. The constructor hands the shared ImageLoader to the list
 * view, and holder2 refers to the most recently built row so cancelDisplayImg can stop that row's
 * image load.
 */
package com.obderio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.emoji.EmojiTextView;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;
import com.obderio.util.ChoiceRelation;
import com.obderio.util.ImageSize;
import com.obderio.util.StringUtil;
import com.obderio.util.TimeUtil;
import com.obderio.view.PullImageListView;

import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class MyHomeAdapter extends BaseAdapter {
	public Context context;
	public List<FirstPageDataBean> items;
	private DisplayImageOptions options;
	PullImageListView listview;
	private ImageLoader imageLoader;
	/**
	 * Overwritten by every non-empty getView call, so it only ever refers to the newest row;
	 * cancelDisplayImg reads it.
	 */
	private HolderView holder2 =null;
	/**
	 * Scratch copy of the bound bean's flag, reused by each getView call to choose between the red
	 * and gray small heart.
	 */
	private boolean favoured;
	//动画
	private Animation animation;
	public MyHomeAdapter(List<FirstPageDataBean> items, Context context,PullImageListView listview) {
		this.items = items;
		this.context = context;
		this.listview=listview;

		imageLoader =ImageLoader.getInstance();
		this.listview.setImageLoader(imageLoader);
		// Images show a placeholder while loading, decode as RGB_565 (two bytes per pixel), scale
		// exactly to the view, are cached in memory and on disk, and fade in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_background_color)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		// Loaded once here and shared by the like animation of every row.
		animation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
	}

	@Override
	public int getCount() {
		// With no posts one row is still reported so getView can show the empty-state layout; for
		// example 0 items gives a count of 1, while 3 items give 3.
		return items.size() ==0 ? 1: items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Callers must pass a position below items.size(); the single empty-state row has no bean
		// behind it.
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	class HolderView {
		TextView topName;
		ImageView about_icon;// 关于我的，认证等图标
		TextView Received; // 我收到的说说or我实名发布的说说
		EmojiTextView tv_content, Reply_name; // 说说正文
		TextView noEmoji;
		TextView Time; // 发帖时间
		TextView contentHint; // 说说已销毁，等底部的提示
		TextView like_small_data, review_small_data;
		FrameLayout layout_like, lastComment;
		ImageView contentImage,love,favored;
		LinearLayout ll_redCircle;
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if(items.size() ==0) { //没有说说的情况
			convertView=LayoutInflater.from(context).inflate(R.layout.empty_view,null);
			convertView.setEnabled(false);
			view= convertView;
		}else{ //有说说的时候
			String imageUrl=null;
			if(position >=0){
				imageUrl = items.get(position).getUrl();
			}
			// convertView is not reused: each call inflates and wires a new row, and stores the
			// holder as the view's tag so updateItemData can later reach its widgets through
			// listview.getChildAt.
			holder2 = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.home_item,parent,false);
			//顶部信息
			holder2.topName = (TextView) view.findViewById(R.id.name);
			//中间信息
			holder2.about_icon=(ImageView) view.findViewById(R.id.about_icon); // 标签提示
			holder2.Received=(TextView) view.findViewById(R.id.Received_tv);   // 收到的说说
			holder2.tv_content=(EmojiTextView)view.findViewById(R.id.tv);       // 说说内容
			holder2.noEmoji=(TextView) view.findViewById(R.id.no_emojis);
			holder2.tv_content.setLineSpacing(7f, 1);
			holder2.tv_content.setIncludeFontPadding(false);
			holder2.Time=(TextView) view.findViewById(R.id.Time);              // 发布时间
			holder2.like_small_data=(TextView) view.findViewById(R.id.like_small_data);
			holder2.review_small_data=(TextView) view.findViewById(R.id.review_small_data);
			holder2.Reply_name=(EmojiTextView) view.findViewById(R.id.Reply_name);
			holder2.Reply_name.setLineSpacing(7f, 1); 					       // 回复的第一条评论
			holder2.contentHint=(TextView) view.findViewById(R.id.hint);       // 至底部的提示
			holder2.layout_like=(FrameLayout) view.findViewById(R.id.layout_like);  // 点赞区域
			holder2.contentImage=(ImageView) view.findViewById(R.id.iv_contentImage);  //说说内容图片
			holder2.love = (ImageView) view.findViewById(R.id.redLove);  //小红心
			holder2.ll_redCircle = (LinearLayout) view.findViewById(R.id.ll_redCircle);
			// Both the heart circle and the like area send the same request for this row's
			// position.
			holder2.ll_redCircle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setOrCancelPraise(position);
				}
			});

			holder2.favored= (ImageView) view.findViewById(R.id.loveType);
			holder2.lastComment = (FrameLayout) view.findViewById(R.id.lastComment);
			view.setTag(holder2);
			final int listPosition = position;
			holder2.contentImage.setTag(imageUrl);

			holder2 = (HolderView) view.getTag();
			holder2.Time.setText(TimeUtil.getTime(items.get(listPosition).getCreateDateTime()));
			holder2.like_small_data.setText(items.get(listPosition).getFavourCount() + "");
			holder2.review_small_data.setText(items.get(listPosition).getCommentCount() + "");
			holder2.contentHint.setText(items.get(listPosition).getFeedType());
			String rrr=items.get(listPosition).getFeedType();
			favoured=items.get(listPosition).getFavoured();
			//最后一条评论
			String replyContent = items.get(listPosition).getLastCommentContent();
			// The last-comment block is hidden when the text is null or empty; text with emoji
			// goes to the emoji-capable view and plain text to an ordinary TextView, and only one
			// of the two is visible at a time.
			if(StringUtil.isNullOrEmpty(replyContent)){
				holder2.lastComment.setVisibility(View.GONE);
			}else{
				holder2.lastComment.setVisibility(View.VISIBLE);
				if(StringUtil.isContainsEmoji(replyContent)){
					holder2.Reply_name.setVisibility(View.VISIBLE);
					holder2.noEmoji.setVisibility(View.GONE);
					holder2.Reply_name.setText("您: " + replyContent);
				}else{
					holder2.Reply_name.setVisibility(View.GONE);
					holder2.noEmoji.setVisibility(View.VISIBLE);
					holder2.noEmoji.setText("您: " + replyContent);
				}
			}

			holder2.layout_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setOrCancelPraise(position);
				}
			});
			if(favoured){
				holder2.favored.setBackgroundResource(R.drawable.praise_red_small);
			}else{
				holder2.favored.setBackgroundResource(R.drawable.praise_gray_small);
			}
			int pubRelation = items.get(listPosition).getPubRelation();
			boolean destroy = items.get(listPosition).isDestroyed();//是否被销毁
			// Only feed types "10" and "11" set the caption and body; under "10" a post that is
			// not real-name leaves them as inflated, and a real-name vote gets its own caption.
			if ("10".equals(rrr)) {// 标0,只有10、11
				if(items.get(listPosition).isRealName()){// 实名
					if (items.get(listPosition).getIsVote()){// 投票
						holder2.Received.setText("您发起了一个投票:");
					}else {
						holder2.Received.setText("您实名发布了一条说说:");
					}
					holder2.about_icon.setBackgroundResource(R.drawable.home_message);
					holder2.contentHint.setVisibility(View.GONE);
					holder2.tv_content.setText(items.get(listPosition).getContent());
				}
			} else if ("11".equals(rrr)) {
				holder2.Received.setText("您收到\"某" + ChoiceRelation.relationToDescribe(pubRelation, "") + "\"的说说:");
				holder2.about_icon.setBackgroundResource(R.drawable.talk_about_home);
				// A complaint on a live post shows the complaint hint; a destroyed post replaces
				// its text with a gray placeholder whatever its complaint state; any other post
				// hides the hint and shows its content.
				if (items.get(listPosition).getComplaining() && (!destroy)) {// 已提出争议且未销毁
					holder2.contentHint.setVisibility(View.VISIBLE);
					holder2.tv_content.setText(items.get(listPosition).getContent());
					holder2.contentHint.setText("您已提出争议 (如获5人支持，本条将被销毁)");
				}else if (destroy){
					holder2.contentHint.setVisibility(View.VISIBLE);
					holder2.tv_content.setText("看不到了,就差一步啊 :(");
					holder2.tv_content.setTextColor(Color.parseColor("#CCCCCC"));
					holder2.contentHint.setText("本条说说已被您争议成功后销毁...");
				}else {
					holder2.contentHint.setVisibility(View.GONE);
					holder2.tv_content.setText(items.get(listPosition).getContent());
				}
			}
			if (StringUtil.isNullOrEmpty(imageUrl)) {// 如果说说对应图片地址为空，不显示图片
				holder2.contentImage.setVisibility(View.GONE);
			} else { // 有图片，先初始化其imageView为合适高度（防止卡顿），然后异步下载加载图片
				int imageHeight = items.get(listPosition).getImageHeight();
				int imageWidth = items.get(listPosition).getImageWidth();
				ImageSize.initImgSize(imageWidth,imageHeight,holder2.contentImage,context);
				holder2.contentImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imageUrl, holder2.contentImage, options);
			}
		}

		return view;
	}
	/**
	 *  点赞功能，取消或设置点赞
	 * @param position 点击取消或点赞的item的position
	 */
	private void setOrCancelPraise(final int position) {
		HttpClientUtil http=new HttpClientUtil(context);
		AddParams params=AddParams.getInstance();
		RequestParams rp=params.addPraiseOrCancelParams(items.get(position).getId());
		// The endpoint follows the bean's current flag: liked sends remove_favour, not liked sends
		// set_favour. The bean changes only after the server answers with code "10000"; any other
		// code shows the server's message, and a transport failure leaves bean and row untouched.
		String url = "";
		//是否被点赞,根据是否点赞判断向服务器发取消还是点赞请求
		boolean isLiked = items.get(position).getFavoured();
		if (isLiked) url = "feeds/remove_favour";
		else url = "feeds/set_favour";

		http.postWithHeaderAndParams(url, MyApplication.token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform default charset and parsed as a single
				// JSON object.
				String result = new String(arg2);
				JSONObject jObj = JSONObject.parseObject(result);
				String tag = jObj.getString("code");
				if ("10000".equals(tag)) {//10000成功
					updateItemData(position);
				} else {
					ShowToast.showToastMsg(context, jObj.getString("message"));
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,	Throwable arg3) {
			}
		});
	}

	/**
	 *  动态刷新item的布局，只刷新对应position的item(局部刷新)
	 * @param position
	 */
	private void updateItemData(int position) {
		// Example: a liked post with 5 likes becomes unliked with 4, and an unliked post with 5
		// becomes liked with 6.
		int like = items.get(position).getFavourCount();
		boolean isLiked = items.get(position).getFavoured();
		// Flipping both count and flag in the bean makes the next click send the opposite request
		// and keeps re-bound rows correct, also for a row that is off screen.
		items.get(position).setFavourCount(isLiked ? like - 1 : like + 1);
		items.get(position).setFavoured(!isLiked);

		// Adapter positions map to child indexes with one extra row ahead of item 0: position 4
		// with first visible position 2 gives child 3. A negative index means the row is above the
		// screen and a null child means it is below; either way only the bean changes, and that
		// shows when the row is next bound.
		int visiblePosition = listview.getFirstVisiblePosition();
		if (position+1-visiblePosition <0) return;
		View view = listview.getChildAt(position+1-visiblePosition);
		if (view == null) return;
		HolderView holder = (HolderView) view.getTag();
		holder.favored= (ImageView) view.findViewById(R.id.loveType);
		// isLiked holds the state before the flip, so a row that was liked turns gray and a newly
		// liked row turns red and plays the animation.
		if (isLiked) {
			holder.favored.setBackgroundResource(R.drawable.praise_gray_small);
			holder.like_small_data.setText(items.get(position).getFavourCount() + "");
		} else {
			holder.favored.setBackgroundResource(R.drawable.praise_red_small);
			holder.like_small_data.setText(items.get(position).getFavourCount()+"");
			startAnimation(holder);
		}
	}

	/**
	 *  点赞的放大和消失动画
	 */
	private void startAnimation(final HolderView holder) {
		// The large heart is shown and animated, then hidden after 1000 ms by a Handler bound to
		// the calling thread's looper.
		holder.love.setVisibility(View.VISIBLE);
		holder.love.startAnimation(animation);
		holder.love.setImageResource(R.drawable.praise_red_small);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				holder.love.setVisibility(View.GONE);
			}
		}, 1 * 1000);
	}
	/**
	 * 取消正在加载图片的item
	 */
	public void cancelDisplayImg() {
		// Only the newest row's image task is cancelled, because holder2 is the last holder
		// getView built; nothing happens before the first non-empty bind.
		if(imageLoader != null && holder2 !=null && holder2.contentImage !=null){
			imageLoader.cancelDisplayTask(holder2.contentImage);
		}
	}
}
