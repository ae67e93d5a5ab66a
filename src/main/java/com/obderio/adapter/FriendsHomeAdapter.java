/*
 * Adapter for the home feed of FirstPageDataBean items, shown inside a PullImageListView. An empty
 * list still yields one disabled placeholder row. Otherwise each call inflates a new home_item and
 * fills in the time, counts, last comment, a headline chosen by feed type, the dispute or
 * destroyed hint, and an optional image loaded through ImageLoader. Tapping the like controls
 * posts "feeds/set_favour" or "feeds/remove_favour". On a success code, updateItemData flips the
 * item's favoured state and count, and redraws the row only if it is on screen. holder2 always
 * refers to the row bound most recently and is read by the delayed hide and by cancelDisplayImg.
 */
package com.obderio.adapter;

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
import android.widget.RelativeLayout;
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

public class FriendsHomeAdapter extends BaseAdapter {
	public Context context;
	public List<FirstPageDataBean> items;
	/**
	 * Holder of the most recently bound row, replaced on every non-empty getView.
	 */
	HolderView holder2 = null;
	private ImageLoader imageLoader;
	private Animation animation;
	String phone = "";
	/**
	 * Favoured flag of the row currently being bound; it chooses the red or grey heart.
	 */
	private boolean favoured = false;
	private DisplayImageOptions options;
	PullImageListView listview;
	/**
	 * Position whose praise animation plays on its next bind; -1 matches no row and is restored
	 * after the animation.
	 */
	private int currentPraise = -1;

	public FriendsHomeAdapter(List<FirstPageDataBean> items, Context context, String nickName, PullImageListView listview) {
		this.items = items;
		this.context = context;
		this.listview = listview;

		imageLoader = ImageLoader.getInstance();
		// The list view is given the same loader used here.
		this.listview.setImageLoader(imageLoader);

		// Shows a placeholder while loading and decodes as RGB_565 (2 bytes per pixel instead of
		// 4). Bitmaps are cached in memory and on disk and fade in over 100 ms.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_background_color).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		animation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
	}

