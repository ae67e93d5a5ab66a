/*
 * Binds push messages into list rows, choosing between two layouts by the message type. Any type
 * other than "5000" is drawn as a system message: it shows a fixed title, the message title and a
 * system icon on a colored frame. Type "5000" shows the content in an emoji-capable or plain text
 * view and shows the sender's name. Its avatar is taken from a head image URL, else from the
 * mobile number, else a generated background. Each bind also sets the unread dot and the
 * pinned-row background, because rows are recycled and would otherwise keep old states.
 */
package com.obderio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obderio.R;
import com.obderio.bean.JpushMessageBean;
import com.obderio.emoji.EmojiTextView;
import com.obderio.util.ImageByMobileOrCreateTime;
import com.obderio.util.StringUtil;
import com.obderio.util.TimeUtil;

import java.util.LinkedList;

/**
 * 消息页面 ListView Adapter
 *
 */
public class MessageFragmentAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared across getView calls and holds the holder of the row currently being bound, so it is
	 * only valid within one getView call.
	 */
	private holderView holderview;
	/**
	 * Public and replaceable through setItems; getView reads it by position on every bind.
	 */
	public LinkedList<JpushMessageBean> items;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@SuppressLint("UseSparseArrays")
	public MessageFragmentAdapter(LinkedList<JpushMessageBean> items,
			Context context) {
		super();
		this.items = items;
		this.context = context;
		// RGB_565 uses 2 bytes per pixel instead of 4. The same default avatar is shown while
		// loading and on failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.default_avatar_rectangle)
				.showImageOnFail(R.drawable.default_avatar_rectangle)
				.cacheOnDisk(true)
				.cacheInMemory(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads straight from items, so the list must be non-null and the position in range.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holderview = new holderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.the_news_item, null);
			holderview.name = (TextView) convertView.findViewById(R.id.name);
			holderview.noEmoji = (TextView) convertView
					.findViewById(R.id.no_emoji);
			holderview.time = (TextView) convertView
					.findViewById(R.id.Received_time);
			holderview.Received = (EmojiTextView) convertView
					.findViewById(R.id.Received);
			// Adds 7 pixels of extra line spacing with a multiplier of 1, set once when the row is
			// created rather than on every bind.
			holderview.Received.setLineSpacing(7, 1);
			holderview.smallRed = (ImageView) convertView
					.findViewById(R.id.smallRed);
			holderview.HeadImage_iv = (ImageView) convertView
					.findViewById(R.id.HeadImage_iv);
			holderview.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.HeadImage_layout);
			holderview.itemImage = (ImageView) convertView
					.findViewById(R.id.HeadImage);
			holderview.layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_new_item);
			convertView.setTag(holderview);
		} else {
			holderview = (holderView) convertView.getTag();
		}
		String msg_type = items.get(position).getMsg_type();
		// Tagging these three views with the position lets findViewWithTag(position) below return
		// each view itself, since that lookup checks the view before its children.
		holderview.itemImage.setTag(position);
		holderview.frameLayout.setTag(position);
		holderview.HeadImage_iv.setTag(position);
		// Every type other than "5000", including null, takes the system-message layout.
		if (!"5000".equals(msg_type)) {
			holderview.name
					.setText("\u7cfb\u7edf\u6d88\u606f");
			holderview.Received.setVisibility(View.GONE);
			holderview.noEmoji.setVisibility(View.VISIBLE);
			holderview.noEmoji.setText(items.get(position).getMsgTitle());
		} else {
			// 判断消息是否含有Emoji
			if (StringUtil.isContainsEmoji(items.get(position).getContent())) {
				holderview.Received.setVisibility(View.VISIBLE);
				holderview.noEmoji.setVisibility(View.GONE);
				holderview.Received.setText(items.get(position).getContent());
			} else {
				holderview.Received.setVisibility(View.GONE);
				holderview.noEmoji.setVisibility(View.VISIBLE);
				holderview.noEmoji.setText(items.get(position).getContent());
			}
			String name = items.get(position).getNameFrom();
			if (StringUtil.isNullOrEmpty(name)) {
				// A null or empty sender name is replaced by a fixed fallback literal for display
				// only; the bean's own name stays unchanged.
				name = "\u795e\u79d8\u4eba";
			}
			holderview.name.setText(name);
		}
		holderview.time
				.setText(TimeUtil.getTime(items.get(position).getDate()));
		if (!"5000".equals(msg_type)) {
			holderview.HeadImage_iv.setVisibility(View.GONE);
			FrameLayout frameLayout = (FrameLayout) holderview.frameLayout
					.findViewWithTag(position);
			frameLayout.setVisibility(View.VISIBLE);
			// System rows always use a solid #66ccff frame with the system icon instead of a
			// loaded avatar.
			frameLayout.setBackgroundColor(Color.parseColor("#66ccff"));
			holderview.itemImage.setImageResource(R.drawable.system_message);
		} else {
			String headUrl = items.get(position).getFileKeyTo();
			String mobile = items.get(position).getMobileTo();
			// Avatar precedence: a non-empty head image URL is loaded through ImageLoader;
			// otherwise a non-empty mobile number is passed to ImageByMobileOrCreateTime;
			// otherwise the frame is shown instead of the image.
			if (!StringUtil.isNullOrEmpty(headUrl)) {
				holderview.frameLayout.setVisibility(View.GONE);
				holderview.HeadImage_iv.setVisibility(View.VISIBLE);
				imageLoader.displayImage(headUrl, holderview.HeadImage_iv,
						options);
			} else if (!StringUtil.isNullOrEmpty(mobile)) {
				holderview.frameLayout.setVisibility(View.GONE);
				holderview.HeadImage_iv.setVisibility(View.VISIBLE);
				ImageByMobileOrCreateTime.loadHeadImage((ImageView)holderview.HeadImage_iv.findViewWithTag(position),
                        mobile, null);
			} else {
				ImageView imageView = (ImageView) holderview.HeadImage_iv
						.findViewWithTag(position);
				imageView.setVisibility(View.GONE);
				FrameLayout frameLayout = (FrameLayout) holderview.frameLayout
						.findViewWithTag(position);
				frameLayout.setVisibility(View.VISIBLE);
				ImageView view = (ImageView) holderview.itemImage
						.findViewWithTag(position);
				String name = items.get(position).getNameFrom();
				// This compares the raw name from the bean with the same fallback literal used
				// above, so a null or empty name goes to the else branch. Only a matching name
				// uses the sender avatar and session creation date, and nothing is loaded when
				// that date is empty.
				if ("\u795e\u79d8\u4eba".equals(name)) {
					String sessionCreateDate = items.get(position)
							.getSessionCreateDate();
					if (!StringUtil.isNullOrEmpty(sessionCreateDate)) {
						ImageByMobileOrCreateTime.loadMsgHeadImage(items
								.get(position).getAvatarFrom(), frameLayout,
								view, sessionCreateDate);
					}
				} else {
					// Other names get a default head image over a background that
					// ImageByMobileOrCreateTime picks from the name.
					view.setImageResource(R.drawable.friend_default_head);
					ImageByMobileOrCreateTime.loadBackGroundByName(frameLayout,
							name);
				}
			}
		}
		// An isRead of 0 shows the unread dot. Any other value hides it with INVISIBLE, which
		// keeps its space so the row layout does not shift.
		if (items.get(position).getIsRead() == 0) {
			holderview.smallRed.setVisibility(View.VISIBLE);
		} else {
			holderview.smallRed.setVisibility(View.INVISIBLE);
		}
		// Only isTop equal to 1 gets the flat #F8FCF1 background; other rows get the clickable
		// item background back, since a recycled row may have been pinned.
		if (items.get(position).getIsTop() == 1) {
			holderview.layout.setBackgroundColor(Color.parseColor("#F8FCF1"));
		} else {
			holderview.layout
					.setBackgroundResource(R.drawable.item_click_background);
		}
		return convertView;
	}

	final static class holderView {
		TextView name;
		TextView time;
		EmojiTextView Received;
		ImageView smallRed;
		ImageView itemImage;
		ImageView HeadImage_iv;
		FrameLayout frameLayout;
		TextView noEmoji;
		RelativeLayout layout;
	}

	public LinkedList<JpushMessageBean> getItems() {
		return items;
	}

	/**
	 * Replaces the list reference only; callers must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setItems(LinkedList<JpushMessageBean> items) {
		this.items = items;
	}
}
