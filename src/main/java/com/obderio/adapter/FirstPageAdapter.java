/*
 * Binds a list of feed entries to home-feed rows in a PullImageListView, one row per entry,
 * reusing inflated rows through a cached holder. getView copies each entry's feed type, relation
 * codes, favour state and counts into shared fields, then picks which publisher and target blocks,
 * phrases, times and hint texts to show. It looks up contact avatars by mobile number in the local
 * Contacts table. Tapping the publisher or target opens a home page or a private-message screen,
 * tapping the heart posts a favour toggle to the server, and a successful reply flips the entry
 * and updates the visible row in place with a floating-heart animation.
 */
package com.obderio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obderio.R;
import com.obderio.activity.FriendsHomeActivity;
import com.obderio.activity.MyHomeActivity;
import com.obderio.activity.SendPrivateMsgActivity;
import com.obderio.application.MyApplication;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.ShareDialog;
import com.obderio.emoji.EmojiTextView;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.ChoiceRelation;
import com.obderio.util.FaceUtil;
import com.obderio.util.ImageByMobileOrCreateTime;
import com.obderio.util.ImageSize;
import com.obderio.util.StringUtil;
import com.obderio.util.TimeUtil;
import com.obderio.view.PullImageListView;

import java.util.List;

import org.apache.http.Header;

public class FirstPageAdapter extends BaseAdapter {

	/**
	 * Entries are read by position everywhere. updateItemData also changes their favour flag and
	 * count in place, so the caller's list sees those changes.
	 */
	private List<FirstPageDataBean> items;
	private Activity context;
	private String recommend;
	private String feedType;
	/**
	 * Scratch state for whichever row getView is binding. These fields are overwritten on every
	 * call, so they only describe the row most recently bound.
	 */
	private holderView holderview = null;
	/**
	 * Relation code of the target to the viewer. The bottom texts show "0" as yourself, "1" as a
	 * friend, "2" as a friend of a friend and "3" as nearby. setBackground reads this field
	 * instead of the entry, and the target click listener also writes it.
	 */
	private String targetRelationToViewer = "";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions avatarOption;
	private Boolean favored = false;
	private boolean isVote = false;
	/**
	 * Used only by getAvatarByMobile to read contact avatar keys.
	 */
	private SQLiteDBHelperManager sqlite;
	/**
	 * Needed so updateItemData can map an item index to a currently visible child view.
	 */
	private PullImageListView listview;
	/**
	 * Loaded once in the constructor and reused for every floating-heart animation.
	 */
	private Animation animation;

