/*
 * Shows the detail page of one feed item and lets the viewer comment, vote, praise, follow,
 * support a complaint, share, report or destroy it. The item arrives either as a serialized
 * FirstPageDataBean in the intent or, when a jumpFlag extra is present, is fetched by feed id
 * through singleMsgInfo. initView then builds the header, title and content from that bean and
 * calls getAllComment. getAllComment fills the shared ListView with either comments or vote
 * options. Every server call goes through HttpClientUtil with MyApplication.token, checks for code
 * "10000", and updates both the bean and the widgets. The state those calls share is bean,
 * feedType, isVote and the tab flags flag, isComment and isAction. returnData hands the possibly
 * changed bean back to the caller.
 */
package com.obderio.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.adapter.ActionAdapter;
import com.obderio.adapter.AttentionAdapter;
import com.obderio.adapter.Talk_about_Adapter;
import com.obderio.adapter.The_vote_Adapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.ActionBean;
import com.obderio.bean.CommentBean;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.bean.VoteBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.AppealDialog;
import com.obderio.dialog.CopyDialog;
import com.obderio.dialog.ShareDialog;
import com.obderio.dialog.WaitDialog;
import com.obderio.dialog.WhyReceicedMsgDialog;
import com.obderio.emoji.EmojiEditText;
import com.obderio.emoji.EmojiTextView;
import com.obderio.emoji.EmojiconGridFragment;
import com.obderio.emoji.EmojiconsFragment;
import com.obderio.emojiicon.emoji.Emojicon;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.ChoiceRelation;
import com.obderio.util.ExressionPanelUtil;
import com.obderio.util.FaceUtil;
import com.obderio.util.ImageByMobileOrCreateTime;
import com.obderio.util.ImageSize;
import com.obderio.util.InputMethodUtil;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.ListViewScrollToTopUtil;
import com.obderio.util.StringUtil;
import com.obderio.util.TimeUtil;
import com.obderio.view.ListViewForScrollView;
import com.obderio.view.MyScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Registers itself as the click listener for most views, the item listener for the shared list,
 * the scroll listener for MyScrollView, and the receiver for emoji picks and emoji backspace from
 * the expression panel.
 */
public class Talk_about_Activity extends FragmentActivity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener,
		MyScrollView.OnScrollListener,EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	private RelativeLayout question, no_comment, emojiLayout,softInputMethod;
	private Talk_about_Adapter commentAdapter;
	private ActionAdapter adapter;
	private LinearLayout contentLayout;
	private FrameLayout layout;
	private LinearLayout layout_love;
	private FrameLayout layout_praise;
	/** 异步网络加载框架 */
	private HttpClientUtil http = new HttpClientUtil(this);

	/**
	 * Stored from the bean in initView and forwarded to HeaderActivity, so the full-screen viewer
	 * gets the same dimensions used for the thumbnail.
	 */
	private int imageHeight;
	private int imageWidth;

	public TableRow isComplainOrComment, comments;
	private ListViewForScrollView commentListView;
	private List<CommentBean> commentList;
	/** 控件 */
	private EmojiTextView content;
	public ImageView complainImageView, iv_secret;
	private ImageView expression_bottom;
	private Button commentButton;
	private ImageView contentImage, backImageView,cmArrow,cpArrow;
	private TextView nocommentTextView,complainCount;
	private EmojiEditText commentEditText;
	private TextView redLoveCount, commentCount, titleName;
	private TextView topTitleTextAction,textHint,textViewHint,
	place,ownerName,timeTextView,titlename_content;
	TextView dui, shuo;
	private ImageView redLove,animLove,tvtitle,feedTypeImage;
	private RelativeLayout title_layout,topTitleAction;
	private MyScrollView scrollView;
	private Bitmap bitmap = null;
	private Animation animation;
	public TextView inviteHint;

	/** 弹出框 */
	private View view, popView;
	private PopupWindow popupWindow;
	/**
	 * groupItemOther/FoundOther and groupItemOwner/FoundOwner are parallel label and icon arrays;
	 * their index order must match the position cases in showWindow's menu listener, or a tap will
	 * run the wrong action.
	 */
	private static String[] groupItemOther = { "关注", "分享", "举报"};
	private static String[] groupItemOwner = { "销毁", "争议","分享","关注", "举报" };
	private static int[] FoundOther = { R.drawable.attention_white_details_top,
			R.drawable.share_details_top, R.drawable.report_details_top};
	private static int[] FoundOwner = { R.drawable.destroy_details_top,
			R.drawable.complaint_white_details_top,
			R.drawable.share_details_top, R.drawable.attention_white_details_top,
			R.drawable.report_details_top };
	/**
	 * Menu rows as maps with keys "Found" (icon id) and "groupItem" (label), built once when the
	 * popup is first created.
	 */
	private List<Map<String, Object>> Items;
	private ListView lv_group;
	/** 数据 */
	private String name;
	/** 信息实体类 */
	private FirstPageDataBean bean;
	// 投票相关
	private List<VoteBean> voteList;
	/**
	 * Decides whether the shared list shows vote options (VoteBean) or plain comments
	 * (CommentBean); it also changes the edit hint, the empty text and the reply prefixes.
	 */
	boolean isVote = false;
	private The_vote_Adapter voteAdapter;
	/** 本地数据库 */
	private SQLiteDBHelperManager helper;

	private ImageLoader imageLoader;
	private DisplayImageOptions avatarOption;

	TextView pubName;
	ImageView pubAvatar;
	TextView targetName;
	ImageView targetAvatar;
	LinearLayout pubNoAvatar;
	TextView pub_name;
	RelativeLayout pubWithAvatar;
	ImageView pub_avatar;

	TextView target_name;
	RelativeLayout targetWithAvatar;

	/**
	 * Background colors returned by setBackground for the publisher (which 1) and the target
	 * (which 2); they are passed into the list adapters, so they must be set before getAllComment
	 * builds them.
	 */
	public int leftColor = 0;
	public int rightColor = 0;

	/**
	 * Copied from the bean before initView runs; the listener code and popupHandler compare it
	 * against the string codes "10", "11", "20", "21" and "30".
	 */
	private String feedType;
	private String targetMobile;
	boolean favoured;
	private boolean destroy;
	/**
	 * True while the emoji panel is open; it toggles the bottom icon between the expression and
	 * keyboard images.
	 */
	private boolean isClick = false;
	/**
	 * Last offset seen by onScroll; the keyboard and emoji panel are only hidden when the offset
	 * actually changed.
	 */
	private int lastScrollY = 0;
	/**
	 * Tab guards: isComment is true while the comment tab is active and isAction while the actions
	 * tab is active, so tapping the active tab again does not refetch.
	 */
	private Boolean isComment = true;
	private Boolean isAction = false;
	private PopupWindow clickableHintPopupWindow;
	/**
	 * -1 until the menu is built, then 0 for the five-item owner menu or 1 for the three-item
	 * menu; showWindow's listener switches on it.
	 */
	private int popupWindowFlag = -1;
	private View xian;
	/**
	 * Minimum free space (in pixels) below the complain icon needed to show the hint popup;
	 * computed in popupHandler and reused by onScroll.
	 */
	private int locationTotalY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shuoshuo);
		helper = SQLiteDBHelperManager.getInstance(this);
		ScreenManager.addToManager(Talk_about_Activity.this);
		findView();
		initData();
		ExressionPanelUtil.getInstance().addPressionPanel(this);//把Fragment添加到activity（把fragmentManager传入到工具类）
		setListener();
	}

	/**
	 * Looks up every widget once and keeps it in a field; no data is bound here.
	 */
	private void findView() {
		dui = (TextView) findViewById(R.id.dui);
		shuo = (TextView) findViewById(R.id.shuo);

		pubWithAvatar = (RelativeLayout) findViewById(R.id.pubWithAvatar);
		pubName = (TextView) findViewById(R.id.pubName);
		pubAvatar = (ImageView) findViewById(R.id.pubAvatar);
		pubNoAvatar = (LinearLayout) findViewById(R.id.pubNoAvatar);
		pub_avatar = (ImageView) findViewById(R.id.pub_avatar);
		pub_name = (TextView) findViewById(R.id.pub_name);

		targetWithAvatar = (RelativeLayout) findViewById(R.id.targetWithAvatar);
		targetName = (TextView) findViewById(R.id.targetName);
		targetAvatar = (ImageView) findViewById(R.id.targetAvatar);
		target_name = (TextView) findViewById(R.id.target_name);

		question = (RelativeLayout) findViewById(R.id.Question);
		layout_love = (LinearLayout) findViewById(R.id.layout_love);

		RelativeLayout top = (RelativeLayout) findViewById(R.id.rl_parent);
		emojiLayout = (RelativeLayout) findViewById(R.id.emoji);
		softInputMethod = (RelativeLayout) findViewById(R.id.parent_rl_layout);

		commentListView = (ListViewForScrollView) findViewById(R.id.Review);


		topTitleAction = (RelativeLayout) findViewById(R.id.feedType);
		no_comment = (RelativeLayout) findViewById(R.id.no_comment);
		nocommentTextView = (TextView) no_comment.findViewById(R.id.tv_nocomment);
		topTitleTextAction = (TextView) findViewById(R.id.titleHint);
		feedTypeImage = (ImageView) findViewById(R.id.iv_feedType);
		redLove = (ImageView) findViewById(R.id.iv_redLove);
		animLove = (ImageView) findViewById(R.id.iv_redLove1);
		redLoveCount = (TextView) findViewById(R.id.tv_redloveCount);
		commentCount = (TextView) findViewById(R.id.tv_commentCount);
		place = (TextView) findViewById(R.id.shuoshuo_place);
		ownerName = (TextView) findViewById(R.id.speaker_name);
		titlename_content = (TextView) findViewById(R.id.titlename_content);
		content = (EmojiTextView) findViewById(R.id.tv_content);
		//设置行间距
		content.setLineSpacing(8f, 1f);
		// Long-pressing the main text opens CopyDialog with its current text; returning true
		// consumes the event so no click follows.
		content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				new CopyDialog(Talk_about_Activity.this,content.getText().toString(),0,false,null).showCopyDialog();
				return true;
			}
		});
		textHint = (TextView) findViewById(R.id.textHint);
		xian = (View)findViewById(R.id.xian);
		tvtitle = (ImageView) findViewById(R.id.More);
		contentImage = (ImageView) findViewById(R.id.iv_content2);
		commentButton = (Button) findViewById(R.id.comment_button);
		commentEditText = (EmojiEditText) findViewById(R.id.et_content);
		//设置行间距
		commentEditText.setLineSpacing(9f, 1f);
		titleName = (TextView) findViewById(R.id.name);
		isComplainOrComment = (TableRow) findViewById(R.id.complainOrComment);
		complainImageView = (ImageView) isComplainOrComment
				.findViewById(R.id.iv_complain);
		complainCount = (TextView) isComplainOrComment
				.findViewById(R.id.tv_complainCount);
		comments = (TableRow) findViewById(R.id.tr_comments);
		textViewHint = (TextView) findViewById(R.id.tv_contentHint);
		backImageView = (ImageView) findViewById(R.id.home);
		scrollView = (MyScrollView) findViewById(R.id.sv_parent);
		contentLayout = (LinearLayout) findViewById(R.id.rl);
		title_layout = (RelativeLayout) findViewById(R.id.xiaoxi);
		expression_bottom = (ImageView)findViewById(R.id.expression_bottom);
		layout = (FrameLayout)findViewById(R.id.containers_fragment);
		layout_praise = (FrameLayout)findViewById(R.id.layout_praise);
		inviteHint = (TextView) findViewById(R.id.invite_hint_details);
		timeTextView = (TextView) findViewById(R.id.shuoshuo_time);
		cpArrow = (ImageView) findViewById(R.id.action_arrow_complain);
		cmArrow = (ImageView) findViewById(R.id.action_arrow);
		ListViewScrollToTopUtil.scrollToTop(top, scrollView);
		iv_secret = (ImageView) findViewById(R.id.iv_secret);
		//加载悬浮提示框
		popView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popupwindow_hint, null);
	}

	/**
	 * Chooses between two entry paths. With a jumpFlag extra, the bean is not in the intent, so it
	 * is fetched asynchronously and bean stays null until the response arrives; that is why
	 * onClick checks bean != null. Otherwise the bean is read directly and the page is built at
	 * once.
	 */
	private void initData() {
		//加载颜色集合
		ImageByMobileOrCreateTime.initColor();
		commentListView.setFooterDividersEnabled(true);
		animation = AnimationUtils.loadAnimation(this, R.anim.praise_anim);
		scrollView.smoothScrollTo(0, 0);
		imageLoader = ImageLoader.getInstance();
		avatarOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_small).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new CircleBitmapDisplayer(100)).build();
		Intent dataIntent = getIntent();
		String jumpFlag = dataIntent.getStringExtra("jumpFlag");
		String feedId = dataIntent.getStringExtra("feedId");
		// name comes from the extra here, but singleMsgInfo overwrites it with the target name
		// once the feed is loaded.
		if (jumpFlag != null) {
			name = dataIntent.getStringExtra("name");
			singleMsgInfo(feedId);
		}else {
			bean = (FirstPageDataBean) dataIntent.getSerializableExtra("bean");
			feedType = bean.getFeedType();
			favoured = bean.getFavoured();
			destroy = bean.isDestroyed();
			// For type "10" the item is shown under its publisher, so name is the publisher name;
			// every other type is shown under its target.
			if(feedType.equals("10")){
				name = bean.getPubName();
			}else{
				name = bean.getTargetName();
			}
			initView();
			//更新tag数据库内容
			updateNewCommentState(bean);
			//更新dynamic数据库内容
			judgeFriendNewDynamicIsRead(bean);
		}
	}

	/**
	 * 有新评论的tag,更改为没有新评论
	 * @param bean
	 */
	private void updateNewCommentState(FirstPageDataBean bean) {
		// Clears the new-comment marker in two places: the in-memory map kept on MyApplication and
		// the Comment table row for this feed. Nothing is done when the map is null, so the
		// database flag then stays set.
		if(MyApplication.commentMap != null){
			if (MyApplication.commentMap.size() > 0) {
				MyApplication.commentMap.remove(bean.getId());
			}
			// The update runs only when a row with this feedId still has isHaveNewComment = 1,
			// which avoids a write when the item was already read.
			Cursor cursor = helper.query("Comment", null, "feedId=? and isHaveNewComment=?", new String[] { bean.getId(), "1" }, null,
					null);
			if (cursor.moveToFirst()) {
				ContentValues values = new ContentValues();
				values.put("isHaveNewComment", 0);
				String where = "feedId=?";
				String[] whereValue = { bean.getId() };
				helper.update("Comment", values, where, whereValue);
			}
			cursor.close();
		}
	}