	@Override
	public int getCount() {

		// Reports 1 when empty so getView can return the placeholder row.
		return items.size() == 0 ? 1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HolderView {
		TextView topName;
		TextView Received;
		EmojiTextView tv;
		TextView Time;
		EmojiTextView Reply_name;
		TextView contentHint;
		RelativeLayout title;
		ImageView contentImage;
		TextView review_small_data;
		TextView like_small_data;
		ImageView about_icon;
		TextView noEmoji;
		FrameLayout layout_like;
		ImageView favored, love;// 代表红心（点赞后）
		LinearLayout ll_redCircle;
		FrameLayout lastComment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (items.size() == 0) {
			view = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
			// The placeholder is disabled so it does not act as a normal feed row.
			view.setEnabled(false);
		} else {
			// convertView is ignored and a new row is inflated every time; the tag is still set so
			// updateItemData can find the holder later.
			holder2 = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.home_item, parent, false);
			view.setEnabled(true);
			holder2.topName = (TextView) view.findViewById(R.id.name);
			holder2.about_icon = (ImageView) view.findViewById(R.id.about_icon);
			holder2.Received = (TextView) view.findViewById(R.id.Received_tv);
			holder2.tv = (EmojiTextView) view.findViewById(R.id.tv);
			holder2.tv.setLineSpacing(7, 1.0f);
			holder2.tv.setIncludeFontPadding(false);
			holder2.Time = (TextView) view.findViewById(R.id.Time);
			holder2.like_small_data = (TextView) view.findViewById(R.id.like_small_data);
			holder2.review_small_data = (TextView) view.findViewById(R.id.review_small_data);
			holder2.Reply_name = (EmojiTextView) view.findViewById(R.id.Reply_name);
			holder2.Reply_name.setLineSpacing(7, 1.0f);
			holder2.contentHint = (TextView) view.findViewById(R.id.hint);
			holder2.title = (RelativeLayout) view.findViewById(R.id.title);
			holder2.ll_redCircle = (LinearLayout) view.findViewById(R.id.ll_redCircle);
			holder2.contentImage = (ImageView) view.findViewById(R.id.iv_contentImage);
			holder2.noEmoji = (TextView) view.findViewById(R.id.no_emojis);
			holder2.layout_like = (FrameLayout) view.findViewById(R.id.layout_like);
			holder2.favored = (ImageView) view.findViewById(R.id.loveType);
			holder2.love = (ImageView) view.findViewById(R.id.redLove);
			holder2.lastComment = (FrameLayout) view.findViewById(R.id.lastComment);

			view.setTag(holder2);
		}

		// The size check keeps a holder left from earlier binds from being filled when the list is
		// empty.
		if (holder2 != null && items.size() != 0) {
			String attachment = null;
			if (position >= 0) {
				attachment = items.get(position).getUrl();
			}
			holder2.ll_redCircle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setOrCancelPraise(position);
				}
			});
			holder2.contentImage.setTag(attachment);
			holder2.Time.setText(TimeUtil.getTime(items.get(position).getCreateDateTime()));
			// Counts are turned into strings so setText takes a CharSequence instead of treating
			// the int as a resource id.
			holder2.like_small_data.setText(items.get(position).getFavourCount() + "");
			holder2.review_small_data.setText(items.get(position).getCommentCount() + "");
			String feedType = items.get(position).getFeedType();
			favoured = items.get(position).getFavoured();

			String content = null;
			// A null or empty last comment hides the comment block. Otherwise text with emoji goes
			// to the EmojiTextView and plain text to the plain TextView. Feed type "10" prefixes
			// the publisher's name, "11" the target's name, and other types leave the text as
			// inflated.
			if (StringUtil.isNullOrEmpty(items.get(position).getLastCommentContent())) {
				holder2.lastComment.setVisibility(View.GONE);
			} else {
				holder2.lastComment.setVisibility(View.VISIBLE);
				content = items.get(position).getLastCommentContent();
				if (StringUtil.isContainsEmoji(content)) {// 含表情
					holder2.Reply_name.setVisibility(View.VISIBLE);
					holder2.noEmoji.setVisibility(View.GONE);
					if ("10".equals(feedType)) {
						holder2.Reply_name.setText(items.get(position).getPubName() + ": " + content);
					} else if ("11".equals(feedType)) {
						holder2.Reply_name.setText(items.get(position).getTargetName() + ": " + content);
					}
				} else {
					holder2.Reply_name.setVisibility(View.GONE);
					holder2.noEmoji.setVisibility(View.VISIBLE);
					if ("10".equals(feedType)) {
						holder2.noEmoji.setText(items.get(position).getPubName() + ": " + content);
					} else if ("11".equals(feedType)) {
						holder2.noEmoji.setText(items.get(position).getTargetName() + ": " + content);
					}
				}
			}
			if (position == currentPraise) {
				if (items.get(position).getFavoured()) {
					holder2.love.setVisibility(View.VISIBLE);
					holder2.love.setImageResource(R.drawable.praise_red_small);
					holder2.love.startAnimation(animation);
					// Hides the heart and clears currentPraise after 1000 ms, using whatever
					// holder2 points to when the runnable runs.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							holder2.love.setVisibility(View.GONE);
							currentPraise = -1;
						}
					}, 1000);
				}
			}
			if (favoured) {
				holder2.favored.setBackgroundResource(R.drawable.praise_red_small);
			} else {
				holder2.favored.setBackgroundResource(R.drawable.praise_gray_small);
			}
			holder2.layout_like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setOrCancelPraise(position);
				}
			});
			int pubRelation = items.get(position).getPubRelation();
			boolean isDestroy = items.get(position).isDestroyed();
			// Type "10" with a real-name publisher hides the top name and hint and shows vote or
			// post wording. Type "11" shows the target name and a relation label from
			// ChoiceRelation.
			if ("10".equals(feedType) && items.get(position).isRealName()) {
				if (items.get(position).getIsVote())
					holder2.Received.setText(items.get(position).getPubName() + "发起了一个投票:");
				else
					// 投票的提示字样不用加实名两个字儿
					holder2.Received.setText(items.get(position).getPubName() + "实名发布了一条说说:");
				holder2.topName.setVisibility(View.GONE);
				holder2.about_icon.setBackgroundResource(R.drawable.home_message);
				holder2.contentHint.setVisibility(View.GONE);// 隐藏
				holder2.tv.setText(items.get(position).getContent());
			} else if ("11".equals(feedType)) {
				holder2.topName.setVisibility(View.VISIBLE);
				holder2.topName.setText(items.get(position).getTargetName());
				holder2.Received.setText("收到\"某" + ChoiceRelation.relationToDescribe(pubRelation, "") + "\"的说说:");
				holder2.about_icon.setBackgroundResource(R.drawable.talk_about_home);
				// A live dispute shows the content plus the dispute hint. A destroyed item
				// replaces the content with a notice, and the later colour call leaves it at
				// #CCCCCC.
				if (items.get(position).getComplaining() && !isDestroy) {// 正在被争议的提示
					holder2.contentHint.setVisibility(View.VISIBLE);
					holder2.tv.setText(items.get(position).getContent());
					holder2.contentHint.setText(items.get(position).getTargetName() + "已提出争议 (如获5人支持，本条将被销毁)");
				} else if (isDestroy) {// 被销毁的提示
					holder2.contentHint.setVisibility(View.VISIBLE);
					holder2.tv.setTextColor(Color.parseColor("#999999"));
					holder2.tv.setText("看不到了,就差一步啊 :(");
					holder2.tv.setTextColor(Color.parseColor("#CCCCCC"));
					holder2.contentHint.setText("本条说说已被" + items.get(position).getTargetName() + "争议成功后销毁...");
				} else {
					holder2.contentHint.setVisibility(View.GONE);// 正常情况下直接隐藏
					holder2.tv.setTextColor(Color.parseColor("#585858"));
					holder2.tv.setText(items.get(position).getContent().trim());// 正常显示该条说说
				}
			}
			// The view is sized from the item's stored width and height before loading, so the row
			// has its final size before the bitmap arrives.
			if (!StringUtil.isNullOrEmpty(attachment)) {
				int imageWidth = items.get(position).getImageWidth();
				int imageHeight = items.get(position).getImageHeight();
				ImageSize.initImgSize(imageWidth, imageHeight, holder2.contentImage, context);
				holder2.contentImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(attachment, holder2.contentImage, options);
			} else {
				holder2.contentImage.setVisibility(View.GONE);// 说说不含图片的情况下设置成隐藏
			}
		}
		return view;
	}

	/**
	 * The endpoint follows the item's current state: favoured removes the praise, otherwise sets
	 * it. Failures are ignored here, and the item is only changed after a success code.
	 */
	private void setOrCancelPraise(final int position) {
		HttpClientUtil http = new HttpClientUtil(context);
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addPraiseOrCancelParams(items.get(position).getId());
		String url;
		if (items.get(position).getFavoured()) {
			url = "feeds/remove_favour";
		} else {
			url = "feeds/set_favour";
		}
		http.postWithHeaderAndParams(url, MyApplication.token, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = new String(arg2);
				JSONObject object = JSONObject.parseObject(json);
				String code = object.getString("code");
				if ("10000".equals(code)) {
					updateItemData(position);
				} else {
					ShowToast.showToastMsg(context, object.getString("message"));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {}
		});
	}

	private void updateItemData(int itemIndex) {
		// Adds 1 for the list's header row. E.g. itemIndex 4 with first visible position 2 gives
		// child 3; a row above the screen gives a negative offset and no view.
		int position = itemIndex + 1;// header view
		int visiblePosition = listview.getFirstVisiblePosition();
		// Item data is always updated; only a row that is currently visible is redrawn here.
		View view = position - visiblePosition >= 0 ? listview.getChildAt(position - visiblePosition) : null;
		// The item data below changes even when no visible row or holder is found.
		HolderView holder = view == null ? null : (HolderView) view.getTag();
		if (holder != null) {
			holder.favored = (ImageView) view.findViewById(R.id.loveType);
		}
		// Toggles the praise state. A favoured item with count 7 drops to 6 and turns grey; an
		// unfavoured one with 7 rises to 8, turns red and plays the heart animation.
		if (items.get(itemIndex).getFavoured()) {
			items.get(itemIndex).setFavourCount(items.get(itemIndex).getFavourCount() - 1);
			items.get(itemIndex).setFavoured(false);
			if (holder != null) {
				holder.favored.setBackgroundResource(R.drawable.praise_gray_small);
				holder.like_small_data.setText(items.get(itemIndex).getFavourCount() + "");
			}
		} else {
			items.get(itemIndex).setFavourCount(items.get(itemIndex).getFavourCount() + 1);
			items.get(itemIndex).setFavoured(true);
			if (holder != null) {
				holder.favored.setBackgroundResource(R.drawable.praise_red_small);
				holder.like_small_data.setText(items.get(itemIndex).getFavourCount() + "");
				startAnimation(holder);
			}
		}
	}

	/**
	 * Shows the red heart, runs the praise animation and hides the heart again after 1000 ms.
	 */
	private void startAnimation(HolderView holder) {
		holder.love.setVisibility(View.VISIBLE);
		holder.love.startAnimation(animation);
		holder.love.setImageResource(R.drawable.praise_red_small);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				holder.love.setVisibility(View.GONE);
			}
		}, 1000);
	}

	// 取消下载图片http请求
	public void cancelDisplayImg() {
		// Cancels only the image load of the most recently bound row.
		if (imageLoader != null) {
			if (holder2 != null && holder2.contentImage != null) {
				imageLoader.cancelDisplayTask(holder2.contentImage);
			}
		}
	}

}
