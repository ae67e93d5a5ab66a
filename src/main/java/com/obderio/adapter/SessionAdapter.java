/*
 * Binds a linked list of private chat messages to a list view with two row layouts, picking the
 * own or the other layout by comparing each message's sender with the current user alias. getView
 * fills a cached holder per row with text or image content, an avatar (real, cached round bitmap
 * or generated placeholder), the sending spinner and retry icon, a time header read from the
 * shared hashMap and, on row 0 only, the session-origin banners. A retry posts the message again
 * through AsyncMsgProcessHandler, whose callbacks flip the bean's sending and failed flags and
 * refresh the list; on success Runs re-sorts the list, rebuilds the time headers and writes the
 * bean to the database. Touches on message bubbles and on the enlarged-image layer all go through
 * one GestureDetector, whose listener is given the row position and view just before each event.
 */
package com.obderio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obderio.R;
import com.obderio.activity.FriendsHomeActivity;
import com.obderio.activity.HeaderActivity;
import com.obderio.activity.MyHomeActivity;
import com.obderio.activity.System_messageActivity;
import com.obderio.activity.Talk_about_Activity;
import com.obderio.application.MyApplication;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.CopyAndDeleteDialog;
import com.obderio.dialog.PriMsgHintDialog;
import com.obderio.emoji.EmojiTextView;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.BitmapUtil;
import com.obderio.util.ImageByMobileOrCreateTime;
import com.obderio.util.ImageSize;
import com.obderio.util.InputMethodUtil;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.StringUtil;
import com.obderio.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * Besides adapting rows, the adapter is itself the touch listener of the enlarged-image layer, and
 * it forwards those events to the same detector the message bubbles use.
 */
public class SessionAdapter extends BaseAdapter implements View.OnTouchListener {

	private Context context = null; // adapter上下文
	/**
	 * Public and shared: it is replaced by setAdapaterList, reordered in place by the send
	 * callbacks, and handed to CopyAndDeleteDialog on long press, so row positions are only valid
	 * against its current contents.
	 */
	public LinkedList<JpushMessageBean> chatList = null; // 聊天消息集合
	private LayoutInflater inflater = null; // layout填充器
	/**
	 * Both values double as view types, so they must stay within 0 to getViewTypeCount() - 1, as
	 * BaseAdapter requires.
	 */
	private static final int MY_MSG = 0; // 聊天面板中自己说的聊天信息
	private static final int OTHER_MSG = 1;// 聊天面板中别人说的聊天信息
	private AsyncMsgProcessHandler asyncMsgHandler; // 异步请求处理实例
	private HttpClientUtil http; // 网络请求对象
	/**
	 * Switched to GMT in init; it stamps a message's date at the moment the server confirms the
	 * send.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA); // 时间转换格式
	private RelativeLayout imageBigLookLayout; // 图片放大赏view
	private String msgId; // 私信来源传递过来的参数
	/**
	 * Picks the first-row banner in setTitleSource: 2 gives the match text, 0 the contacts text,
	 * and 1, 3 and 4 the talk-about text.
	 */
	private int msgSource; // 私信来源传递过来的参数
	private String name;// 初始化页面的名字
	/**
	 * Maps a row position to whether a time header is shown above it. When it is null, getView
	 * shows no times; groupListByTime fills it after a successful send.
	 */
	public HashMap<Integer, Boolean> hashMap; // 时间map集合
	private GestureListener listener; // 触摸监听器
	private GestureDetector detector; // 触摸管理器
	/**
	 * Rounded copy of the user's own avatar, set after the first successful network load so later
	 * rows skip the loader. recycleAllBitmap recycles it, and the isRecycled checks then fall back
	 * to reloading.
	 */
	public Bitmap roundBitmap; // 头像
	public Bitmap roundBitmapOther;
	private String friendHeadUrl; // 好友头像url
	private DisplayImageOptions headImageOptions; // 图片加载配置项
	private DisplayImageOptions contentImageOptions;
	private LoadListener loadListener;
	private ImageLoader imageLoader;
	private String sessionDate; // 会话时间
	private String sessionId; // 该条会话的sessionId,用于私信重发
	private String jumpFlag; // 跳转标记
	/**
	 * Anonymity flags and avatar keys are stored for both ends of the session. The pair that
	 * belongs to the current user is the From pair when sessionFrom equals the user alias, and the
	 * Receive pair otherwise; a flag value of 1 means anonymous.
	 */
	private int isAnonymousFrom; // fromId是否为匿名
	private int isAnonymousReceive; // receiveId是否为匿名
	private int anonymousFromAvatarId; // fromId的匿名头像主键
	private int anonymousReceiveAvatarId; // receiveId匿名的头像主键
	private String sessionFrom; // 会话的发起方
	private String mobile; // 初始的mobile