/**
 * 将该好友的新动态标记为已读
 */
	private void judgeFriendNewDynamicIsRead(FirstPageDataBean bean) {
		// Looks up the target's phone number among the keys of MyApplication.map. On the first
		// match it marks that cached entry read, persists it through updateDynamicState and stops.
		// A bean without a target mobile changes nothing.
		if(MyApplication.map != null){
			if (MyApplication.map != null && MyApplication.map.size() > 0 && bean.getTargetMobile() != null) {
				Iterator<Map.Entry<String, FirstPageDataBean>> iter = MyApplication.map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, FirstPageDataBean> entry = (Map.Entry<String, FirstPageDataBean>) iter
							.next();
					String key = entry.getKey().toString();
					if (key.equals(bean.getTargetMobile())) {
						MyApplication.map.get(key).setIsRead(1);
						updateDynamicState(key);
						break;
					}
				}
			}
		}
	}

	/**
	 * 更改动态表isRead状态为1
	 * @param mobile
	 */
	private void updateDynamicState(String mobile) {
		// Sets isRead = 1 for every Dynamic row with this mobile, matching the in-memory change
		// made by the caller.
		ContentValues isReadValues = new ContentValues();
		isReadValues.put("isRead", 1);
		String readWhere = "mobile=?";
		String[] readWhereValue = { mobile };
		helper.update("Dynamic", isReadValues, readWhere, readWhereValue);
	}

	/**
	 * 初始化控件 *
	 */
	private void initView() {
		// 设置发送按钮默认状态
		setButtonAttributte();
		// 设置点赞按钮
		if (favoured) {
			// The heart image follows the favoured field rather than bean directly; both are in
			// step at this point because the field was just copied from the bean.
			redLove.setImageResource(R.drawable.praise_red_details);
		} else {
			redLove.setImageResource(R.drawable.praise_gray_details);
		}
		redLoveCount.setText(bean.getFavourCount() + "");
		// 初始化提示内容
		inviteHint.setVisibility(View.GONE);
		// initView reads only from bean plus the fields feedType, favoured and destroy, so both
		// callers assign those first. It ends by calling getAllComment, which starts the list
		// load.
		isVote = bean.getIsVote();
		// 设置标题
		int pubRelation = bean.getPubRelation();//发布者和观察者的关系
		String sex = bean.getPubGender();
		// Type "10" has no target, so only the publisher block is shown. It shows a real name with
		// a contact or own avatar, a real name without one, or the placeholder name with an avatar
		// drawable picked by FaceUtil.
		if ("10".equals(feedType)) {
			// 对大家说，不显示目标人物
			targetWithAvatar.setVisibility(View.GONE);
			target_name.setVisibility(View.GONE);
			shuo.setVisibility(View.GONE);
			if (isVote) {
				dui.setText("发起了一个投票:");
			} else {
				dui.setText("对大家说:");
			}
			Boolean isRealName = bean.isRealName();
			if (isRealName) {
				String pubname = bean.getPubName();
				// Names longer than four characters are cut to four plus "...": for example,
				// "Alexander" becomes "Alex...".
				if (pubname.length() > 4) {
					pubname = pubname.substring(0, 4) + "...";
				}
				// Relation "0" uses the app-wide avatar URL from MyApplication.getUrl(); any other
				// relation looks the publisher up in the local Contacts table by mobile. An empty
				// URL falls back to the name-only block.
				if (bean.getTargetRelationToViewer().equals("0")) {
					String avatarUrl = getMyApplicationContext().getUrl();
					if (!StringUtil.isNullOrEmpty(avatarUrl)) {
						pubNoAvatar.setVisibility(View.GONE);
						pubWithAvatar.setVisibility(View.VISIBLE);
						pubName.setText(pubname);
						setBackground(pubName,1);
						imageLoader.displayImage(avatarUrl, pubAvatar,
								avatarOption);
					} else {
						pubNoAvatar.setVisibility(View.VISIBLE);
						pubWithAvatar.setVisibility(View.GONE);
						pub_avatar.setVisibility(View.GONE);
						pub_name.setText(pubname);
						setBackground(pubNoAvatar,1);
					}
				} else {
					if (bean.getPubMobile() != null) {
						String urlM = getAvatarByMobile(bean.getPubMobile());
						if (!StringUtil.isNullOrEmpty(urlM)) {
							pubNoAvatar.setVisibility(View.GONE);
							pubWithAvatar.setVisibility(View.VISIBLE);
							pubName.setText(pubname);
							setBackground(pubName,1);
							imageLoader.displayImage(urlM, pubAvatar,
									avatarOption);
						} else {
							pubNoAvatar.setVisibility(View.VISIBLE);
							pubWithAvatar.setVisibility(View.GONE);
							pub_avatar.setVisibility(View.GONE);
							pub_name.setText(pubname);
							setBackground(pubNoAvatar,1);
						}
					} else {
						pubNoAvatar.setVisibility(View.VISIBLE);
						pubWithAvatar.setVisibility(View.GONE);
						pub_avatar.setVisibility(View.GONE);
						pub_name.setText(pubname);
						setBackground(pubNoAvatar,1);
					}
				}
			} else {
				pubNoAvatar.setVisibility(View.VISIBLE);
				pubWithAvatar.setVisibility(View.GONE);
				pub_name.setText("神秘人");
				pub_avatar.setVisibility(View.VISIBLE);
				pub_avatar.setImageResource(FaceUtil.getResources(bean.getPubAvatar()));
				setBackground(pubNoAvatar,1);
			}
		} else if ("11".equals(feedType) || "20".equals(feedType)
				|| "21".equals(feedType) || "30".equals(feedType)) {
			// Types "11", "20", "21" and "30" always show the publisher anonymously, as a relation
			// word built from pubRelation (with the gender word for "20", "21" and "30"). The
			// target is shown by name, with an avatar when one can be resolved.
			String targetname = bean.getTargetName();
			if (targetname.length() > 4) {
				targetname = targetname.substring(0, 4) + "...";
			}

			pubNoAvatar.setVisibility(View.VISIBLE);
			pubWithAvatar.setVisibility(View.GONE);
			pub_avatar.setVisibility(View.VISIBLE);
			pub_avatar.setImageResource(FaceUtil.getResources(bean.getPubAvatar()));
			// sexToDescribe turns the gender code into the word that is put in front of the
			// relation text and also passed into relationToDescribe.
			String gender = ChoiceRelation.sexToDescribe(sex);
			if ("11".equals(feedType)) {
				dui.setText("对");
				shuo.setVisibility(View.VISIBLE);
				pub_name.setText("某" + ChoiceRelation.relationToDescribe(pubRelation, ""));
			} else if ("20".equals(feedType)) {
				dui.setText("赞");
				shuo.setVisibility(View.GONE);
				pub_name.setText("某" + gender+ChoiceRelation.relationToDescribe(pubRelation, gender));
			} else if ("21".equals(feedType)) {
				dui.setText("掐");
				shuo.setVisibility(View.GONE);
				pub_name.setText("某"+ gender+ChoiceRelation.relationToDescribe( pubRelation, gender));
			} else if ("30".equals(feedType)) {
				dui.setText("暗恋");
				shuo.setVisibility(View.GONE);
				pub_name.setText("某"+ gender+ChoiceRelation.relationToDescribe(pubRelation, gender));
			}

			// Target avatar source by relation: "0" uses the app-wide URL, "1" uses a Contacts
			// lookup by target mobile, and every other relation shows the name block without an
			// avatar.
			if (bean.getTargetRelationToViewer().equals("0")) {
				String avatarUrl = getMyApplicationContext().getUrl();
				if (!StringUtil.isNullOrEmpty(avatarUrl)) {
					targetWithAvatar.setVisibility(View.VISIBLE);
					target_name.setVisibility(View.GONE);
					targetName.setText(targetname);
					setBackground(targetName,2);
					imageLoader.displayImage(avatarUrl, targetAvatar,avatarOption);
				} else {
					targetWithAvatar.setVisibility(View.GONE);
					target_name.setVisibility(View.VISIBLE);
					target_name.setText(targetname);
					setBackground(target_name,2);
				}
			} else if (bean.getTargetRelationToViewer().equals("1")) {
				if (bean.getTargetMobile() != null) {
					String url = getAvatarByMobile(bean.getTargetMobile());
					if (!StringUtil.isNullOrEmpty(url)) {
						targetWithAvatar.setVisibility(View.VISIBLE);
						target_name.setVisibility(View.GONE);
						targetName.setText(targetname);
						setBackground(targetName,2);
						imageLoader.displayImage(url, targetAvatar,
								avatarOption);
					} else {
						targetWithAvatar.setVisibility(View.GONE);
						target_name.setVisibility(View.VISIBLE);
						target_name.setText(targetname);
						setBackground(target_name,2);
					}
				} else {
					targetWithAvatar.setVisibility(View.GONE);
					target_name.setVisibility(View.VISIBLE);
					target_name.setText(targetname);
					setBackground(target_name,2);
				}
			} else {
				targetWithAvatar.setVisibility(View.GONE);
				target_name.setVisibility(View.VISIBLE);
				target_name.setText(targetname);
				setBackground(target_name,2);
			}
			// Colors the publisher block last; setBackground stores the chosen color in leftColor
			// for the adapters created later.
			setBackground(pubNoAvatar,1);
		}

		// 设置mobile号以获取动态信息
		if (!"10".equals(feedType)) {
			// Only non-"10" types have a target; targetMobile is later used to request the
			// target's full action history.
			targetMobile = bean.getTargetMobile();
		}

		//暗恋
		if ("30".equals(feedType)) {
			// Only type "30" shows the secret icon, and it opens AboutLoveActivity when tapped.
			iv_secret.setVisibility(View.VISIBLE);
			iv_secret.setOnClickListener(Talk_about_Activity.this);
		} else {
			iv_secret.setVisibility(View.GONE);
		}
		// 若发布的不是本人，通过控制按钮跳转好友信息页
		if (!"0".equals(bean.getTargetRelationToViewer())) {
			// The "more about" bar links to the target for types with one, and to the publisher
			// for type "10" only when the publisher is not anonymous; relation "0" gets no link at
			// all.
			if("20".equals(feedType)||"21".equals(feedType)||"30".equals(feedType)||"11".equals(feedType)){
				topTitleAction.setVisibility(View.VISIBLE);
				topTitleTextAction.setText("更多关于\"" + bean.getTargetName() + "\"");
				topTitleAction.setOnClickListener(onClickListener);
			}else if("10".equals(feedType)){
				if(bean.isRealName()){
					topTitleAction.setVisibility(View.VISIBLE);
					topTitleTextAction.setText("更多关于\"" + bean.getPubName() + "\"");
					topTitleAction.setOnClickListener(onclickListener);
				}
			}
		}
		// Types "20", "21" and "30" show the praise layout and the counter row in place of text
		// content. The title is pushed down by 41 density units and the divider is given a
		// matching bottom margin.
		if ("20".equals(feedType) || "21".equals(feedType)|| "30".equals(feedType)) {
			layout_love.setVisibility(View.VISIBLE);
			isComplainOrComment.setVisibility(View.VISIBLE);
			//隐藏内容
			contentLayout.setVisibility(View.GONE);
			titlename_content.setTextSize(16.5f);
			ownerName.setTextSize(16.5f);
			//设置动态列表图标
			complainImageView.setImageResource(R.drawable.action_transfer_details);
			//设置标题到中间
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) title_layout.getLayoutParams();
			// mobileDensity is an int multiplier, so with a density of 3 the top margin is 123 px.
			params1.setMargins(0, MyApplication.mobileDensity*41, 0,0);  //x,y
			title_layout.setLayoutParams(params1);
			//设置中线位置
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) xian.getLayoutParams();
			params.setMargins(0, 0, 0,MyApplication.mobileDensity*41);
			xian.setLayoutParams(params);
		} else {
			// Text types hide the counter row here; type "11" may show it again below when the
			// item is under complaint.
			layout_love.setVisibility(View.GONE);
			cmArrow.setVisibility(View.GONE);
			isComplainOrComment.setVisibility(View.GONE);
			isVote = bean.getIsVote();
		}
		// 判断是哪种消息类型
		if ("20".equals(feedType)) {
			// setName puts the shortened target name in quotes; the summary line and counter then
			// show the admiration, despise or secret-love count for the type.
			setName();
			titlename_content.setText("共计收到赞赏"+bean.getAdmirationCount()+"次");
			titleName.setText("赞赏");
			feedTypeImage.setBackgroundResource(R.drawable.praise_details);
			textHint.setText("赞赏将使喜爱的人社交指数 +15, 关注度 +10");
			complainCount.setText(bean.getAdmirationCount());
		} else if ("21".equals(feedType)) {
			setName();
			titlename_content.setText("共计被掐了"+bean.getDespiseCount()+"次");
			titleName.setText("掐");
			feedTypeImage.setBackgroundResource(R.drawable.despise_details);
			textHint.setText("掐一下将使目标人物社交指数 -15, 关注度 +10");
			complainCount.setText(bean.getDespiseCount());
		} else if ("30".equals(feedType)) {
			setName();
			titlename_content.setText("正被"+bean.getSecretLoveCount()+"人暗恋");
			titleName.setText("暗恋");
			feedTypeImage.setBackgroundResource(R.drawable.secret_love_details);
			complainCount.setText(bean.getSecretLoveCount());
			textHint.setText("暗恋将使目标人物社交指数 +30, 关注度 +20");
		} else if ("10".equals(feedType)) {
			// For type "10", the title shows poll or plain text by isVote. The vote list is
			// created only for polls, since getAllComment and addMsgComment fill voteList only
			// when isVote is set.
			layout_love.setVisibility(View.GONE);
			if (!isVote) {
				titleName.setText("说说");
			} else if(isVote){
				titleName.setText("投票");
				voteList = new ArrayList<VoteBean>();
			}
			//设置文本消息内容
			setContent(destroy);
		} else {
			//设置文本消息内容
			setContent(destroy);
			titleName.setText("说说");
			// A complaint in progress on an undestroyed item shows a hint with the target name cut
			// by subTargetName. It may be replaced below by invite info or by the owner tip.
			if(bean.getComplaining()&&!destroy){
				inviteHint.setVisibility(View.VISIBLE);
				inviteHint.setText(subTargetName(bean.getTargetName()) + "已提出争议 (如获5人支持，本条将被销毁)");
			}
		}
		// 设置消息邀请提示内容
		if (!StringUtil.isNullOrEmpty(bean.getInvitesInfo())) {
			// Invite info from the server overrides any hint set above.
			inviteHint.setVisibility(View.VISIBLE);
			inviteHint.setText(bean.getInvitesInfo());
		}

		// 对本人消息的控制
		if ("11".equals(feedType) && bean.getTargetRelationToViewer().equals("0")
				&& bean.getTargetMobile().equals(MyApplication.phoneNumber) && !bean.getComplaining()) {
			// Tip for the viewer's own, uncontested type-"11" item; it applies only when the
			// target mobile equals the logged-in number.
			inviteHint.setVisibility(View.VISIBLE);
			inviteHint.setText("提示：可使用右上菜单中的争议功能来销毁本条说说");
		}
		// 争议状态
		if ("11".equals(feedType)) {
			// For a contested type-"11" item, the counter row shows support votes, and the icon
			// turns red once this viewer has supported. The delayed message gives the layout half
			// a second before popupHandler reads the measured heights and positions the hint
			// popup.
			boolean is_complain = bean.getComplaining();//被否定
			if (is_complain) {
				popupHandler.sendEmptyMessageDelayed(0,500);
				isComplainOrComment.setVisibility(View.VISIBLE);
				complainCount.setText(bean.getCpSupportCount() + "");
				if (bean.getCpSupported()) {
					complainImageView
							.setImageResource(R.drawable.complain_red_details);
				} else {
					complainImageView
							.setImageResource(R.drawable.complain_gray_details);
				}
			} else {
				isComplainOrComment.setVisibility(View.GONE);
			}
		}
		// 设置跳转消息来源页
		question.setOnClickListener(listener);
		// The source label uses the same rules as the dialog shown by listener: recommended items
		// first, then relation "3", and otherwise the friends circle.
		if ("1".equals(bean.getRecommend())) {
			place.setText("系统推荐");
		} else if ("3".equals(bean.getTargetRelationToViewer())) {
			place.setText("附近的人");
		} else {
			place.setText("朋友圈");
		}
		// 显示时间
		timeTextView.setText(TimeUtil.getTime(bean.getCreateDateTime()));
		// 设置图片
		String attachment = bean.getUrl();
		// The attached image is loaded only when a URL exists and the item is not destroyed.
		// ImageSize sizes the view from the stored width and height before loading, so the page
		// layout does not jump when the image arrives.
		if (!StringUtil.isNullOrEmpty(attachment) && !destroy) {
			imageHeight = bean.getImageHeight();
			imageWidth = bean.getImageWidth();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.default_background_color)
					.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new FadeInBitmapDisplayer(100)).build();
			ImageSize.initImageSize(imageWidth, imageHeight, contentImage, this);
			contentImage.setVisibility(ImageView.VISIBLE);
			imageLoader.displayImage(attachment, contentImage, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Keeps the loaded bitmap for ShareDialog; it stays null until loading
							// completes, so sharing before that passes null.
							if (loadedImage != null) {
								bitmap = loadedImage;
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
					});
		} else {
			contentImage.setVisibility(ImageView.GONE);
		}
		//获5人及以上支持的争议说说 内容置灰
		if("11".equals(feedType) && bean.getCpSupportCount()>=5 && !destroy)
		{
			// Once a type-"11" complaint reaches 5 supports, the text is greyed while the item
			// still exists, matching the five-supporter rule in the complaint hint.
			content.setTextColor(Color.parseColor("#999999"));
		}
		// Starts on the comment tab: the comment arrow is shown and the action arrow hidden.
		cpArrow.setVisibility(View.GONE);
		cmArrow.setVisibility(View.VISIBLE);
		//设置动态评论
		setEditTextHint();
		getAllComment(bean.getId());
	}

	/**
	 * 根据是否销毁设置说说内容
	 * @param destroy
	 */
	private void setContent(boolean destroy){
		// Text types never use the title block. A destroyed item shows a fixed replacement text
		// and a grey hint naming who destroyed it ("you" when the relation is "0"); otherwise the
		// bean text is shown and the hint is hidden.
		title_layout.setVisibility(View.GONE);
		if(destroy){
			textViewHint.setVisibility(View.VISIBLE);
			content.setText("看不到了,就差一步啊 :(");
			content.setTextColor(Color.parseColor("#CCCCCC"));
			//设置提示文字位置
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewHint.getLayoutParams();
			params.setMargins(0, MyApplication.mobileDensity*8, 0,0);  //x,y
			textViewHint.setLayoutParams(params);
			textViewHint.setTextColor(Color.parseColor("#CCCCCC"));
			textViewHint.setTextSize(15.0f);
			if("0".equals(bean.getTargetRelationToViewer())){
				textViewHint.setText("本条说说已被您争议成功后销毁...");
			}else{
				textViewHint.setText("本条说说已被"+bean.getTargetName()+"争议成功后销毁...");
			}
		}else{
			textViewHint.setVisibility(View.GONE);
			content.setText(bean.getContent());
		}
	}
	/**
	 * * 获取全局变量 *
	 * 
	 * @return
	 */
	public MyApplication getMyApplicationContext() {
		// Casts the application context; this only works because the app's Application class is
		// MyApplication.
		return (MyApplication) this.getApplicationContext();
	}

	private String subTargetName(String name) {
		// Names longer than six characters keep the first five plus "...": "ABCDEFG" becomes
		// "ABCDE...", while a six-character name is returned unchanged.
		if(name.length()>6){
			return name.substring(0,5)+"...";
		}else{
			return name;
		}
	}

	/** 设置目标人物名称 */
	private void setName() {
		ownerName.setText("\"" + subTargetName(bean.getTargetName()) + "\"");
	}

	private String getAvatarByMobile(String mobile) {
		// Returns the fileKey from the Contacts rows for this mobile, with the last row read
		// winning. It returns an empty string when there is no match or the cursor is null, which
		// callers treat as having no avatar.
		String url = "";
		Cursor cursor = helper.query("Contacts", null, "mobile=?",
				new String[] { mobile }, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String fileKey = cursor.getString(cursor.getColumnIndex("fileKey"));
				url = fileKey;
			}
			cursor.close();
			return url;
		} else {
			return url;
		}
	}

	/**
	 * 设置头像或名字的背景色
	 * @param view
	 * @param which 1为发布者，2为目标人物
	 */
	public void setBackground(View view,int which){
		// Colors the view through ImageByMobileOrCreateTime and keeps the returned color: which 1
		// goes to leftColor (publisher), which 2 to rightColor (target). Any other value changes
		// nothing.
		switch (which) {
		case 1:
			// A real-name publisher is colored by mobile when the relation is "0" or "1", and by
			// name otherwise. An anonymous publisher is colored by the creation time, so the same
			// item always gets the same color.
			Boolean isRealName = bean.isRealName();
			if(isRealName){
				if("0".equals(bean.getTargetRelationToViewer())||"1".equals(bean.getTargetRelationToViewer())){
					leftColor = ImageByMobileOrCreateTime.loadBackGround(view, bean.getPubMobile(),null);
				}else{
					leftColor = ImageByMobileOrCreateTime.loadBackGround(view, bean.getPubName());
				}
			}else{
				leftColor = ImageByMobileOrCreateTime.loadBackGround(view, null,bean.getCreateDateTime());
			}
			break;
		case 2:
			// The target is colored by mobile for relations "0" and "1", and by name for the
			// others.
			if("0".equals(bean.getTargetRelationToViewer())||"1".equals(bean.getTargetRelationToViewer())){
				rightColor = ImageByMobileOrCreateTime.loadBackGround(view, bean.getTargetMobile(),null);
			}else{
				rightColor = ImageByMobileOrCreateTime.loadBackGround(view, bean.getTargetName());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 为EditText设置占位符
	 */
	private void setEditTextHint(){
		// 更改EditTextHint提示
		if ("0".equals(bean.getTargetRelationToViewer())) {
			// The owner's hint differs from everyone else's; for other viewers, a poll hints that
			// a comment becomes a new option.
			commentEditText.setHint("评论一下...");
		} else {
			if (isVote) {
				commentEditText.setHint("为本投票新增一个选项");
			} else {
				commentEditText.setHint("匿名评论一下...");
			}
		}
	}
	public void setListener() {
		// Most views share this activity's onClick, which dispatches on view id. The publisher and
		// target views use the two named listeners instead, which route to profile or
		// private-message screens.
		tvtitle.setOnClickListener(this);
		layout_praise.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		contentImage.setOnClickListener(this);
		commentEditText.setOnClickListener(this);
		isComplainOrComment.setOnClickListener(this);
		softInputMethod.setOnClickListener(this);
		comments.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		scrollView.setOnScrollListener(this);
		commentListView.setOnItemClickListener(this);
		commentListView.setOnItemLongClickListener(this);
		expression_bottom.setOnClickListener(this);
		// The watcher reruns setButtonAttributte after every edit, so the send button follows the
		// text.
		commentEditText.addTextChangedListener(textWatcher);
		pubWithAvatar.setOnClickListener(onclickListener);
		pubNoAvatar.setOnClickListener(onclickListener);
		targetWithAvatar.setOnClickListener(onClickListener);
		target_name.setOnClickListener(onClickListener);
	}
	/**
	 * 设置发送按钮字体颜色
	 */
	private void setButtonAttributte() {
		// Non-empty text gives a larger font and an enabled white send button. Empty text gives 14
		// sp and a disabled grey button, so an empty comment cannot be sent by tapping.
		if (!StringUtil.isNullOrEmpty(commentEditText.getText().toString())) {
			commentEditText.setTextSize(16);
			commentButton.setEnabled(true);
			commentButton.setTextColor(Color.parseColor("#ffffff"));
		} else {
			commentEditText.setTextSize(14);
			commentButton.setEnabled(false);
			commentButton.setTextColor(Color.parseColor("#888888"));
		}
	}

	/**
	 * 添加评论
	 * @param msgId
	 * @param content
	 */
	private void addMsgComment(String msgId, String content) {
		// Disabled during the request so a second tap cannot post twice. It is re-enabled only on
		// failure; on success, clearing the text triggers the watcher, which leaves it disabled.
		commentButton.setEnabled(false);
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addReleaseMsgComment(msgId, content);
		WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		String url = "feed_comments/create";
		http.postWithHeaderAndParams(url,MyApplication.token, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						JSONObject object =JSONObject.parseObject(new String(responseBody));
						// On success, the new row is built from the server's result object and
						// appended locally instead of reloading the whole list.
						if ("10000".equals(object.getString("code"))) {
							ShowToast.showToastMsg(getApplicationContext(),"评论成功");
							InputMethodUtil.hideKeyBoard(Talk_about_Activity.this);
							no_comment.setVisibility(View.GONE);
							commentListView.setVisibility(View.VISIBLE);
							JSONObject object2 = object.getJSONObject("result");
							// Adds one to the number shown, for example "3" becomes "4", and
							// copies the result into the bean so returnData reports the new count.
							commentCount.setText(1 + Integer.valueOf(commentCount.getText().toString())+ "");
							bean.setCommentCount(commentCount.getText().toString());
							// Vote items are appended at the end without re-sorting, unlike the
							// sorted order getAllComment produces.
							if (isVote) {
								VoteBean vb = new VoteBean();
								vb.setContent(object2.getString("content"));
								vb.setId(object2.getString("id"));
								vb.setPosterFlag(object2.getInteger("posterFlag"));
								vb.setGender(object2.getString("posterGender"));
								vb.setTime(object2.getString("createDateTime"));
								vb.setVoteNumber(object2.getInteger("supportCount"));
								vb.setSupported(object2.getBooleanValue("supported"));
								voteList.add(vb);
								voteAdapter.items = voteList;
								voteAdapter.notifyDataSetChanged();
								// The scroll is posted so it runs after the list has re-laid out
								// with the new row; scrolling right away would stop above it.
								new Handler().post(new Runnable() {
									public void run() {
										scrollView.fullScroll(View.FOCUS_DOWN);
									}
								});
							} else {
								CommentBean hb = new CommentBean();
								hb.setContent(object2.getString("content"));
								hb.setId(object2.getString("id"));
								hb.setGender(object2.getString("posterGender"));
								// Floor number is the list size plus one, so the fourth comment
								// becomes floor 4, matching getAllComment's i + 1 numbering.
								hb.setFloorNum(commentList.size() + 1);
								hb.setPosterFlag(object2.getInteger("posterFlag"));
								hb.setTime(object2.getString("createDateTime"));
								commentList.add(hb);
								commentAdapter.items = commentList;
								commentAdapter.notifyDataSetChanged();
								new Handler().post(new Runnable() {
									public void run() {
										scrollView.fullScroll(View.FOCUS_DOWN);
									}
								});
							}
							commentEditText.setText("");
						} else {
							ShowToast.showToastMsg(getApplicationContext(),"评论失败");
							commentButton.setEnabled(true);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
						commentButton.setEnabled(true);
					}
					@Override
					public void onFinish() {
						dialog.dismisssDialog();
					}
				});
	}

	/**
	 * 通过被观察者手机号或消息id得到被观察者所有动态
	 * @param mobile
	 * @param feedId
	 */
	private void getTargetPeopleAllActionsByMobile(String mobile, String feedId) {
		// Prefers the target's mobile, asking for all of that person's actions of this type;
		// without a mobile it falls back to the actions tied to this feed id. The endpoint pair is
		// chosen by feedType.
		AddParams params = AddParams.getInstance();
		String url = "";
		RequestParams rp;
		if(mobile != null){
			rp = params.addPraiseOrScornParams(mobile);
		}else{
			rp = params.addActionsParams(feedId);
		}
		if ("20".equals(feedType)) {
			if(mobile != null){
				url = "admiration/list";
			}else{
				url = "admiration/list_by_feed";
			}
		} else if ("21".equals(feedType)) {
			if(mobile != null){
				url = "despise/list";
			}else{
				url = "despise/list_by_feed";
			}
		} else if ("30".equals(feedType)) {
			if(mobile != null){
				url = "secret_love/list";
			}else{
				url = "secret_love/list_by_feed";
			}
		}
		// Shows a wait dialog that onFinish always dismisses, whether the request succeeds or
		// fails.
		WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		http.getWithheaderAndParams(url,MyApplication.token, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						JSONObject object =JSONObject.parseObject(new String(responseBody));
						if ("10000".equals(object.getString("code"))) {
							List<ActionBean> list = new ArrayList<ActionBean>();
							JSONArray jsonArray = object.getJSONArray("result");
							no_comment.setVisibility(View.GONE);
							commentListView.setVisibility(View.VISIBLE);
							if (jsonArray != null && jsonArray.size() > 0) {
								// Walks the result from the end and keeps at most as many entries
								// as the counter row shows. Each is inserted at index 0, so the
								// original order is kept. With 5 results and a counter of 3, i
								// runs 4, 3, 2 and the list holds items 2, 3, 4; a counter of 7
								// drives i below zero, and the i > -1 check skips those steps.
								for (int i = jsonArray.size() - 1; i >= (jsonArray
										.size() - Integer.valueOf(complainCount
										.getText().toString())); i--) {
									if (i > -1) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										ActionBean actionBean = new ActionBean();
										String time = jsonObject.getString("createDateTime");
										int relation = jsonObject.getIntValue("pubRelation");
										String sex = jsonObject.getString("pubGender");
										String actionId = jsonObject.getString("id");
										actionBean.setPubRelation(relation);
										actionBean.setTime(time);
										actionBean.setSex(sex);
										actionBean.setActionId(actionId);
										list.add(0, actionBean);
									}
								}
							}
							// Swaps the shared ListView to ActionAdapter; flag is false in this
							// mode, so onItemClick and onItemLongClick do nothing for these rows.
							adapter = new ActionAdapter(Talk_about_Activity.this,list, bean.getTargetName(), feedType,bean.getId());
							// Drops the child views left from the previous adapter before the new
							// one is attached.
							commentListView.removeAllViewsInLayout();
							commentListView.setAdapter(adapter);
							scrollView.smoothScrollTo(0, 0);
						} else {
							ShowToast.showToastMsg(getApplicationContext(),"获取用户信息失败");
						}

					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
						ShowToast.showToastMsg(getApplicationContext(),"获取网络数据失败,请重试!");
					}
					@Override
					public void onFinish() {
						dialog.dismisssDialog();
					}
				});
	}

	/**
	 * 得到当前需要显示的消息的所有评论
	 * @param msgId
	 */
	private void getAllComment(String msgId) {
		// A fresh list per call, so switching back to the comment tab rebuilds it from the server
		// instead of appending to the old rows.
		commentList = new ArrayList<CommentBean>();
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addGetMsgCommentParams(msgId);
		WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		String url = "feed_comments/list";
		http.getWithheaderAndParams(url, MyApplication.token, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						JSONObject object =JSONObject.parseObject(new String(responseBody));
						if ("10000".equals(object.getString("code"))) {
							JSONArray arr = object.getJSONArray("result");
							// An empty result swaps the list for the empty view; for polls the
							// empty text says the first comment becomes the first option.
							if (arr == null || arr.size() == 0) {
								commentListView.setVisibility(View.GONE);
								no_comment.setVisibility(View.VISIBLE);
								if (isVote) {
									nocommentTextView.setText("您的评论将成为第一个选项！");
								}
							} else {
								no_comment.setVisibility(View.GONE);
								commentListView.setVisibility(View.VISIBLE);
							}
							// Both lists are cleared before filling, so a repeated call cannot
							// duplicate rows.
							if (commentList.size() > 0) {
								commentList.clear();
							}
							if (voteList != null && voteList.size() > 0) {
								voteList.clear();
							}

							// Each result row goes to voteList for polls or commentList otherwise,
							// keeping the server order; the comment floor is the 1-based index.
							for (int i = 0; i < arr.size(); i++) {
								JSONObject map = arr.getJSONObject(i);
								if (isVote) {
									VoteBean vb = new VoteBean();
									vb.setContent(map.getString("content"));
									vb.setId(map.getString("id"));
									vb.setPosterFlag(map.getInteger("posterFlag"));
									vb.setGender(map.getString("posterGender"));
									vb.setTime(map.getString("createDateTime"));
									vb.setVoteNumber(map
											.getInteger("supportCount"));
									vb.setSupported(map
											.getBooleanValue("supported"));
									voteList.add(vb);
								} else {
									CommentBean hb = new CommentBean();
									hb.setContent(map.getString("content"));
									hb.setId(map.getString("id"));
									hb.setFloorNum(i + 1);
									hb.setPosterFlag(map.getInteger("posterFlag"));
									hb.setGender(map.getString("posterGender"));
									hb.setTime(map.getString("createDateTime"));
									commentList.add(hb);
								}
							}
							if (isVote) {
								// A new VoteBean acts as the comparator, so the order of options
								// comes from VoteBean's compare logic.
								Collections.sort(voteList, new VoteBean());
								voteAdapter = new The_vote_Adapter(commentListView,
										voteList, bean.getTargetName(),
										Talk_about_Activity.this,leftColor, rightColor,onclickListener,onClickListener);
								commentListView.setAdapter(voteAdapter);
								scrollView.smoothScrollTo(0, 0);
							} else {
								commentAdapter = new Talk_about_Adapter(commentList,
										Talk_about_Activity.this, bean.getTargetName(),
										leftColor, rightColor,onclickListener,onClickListener);
								commentListView.setAdapter(commentAdapter);
								scrollView.smoothScrollTo(0, 0);
							}
						} else {
							ShowToast.showToastMsg(getApplicationContext(),"获取评论列表失败");
						}
						// The comment counter is set from the list size after every successful
						// response, and also after a response with a failing code, which then
						// shows the size of the list as it stood.
						if (isVote) {
							commentCount.setText(voteList.size() + "");
						} else {
							commentCount.setText(commentList.size() + "");
						}

					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						// A network failure shows the empty view and a count of 0.
						if(no_comment != null){
							no_comment.setVisibility(View.VISIBLE);
							commentCount.setText("0");
							ShowToast.showToastMsg(getApplicationContext(),
									"获取网络评论列表失败");
						}
					}
					@Override
					public void onFinish() {
						dialog.dismisssDialog();
					}
				});
	}

	/**
	 * 弹出窗口 *
	 * @param parent
	 */
	private void showWindow(View parent) {
		// The popup, its rows and popupWindowFlag are built only on the first call, so the menu
		// type is fixed by the bean as it was then. The adapter is recreated on every call so
		// AttentionAdapter sees the current bean (for example, follow state).
		if (popupWindow == null) {
			// 获取自定义布局文件group_list.xml的视图
			view = ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.group_list, null);
			// 获取自定义布局文件中的控件
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			Items = new ArrayList<Map<String, Object>>();
			// The five-item owner menu appears only for a type-"11" item whose relation is "0";
			// everyone else gets follow, share and report.
			if ("0".equals(bean.getTargetRelationToViewer())
					&& "11".equals(bean.getFeedType())) {
				popupWindowFlag = 0;
				for (int i = 0; i < groupItemOwner.length; i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("Found", FoundOwner[i]);
					item.put("groupItem", groupItemOwner[i]);
					Items.add(item);
				}
		
			}else {
				popupWindowFlag = 1;
				for (int i = 0; i < groupItemOther.length; i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("Found", FoundOther[i]);
					item.put("groupItem", groupItemOther[i]);
					Items.add(item);
				}
			
			}
			// 为弹出窗口的menu选项添加监听器
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// 点击菜单项后的逻辑处理代码
					if (popupWindowFlag == 1) {
						// Positions follow groupItemOther: 0 follow, 1 share, 2 report.
						switch (position) {
							case 0:
								setOrCancelAttention(bean.getId());
								break;
							case 1:
								initShareInfo();
								break;
							case 2:
								jumpReportActivity();
								break;
						}
					} else {
						if(popupWindowFlag == 0){
							switch (position) {
								case 0:
									// Owner position 0 (destroy): while contested with fewer than
									// 5 supports, only the explanation dialog is shown; with 5 or
									// more, the destroy request is sent; when uncontested, the
									// appeal dialog opens in its destroy-to-appeal form.
									if (bean.getComplaining()) {
										if (bean.getCpSupportCount() < 5) {
											showDestroy();
										} else {
											destroyMsg(bean.getId());
										}
									} else {
										new AppealDialog(Talk_about_Activity.this, http, bean, name, bean.getId())
												.showDestroyToAppealDialog();
									}
									break;
								case 1:
									new AppealDialog(Talk_about_Activity.this, http, bean, name, bean.getId()).showAppealDialog();
									break;
								case 2:
									initShareInfo();
									break;
								case 3:
									setOrCancelAttention(bean.getId());
									break;
								case 4:
									jumpReportActivity();
									break;
							}
						}
					}


					// Every menu choice closes the popup after its action starts.
					popupWindow.dismiss();
				}
			});
			// 填充的数据和布局文件
			popupWindow = new PopupWindow(view, MyApplication.screenWidth / 2, 500);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		AttentionAdapter Adapter = new AttentionAdapter(Items, bean, popupWindowFlag,this);
		lv_group.setAdapter(Adapter);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable lets the focusable, outside-touchable popup close on a touch
		// outside it, as the trailing comment says.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置空的背景，点击外面区域才会消失

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Horizontal offset for showAsDropDown, relative to the anchor's left edge: on a 1080-px
		// screen the popup is 540 wide, so xPos is 540 - 270 = 270.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, xPos, 0);
	}

	/**
	 * 关注或取消关注消息
	 * @param msgId
	 */
	private void setOrCancelAttention(String msgId) {
		AddParams params = AddParams.getInstance();
		WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		RequestParams rp;
		String url;
		// Chooses between unfollowing and following by the bean's current state. The success
		// handler reads the same flag before flipping it, so the toast and the new state agree.
		if (bean.isFollowed()) {
			rp = params.addCancelAttentionParams(msgId);
			url = "feeds/remove_follows";
		} else {
			rp = params.addSetOrSupportComplainParams(msgId);
			url = "feeds/set_follow";
		}
		dialog.showDialog();
		http.postWithHeaderAndParams(url,MyApplication.token, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						JSONObject object =JSONObject.parseObject(new String(responseBody));
						if ("10000".equals(object.getString("code"))) {
							if (bean.isFollowed()) {
								ShowToast.showToastMsg(getApplicationContext(),"取消关注成功");
								bean.setFollowed(false);
							} else {
								ShowToast.showToastMsg(getApplicationContext(),"成功关注");
								bean.setFollowed(true);
							}
						} else {
							ShowToast.showToastMsg(getApplicationContext(),"关注操作失败");
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
						ShowToast.showToastMsg(getApplicationContext(),"网络请求失败,请重试!");
					}
					@Override
					public void onFinish() {
						dialog.dismisssDialog();
					}
				});
	}

	/**
	 * 点赞或者取消点赞
	 */
	private void setOrCancelPraise() {
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addPraiseOrCancelParams(bean.getId());
		String url;
		// The endpoint is picked from favoured, and the success branch reverses it: the icon, the
		// count (plus or minus one) and the flag all change only after the server confirms. There
		// is no wait dialog, and a network failure is silent.
		if (bean.getFavoured()) {
			url = "feeds/remove_favour";
		} else {
			url = "feeds/set_favour";
		}
		http.postWithHeaderAndParams(url, MyApplication.token, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						String code = JSONObject.parseObject(json).getString("code");
						if ("10000".equals(code)) {
							if (bean.getFavoured()) {
								redLove.setImageResource(R.drawable.praise_gray_details);
								bean.setFavourCount(bean.getFavourCount() - 1);
								redLoveCount.setText(bean.getFavourCount() + "");
								bean.setFavoured(false);
							} else {
								redLove.setImageResource(R.drawable.praise_red_details);
								animLove.setVisibility(View.VISIBLE);
								animLove.startAnimation(animation);
								// The floating heart animation view is hidden again after 1000 ms.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										animLove.setVisibility(View.GONE);
									}
								},1000);
								bean.setFavourCount(bean.getFavourCount() + 1);
								redLoveCount.setText(bean.getFavourCount() + "");
								bean.setFavoured(true);
							}
						} else {
							ShowToast.showToastMsg(Talk_about_Activity.this,"点赞操作失败");
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
					}
				});
	}

	private void supportComplain(String msgId) {
		AddParams params = AddParams.getInstance();
		// Sends the feed id to support_complain; on success this viewer is marked as a supporter,
		// the count goes up by one and the icon turns red. Otherwise the server's message is
		// shown.
		RequestParams rp = params.addSetOrSupportComplainParams(msgId);
		http.postWithHeaderAndParams("feeds/support_complain",MyApplication.token, rp,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						JSONObject object =JSONObject.parseObject(new String(responseBody));
						if ("10000".equals(object.getString("code"))) {
							bean.setCpSupported(true);
							bean.setCpSupportCount(bean.getCpSupportCount() + 1);
							complainCount.setText(bean.getCpSupportCount()+ "");
							complainImageView
									.setImageResource(R.drawable.complain_red_details);
						} else {
							ShowToast.showToastMsg(getApplicationContext(),object.getString("message"));
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						ShowToast.showToastMsg(getApplicationContext(),"网络请求失败,请重试!");
					}
				});
	}

	/**
	 * 分享好友 *
	 */
	private void initShareInfo() {
		// Shares the bean along with the loaded image bitmap, which is null if the image never
		// loaded or the item has none.
		new ShareDialog(Talk_about_Activity.this, bean, bitmap).showDialog();
	}

	/**
	 * 显示销毁提示对话框
	 */
	private void showDestroy() {
		View view = LayoutInflater.from(getApplication()).inflate(
				R.layout.destroy, null);
		Button i_kown = (Button) view.findViewById(R.id.bt_kown);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		i_kown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽度
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The dialog is sized from the screen: on 1080 x 1920 it is 864 wide and 768 high.
		p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialog.setCanceledOnTouchOutside(false);// 触摸屏幕，不消失
		dialogWindow.setAttributes(p);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 监听返回键 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the bean through returnData, which finishes the activity before
		// super.onKeyDown runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnData();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Dispatches every view that registered this activity in setListener, plus the secret icon
		// added in initView.
		switch (v.getId()) {
		case R.id.More:
			if (bean != null) {
				showWindow(v);//弹出下框，选中的数据从item获取(l监听)
			}
			break;
		case R.id.home:
			returnData();
			break;
		case R.id.expression_bottom:
			// The emoji button toggles between the emoji panel and the keyboard, keeping focus on
			// the edit box so emoji go into it.
			commentEditText.requestFocus();//让编辑框抢占焦点
			commentEditText.setFocusable(true);
			if (isClick) {
				ExressionPanelUtil.getInstance().hidePressionPanel(this,layout);
				InputMethodUtil.hideOrShowSoftInput(this);
				expression_bottom.setImageResource(R.drawable.expression_bottom);
				isClick = false;
			} else {
				ExressionPanelUtil.getInstance().showPressionPanel(this,layout);
				expression_bottom.setImageResource(R.drawable.input_panel);
				isClick = true;
			}
			break;
		// Tapping the input bar background closes both the keyboard and the emoji panel and resets
		// the toggle state.
		case R.id.parent_rl_layout:
			InputMethodUtil.hideKeyBoard(this);
			ExressionPanelUtil.getInstance().hidePressionPanel(this,layout);
			isClick = false;
			expression_bottom.setImageResource(R.drawable.expression_bottom);
			break;
		case R.id.iv_secret:
			ScreenManager.jumpActivity(Talk_about_Activity.this, AboutLoveActivity.class);
			break;
		case R.id.iv_content2:
			if (bean != null && !StringUtil.isNullOrEmpty(bean.getUrl())) {
				Intent photo = new Intent(Talk_about_Activity.this,HeaderActivity.class);
				photo.putExtra("filekey", bean.getUrl());
				photo.putExtra("imageHeight", imageHeight);
				photo.putExtra("imageWidth", imageWidth);
				photo.putExtra("jumpFlag","Talk_about_Activity");
				startActivity(photo);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			break;
		case R.id.complainOrComment:
			// The counter row has two roles. For type "11" it sends a support for the complaint
			// (once per viewer, checked through cpSupported). For types "20", "21" and "30" it
			// switches the list to the actions tab. The isAction guard stops repeat taps while
			// that tab is showing.
			if(!isAction){
				if (bean != null) {
					if ("11".equals(feedType) && !bean.getCpSupported()) {
						supportComplain(bean.getId());
					} else if ("20".equals(feedType) || "21".equals(feedType) || "30".equals(feedType)) {
						// flag = false disables reply and copy on list rows, since the rows are
						// now actions, and the comment input is hidden.
						flag = false;
						cmArrow.setVisibility(View.GONE);
						emojiLayout.setVisibility(View.GONE);
						cpArrow.setVisibility(View.VISIBLE);
						// 得到异步数据获取用户信息
						getTargetPeopleAllActionsByMobile(targetMobile,bean.getId());
						isComment = false;
						isAction = true;
					}
				}
			}
			break;
		case R.id.layout_praise:
			if (bean != null) {
				setOrCancelPraise();
			}
			break;

		case R.id.tr_comments:
			// Returns to the comment tab only when it is not already active, restoring the input
			// bar and reloading the comments.
			if(!isComment){
				if (bean != null) {
					flag = true;
					cpArrow.setVisibility(View.GONE);
					cmArrow.setVisibility(View.VISIBLE);
					emojiLayout.setVisibility(View.VISIBLE);
					getAllComment(bean.getId());
				}
			}
			// Set after the guard, so the state is correct even when the tab was already active.
			isComment = true;
			isAction = false;
			break;
		case R.id.et_content:
			ExressionPanelUtil.getInstance().hidePressionPanel(this,layout);
			if(isClick){
				expression_bottom.setImageResource(R.drawable.expression_bottom);
				isClick = false;
			}
			break;
		case R.id.comment_button:
			if (bean != null) {
				// Trimmed so text made only of spaces counts as empty and is rejected with a
				// prompt.
				String comment = commentEditText.getText().toString().trim();//得到编辑框的字符串
				if (comment.length() > 0) {
					addMsgComment(bean.getId(), comment);
				} else {
					ShowToast.showToastMsg(getApplicationContext(), "请输入评论内容!");
				}
			} else {
				ShowToast.showToastMsg(getApplicationContext(), "请检查网络是否连接");
			}
			break;
		}
	}

	/**
	 * 返回按钮
	 */
	private void returnData() {
		Intent i = new Intent();
		// Sends the possibly modified bean back under "update" so the calling screen can refresh
		// praise, comment, follow and destroy state.
		i.putExtra("update", bean);
		setResult(RESULT_OK, i);
		// Removed from ScreenManager's list by hand, since this path finishes the activity
		// directly.
		ScreenManager.allActivityList.remove(this);
		finish();
		overridePendingTransition(R.anim.push_out_to_right,R.anim.push_in_to_left);
	}

	private void jumpReportActivity() {
		Intent i = new Intent(this, ReportActivity.class);
		i.putExtra("msgId", bean.getId());
		startActivity(i);
		overridePendingTransition(R.anim.push_in_from_right,R.anim.push_out_from_left);
	}

	/**
	 * 销毁消息 *
	 * 
	 * @param msgId
	 */
	private void destroyMsg(String msgId) {
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addSetOrSupportComplainParams(msgId);
		WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		http.postWithHeaderAndParams("feeds/destroy", MyApplication.token, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						JSONObject object = JSONObject.parseObject(new String(responseBody));
						if ("10000".equals(object.getString("code"))) {
							// After a successful destroy, the bean and the local destroy field are
							// updated and the view is switched to the destroyed layout in place,
							// with the same texts and margins setContent uses. A non-success code
							// changes nothing.
							bean.setDestroyed(true);
							destroy = true;
							contentImage.setVisibility(View.GONE);
							textViewHint.setVisibility(View.VISIBLE);
							//设置提示文字位置
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewHint.getLayoutParams();
							params.setMargins(0, MyApplication.mobileDensity*8, 0,0);  //x,y
							textViewHint.setLayoutParams(params);
							textViewHint.setTextColor(Color.parseColor("#CCCCCC"));
							content.setTextColor(Color.parseColor("#CCCCCC"));
							textViewHint.setTextSize(15.0f);
							content.setText("看不到了,就差一步啊:(");
							textViewHint.setText("本条说说已被"+bean.getTargetName()+"争议成功后销毁...");
							inviteHint.setVisibility(View.GONE);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						ShowToast.showToastMsg(Talk_about_Activity.this, "网络请求失败!");
					}
					@Override
					public void onFinish() {
						dialog.dismisssDialog();
					}
				});

	}

	/**
	 * Loads one feed item by id for the jumpFlag path and then runs the same setup as initData's
	 * direct path. Until it succeeds, bean is null.
	 */
	public void singleMsgInfo(String feedId){
		AddParams p = AddParams.getInstance();
		RequestParams rp = p.addGetMsgCommentParams(feedId);
		http.getWithheaderAndParams("feeds/get", MyApplication.token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				JSONObject object =JSONObject.parseObject(new String(json));
				if ("10000".equals(object.getString("code"))) {
					JSONObject result = object.getJSONObject("result");
					bean = JsonParserUtil.parserSingleMsgInfo(result);
					feedType = bean.getFeedType();
					favoured = bean.getFavoured();
					destroy = bean.isDestroyed();
					// name is reset to the target name here regardless of type, unlike initData,
					// which uses the publisher name for type "10".
					name = bean.getTargetName();
					initView();
					updateNewCommentState(bean);
					judgeFriendNewDynamicIsRead(bean);
				} else {
					ShowToast.showToastMsg(getApplicationContext(),"获取网络数据失败,请重试!");
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				ShowToast.showToastMsg(getApplicationContext(),"获取网络数据失败,请重试!");
			}
		});
	}

	/******************************* emoji表情监听 ****************************************/
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Emoji panel callbacks edit the comment box; backspace removes a whole emoji rather than
		// a single character.
		EmojiconsFragment.backspace(commentEditText);
	}
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentEditText, emojicon);
	}

	/**
	 * 点击消息来源，说明收到本条消息的原因
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String text = "";
			// Picks the dialog variant: 2 for recommended items, 3 for relation "3" that is not
			// recommended, and 1 otherwise. The variant 1 text names the target, or the publisher
			// for real-name type "10", by relation 0, 1 or 2, or uses a generic text for anonymous
			// publishers.
			if ("1".equals(bean.getRecommend())) {
				new WhyReceicedMsgDialog(Talk_about_Activity.this, 2, "").showAlertDialog();
			} else if ("3".equals(bean.getTargetRelationToViewer()) && "0".equals(bean.getRecommend())) {
				text = "本消息的发布人就在您附近";
				new WhyReceicedMsgDialog(Talk_about_Activity.this, 3, text).showAlertDialog();
			} else {
				// For other relations text stays empty and the dialog is still shown with it.
				if (!feedType.equals("10")) {
					if ("0".equals(bean.getTargetRelationToViewer())) {
						text = "\"" + bean.getTargetName() + "\"是你自己";
					} else if ("1".equals(bean.getTargetRelationToViewer())) {
						text = "\"" + bean.getTargetName() + "\"是您的朋友";
					} else if ("2".equals(bean.getTargetRelationToViewer())) {
						text = "\"" + bean.getTargetName() + "\"是您朋友的朋友";
					}
				} else if (bean.isRealName()) {
					if ("0".equals(bean.getTargetRelationToViewer())) {
						text = "\"" + bean.getPubName() + "\"是你自己";
					} else if ("1".equals(bean.getTargetRelationToViewer())) {
						text = "\"" + bean.getPubName() + "\"是您的朋友";
					} else if ("2".equals(bean.getTargetRelationToViewer())) {
						text = "\"" + bean.getPubName() + "\"是您朋友的朋友";
					}
				} else {
					text = "消息发布人来自您的朋友圈";
				}
				new WhyReceicedMsgDialog(Talk_about_Activity.this, 1, text).showAlertDialog();
			}
		}
	};

	/**
	 * 点击发布者，跳转到对应页面
	 */
	View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only a real-name type-"10" publisher can be opened as a person. The viewer's own
			// number goes to MyHomeActivity; another known mobile goes to FriendsHomeActivity. A
			// real name without a mobile and every anonymous publisher go to
			// SendPrivateMsgActivity.
			String feedType = bean.getFeedType();
			Boolean isRealName = bean.isRealName();
			if (feedType.equals("10")) {
				String mobile = bean.getPubMobile();
				if (isRealName) {
					if (!StringUtil.isNullOrEmpty(mobile)) {
						if (MyApplication.phoneNumber.equals(mobile)) {
							Intent intent = new Intent(Talk_about_Activity.this, MyHomeActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
						} else {
							ScreenManager.jumpActivity(Talk_about_Activity.this, FriendsHomeActivity.class,
									bean.getPubName(), mobile, null, 0, 1);
						}
					} else {
						// Private-message type is 2 or 3 from the relation, and 0 for any other
						// relation; anonymous publishers use type 4 with the placeholder name.
						int type = 0;
						if (bean.getTargetRelationToViewer().equals("2")) {
							type = 2;
						} else if (bean.getTargetRelationToViewer().equals("3")) {
							type = 3;
						}
						ScreenManager.jumpActivity(Talk_about_Activity.this, SendPrivateMsgActivity.class,
								bean.getPubName(), null, bean.getId(), 0, type);
					}
				} else {
					ScreenManager.jumpActivity(Talk_about_Activity.this, SendPrivateMsgActivity.class,
							"神秘人", null, bean.getId(), 0, 4);
				}
			} else {
				ScreenManager.jumpActivity(Talk_about_Activity.this, SendPrivateMsgActivity.class,
						"神秘人", null, bean.getId(), 0, 4);
			}
		}
	};

	/**
	 * 点击目标人物，跳转到对应页面
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Target routing by relation: "0" opens the viewer's own home, "1" the friend's home
			// by mobile, and any other relation a private message tied to this feed id.
			String targetRelationToViewer = bean.getTargetRelationToViewer();
			if (targetRelationToViewer.equals("0")) {
				Intent intent = new Intent(Talk_about_Activity.this, MyHomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
			} else if (targetRelationToViewer.equals("1")) {
				String mobile = bean.getTargetMobile();
				ScreenManager.jumpActivity(Talk_about_Activity.this, FriendsHomeActivity.class,
						bean.getTargetName(), mobile, null, 1, 1);
			} else {
				int type = 0;
				if (bean.getTargetRelationToViewer().equals("2")) {
					type = 2;
				} else if (bean.getTargetRelationToViewer().equals("3")) {
					type = 3;
				}
				ScreenManager.jumpActivity(Talk_about_Activity.this, SendPrivateMsgActivity.class,
						bean.getTargetName(), null, bean.getId(), 1, type);
			}
		}
	};

	/**
	 * 监听编辑框变化
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Only afterTextChanged does work; the other two callbacks are empty.
			setButtonAttributte();
		}
	};

	/**
	 * 重写返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_out_to_right,
				R.anim.push_in_to_left);
	}


	/**
	 * True while the list shows comments or vote options; false while it shows ActionAdapter rows,
	 * which have no reply or copy behavior.
	 */
	private boolean flag = true;

	/**
	 * item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a row prepares a reply: it closes the keyboard and emoji panel, tells the
		// adapter which row name is selected, and prefills the edit box with a reply prefix.
		if(flag){
			commentEditText.requestFocus();
			commentEditText.setFocusable(true);
			ExressionPanelUtil.getInstance().hidePressionPanel(this,layout);
			InputMethodUtil.hideKeyBoard(this);
			expression_bottom.setImageResource(R.drawable.expression_bottom);
			isClick = false;
			// A comment reply prefix uses position + 1 as the floor number, matching the floor
			// numbers assigned when loading.
			if (!isVote) {
				commentAdapter.flag = true;
				commentAdapter.titleName = ((TextView) view.findViewById(R.id.shuoshuo_item_name)).getText().toString();
				commentAdapter.notifyDataSetChanged();
				commentEditText.setText("回复" + (position + 1) + "楼：");
			} else if(isVote){
				// Vote replies address the publisher when posterFlag is 0, or a numbered poster
				// with a gender symbol when it is above 1; posterFlag 1 leaves the text unchanged.
				if (voteList.get(position).getPosterFlag() == 0) {
					commentEditText.setText("回复发布人：");
				} else if (voteList.get(position).getPosterFlag() > 1) {
					if(voteList.get(position).getGender().equals("m")){
						commentEditText.setText("回复 ♂" + voteList.get(position).getPosterFlag() + "：");
					}else{
						commentEditText.setText("回复 ♀" + voteList.get(position).getPosterFlag() + "：");
					}
				}
				voteAdapter.flag = true;
				voteAdapter.titleName = ((TextView) view.findViewById(R.id.comment_name)).getText().toString();
				voteAdapter.notifyDataSetChanged();
			}
			// Places the cursor at the end of the trimmed prefix so typing continues after it.
			commentEditText.setSelection(commentEditText.getText().toString().trim().length());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long-press opens CopyDialog on whichever list backs the rows; the event is always
		// consumed so no item click follows.
		if(flag){
			if(isVote){
				new CopyDialog(this,null,position,true,voteList).showCopyDialog();
			}else{
				new CopyDialog(this,null,position,false,commentList).showCopyDialog();
			}
		}
		return true;
	}

	/**
	 * Screen y of the complain icon, used to check whether the hint popup still fits below it.
	 */
	private int getPopLayoutY(){
		int[] location = new int[2];
		complainImageView.getLocationOnScreen(location);
		int y =location[1];
		System.out.println("y:"+y);
		return y;
	}

	@Override
	public void onScroll(int scrollY) {
		int y = getPopLayoutY();
		if(clickableHintPopupWindow != null){
			// Keeps the hint popup in step with scrolling: it is shown again when the gap below
			// the icon is larger than locationTotalY and dismissed when not. With a 1920-px
			// screen, the icon at y 1700 and an emoji bar 100 px tall, the gap of 220 is not above
			// 260, so the popup is dismissed.
			if(!clickableHintPopupWindow.isShowing() && (MyApplication.screenHeight-y)>locationTotalY){
				popupHandler.sendEmptyMessage(0);
			}else if((MyApplication.screenHeight-y) <= locationTotalY){
				clickableHintPopupWindow.dismiss();
			}
		}
		// Any real scroll closes the keyboard and emoji panel and resets the toggle icon.
		if (lastScrollY != scrollY) {
			InputMethodUtil.hideKeyBoard(this);
			ExressionPanelUtil.getInstance().hidePressionPanel(this, layout);
			isClick = false;
			expression_bottom.setImageResource(R.drawable.expression_bottom);
		}
		lastScrollY = scrollY;
	}
	/**
	 * Message 0 shows the complaint hint popup under the complain icon, only for type "11" and
	 * only while the user config flag is 0. The popup is created once and reused.
	 */
	Handler popupHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					int isClick = MyApplication.userConfigBean.getDetail_popupwindow_isclick();
					if(isClick == 0 && "11".equals(feedType)){
						TextView textView = (TextView)popView.findViewById(R.id.send_text);
						ImageView clickableHintPopupWindowClose = (ImageView) popView.findViewById(R.id.close_popupwindow);
						// Reused across messages so repeated scroll triggers do not stack several
						// popups.
						if(clickableHintPopupWindow == null){
							clickableHintPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
						}
						if("11".equals(feedType)){
							Boolean is_complain = bean.getComplaining();
							if(is_complain){
								textView.setText("支持销毁");
							}
							// Needed space is the emoji bar's measured height plus 160 px; the
							// popup is only shown when more than that remains below the icon.
							locationTotalY = emojiLayout.getMeasuredHeight()+160;//emoji栏的高+160像素
							//判断当前距离最底部是否还有足够的距离，来放下弹出窗
							if((MyApplication.screenHeight - getPopLayoutY())> locationTotalY){
								clickableHintPopupWindow.showAsDropDown(complainImageView, 0, 0);
							}
						}
						clickableHintPopupWindowClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Closing the hint sets the config flag to 1 and drops the popup,
								// so neither scrolling nor new messages show it again while that
								// flag holds.
								MyApplication.userConfigBean.setDetail_popupwindow_isclick(1);
								clickableHintPopupWindow.dismiss();
								clickableHintPopupWindow = null;
							}
						});

					}
					break;
			}
		}
	};

	@Override
	protected void onResume() {//友盟发送统计
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels this activity's pending HTTP requests and queued popup messages so no callback
		// touches the views after destroy.
		HttpClientUtil.getInstance().cancelRequests(this, true);
		popupHandler.removeCallbacksAndMessages(null);
		if(MyApplication.userConfigBean != null){
			// Resets the close flag, so the hint can appear again on the next detail screen.
			MyApplication.userConfigBean.setDetail_popupwindow_isclick(0);
		}
		// Clears the shared color list loaded by initColor in initData; the next instance loads it
		// again.
		ImageByMobileOrCreateTime.colorlist = null;
		// A popup still showing is dismissed before the window goes away.
		if(clickableHintPopupWindow != null)
		{
			if (clickableHintPopupWindow.isShowing()) {
				clickableHintPopupWindow.dismiss();
				clickableHintPopupWindow = null;
			}
		}
		super.onDestroy();
	}
}