	public FirstPageAdapter(List<FirstPageDataBean> data, Activity context,
			SQLiteDBHelperManager sqliteUtil, PullImageListView listview) {
		super();
		this.items = data;
		this.context = context;
		this.sqlite = sqliteUtil;
		this.listview = listview;
		imageLoader = ImageLoader.getInstance();
		// Hands the shared image loader to the list view.
		listview.setImageLoader(imageLoader);
		// Content images are decoded as RGB_565, scaled EXACTLY and cached in memory and on disk.
		// The avatar options below add a circular displayer with radius 100 and a default small
		// avatar while loading.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_background_color)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build();
		// 加载头像时，图片的配置项(默认头像)
		avatarOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_small)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer(100)).build();
		animation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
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
		// The id is just the position, so it changes whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its subviews are looked up once, then stored as the row's
		// tag. Recycled rows take their holder back from that tag.
		if (convertView == null) {
			holderview = new holderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.the_home_page_item, null);
			holderview.pubWithAvatar = (RelativeLayout) convertView
					.findViewById(R.id.pubWithAvatar);
			holderview.pubName = (TextView) convertView
					.findViewById(R.id.pubName);
			holderview.pubAvatar = (ImageView) convertView
					.findViewById(R.id.pubAvatar);
			holderview.pubNoAvatar = (LinearLayout) convertView
					.findViewById(R.id.pubNoAvatar);
			holderview.pub_avatar = (ImageView) convertView
					.findViewById(R.id.pub_avatar);
			holderview.pub_name = (TextView) convertView
					.findViewById(R.id.pub_name);
			holderview.targetWithAvatar = (RelativeLayout) convertView
					.findViewById(R.id.targetWithAvatar);
			holderview.targetName = (TextView) convertView
					.findViewById(R.id.targetName);
			holderview.targetAvatar = (ImageView) convertView
					.findViewById(R.id.targetAvatar);
			holderview.target_name = (TextView) convertView
					.findViewById(R.id.target_name);
			holderview.action_icon = (ImageView) convertView
					.findViewById(R.id.action_icon);
			holderview.time = (TextView) convertView
					.findViewById(R.id.first_time);
			holderview.dui = (TextView) convertView.findViewById(R.id.dui);
			holderview.shuo = (TextView) convertView.findViewById(R.id.shuo);
			holderview.Content = (EmojiTextView) convertView
					.findViewById(R.id.Content);
			// Adds 6 px of extra spacing between lines with a multiplier of 1.
			holderview.Content.setLineSpacing(6f, 1f);// 设置行距
			holderview.Content.setIncludeFontPadding(false);
			holderview.contentHint = (TextView) convertView
					.findViewById(R.id.hint);
			holderview.invite = (TextView) convertView
					.findViewById(R.id.invite_hint);
			holderview.favored = (ImageView) convertView
					.findViewById(R.id.loveType);
			holderview.share = (ImageView) convertView
					.findViewById(R.id.iv_share);
			holderview.love = (ImageView) convertView
					.findViewById(R.id.redLove);
			holderview.bottomFeedTypeImage = (ImageView) convertView
					.findViewById(R.id.Question);
			holderview.contentImage = (ImageView) convertView
					.findViewById(R.id.iv_contentImage);
			holderview.bottomReceived = (TextView) convertView
					.findViewById(R.id.bottom_msgPlace);
			holderview.love_number = (TextView) convertView
					.findViewById(R.id.love_number);
			holderview.Review_number = (TextView) convertView
					.findViewById(R.id.Review_number);
			holderview.bottom = (RelativeLayout) convertView
					.findViewById(R.id.rl_bottom);
			holderview.layout_like = (FrameLayout) convertView
					.findViewById(R.id.layout_like);
			convertView.setTag(holderview);
		} else {
			holderview = (holderView) convertView.getTag();
		}

		String attachment = items.get(position).getUrl();// 获取图片
		// All per-row values are copied into fields before any setBackground call, because
		// setBackground reads targetRelationToViewer from the field.
		favored = items.get(position).getFavoured();
		holderview.love_number.setText(items.get(position).getFavourCount() + "");
		holderview.Review_number.setText(items.get(position).getCommentCount()
				+ "");
		recommend = items.get(position).getRecommend(); // 获得已被推荐或未被推荐
		feedType = items.get(position).getFeedType();
		isVote = items.get(position).getIsVote();
		targetRelationToViewer = items.get(position).getTargetRelationToViewer();
		Boolean isRealName = items.get(position).isRealName(); 
		
		// Listeners are reattached on every bind, and each clickable view's tag is set to the
		// position so the shared listeners know which entry was tapped.
		holderview.pubWithAvatar.setOnClickListener(onclickListener);
		holderview.pubWithAvatar.setTag(position); // 点击“发话人”跳转到对应好友页面
		holderview.pubNoAvatar.setOnClickListener(onclickListener);
		holderview.pubNoAvatar.setTag(position);
		holderview.targetWithAvatar.setOnClickListener(onClickListener);
		holderview.targetWithAvatar.setTag(position); // 点击“被发话人”跳转到对应好友页面
		holderview.target_name.setOnClickListener(onClickListener);
		holderview.target_name.setTag(position);
		holderview.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share view's tag holds the loaded content bitmap. It is null if the entry
				// has no image or the load has not completed yet.
				new ShareDialog(context, items.get(position),
						(Bitmap) v.getTag()).showDialog();
			}
		});
		holderview.layout_like.setOnClickListener(new View.OnClickListener() { // 点赞或取消点赞
					@Override
					public void onClick(View v) {
						setOrCancelPraise(position);
					}
				});
		// startAnimation compares against this position tag to tell whether the row has been
		// rebound since the animation began.
		holderview.love.setTag(position);
		if (favored) { // 已赞
			holderview.favored.setImageResource(R.drawable.praise_red_small);
			holderview.love.setVisibility(View.VISIBLE);
		} else { // 未赞
			holderview.favored.setImageResource(R.drawable.praise_gray_small);
			holderview.love.setVisibility(View.GONE);
		}

		// Resets the text colour, because the destroyed-post branch greys it and recycled rows
		// would keep that grey.
		holderview.Content.setTextColor(Color.parseColor("#585858"));
		// The time is hidden by default and only shown by the branches that set it. The content
		// section further down may hide it again.
		holderview.time.setVisibility(View.GONE); // 默认隐藏时间
		String targetName = items.get(position).getTargetName();
		// Names longer than four characters are cut, for example "ABCDEFG" becomes "ABCD...". This
		// truncated name is reused in the bottom text and the dispute hint.
		if (!StringUtil.isNullOrEmpty(targetName) && targetName.length() > 4) {
			targetName = targetName.substring(0, 4) + "...";
		}
		int pubRelation = items.get(position).getPubRelation();
		String sex = items.get(position).getPubGender();
		// Feed type "10" shows only the publisher. The target views and the trailing verb are
		// hidden, and the time is shown only for non-vote posts.
		if ("10".equals(feedType)) { // 显示对一群人说的视图
			holderview.targetWithAvatar.setVisibility(View.GONE);
			holderview.target_name.setVisibility(View.GONE);
			holderview.shuo.setVisibility(View.GONE);
			if (isVote) {
				holderview.dui.setText("发起了一个投票:");
			} else {
				holderview.dui.setText("对大家说:");
				holderview.time.setVisibility(View.VISIBLE);
				holderview.time.setText(TimeUtil.getTime(items.get(position).getCreateDateTime()));
			}
			if (isRealName) {
				String name_public = items.get(position).getPubName();
				if (name_public.length() > 4) {
					name_public = name_public.substring(0, 4) + "...";
				}
				// When the target relation is "0", the avatar comes from the application's own
				// URL. Otherwise a contact avatar is looked up by the publisher's mobile number.
				// Without an avatar, the text-only publisher block is used.
				if (targetRelationToViewer.equals("0")) { // 实名，对自己说
					String url = this.getMyApplicationContext().getUrl();
					// 如果头像存在
					if (!StringUtil.isNullOrEmpty(url)) {
						holderview.pubNoAvatar.setVisibility(View.GONE);
						holderview.pubWithAvatar.setVisibility(View.VISIBLE);
						holderview.pubName.setText(name_public);
						setBackground(position, holderview.pubName, 1);
						imageLoader.displayImage(url, holderview.pubAvatar,
								avatarOption);
					} else {
						holderview.pubNoAvatar.setVisibility(View.VISIBLE);
						holderview.pubWithAvatar.setVisibility(View.GONE);
						holderview.pub_avatar.setVisibility(View.GONE);
						holderview.pub_name.setText(name_public);
						setBackground(position, holderview.pubNoAvatar, 1);
					}
				} else { // 实名，对朋友或朋友的朋友或附近的人
					if (items.get(position).getPubMobile() != null) { // 对朋友和朋友的朋友
						String urlM = getAvatarByMobile(items.get(position)
								.getPubMobile());
						if (!StringUtil.isNullOrEmpty(urlM)) {
							holderview.pubNoAvatar
									.setVisibility(View.GONE);
							holderview.pubWithAvatar
									.setVisibility(View.VISIBLE);
							holderview.pubName.setText(name_public);
							setBackground(position, holderview.pubName, 1);
							imageLoader.displayImage(urlM,
									holderview.pubAvatar, avatarOption);// 要加载的图片，显示图片的控件，配置项-默认头像
						} else { // 头像不存在
							holderview.pubNoAvatar.setVisibility(View.VISIBLE);
							holderview.pubWithAvatar.setVisibility(View.GONE);
							holderview.pub_avatar.setVisibility(View.GONE);
							holderview.pub_name.setText(name_public);
							setBackground(position, holderview.pubNoAvatar, 1);
						}
					} else { // 对附近的人
						holderview.pubNoAvatar.setVisibility(View.VISIBLE);
						holderview.pubWithAvatar.setVisibility(View.GONE);
						holderview.pub_avatar.setVisibility(View.GONE);
						holderview.pub_name.setText(name_public);
						setBackground(position, holderview.pubNoAvatar, 1);
					}
				}
			} else { // 匿名
				// Anonymous publishers are shown with a fixed name and a face resource picked from
				// the entry's avatar value.
				holderview.pubNoAvatar.setVisibility(View.VISIBLE);
				holderview.pubWithAvatar.setVisibility(View.GONE);
				holderview.pub_name.setText("神秘人");
				holderview.pub_avatar.setVisibility(View.VISIBLE);
				holderview.pub_avatar.setImageResource(FaceUtil
						.getResources(items.get(position).getPubAvatar()));
				setBackground(position, holderview.pubNoAvatar, 1);
			}
		} else if ("11".equals(feedType) || "20".equals(feedType)
				|| "21".equals(feedType) || "30".equals(feedType)) {
			// 对一个人说时，匿名和实名对待一样，显示对它说的人
			holderview.pubNoAvatar.setVisibility(View.VISIBLE);
			// For these feed types the publisher always uses the text-only block with a face
			// resource, whether real-name or not.
			holderview.pubWithAvatar.setVisibility(View.GONE);
			holderview.pub_avatar.setVisibility(View.VISIBLE);
			holderview.pub_avatar.setImageResource(FaceUtil
					.getResources(items.get(position).getPubAvatar()));
			String gender = ChoiceRelation.sexToDescribe(sex);

			if ("11".equals(feedType)) {
				holderview.dui.setText("对");
				holderview.shuo.setVisibility(View.VISIBLE);
				holderview.time.setVisibility(View.VISIBLE);
				holderview.time.setText(TimeUtil.getTime(items.get(position).getCreateDateTime()));
				// Type "11" passes an empty gender to relationToDescribe and adds no gender
				// prefix. Types 20, 21 and 30 prepend the gender text and also pass it in.
				holderview.pub_name.setText("某"
						+ ChoiceRelation.relationToDescribe(pubRelation, ""));
			} else if ("20".equals(feedType)) {
				holderview.dui.setText("赞");
				holderview.shuo.setVisibility(View.GONE);
				holderview.time.setVisibility(View.GONE);
				holderview.pub_name.setText("某"
						+ gender
						+ ChoiceRelation.relationToDescribe(pubRelation, gender));
			} else if ("21".equals(feedType)) {
				holderview.dui.setText("掐");
				holderview.shuo.setVisibility(View.GONE);
				holderview.time.setVisibility(View.GONE);
				holderview.pub_name.setText("某"
						+ gender
						+ ChoiceRelation.relationToDescribe(pubRelation, gender));
			} else if ("30".equals(feedType)) {
				holderview.dui.setText("暗恋");
				holderview.shuo.setVisibility(View.GONE);
				holderview.time.setVisibility(View.GONE);
				holderview.pub_name.setText("某"
						+ gender
						+ ChoiceRelation.relationToDescribe(pubRelation, gender));
			}
			// The viewer's own avatar comes from the application context. If that is empty, it
			// falls back to MyApplication.ownerInfo.
			if (targetRelationToViewer.equals("0")) { // 对自己说
				String url = this.getMyApplicationContext().getUrl();
				if (StringUtil.isNullOrEmpty(url)) {
					url = MyApplication.ownerInfo.getUrl();
				}
				if (!StringUtil.isNullOrEmpty(url)) {
					holderview.targetWithAvatar.setVisibility(View.VISIBLE);
					holderview.target_name.setVisibility(View.GONE);
					holderview.targetName.setText(targetName);
					setBackground(position, holderview.targetName, 2);
					imageLoader.displayImage(url, holderview.targetAvatar,
							avatarOption);
				} else { // 头像不存在
					holderview.targetWithAvatar.setVisibility(View.GONE);
					holderview.target_name.setVisibility(View.VISIBLE);
					holderview.target_name.setText(targetName);
					setBackground(position, holderview.target_name, 2);
				}
			} else if (targetRelationToViewer.equals("1")) { // 对朋友说
				// A friend target gets an avatar only when a mobile number is present and the
				// Contacts table has a file key for it. Otherwise the plain name is shown.
				if (items.get(position).getTargetMobile() != null) {
					String url = getAvatarByMobile(items.get(position)
							.getTargetMobile());
					if (!StringUtil.isNullOrEmpty(url)) {
						holderview.targetWithAvatar.setVisibility(View.VISIBLE);
						holderview.target_name.setVisibility(View.GONE);
						holderview.targetName.setText(targetName);
						setBackground(position, holderview.targetName, 2);
						imageLoader.displayImage(url, holderview.targetAvatar,
								avatarOption);
					} else { // 头像不存在
						holderview.targetWithAvatar.setVisibility(View.GONE);
						holderview.target_name.setVisibility(View.VISIBLE);
						holderview.target_name.setText(targetName);
						setBackground(position, holderview.target_name, 2);
					}
				} else {
					holderview.targetWithAvatar.setVisibility(View.GONE);
					holderview.target_name.setVisibility(View.VISIBLE);
					holderview.target_name.setText(targetName);
					setBackground(position, holderview.target_name, 2);
				}
			} else { // 对朋友的朋友或附近的人
				// Friend-of-friend, nearby and any other relation codes always show the target as
				// plain text.
				holderview.targetWithAvatar.setVisibility(View.GONE);
				holderview.target_name.setVisibility(View.VISIBLE);
				holderview.target_name.setText(targetName);
				setBackground(position, holderview.target_name, 2);
			}
			// The publisher background is set after the target branch, using background mode 1.
			setBackground(position, holderview.pubNoAvatar, 1);
		}
		holderview.bottomFeedTypeImage
				.setBackgroundResource(R.drawable.bottom_people);
		// An invite text replaces the time in the default content branch below.
		if (!StringUtil.isNullOrEmpty(items.get(position).getInvitesInfo())) {
			holderview.invite.setVisibility(View.VISIBLE);
			holderview.invite.setText(items.get(position).getInvitesInfo());
		} else {
			holderview.invite.setVisibility(View.GONE);
		}

		// A recommended entry ("1") always gets the system-recommendation text, whatever its feed
		// type or relation.
		if (("1").equals(recommend)) {
			holderview.bottomReceived.setText("来自系统推荐");
		} else if ("10".equals(feedType)) {
			if (isRealName) {
				String name_public = items.get(position).getPubName();
				if (name_public.length() > 4) {
					name_public = name_public.substring(0, 4) + "...";
				}
				if (("0").equals(targetRelationToViewer)) {
					holderview.bottomReceived.setText("\"" + name_public
							+ "\"是您自己");
				} else if (("1").equals(targetRelationToViewer)) {
					holderview.bottomReceived.setText("\"" + name_public
							+ "\"是您的朋友");
				} else if (("2").equals(targetRelationToViewer)) {
					holderview.bottomReceived.setText("\"" + name_public
							+ "\"是您朋友的朋友");
				} else if (("3").equals(targetRelationToViewer)) {
					holderview.bottomReceived.setText("来自附近的人");
				}
			} else {
				// For anonymous group posts, every relation except "3" reads as coming from the
				// friend circle.
				if(!("3").equals(targetRelationToViewer)){
					holderview.bottomReceived.setText("来自朋友圈");
				}else{
					holderview.bottomReceived.setText("来自附近的人");
				}
			}
		} else if ("11".equals(feedType) || "20".equals(feedType)
				|| "21".equals(feedType) || "30".equals(feedType)) {
			// Uses the truncated target name, so "ABCDEFG" appears as "ABCD..." in the quotes.
			if (("0").equals(targetRelationToViewer)) {
				holderview.bottomReceived.setText("\"" + targetName + "\"是您自己");
			} else if (("1").equals(targetRelationToViewer)) {
				holderview.bottomReceived.setText("\"" + targetName + "\"是您的朋友");
			} else if (("2").equals(targetRelationToViewer)) {
				holderview.bottomReceived.setText("\"" + targetName
						+ "\"是您朋友的朋友");
			} else if (("3").equals(targetRelationToViewer)) {
				holderview.bottomReceived.setText("来自附近的人");
			}
		}
		boolean destroy = items.get(position).isDestroyed();
		// The action icon is hidden first, so a recycled row only shows one for types 20, 21 and
		// 30.
		holderview.action_icon.setVisibility(View.GONE);
		if ("20".equals(feedType)) {
			// The counter texts use the full, untruncated target name. For example, an admiration
			// count of 3 gives the name in quotes followed by a count of 3.
			holderview.Content.setText("\""
					+ items.get(position).getTargetName() + "\"共计收到赞赏"
					+ items.get(position).getAdmirationCount() + "次!");
			holderview.contentHint.setVisibility(View.VISIBLE);
			holderview.contentHint.setText("赞赏将使喜爱的人社交指数+15,关注度+10");
			holderview.action_icon.setVisibility(View.VISIBLE);
			holderview.action_icon.setImageResource(R.drawable.praise_action);
		} else if ("21".equals(feedType)) {
			holderview.Content.setText("\""
					+ items.get(position).getTargetName() + "\"共计被掐了"
					+ items.get(position).getDespiseCount() + "次!");
			holderview.contentHint.setVisibility(View.VISIBLE);
			holderview.contentHint.setText("掐一下将使目标人物社交指数-15,关注度+10");
			holderview.action_icon.setVisibility(View.VISIBLE);
			holderview.action_icon.setImageResource(R.drawable.qia_icon);
		} else if ("30".equals(feedType)) {
			holderview.Content.setText("\"" + items.get(position).getTargetName()
					+ "\"当前正被" + items.get(position).getSecretLoveCount() + "人暗恋中!");
			holderview.contentHint.setVisibility(View.VISIBLE);
			holderview.contentHint.setText("暗恋将使目标人物社交指数+30,关注度+20");
			holderview.action_icon.setVisibility(View.VISIBLE);
			holderview.action_icon.setImageResource(R.drawable.love_icon);
		} else if ("11".equals(feedType)) {
			// A disputed post that is not yet destroyed shows its content and a hint that five
			// supporters destroy it. A destroyed post shows grey placeholder text instead of the
			// content.
			if (items.get(position).getComplaining() && !destroy) {
				holderview.contentHint.setVisibility(View.VISIBLE);
				holderview.time.setVisibility(View.GONE);
				holderview.Content.setText(items.get(position).getContent().trim());
				holderview.contentHint.setText(targetName + "已提出争议 (如获5人支持，本条将被销毁)");
			} else if (destroy) {
				holderview.contentHint.setVisibility(View.VISIBLE);
				holderview.Content.setText("看不到了,就差一步啊 :(");
				holderview.Content.setTextColor(Color.parseColor("#CCCCCC"));
				// The destroyed hint names the viewer when the target is the viewer ("0").
				// Otherwise it names the truncated target.
				if ("0".equals(targetRelationToViewer)) {
					holderview.contentHint.setText("本条说说已被您争议成功后销毁...");
				} else {
					holderview.contentHint.setText("本条说说已被"
							+ targetName + "争议成功后销毁...");
				}
				holderview.time.setVisibility(View.GONE);
			} else {
				holderview.contentHint.setVisibility(View.GONE);
				holderview.time.setVisibility(View.VISIBLE);
				holderview.time.setText(TimeUtil.getTime(items.get(position).getCreateDateTime()));
				holderview.Content.setText(items.get(position).getContent().trim());
			}
		} else {
			// Every other feed type shows the trimmed content, and shows the time only when there
			// is no invite text.
			holderview.contentHint.setVisibility(View.GONE);
			holderview.Content.setText(items.get(position).getContent().trim());
			if (!StringUtil.isNullOrEmpty(items.get(position).getInvitesInfo())) {
				holderview.time.setVisibility(View.GONE);
			} else {
				holderview.time.setVisibility(View.VISIBLE);
				holderview.time.setText(TimeUtil.getTime(items.get(position).getCreateDateTime()));
			}
		}

		// Cleared so the share dialog never receives a bitmap left over from the item this
		// recycled row showed before.
		holderview.share.setTag(null);
		if ((attachment == null) || ("").equals(attachment)) {
			// Cancels any pending load into this recycled image view, so an earlier item's picture
			// cannot arrive after the view is hidden.
			imageLoader.cancelDisplayTask(holderview.contentImage);
			holderview.contentImage.setVisibility(View.GONE);
		} else { // 存在图片的情况
			int imageHeight = items.get(position).getImageHeight();
			int imageWidth = items.get(position).getImageWidth();
			// The view is sized from the entry's stored width and height before loading, so the
			// row height does not depend on when the download finishes.
			ImageSize.initImgSize(imageWidth, imageHeight,
					holderview.contentImage, context);
			holderview.contentImage.setVisibility(View.VISIBLE);
			// 图片异步加载完成时，可能已在绑定其他行，需保存本行的holder
			final holderView currentHolder = holderview;
			imageLoader.displayImage(attachment, holderview.contentImage,
					options, new ImageLoadingListener() {// display后图片
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Only a non-null decoded bitmap is attached to the saved holder's
							// share button, for later use by the share dialog.
							if (loadedImage != null) {
								currentHolder.share.setTag(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}
		return convertView;
	}

	/**
	 * Publisher tap. A real-name feed-type-10 post with a mobile number opens the viewer's own
	 * home when the number matches MyApplication.phoneNumber, and a friend's home otherwise. All
	 * other cases open the private-message screen.
	 */
	View.OnClickListener onclickListener = new View.OnClickListener() { // 点击“发话人”的单击事件

		@Override
		public void onClick(View v) {
			int currentPosition = (Integer) v.getTag();
			FirstPageDataBean data = items.get(currentPosition);
			String feedtype = data.getFeedType(); // 获取说说类型
			Boolean isRealName = data.isRealName(); // 获取发话人是否匿名
			if (feedtype.equals("10")) {
				String mobile = data.getPubMobile();
				if (isRealName) {
					if (!StringUtil.isNullOrEmpty(mobile)) { // 跟自己说或跟朋友说
						if (MyApplication.phoneNumber.equals(mobile)){
							Intent intent = new Intent(context, MyHomeActivity.class);
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
						}else{
							ScreenManager.jumpActivity(context,
									FriendsHomeActivity.class, data.getPubName(), mobile,
									null, 0, 1);
						}
					} else { // 通知
						// Without a mobile number, the message type is 2 or 3 from the target
						// relation, and 0 for any other code.
						int type = 0;
						if (data.getTargetRelationToViewer().equals("2")) {
							type = 2;
						} else if (data.getTargetRelationToViewer().equals("3")) {
							type = 3;
						}
						ScreenManager.jumpActivity(context,
								SendPrivateMsgActivity.class, data.getPubName(), null,
								data.getId(), 0, type);
					}
				} else { // 匿名
					// Anonymous publishers, and every feed type other than "10", open the
					// private-message screen under the fixed anonymous name with type 4.
					ScreenManager.jumpActivity(context,
							SendPrivateMsgActivity.class, "神秘人", null,
							items.get(currentPosition).getId(), 0, 4);
				}
			} else { // feedtype!=10的情况
				ScreenManager.jumpActivity(context, SendPrivateMsgActivity.class,
						"神秘人", null, items.get(currentPosition).getId(), 0, 4);
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() { // 点击“被发话人”的单击事件

		@Override
		public void onClick(View v) {
			int currentPosition = (Integer) v.getTag();
			FirstPageDataBean data = items.get(currentPosition);
			// This also overwrites the shared field that getView and setBackground use. getView
			// sets it again on the next bind.
			targetRelationToViewer = items.get(currentPosition)
					.getTargetRelationToViewer(); // 获取“被发话人”与观察者的关系
			if (targetRelationToViewer.equals("0")) { // 对自己说
				Intent intent = new Intent(context, MyHomeActivity.class);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
			}else if(targetRelationToViewer.equals("1")){
				String mobile = data.getTargetMobile();
				// Passes 1 as the fourth argument, where the publisher listener passes 0.
				ScreenManager.jumpActivity(context,
						FriendsHomeActivity.class, data.getTargetName(), mobile,
						null, 1, 1);
			}else { // 朋友的朋友、附近的人 跳转到私聊界面
				// Relations other than "0" and "1" open the private-message screen, with type 2 or
				// 3 taken from the relation code and 0 for any other value.
				int type = 0;
				if (data.getTargetRelationToViewer().equals("2")) {
					type = 2;
				} else if (data.getTargetRelationToViewer().equals("3")) {
					type = 3;
				}
				ScreenManager.jumpActivity(context,
						SendPrivateMsgActivity.class, data.getTargetName(), null,
						data.getId(), 1, type);
			}
		}
	};

	/** 获取应用的MyApplication实例 **/
	public MyApplication getMyApplicationContext() {
		// Casts the activity's application context, so the application class must be
		// MyApplication.
		MyApplication myApplication = (MyApplication) context
				.getApplicationContext();
		return myApplication;
	}

	/** @param position
	 *            通知adapter中数据绑定位置
	 * @param view
	 *            需要设定背景的控件
	 * @param which
	 *            which为1，针对“发话人”；which为2， 针对“被发话人”
	 */
	public void setBackground(int position, View view, int which) {
		// Case 1 keys the publisher background by mobile when the post is real-name and the
		// relation is "0" or "1", by publisher name for other relations, and by creation time when
		// anonymous. Case 2 keys the target background the same way, by mobile or by name. Any
		// other value of which does nothing.
		switch (which) {
		case 1:
			Boolean isRealName = items.get(position).isRealName(); 
			if(isRealName){
				// The relation checked here is the target's relation field from the current bind,
				// not a publisher relation.
				if ("0".equals(targetRelationToViewer)
						|| "1".equals(targetRelationToViewer)) {
					ImageByMobileOrCreateTime.loadBackGround(view, items
							.get(position).getPubMobile(), null);
				} else {
					ImageByMobileOrCreateTime.loadBackGround(view, items
							.get(position).getPubName()); 
				}
			}else{
				ImageByMobileOrCreateTime.loadBackGround(view, null, items
						.get(position).getCreateDateTime());
			}
			break;
		case 2:
			if ("0".equals(targetRelationToViewer)
					|| "1".equals(targetRelationToViewer)) {
				ImageByMobileOrCreateTime.loadBackGround(view, items.get(
						position).getTargetMobile(), null);
			} else {
				ImageByMobileOrCreateTime.loadBackGround(view, items.get(
						position).getTargetName()); 
			}
			break;
		}
	}

	/**
	 * Returns the fileKey of the last matching contact row. It returns an empty string when there
	 * is no match or the query yields a null cursor.
	 */
	private String getAvatarByMobile(String mobile) {
		String url = "";
		// 查询该手机号对应联系人的头像
		String sql = "select fileKey from Contacts where mobile=?";
		Cursor cursor = sqlite.queryWithSql(sql, new String[] { mobile });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				url = cursor.getString(cursor.getColumnIndex("fileKey"));
			}
			cursor.close();
		} else { // 有异常，返回空字符串
			return url;
		}
		return url;
	}

	/****************** 加赞或取消加赞 *********************/
	private void setOrCancelPraise(final int position) {
		// The endpoint is chosen from the entry's current flag: remove_favour if it is already
		// favoured, set_favour otherwise.
		HttpClientUtil http = new HttpClientUtil(context);
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addPraiseOrCancelParams(items.get(position).getId());
		// Captured so the success handler can tell whether the flag has changed since this request
		// was sent.
		final boolean wasFavoured = items.get(position).getFavoured();
		String url = "";
		if(items.get(position).getFavoured()){
			url = "feeds/remove_favour";
		}else{
			url = "feeds/set_favour";
		}
		http.postWithHeaderAndParams(url, MyApplication.token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				JSONObject object = JSONObject.parseObject(json);
				String code = object.getString("code");
				// Only code "10000" counts as success. Any other code shows the server's message
				// as a toast.
				if ("10000".equals(code)) {
					// This prevents a double flip. If two taps send two requests while the flag is
					// still false, the first success sets it to true, and the second sees true,
					// which differs from its captured false, so it skips the update.
					if (items.get(position).getFavoured() == wasFavoured) {
						updateItemData(position);
					}
				}else{
					ShowToast.showToastMsg(context, object.getString("message"));
				}
			}
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}

	private void updateItemData(int itemIndex){
		// List positions are one ahead of item indices because of the header row. Subtracting the
		// first visible position gives the child index. For example, item 5 with first visible 3
		// gives child 6 − 3 = 3.
		int view_pos = itemIndex+1; // 加上头部view的位置
		int firstPosition = listview.getFirstVisiblePosition();
		int remdex = view_pos - firstPosition;
		boolean favouredBefore = items.get(itemIndex).getFavoured();
		if (favouredBefore) { // 原来已赞-->取消赞
			// The count and flag are flipped in the data first, so a row that is off screen still
			// shows the new state when it is bound next.
			items.get(itemIndex).setFavourCount(items.get(itemIndex).getFavourCount()-1);
			items.get(itemIndex).setFavoured(false);
		} else { // 原来未赞-->加赞
			items.get(itemIndex).setFavourCount(items.get(itemIndex).getFavourCount()+1);
			items.get(itemIndex).setFavoured(true);
		}
		// A negative index means the row is scrolled above the screen. getChildAt returns null
		// past the last child, and in either case only the data is updated.
		View view = remdex >= 0 ? listview.getChildAt(remdex) : null;
		if (view != null) {
			holderView holder = (holderView) view.getTag();
			// Looks the heart badge up again from the row view before changing it.
			holder.favored = (ImageView) view.findViewById(R.id.loveType);
			if (favouredBefore) {
				holder.favored.setImageResource(R.drawable.praise_gray_small);
				holder.love_number.setText(items.get(itemIndex).getFavourCount() + "");
			} else {
				// Only a new favour plays the floating-heart animation. Removing a favour just
				// swaps the icon and the count.
				holder.favored.setImageResource(R.drawable.praise_red_small);
				holder.love_number.setText(items.get(itemIndex).getFavourCount() + "");
				// 设置飘起来的大红心
				startAnimation(holder);
			}
		}
	}

	private void startAnimation(final holderView holder){
		// The hide below skips a row that has been bound to another item since.
		final Object boundTag = holder.love.getTag();
		// Shows the large heart and plays the shared animation, then hides the heart again after
		// 1000 ms.
		holder.love.setVisibility(View.VISIBLE);
		holder.love.startAnimation(animation);
		holder.love.setImageResource(R.drawable.praise_red_small);
		// 1秒后设置为隐藏
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The heart is hidden only if the row still carries the same position tag it had
				// when the animation started.
				if (boundTag != null && boundTag.equals(holder.love.getTag())) {
					holder.love.setVisibility(View.GONE);
				}
			}
		}, 1000);
	}

	/**
	 * Holds the subviews looked up once per inflated row. It is stored as the row's tag, read back
	 * by getView and updateItemData, and captured by the image-load callback.
	 */
	class holderView {

		RelativeLayout pubWithAvatar;
		TextView pubName;
		ImageView pubAvatar;
		LinearLayout pubNoAvatar;
		ImageView pub_avatar;
		TextView pub_name;
		RelativeLayout targetWithAvatar;
		TextView targetName;
		ImageView targetAvatar;
		TextView target_name;
		ImageView action_icon;
		TextView dui;
		TextView shuo;
		TextView time;
		EmojiTextView Content;
		ImageView favored; // 爱心上的小红点
		ImageView share; // 分享按钮
		ImageView love;// 大红心
		ImageView bottomFeedTypeImage; // 底部图标
		ImageView contentImage;
		TextView bottomReceived; // 底部说明文字
		TextView love_number; // 赞数
		TextView Review_number; // 评论数
		TextView contentHint;
		TextView invite;
		RelativeLayout bottom;
		FrameLayout layout_like; // 爱心布局，用于点赞或取消点赞
	}
}