	/**
	 * Only stores the arguments, then builds the helpers in init. Context is later cast to
	 * Activity and System_messageActivity, so it has to be that activity.
	 */
	public SessionAdapter(Context context, LinkedList<JpushMessageBean> list,
			String jumpFlag, int msgSourceFrom, String msgId,
			RelativeLayout imageLayout, String name,
			HashMap<Integer, Boolean> hashMap, String mobile, String headUrl,
			String sessionDate, String sessionId,int anonymousIsAvatarFrom, int anonymousIsAvatarReceive, 
			int anonymousFromAvatarId, int anonymousReceiveAvatarId, String sessionFrom) {
		super();
		this.context = context;
		this.chatList = list;
		this.hashMap = hashMap;
		this.jumpFlag = jumpFlag;
		this.sessionFrom = sessionFrom;
		this.isAnonymousFrom = anonymousIsAvatarFrom;
		this.isAnonymousReceive = anonymousIsAvatarReceive;
		this.anonymousFromAvatarId = anonymousFromAvatarId;
		this.anonymousReceiveAvatarId = anonymousReceiveAvatarId;
		this.name = name;
		this.friendHeadUrl = headUrl;
		this.sessionDate = sessionDate;
		this.anonymousFromAvatarId = anonymousFromAvatarId;
		this.sessionId = sessionId;
		this.mobile = mobile;
		this.imageBigLookLayout = imageLayout;
		this.msgId = msgId;
		this.msgSource = msgSourceFrom;
		init();
	}

	/**
	 * 初始化构造数据
	 * 
	 */
	private void init() {

		recycleAllBitmap(); // 内存回收
		listener = new GestureListener();
		detector = new GestureDetector(context, listener);
		// Formats the sent timestamp in UTC instead of the device zone.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		loadListener = new LoadListener();
		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(context);
		// RGB_565 keeps 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
		// memory for chat images; images are cached in memory and on disk.
		contentImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// Same settings as the content images, plus a CircleBitmapDisplayer so loaded avatars show
		// rounded.
		headImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer(50))
				.build();
	}

	@Override
	public int getCount() {

		// A null list is shown as zero rows instead of throwing.
		return chatList == null ? 0 : chatList.size();
	}

	@Override
	public Object getItem(int position) {

		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	// 根据Item返回不同的type
	@Override
	public int getItemViewType(int position) {

		JpushMessageBean entity = chatList.get(position);
		// The user alias is read back from local storage when the in-memory copy is empty.
		// Example: with alias "u1", a message from "u1" is MY_MSG (0) and one from "u2" is
		// OTHER_MSG (1).
		if (StringUtil.isNullOrEmpty(MyApplication.userAlias)) {
			MyApplication.userAlias = LocalFileUtil.getInstance()
					.readUserAliases();
		}
		return MyApplication.userAlias.equals(entity.getFrom()) ? MY_MSG
				: OTHER_MSG;
	}

	// 布局类型个数
	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int type = getItemViewType(position);
		ChatHolder chatHolder;
		String attachment = chatList.get(position).getUrl();
		// A holder is reused only when the recycled view carries one under the key made from the
		// constant plus this position; otherwise the layout for this row type is inflated and a
		// new holder is filled by findView.
		if (convertView != null
				&& convertView.getTag(2130838595 + position) != null) {
			chatHolder = (ChatHolder) convertView.getTag(2130838595
					+ position);
		} else {
			if (type == MY_MSG) {
				convertView = inflater.inflate(R.layout.for_dialogue_my, null);
			} else {
				convertView = inflater.inflate(R.layout.for_dialogue_others,
						null);
			}
			chatHolder = new ChatHolder();
			findView(chatHolder, convertView);
			convertView.setTag(Integer.valueOf(2130838595 + position));
		}
		switch (type) {
		case MY_MSG: // 我的私信回复
			// Both views are tagged with the position because updateIsSendingState and
			// updateIsSendFailedState find them again by that tag, so these tags must be set
			// before those calls.
			chatHolder.loading.setTag(position);// 显示左边转动loading
			chatHolder.repeat_send.setTag(position);// 显示左边发送失败
			// Avatar tap on an own message: the user's anonymity flag is chosen by which end of
			// the session they started, and a flag of 1 shows a hint dialog instead of opening the
			// user's own home page.
			chatHolder.fr.setOnClickListener(new View.OnClickListener() {// 点击头像跳转自己的首页

						@Override
						public void onClick(View v) {
							int isAnonymous;
							if (sessionFrom.equals(MyApplication.userAlias)) {
								isAnonymous = isAnonymousFrom;
							} else {
								isAnonymous = isAnonymousReceive;
							}
							if (isAnonymous != 1) {
								Intent intent = new Intent(context, MyHomeActivity.class);
								context.startActivity(intent);
								((System_messageActivity) context).overridePendingTransition(
												R.anim.push_in_from_right,
												R.anim.push_out_from_left);
							} else {
								new PriMsgHintDialog(
										context,
										"您当前处于匿名状态中\n对方无法获知您的身份").showDialog();
							}
						}
					});
			setOnTouch(chatHolder.dialog, position);// 设置长按删除
			updateIsSendingState(chatHolder, position); // 刷新"是否正在发送"状态
			updateIsSendFailedState(chatHolder, position); // 刷新"是否正在发送失败"状态
			loadContentOrImg(chatHolder.contentImageView,
					chatHolder.contentTextView, attachment, position);
			loadMyAnonymousImg(chatHolder, position);
			// A shield value of 1 on an own message shows the forbidden hint; any other value
			// hides it, which also resets a recycled row.
			if (chatList.get(position).getShield() == 1) {
				chatHolder.forbiddenHint.setVisibility(View.VISIBLE);
			} else {
				chatHolder.forbiddenHint.setVisibility(View.GONE);
			}
			break;
		case OTHER_MSG: // 其他人发过来的私信
			// Mirror of the own-message rule: here the other party's flag is used, so the Receive
			// flag applies when the user started the session and the From flag when they did not.
			chatHolder.fr.setOnClickListener(new View.OnClickListener() {// 点击头像跳转好友的首页

						@Override
						public void onClick(View v) {
							int isAnonymous;
							if (sessionFrom.equals(MyApplication.userAlias)) {
								isAnonymous = isAnonymousReceive;
							} else {
								isAnonymous = isAnonymousFrom;
							}
							if (isAnonymous != 1) {
								jumpActivity(FriendsHomeActivity.class, name, mobile);
							} else {
								new PriMsgHintDialog(
										context,
										"对方已将身份设置为匿名\n或对方并非您的直接朋友").showDialog();
							}
						}

					});
			setOnTouch(chatHolder.dialog, position); // 设置长按删除
			loadContentOrImg(chatHolder.contentImageView,
					chatHolder.contentTextView, attachment, position);
			loadOtherHeadImg(chatHolder, position);
			break;
		}

		// Time headers depend on the map. A row missing from the map gets its time hidden in
		// setTime.
		if (hashMap != null) {
			setTime(chatHolder.timeTextView, position);
		}
		// The listener is set again on every getView call; it always points at this adapter's
		// onTouch.
		if (imageBigLookLayout != null) { // 给大图浏览层加上触摸监听
			imageBigLookLayout.setOnTouchListener(this);
		}
		// Origin banners belong only above the first message. All other rows hide both views, so a
		// recycled row 0 view does not keep them.
		if (position == 0) { // 如果是当前列表的第一条数据
			switch (type) {
			case MY_MSG: // 我的私信
				setTitleSource(chatHolder.titleSource, true);
				break;

			case OTHER_MSG: // 其他人发来的消息
				setTitleSource(chatHolder.titleSource, false);
				break;
			}
			setSessionSource(chatHolder.sessionSourceTextView);
		} else {
			chatHolder.titleSource.setVisibility(View.GONE);
			chatHolder.sessionSourceTextView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 加载文字或者图片
	 * 
	 **/
	private void loadContentOrImg(ImageView imageView, TextView textView,
			String attachment, int position) {
		// An image message is sized from the width and height stored in its bean before the load
		// starts, so the row has its final size while the picture is still loading; a text message
		// hides the image view.
		if (!StringUtil.isNullOrEmpty(attachment)) {
			ImageSize.initPriMsgImageSize(chatList.get(position)
					.getContentImgWidth(), chatList.get(position)
					.getContentImgHeight(), imageView, context);
			imageView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			imageLoader.displayImage(attachment, imageView,
					contentImageOptions, loadListener);
		} else {
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText(chatList.get(position).getContent());
		}
	}

	/**
	 * 显示个人自己匿名状态的头像
	 * 
	 * @param chatHolder
	 * @param position
	 * 
	 */
	private void loadMyAnonymousImg(final ChatHolder chatHolder, Integer position) {
		// Avatar choice for own rows: an anonymous user gets a generated avatar from their
		// anonymous avatar key. Otherwise their photo URL is shown from the cached round bitmap or
		// the loader. An empty URL or a failed load falls back to a generated avatar, called with
		// -2 in place of the key.
		chatHolder.HeadLayout.setVisibility(View.GONE);
		int isAnonymous; // 自己是否为匿名
		int id; // 自己的匿名头像主键
		if (sessionFrom.equals(MyApplication.userAlias)) {
			isAnonymous = isAnonymousFrom;
			id = anonymousFromAvatarId;
		} else {
			isAnonymous = isAnonymousReceive;
			id = anonymousReceiveAvatarId;
		}
		if (isAnonymous == 1) { // 自己处于匿名状态
			chatHolder.otherHead.setVisibility(View.GONE);
			chatHolder.HeadLayout.setVisibility(View.VISIBLE);
			ImageByMobileOrCreateTime.loadOwnAnonymousHeadImage(chatHolder.HeadLayout, 
					chatHolder.smallImg,
					MyApplication.ownerInfo.getMobile(),
					null,null,id);
		} else {
			if (!StringUtil.isNullOrEmpty(MyApplication.ownerInfo.getUrl())) { // 头像不为空
				chatHolder.otherHead.setVisibility(View.VISIBLE);
				chatHolder.HeadLayout.setVisibility(View.GONE);
				// The cache is used only while it is set and not recycled; otherwise the loader
				// runs, and its success callback fills the cache for later rows.
				if (roundBitmap != null && !roundBitmap.isRecycled()) { // 头像缓存不为空
					chatHolder.otherHead.setImageBitmap(roundBitmap);
				} else {
					imageLoader.displayImage(MyApplication.ownerInfo.getUrl(),
							chatHolder.otherHead, headImageOptions,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) { // 网络加载头像失败
									chatHolder.otherHead
											.setVisibility(View.GONE);
									chatHolder.HeadLayout
											.setVisibility(View.VISIBLE);
									ImageByMobileOrCreateTime.loadOwnAnonymousHeadImage(
											chatHolder.HeadLayout,chatHolder.smallImg,
											MyApplication.ownerInfo
													.getMobile(), null,null,-2);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) { // 网络加载头像成功
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									if (loadedImage != null) {
										roundBitmap = BitmapUtil
												.toRoundBitmap(loadedImage);
									}
								}
							});
				}
			} else { // 头像为空直接加载默认图片
				chatHolder.otherHead.setVisibility(View.GONE);
				chatHolder.HeadLayout.setVisibility(View.VISIBLE);
				ImageByMobileOrCreateTime.loadOwnAnonymousHeadImage(
						chatHolder.HeadLayout, chatHolder.smallImg,
						MyApplication.ownerInfo.getMobile(), null,null,-2);
			}
		}
	}

	/**
	 * 显示好友或神秘人的头像或图片
	 * @param chatHolder
	 * @param position
	 * 
	 */
	private void loadOtherHeadImg(final ChatHolder chatHolder, Integer position) {
		// Fallback order for the other party: friend photo URL, then a generated avatar from the
		// mobile, then one from the name unless it is the mystery-person label, and last an
		// anonymous avatar built from the session date and the other end's avatar key.
		if (!StringUtil.isNullOrEmpty(friendHeadUrl)) {
			chatHolder.otherHead.setVisibility(View.VISIBLE);
			chatHolder.HeadLayout.setVisibility(View.GONE);
			// A successful network load stores a rounded copy here, so each later row for the
			// friend is set straight from memory.
			if (roundBitmapOther != null && !roundBitmapOther.isRecycled()) { // 缓存存在
																				// 直接加载
				chatHolder.otherHead.setImageBitmap(roundBitmapOther);
			} else {
				imageLoader.displayImage(friendHeadUrl, chatHolder.otherHead,
						headImageOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) { // 网络加载头像失败
								chatHolder.otherHead.setVisibility(View.GONE);
								chatHolder.HeadLayout
										.setVisibility(View.VISIBLE);
								ImageByMobileOrCreateTime.loadOwnAnonymousHeadImage(
										chatHolder.HeadLayout, chatHolder.smallImg,
										mobile, null,null,-2);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) { // 网络加载成功
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (loadedImage != null) {
									roundBitmapOther = BitmapUtil
											.toRoundBitmap(loadedImage);
								}
							}
						});
			}
		} else { // 头像为空 直接加载默认图片
			if (!StringUtil.isNullOrEmpty(mobile)) {
				chatHolder.otherHead.setVisibility(View.GONE);
				chatHolder.HeadLayout.setVisibility(View.VISIBLE);
				ImageByMobileOrCreateTime.loadOwnAnonymousHeadImage(chatHolder.HeadLayout,
						chatHolder.smallImg,
						mobile, null,null,-2);
			} else if(!"神秘人".equals(name)){
				ImageByMobileOrCreateTime.loadOwnAnonymousHeadImage(
						chatHolder.HeadLayout,chatHolder.smallImg,
						null, name,null,-2);
			} else {
				chatHolder.otherHead.setVisibility(View.GONE);
				chatHolder.HeadLayout.setVisibility(View.VISIBLE);
				int id; // 另一方的匿名头像主键
				// The other end is the receiver when the current user started the session, so
				// their avatar key is the Receive one; otherwise it is the From one.
				if (sessionFrom.equals(MyApplication.userAlias)) {
					id = anonymousReceiveAvatarId;
				} else {
					id = anonymousFromAvatarId;
				}
				ImageByMobileOrCreateTime.loadOwnAnonymousHeadImage(
						chatHolder.HeadLayout, chatHolder.smallImg,
						null,null,sessionDate,id);
			}
		}
	}

	/**
	 * 更新"是否正在发送"参数，刷新UI
	 * 
	 * @param chatHolder
	 * @param position
	 */
	private void updateIsSendingState(ChatHolder chatHolder, int position) {
		// The spinner is found by the position tag set in getView; an isSending value of 1 starts
		// the frame animation and shows the spinner, and any other value stops and hides it.
		ImageView loading = (ImageView) chatHolder.loading
				.findViewWithTag(position);
		final AnimationDrawable animationDrawable = (AnimationDrawable) loading
				.getBackground();
		if (chatList.get(position).getIsSending() == 1) {
			// Starting is posted to the view's queue so it runs after the current getView call has
			// returned, not during it.
			loading.post(new Runnable() { // 根据动画资源文件播放动画
						@Override
						public void run() {
							if (animationDrawable != null) {
								if (!animationDrawable.isRunning()) {
									animationDrawable.start();
								}
							}
						}
					});
			loading.setVisibility(View.VISIBLE);
		} else {
			if (animationDrawable != null) {
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
			}
			loading.setVisibility(View.GONE);
		}

	}

	/**
	 * 更新"是否正在发送失败"参数，刷新UI
	 * 
	 * @param chatHolder
	 * @param position
	 */
	private void updateIsSendFailedState(ChatHolder chatHolder,
			final int position) {
		// The retry icon is visible only when isSendFailed is 1; the listener reads the bean at
		// this position when it is clicked, not when the row was bound.
		ImageView repeat_send = (ImageView) chatHolder.repeat_send
				.findViewWithTag(position);
		if (chatList.get(position).getIsSendFailed() == 1) { // 图标显示
			repeat_send.setVisibility(View.VISIBLE);
			// A retry sends text or an image depending on whether the message has a URL. An image
			// is reloaded asynchronously by that URL, and nothing is sent if loading fails.
			repeat_send.setOnClickListener(new View.OnClickListener() { // 图标监听

						@Override
						public void onClick(View arg0) {
							String url = chatList.get(position).getUrl();
							if (StringUtil.isNullOrEmpty(url)) { // 重新发送私信文字
								againSendPrivateMsg(sessionId,
										chatList.get(position).getContent(),
										chatList.get(position));
							} else { // 重新发送私信图片
								final JpushMessageBean failedBean = chatList.get(position);
								imageLoader.loadImage(url, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										againSendPriMsgImg(loadedImage, failedBean);
									}
								});
							}

						}
					});
		} else { // 图标隐藏
			repeat_send.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示时间
	 * 
	 * @param timeTextView
	 * @param position
	 */
	private void setTime(TextView timeTextView, int position) {
		// A missing entry counts as no header, and the null check comes before unboxing the
		// Boolean.
		if (hashMap.get(position) != null && hashMap.get(position)) {
			timeTextView.setVisibility(View.VISIBLE);
			timeTextView.setText(TimeUtil.getPriMsgTime(chatList.get(position)
					.getDate()));
		} else {
			timeTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置Touch
	 * 
	 * @param touchView
	 * @param position
	 */
	private void setOnTouch(RelativeLayout touchView, final int position) {
		// The shared gesture listener is given this row's position and view just before each event
		// reaches the detector, so the later long press or tap acts on the row touched last.
		touchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listener.setPosition(position);
				listener.setView(v);
				return detector.onTouchEvent(event);
			}
		});

	}

	/**
	 * 设置标题来源
	 * 
	 * @param titleView
	 */
	private void setTitleSource(TextView titleView, boolean isFromMy) {
		// A match (msgSource 2) overrides both sides. Otherwise an own first message shows the
		// anonymity notice, and another party's first message is labeled by its source; a source
		// outside 0, 1, 3 and 4 leaves the view visible with whatever text it already had.
		titleView.setVisibility(View.VISIBLE);
		if (msgSource == 2) { // 是否匹配
			titleView.setText("恭喜!您与" + name + "的暗恋匹配成功了!");
		} else {
			if (isFromMy) { // 我发起的私信
				titleView.setText("私信为匿名发送，对方并不知晓您的身份");
			} else { // 别人发起的私信
				switch (msgSource) {
				case 0: // 来源:通讯录
					titleView.setText("本次对话发起于通讯录，对方认识你");
					break;
				case 1: // 来源:说说
				case 4:
					titleView.setText("本次对话发起于说说，对方并不知道你是谁");
					break;
				case 3:
					titleView.setText("本次对话发起于说说，对方并不知道你是谁");
					break;
				}
			}
		}
	}

	/**
	 * 设置话题来源
	 * 
	 * @param titleView
	 */
	private void setSessionSource(TextView titleView) {
		// The banner appears only when a feed id was passed in. Tapping it opens the talk-about
		// page, or, when this screen was itself opened from that page, removes this activity from
		// ScreenManager's list and finishes it to go back.
		if (!StringUtil.isNullOrEmpty(msgId)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!"Talk_about_Activity".equals(jumpFlag)){
						jump();
					} else {
						ScreenManager.allActivityList.remove((Activity)context);
						((Activity)context).finish();
					}
				}
			});
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * 查找layout中的子控件
	 * 
	 */
	private void findView(ChatHolder chatHolder, View convertView) {
		chatHolder.timeTextView = (TextView) convertView
				.findViewById(R.id.tv_time);// 顶部时间
		chatHolder.titleSource = (TextView) convertView
				.findViewById(R.id.tilte_source);// 顶部题来源
		chatHolder.contentTextView = (EmojiTextView) convertView
				.findViewById(R.id.tv_content); // 会话消息文字内容
		// Adds 7 pixels of extra spacing between lines and keeps the multiplier at 1.0.
		chatHolder.contentTextView.setLineSpacing(7, 1.0f); // 设置行间距
		chatHolder.otherHead = (ImageView) convertView
				.findViewById(R.id.HeadImage);// 拿到好友头像控件
		chatHolder.smallImg = (ImageView) convertView
				.findViewById(R.id.HeadImage_other); // 头像
		chatHolder.contentImageView = (ImageView) convertView
				.findViewById(R.id.image_browse); // 图片
		chatHolder.HeadLayout = (FrameLayout) convertView
				.findViewById(R.id.HeadImage_layout); // 卡通头像
		chatHolder.fr = (FrameLayout) convertView.findViewById(R.id.fr); // 父控件头像
		chatHolder.sessionSourceTextView = (TextView) convertView
				.findViewById(R.id.session_source);// 底部话题来源
		chatHolder.dialog = (RelativeLayout) convertView
				.findViewById(R.id.dialog); // 图片加载点击事件
		chatHolder.loading = (ImageView) convertView
				.findViewById(R.id.loading_wait);// 发送等待图片
		chatHolder.repeat_send = (ImageView) convertView
				.findViewById(R.id.repeat_send);// 发送失败重试图片
		chatHolder.forbiddenHint = (TextView) convertView.findViewById(R.id.tv_forbid_hint); // 提示信息
	}

	/**
	 * 私信发送成功或失败后处理数据
	 * 
	 */
	private class AsyncMsgProcessHandler extends AsyncHttpResponseHandler {

		/**
		 * One instance is made per send, and the bean must be set before the request goes out
		 * because onStart reads it with no null check. flag is 1 for an image and 0 for text.
		 */
		private JpushMessageBean bean;
		private int flag; // 标记发送文字或图片
		float updateMark;

		public void setBean(JpushMessageBean bean) {
			this.bean = bean;
		}

		public void setFlag(int flag) {
			this.flag = flag;
		}

		@Override
		public void onStart() {
			bean.setIsSendFailed(0);
			bean.setIsSending(1);
			// Keeps the bean's msg_id from before the send, because a success response overwrites
			// it with the server id; Runs passes this old value to JsonParserUtil.updateDb.
			updateMark = bean.getMsg_id();
			SessionAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int arg0, Header[] headerArray, byte[] body,
				Throwable error) {
			ShowToast.showToastMsg(context, "请检查您的网络连接!");
			if (bean != null) {
				bean.setIsSendFailed(1);
				bean.setIsSending(0);
			}
			// The refresh after a failure is sent only while the message screen is in the
			// foreground; the bean's flags are still changed either way.
			if (handler != null && System_messageActivity.isForeground) {
				handler.sendEmptyMessage(0);
			}

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			// Only code "10000" counts as sent. Any other code shows a toast and marks the bean as
			// failed.
			JSONObject jsonObject = JSONObject.parseObject(new String(body));
			// Only code "10000" counts as sent. Any other code shows a toast and marks the bean
			// as failed.
			if ("10000".equals(jsonObject.getString("code"))) {
				if (bean != null) {
					// A successful image resend moves the bean to the end of the list right away;
					// a null list ends the callback without updating the bean.
					if (flag == 1) {
						if (chatList == null) {
							return;
						}
						chatList.remove(bean);
						chatList.addLast(bean);
						SessionAdapter.this.notifyDataSetChanged();
					}

					// The server's from, id, msg_id and to replace the bean's local values, so the
					// stored record matches the server.
					JSONObject object = jsonObject.getJSONObject("result");
					String from = object.getString("from");
					String id = object.getString("id");
					float msgId = object.getFloatValue("msg_id");
					String to = object.getString("to");
					if (handler != null) {
						if (flag == 1) {
							// For images, the URL and size come from the first attachment entry,
							// so the resent bean shows the server copy at its real size.
							JSONObject object2 = object.getJSONArray(
									"attachment").getJSONObject(0);
							String url = object2.getString("url");
							bean.setUrl(url);
							bean.setContentImgHeight(object2.getIntValue("height"));
							bean.setContentImgWidth(object2.getIntValue("width"));
						}
						// The date is the local moment of confirmation, formatted as UTC.
						bean.setDate(sdf.format(new Date()));
						bean.setFrom(from);
						bean.setId(id);
						bean.setMsg_id(msgId);
						bean.setTo(to);
						bean.setIsSendFailed(0);
						bean.setIsSending(0);
						Runs runs = new Runs();
						runs.setBean(bean);
						runs.setUpdateMark(updateMark);
						// The sort, regroup and database update in Runs run on the handler's
						// thread, after the bean has been fully updated here.
						handler.post(runs);
					}
				}
			} else {
				ShowToast.showToastMsg(context, "私信发送失败");
				if (bean != null) {
					bean.setIsSendFailed(1);
					bean.setIsSending(0);
				}
				SessionAdapter.this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 刷新UI的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SessionAdapter.this.notifyDataSetChanged();
		}
	};

	/**
	 * 重新发送私信文字
	 * 
	 * @param sessionId
	 * @param content
	 * @param bean
	 */
	private void againSendPrivateMsg(String sessionId, String content,
			JpushMessageBean bean) {
		// The HTTP helper is made on first use and then reused by both resend paths.
		if (http == null) {
			http = new HttpClientUtil(context);
		}
		AddParams p = AddParams.getInstance();
		RequestParams rp = p.addSendPrivateMsg(sessionId, content);
		// A new response handler for each resend keeps each request tied to its own bean; the
		// field only points at the latest one.
		asyncMsgHandler = new AsyncMsgProcessHandler();
		asyncMsgHandler.setFlag(0);
		asyncMsgHandler.setBean(bean);
		http.postWithHeaderAndParams("messages/session/send_chat", MyApplication.token,
				rp, asyncMsgHandler);
	}

	/**
	 * 重新发送私信图片
	 * 
	 * @param bitmap
	 * @param bean
	 */
	private void againSendPriMsgImg(Bitmap bitmap, JpushMessageBean bean) {
		// A null bitmap (failed reload) or a null bean sends nothing. The request carries the
		// bitmap bytes with its pixel width and height.
		if (bitmap != null && bean != null) {
			if (http == null) {
				http = new HttpClientUtil(context);
			}
			AddParams params = AddParams.getInstance();
			RequestParams rp = params.addSendPrivateMsgWithImage(sessionId,
					BitmapUtil.bitmapToByteArray(bitmap), bitmap.getWidth(),
					bitmap.getHeight());
			asyncMsgHandler = new AsyncMsgProcessHandler();
			asyncMsgHandler.setFlag(1);
			asyncMsgHandler.setBean(bean);
			http.postWithHeaderAndParams("messages/session/send_chat",
					MyApplication.token, rp, asyncMsgHandler);

		}
	}

	/**
	 * 跳转到相应的页面
	 * 
	 * @param cl
	 * @param name
	 * @param mobile
	 */
	private void jumpActivity(Class<?> cl, String name, String mobile) {
		// The mobile extra is added only when it is non-null. The type extra is read from the host
		// activity, which must be a System_messageActivity.
		Intent intent = new Intent(context, cl);
		intent.putExtra("name", name);
		if (mobile != null) {
			intent.putExtra("mobile", mobile);
		}
		intent.putExtra("type",
				((System_messageActivity) context).type);
		context.startActivity(intent);
		((System_messageActivity) context).overridePendingTransition(R.anim.push_in_from_right,
				R.anim.push_out_from_left);
	}

	/**
	 * 跳转到对应话题详情页
	 */
	private void jump() {
		// Opens the talk-about detail for msgId (sent as feedId) and tags the caller as
		// System_messageActivity through jumpFlag.
		Intent intent = new Intent(context, Talk_about_Activity.class);
		intent.putExtra("jumpFlag", "System_messageActivity");
		intent.putExtra("feedId", msgId);
		((Activity) context).startActivity(intent);
	}

	/**
	 * 触摸监听器,处理点击、长按事件
	 * 
	 */
	private class GestureListener implements GestureDetector.OnGestureListener {

		/**
		 * Position and view of the last touched row, set by setOnTouch or onTouch before each
		 * event; the enlarged-image layer sets only the view.
		 */
		private View v;
		private int position;

		private void setView(View v) {
			this.v = v;
		}

		private void setPosition(int position) {
			this.position = position;
		}

		@Override
		public boolean onDown(MotionEvent arg0) { // 点击屏幕后触发
			// Returning true is needed: a detector whose onDown returns false passes false back
			// from onTouch, and the view then stops getting the rest of the gesture, so long press
			// and tap would never fire.
			if (InputMethodUtil.isShow((Activity) context)) {
				InputMethodUtil.hideKeyBoard((Activity) context);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) { // 长按删除
			// The dialog gets the live list and the database helper so that a delete can act on
			// both for this position.
			new CopyAndDeleteDialog(context, position, chatList,
					SQLiteDBHelperManager.getInstance(context)).showCopyDialog();
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) { // 触摸并没松手
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) { // 单击查看或关闭大图
			// A tap on a bubble opens the full-size viewer only for image messages; a tap on the
			// enlarged-image layer hides it with a slide-out animation. Returning false leaves the
			// tap unconsumed.
			switch (v.getId()) {
			case R.id.dialog:
				if (!StringUtil.isNullOrEmpty(chatList.get(position).getUrl())) {
					Intent photo = new Intent(context, HeaderActivity.class);
					photo.putExtra("filekey", chatList.get(position).getUrl());
					context.startActivity(photo);
					((Activity) context).overridePendingTransition(
							R.anim.fade_in, R.anim.fade_out);
				}
				break;
			case R.id.rl_msg_image_look:
				imageBigLookLayout.setVisibility(View.GONE);
				imageBigLookLayout.startAnimation(AnimationUtils.loadAnimation(
						context, R.anim.push_out_from_right)); // 关闭大图浏览层
				break;
			}
			return false;
		}
	}

	/**
	 * 设置图片加载中的回调
	 * 
	 */
	private class LoadListener extends SimpleImageLoadingListener {

		/**
		 * On a failed load the image view shows the loading background, so the row never stays
		 * empty.
		 */
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			((ImageView) view).setImageResource(R.drawable.loading_background);

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				((ImageView) view).setImageBitmap(loadedImage);
			}
		}
	}

	/**
	 * 刷新数据
	 * 
	 */
	private class Runs implements Runnable {
		private JpushMessageBean bean;
		private float updateMark;

		public void setBean(JpushMessageBean bean) {
			this.bean = bean;
		}

		public void setUpdateMark(float updateMark) {
			this.updateMark = updateMark;
		}

		/**
		 * Runs on the handler's thread. It sorts with the bean's comparator, rebuilds the time
		 * headers, hands the list back to the activity, refreshes, and then updates the stored
		 * message using the old msg_id as key.
		 */
		@Override
		public void run() {
			// 重新排序，保证最后的消息放在最下面
			Collections
					.sort(chatList, new JpushMessageBean(1));
			groupListByTime(chatList);
			((System_messageActivity) context).Items = chatList;
			SessionAdapter.this.notifyDataSetChanged();
			JsonParserUtil.updateDb(context, bean, updateMark, bean.getUrl(),
					sessionId);
		}
	}

	/**
	 * 刷新私信列表后添加时间标记
	 * 
	 * @param Items
	 */
	@SuppressLint("UseSparseArrays")
	private void groupListByTime(LinkedList<JpushMessageBean> Items) {
		// A null or empty list leaves the map unchanged. Row 0 always gets a header; a later row
		// gets one only when it is more than 60000 ms after the last row that had a header.
		// Example with times 0 s, 30 s, 70 s, 100 s and 140 s gives true, false, true, false,
		// true.
		if (Items != null && Items.size() > 0) {
			if (hashMap == null) {
				hashMap = new HashMap<Integer, Boolean>();
			} else {
				hashMap.clear();
			}
			long date = TimeUtil.getMillisecond(Items.get(0).getDate());
			hashMap.put(0, true);
			if (Items.size() > 1) {
				for (int i = 1; i < Items.size(); i++) {
					long dateSecond = TimeUtil.getMillisecond(Items.get(i)
							.getDate());
					if ((dateSecond - date) <= 60000) {
						hashMap.put(i, false);
					} else {
						// The reference time moves only when a header is shown, so a long run of
						// messages less than a minute apart still gets a new header once a minute
						// has passed since the last header.
						date = TimeUtil.getMillisecond(Items.get(i).getDate());
						hashMap.put(i, true);
					}
				}
			}
		}
	}

	/**
	 * 内存清理
	 * 
	 */
	private void recycleBitmap(Bitmap bitmap) { 
		// Null and already-recycled bitmaps are skipped, so calling this twice is harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

	/**
	 * 页面退出 清理所有缓存
	 * 
	 */
	public void recycleAllBitmap() {
		// Public so the screen can free both cached avatars when it exits; after that, the
		// isRecycled checks make the avatar code reload from the network.
		recycleBitmap(roundBitmap);
		recycleBitmap(roundBitmapOther);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the view is set here; the image-layer branch of onSingleTapUp does not use the
		// position.
		listener.setView(view);
		return detector.onTouchEvent(event);
	}
	
	/**
	 * Filled once by findView when a row is inflated. Both row layouts are read through the same
	 * ids, and the spinner and retry views are used only for own messages.
	 */
	static class ChatHolder { // 聊天消息界面控件缓存类
		FrameLayout fr;
		TextView timeTextView;
		TextView titleSource;
		EmojiTextView contentTextView;
		ImageView otherHead;
		ImageView contentImageView;
		ImageView smallImg;
		FrameLayout HeadLayout;
		TextView sessionSourceTextView; // 会话来源
		RelativeLayout dialog; // 留言板
		ImageView loading; // 等待动画
		ImageView repeat_send; // 重新发送
		TextView forbiddenHint; // 提示信息
	}

	/**
	 * Swaps the list reference and refreshes; the time-header map is kept as it is, so it must
	 * already match the new positions.
	 */
	public void setAdapaterList(LinkedList<JpushMessageBean> Items) {
		this.chatList = Items;
		notifyDataSetChanged();
	}
}
