/*
 * Binds a list of feed entries to rows of a list view, filling names, avatars, content text,
 * counts and source labels according to each entry's feed type, real-name flag and relation to the
 * viewer. getView writes each entry's type and relation into instance fields that setBackground
 * then reads, so setBackground depends on being called for the row getView is binding at that
 * moment. Tapping the like area sends a praise or unpraise request, and only after a success
 * response does updateItemData flip the entry's state and, if the row is on screen, refresh it and
 * play the heart animation. A per-position map keeps checkbox states and reports each change to a
 * ShowViewListener, while two click listeners open a home page or a private-message screen
 * depending on whose name was tapped.
 */
package com.obderio.adapter;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obderio.R;
import com.obderio.activity.FriendsHomeActivity;
import com.obderio.activity.MyHomeActivity;
import com.obderio.activity.SendPrivateMsgActivity;
import com.obderio.application.MyApplication;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.db.SQLiteDBHelperManager;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 第一页面 对应的适配器了
 */
public class Attention_Adapter extends BaseAdapter {

	/**
	 * Backing list shared with the caller; positions in isSelected, praising and the row tags all
	 * index into it.
	 */
	private List<FirstPageDataBean> items;
	private Activity context;
	/**
	 * Per-row scratch value: getView overwrites it for every row it binds, so it only describes
	 * the row currently being bound.
	 */
	private String recommend;// 是否是系统
	private String feedType;// 10说说、11对、20赞、21掐、30暗恋
	private boolean isVote = false;// 是否为公共发起人的投票
	/**
	 * Also overwritten by the target click listener, so setBackground sees whatever value was
	 * written last, by binding or by a tap.
	 */
	private String targetRelationToViewer = ""; // "0"是自己,"1"是朋友,"2"不在好友里
	// "3"是附近的人
	private SQLiteDBHelperManager sqlite;
	/**
	 * Maps adapter position to checkbox state; initData fills keys 0 to size-1 once at
	 * construction, and getView unboxes these values when binding each checkbox.
	 */
	private HashMap<Integer, Boolean> isSelected;
	/**
	 * Per-row scratch copy of the entry's praise state, reassigned at the start of each getView
	 * call.
	 */
	private Boolean favored = false;
	/**
	 * Goes up by one on every check and down by one on every uncheck reported by a row checkbox.
	 */
	public int countNum = 0;

	/**
	 * Used by updateItemData to find an on-screen row view, and given the image loader at
	 * construction.
	 */
	PullImageListView listview ;

	// 加载图片的
	private ImageLoader imageLoader;

	@SuppressLint("UseSparseArrays")
	public Attention_Adapter(List<FirstPageDataBean> items, Activity context,
			ShowViewListener showViewListener, SQLiteDBHelperManager sqliteUtil,PullImageListView listview) {
		// The list is kept by reference, not copied, so changes made by the caller show up on the
		// next getView.
		this.items = items;
		this.context = context;
		this.sqlite = sqliteUtil;
		this.showViewListener = showViewListener;
		this.listview = listview;

		isSelected = new HashMap<Integer, Boolean>();
		imageLoader = ImageLoader.getInstance();
		// The list view receives the same loader instance the adapter uses for rows.
		listview.setImageLoader(imageLoader);

		// Content images: placeholder while loading, RGB_565 (2 bytes per pixel instead of 4 for
		// ARGB_8888), scaled exactly to the view, cached in memory and on disk, faded in over 100
		// ms.
		options = new DisplayImageOptions.Builder()//
				.showImageOnLoading(R.drawable.default_background_color)//
				.bitmapConfig(Bitmap.Config.RGB_565)//
				.imageScaleType(ImageScaleType.EXACTLY)//
				.cacheInMemory(true)//
				.cacheOnDisk(true)//
				.displayer(new FadeInBitmapDisplayer(100))
				.build();

		// Avatars use the small avatar placeholder and a circular displayer, with the same caching
		// and pixel format as content images.
		avatarOption = new DisplayImageOptions.Builder()//
				.showImageOnLoading(R.drawable.default_avatar_small)//
				.bitmapConfig(Bitmap.Config.RGB_565)//
				.imageScaleType(ImageScaleType.EXACTLY)//
				.cacheInMemory(true)//
				.cacheOnDisk(true)//
				.displayer(new CircleBitmapDisplayer(100))//
				.build();

		// 加载动画
		animation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);

		// Must run after items is assigned, since it reads items.size() to seed every checkbox key
		// with false.
		initData();
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows rather than failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable if the list is reordered.
		return position;
	}

	private void initData() {
		for (int i = 0; i < items.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	/**
	 * Binds one row in a fixed order: holder lookup, new-comment dot, counts, per-type header,
	 * source label, content text, optional image, checkbox. Several views are shown or hidden in
	 * more than one place, so the later step decides the final visibility.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup par) {
		final holderView holder;
		// A recycled row keeps its holder in the view tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			holder = new holderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.attention_item, null);
			holder.pubWithAvatar = (RelativeLayout) convertView.findViewById(R.id.pubWithAvatar);
			holder.pubName = (TextView) convertView.findViewById(R.id.pubName);
			holder.pubAvatar = (ImageView) convertView.findViewById(R.id.pubAvatar);
			holder.pubNoAvatar = (LinearLayout) convertView.findViewById(R.id.pubNoAvatar);
			holder.pub_avatar = (ImageView) convertView.findViewById(R.id.pub_avatar);
			holder.pub_name = (TextView) convertView.findViewById(R.id.pub_name);

			holder.targetWithAvatar = (RelativeLayout) convertView
					.findViewById(R.id.targetWithAvatar);
			holder.targetName = (TextView) convertView.findViewById(R.id.targetName);
			holder.targetAvatar = (ImageView) convertView.findViewById(R.id.targetAvatar);
			holder.target_name = (TextView) convertView.findViewById(R.id.target_name);
			holder.dui = (TextView) convertView.findViewById(R.id.dui);
			holder.shuo = (TextView) convertView.findViewById(R.id.shuo);
			holder.Content = (EmojiTextView) convertView.findViewById(R.id.Content);
			// 行距设置
			holder.Content.setLineSpacing(8, 1);
			// 易于固定
			holder.Content.setIncludeFontPadding(false);

			holder.contentHint = (TextView) convertView.findViewById(R.id.hint);
			holder.invite = (TextView) convertView.findViewById(R.id.invite_hint);
			holder.favored = (ImageView) convertView.findViewById(R.id.loveType);
			holder.checkbox_Click = (CheckBox) convertView.findViewById(R.id.checkbox_Click);
			holder.love = (ImageView) convertView.findViewById(R.id.redLove);
			holder.bottomFeedTypeImage = (ImageView) convertView.findViewById(R.id.Question);
			holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_contentImage);
			holder.bottomReceived = (TextView) convertView.findViewById(R.id.bottom_msgPlace);
			holder.love_number = (TextView) convertView.findViewById(R.id.love_number);
			holder.redCircle = (ImageView) convertView.findViewById(R.id.iv_itemRedCircle);
			holder.Review_number = (TextView) convertView.findViewById(R.id.Review_number);
			holder.bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
			holder.layout_like = (FrameLayout) convertView.findViewById(R.id.layout_like);
			convertView.setTag(holder);
		} else {
			holder = (holderView) convertView.getTag();
		}

		final String url = items.get(position).getUrl();
		// The row reads the entry's current flag, so a praise toggled by updateItemData shows
		// correctly when the row is rebound.
		favored = items.get(position).getFavoured();
		
		// The red dot shows when any key in the shared comment map equals this entry's id; for
		// example a map holding the key of entry "42" lights only the row whose getId() is "42".
		// An empty or null map hides the dot.
		if (MyApplication.commentMap != null&&MyApplication.commentMap.size()>0) {
			boolean isHaveNewComment = false;
			for (Iterator<Map.Entry<String, Integer>> it = MyApplication.commentMap.entrySet().iterator();it.hasNext();) {
			Map.Entry<String, Integer> entry = it .next();
				if (entry.getKey().equals(items.get(position).getId())) {
					isHaveNewComment = true;
					break;
				}
			}
			if (isHaveNewComment) {
				holder.redCircle.setVisibility(View.VISIBLE);
			} else {
				holder.redCircle.setVisibility(View.GONE);

			}
		} else {
			holder.redCircle.setVisibility(View.GONE);
		}

		
		// Counts are turned into text by string concatenation, since an int passed to setText
		// would be read as a resource id.
		holder.love_number.setText(items.get(position).getFavourCount() + "");
		holder.Review_number.setText(items.get(position).getCommentCount() + "");
		// 是否为系统推荐
		recommend = items.get(position).getRecommend();
		// 具体的说说种类
		feedType = items.get(position).getFeedType();
		// 是否为公共发起人的投票
		isVote = items.get(position).getIsVote();
		// 上面的 朋友|发起人关系
		targetRelationToViewer = items.get(position).getTargetRelationToViewer();
		// 是否为实名
		Boolean isRealName = items.get(position).isRealName();
		// Publisher and target areas get different listeners; the position tag is how each
		// listener finds the entry behind a tapped view.
		holder.pubWithAvatar.setOnClickListener(onclickListener);
		holder.pubWithAvatar.setTag(position);
		holder.pubNoAvatar.setOnClickListener(onclickListener);
		holder.pubNoAvatar.setTag(position);
		holder.targetWithAvatar.setOnClickListener(onClickListener);
		holder.targetWithAvatar.setTag(position);
		holder.target_name.setOnClickListener(onClickListener);
		holder.target_name.setTag(position);

		// A new listener is created on every bind, so a recycled row always targets the position
		// it currently shows.
		holder.layout_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setOrCancelPraise(position);
			}
		});

		// Reset every bind because the destroyed-feed branch greys this text, and a recycled row
		// would otherwise keep the grey.
		holder.Content.setTextColor(Color.parseColor("#585858"));
		holder.love.setTag(position);
		// Uses the field just assigned from this entry, so the heart icon and red heart match this
		// row rather than the previous occupant of a recycled view.
		if (favored) {
			holder.favored.setImageResource(R.drawable.praise_red_small);
			holder.love.setVisibility(View.VISIBLE);
		} else {
			holder.favored.setImageResource(R.drawable.praise_gray_small);
			holder.love.setVisibility(View.GONE);
		}
		// Names longer than 4 characters are cut and marked, for example "abcdefg" becomes
		// "abcd..."; null or empty names are left unchanged.
		String targetName = items.get(position).getTargetName();
		if (!StringUtil.isNullOrEmpty(targetName)) {
			if (targetName.length() > 4) {
				targetName = targetName.substring(0, 4) + "...";
			}
		}
		int pubRelation = items.get(position).getPubRelation();
		String sex = items.get(position).getPubGender();
		String targetUrl;
		String pubName;
		// Hidden up front; only the praise, pinch, crush and destroyed-post branches below show it
		// again.
		holder.contentHint.setVisibility(View.GONE);
		// Feed type 10 shows the publisher; the target areas and the second connecting word are
		// hidden.
		if ("10".equals(feedType)) {
			holder.targetWithAvatar.setVisibility(View.GONE);
			holder.target_name.setVisibility(View.GONE);
			holder.shuo.setVisibility(View.GONE);
			// The heading text depends only on the vote flag, regardless of the publisher being
			// named or anonymous.
			if (isVote) {
				holder.dui.setText("发起了一个投票:");
			} else {
				holder.dui.setText("对大家说:");
			}
			// Named publishers get a real avatar when one is found, else a name-only layout
			// coloured by setBackground.
			if (isRealName) {
				pubName = items.get(position).getPubName();
				if (pubName.length() > 4)
					pubName = pubName.substring(0, 4) + "...";
				// Relation "0" means the viewer is the publisher, so the viewer's own avatar URL
				// from the application object is used instead of a contacts lookup.
				if (targetRelationToViewer.equals("0")) {
					String avatarUrl = getMyApplicationContext().getUrl();
					if (!StringUtil.isNullOrEmpty(avatarUrl)) {
						holder.pubNoAvatar.setVisibility(View.GONE);
						holder.pubWithAvatar.setVisibility(View.VISIBLE);
						holder.pubName.setText(pubName);
						setBackground(position, holder.pubName, 1);
						imageLoader.displayImage(avatarUrl,
								holder.pubAvatar, avatarOption);
					} else {
						holder.pubNoAvatar.setVisibility(View.VISIBLE);
						holder.pubWithAvatar.setVisibility(View.GONE);
						holder.pub_avatar.setVisibility(View.GONE);
						holder.pub_name.setText(pubName);
						setBackground(position, holder.pubNoAvatar, 1);
					}
				} else {
					// Other named publishers look up an avatar in the local contacts table by
					// mobile; an empty result falls back to the name-only layout.
					if (items.get(position).getPubMobile() != null) {
						String urlM = getAvatarByMobile(items.get(position)
								.getPubMobile());
						if (!StringUtil.isNullOrEmpty(urlM)) {
							holder.pubNoAvatar.setVisibility(View.GONE);
							holder.pubWithAvatar.setVisibility(View.VISIBLE);
							holder.pubName.setText(pubName);
							setBackground(position, holder.pubName, 1);
							imageLoader.displayImage(urlM, holder.pubAvatar,
									avatarOption);
						} else {
							holder.pubNoAvatar.setVisibility(View.VISIBLE);
							holder.pubWithAvatar.setVisibility(View.GONE);
							holder.pub_avatar.setVisibility(View.GONE);
							holder.pub_name.setText(pubName);
							setBackground(position, holder.pubNoAvatar, 1);
						}
					} else {
						holder.pubNoAvatar.setVisibility(View.VISIBLE);
						holder.pubWithAvatar.setVisibility(View.GONE);
						holder.pub_avatar.setVisibility(View.GONE);
						holder.pub_name.setText(pubName);
						setBackground(position, holder.pubNoAvatar, 1);
					}
				}
			} else {
				// Anonymous publishers always show the fixed mysterious-person label plus a face
				// picture chosen from the entry's pubAvatar value.
				holder.pubNoAvatar.setVisibility(View.VISIBLE);
				holder.pubWithAvatar.setVisibility(View.GONE);
				holder.pub_name.setText("神秘人");
				holder.pub_avatar.setVisibility(View.VISIBLE);
				holder.pub_avatar.setImageResource(FaceUtil
						.getResources(items.get(position).getPubAvatar()));
				setBackground(position, holder.pubNoAvatar, 1);
			}
		} else if ("11".equals(feedType) || "20".equals(feedType)
				|| "21".equals(feedType) || "30".equals(feedType)) {
			// For types 11, 20, 21 and 30 the publisher is always shown anonymously with a face
			// picture; only the target can carry a real avatar.
			holder.pubNoAvatar.setVisibility(View.VISIBLE);
			holder.pubWithAvatar.setVisibility(View.GONE);
			holder.pub_avatar.setVisibility(View.VISIBLE);
			holder.pub_avatar.setImageResource(FaceUtil.getResources(items
					.get(position).getPubAvatar()));
			// Gender text goes into the label for types 20, 21 and 30; type 11 omits it and passes
			// an empty string to relationToDescribe.
			String gender = ChoiceRelation.sexToDescribe(sex);
			if ("11".equals(feedType)) {
				holder.dui.setText("对");
				holder.shuo.setVisibility(View.VISIBLE);
				holder.pub_name.setText("某"
						+ ChoiceRelation.relationToDescribe(pubRelation, ""));
			} else if ("20".equals(feedType)) {
				holder.dui.setText("赞");
				holder.shuo.setVisibility(View.GONE);
				holder.pub_name.setText("某" + gender
						+ ChoiceRelation.relationToDescribe(pubRelation, gender));
			} else if ("21".equals(feedType)) {
				holder.dui.setText("掐");
				holder.shuo.setVisibility(View.GONE);
				holder.pub_name.setText("某" + gender
						+ ChoiceRelation.relationToDescribe(pubRelation, gender));
			} else if ("30".equals(feedType)) {
				holder.dui.setText("暗恋");
				holder.shuo.setVisibility(View.GONE);
				holder.pub_name.setText("某" + gender
						+ ChoiceRelation.relationToDescribe(pubRelation, gender));
			}
			// Target side follows the same scheme as the publisher: the viewer's own avatar for
			// "0", a contacts lookup by mobile for "1", and a name-only label for anything else.
			if (targetRelationToViewer.equals("0")) {
				String avatarUrl = getMyApplicationContext().getUrl();
				if (!StringUtil.isNullOrEmpty(avatarUrl)) {
					holder.targetWithAvatar.setVisibility(View.VISIBLE);
					holder.target_name.setVisibility(View.GONE);
					holder.targetName.setText(targetName);
					setBackground(position, holder.targetName, 2);
					imageLoader.displayImage(avatarUrl, holder.targetAvatar,
							avatarOption);
				} else {
					holder.targetWithAvatar.setVisibility(View.GONE);
					holder.target_name.setVisibility(View.VISIBLE);
					holder.target_name.setText(targetName);
					setBackground(position, holder.target_name, 2);
				}
			} else if (targetRelationToViewer.equals("1")) {
				if (items.get(position).getTargetMobile() != null) {
					targetUrl = getAvatarByMobile(items.get(position)
							.getTargetMobile());
					if (!StringUtil.isNullOrEmpty(targetUrl)) {
						holder.targetWithAvatar.setVisibility(View.VISIBLE);
						holder.target_name.setVisibility(View.GONE);
						holder.targetName.setText(targetName);
						setBackground(position, holder.targetName, 2);
						imageLoader.displayImage(targetUrl,
								holder.targetAvatar, avatarOption);
					} else {
						holder.targetWithAvatar.setVisibility(View.GONE);
						holder.target_name.setVisibility(View.VISIBLE);
						holder.target_name.setText(targetName);
						setBackground(position, holder.target_name, 2);
					}
				} else {
					holder.targetWithAvatar.setVisibility(View.GONE);
					holder.target_name.setVisibility(View.VISIBLE);
					holder.target_name.setText(targetName);
					setBackground(position, holder.target_name, 2);
				}
			} else {
				holder.targetWithAvatar.setVisibility(View.GONE);
				holder.target_name.setVisibility(View.VISIBLE);
				holder.target_name.setText(targetName);
				setBackground(position, holder.target_name, 2);
			}
			// Runs after the type branches, repainting the publisher block with the publisher key
			// that setBackground picks.
			setBackground(position, holder.pubNoAvatar, 1);
		}

		// 底部标记的实象
		holder.bottomFeedTypeImage
				.setBackgroundResource(R.drawable.bottom_people);

		// 是否有邀请信息
		if (!StringUtil.isNullOrEmpty(items.get(position).getInvitesInfo())) {
			// A non-empty invite text is shown here, but later content branches may hide it or
			// overwrite it with a time.
			holder.invite.setVisibility(View.VISIBLE);
			holder.invite.setText(items.get(position).getInvitesInfo());
		} else {
			holder.invite.setVisibility(View.GONE);
		}

		//判断是来自什么的说说
		if ("1".equals(recommend)) {
			// A recommended entry gets the recommendation label regardless of its feed type or
			// relation.
			holder.bottomReceived.setText("来自系统推荐");
		} else if ("10".equals(feedType)) {
			// For named type 10 posts the label names the publisher and states its relation;
			// anonymous ones only say friends' circle or nearby.
			if (isRealName) {
				pubName = items.get(position).getPubName();
				if (pubName.length() > 4)
					pubName = pubName.substring(0, 4) + "...";

				if ("0".equals(targetRelationToViewer)) {
					holder.bottomReceived.setText("\"" + pubName + "\"是您自己");

				} else if ("1".equals(targetRelationToViewer)) {
					holder.bottomReceived.setText("\"" + pubName + "\"是您的朋友");

				} else if ("2".equals(targetRelationToViewer)) {
					holder.bottomReceived.setText("\"" + pubName + "\""
							+ "是您朋友的朋友");

				} else if ("3".equals(targetRelationToViewer)) {
					holder.bottomReceived.setText("来自附近的人");
				}
			} else {
				// Relation values other than "3", including null, give the friends' circle label.
				if (!"3".equals(targetRelationToViewer)) {
					holder.bottomReceived.setText("来自朋友圈");
				} else {
					holder.bottomReceived.setText("来自附近的人");
				}
			}
		} else if ("11".equals(feedType) || "20".equals(feedType)
				|| "21".equals(feedType) || "30".equals(feedType)) {
			// Types 11, 20, 21 and 30 name the target rather than the publisher; relations outside
			// "0" to "3" leave the previous text in place.
			if ("0".equals(targetRelationToViewer)) {
				holder.bottomReceived.setText("\"" + targetName + "\"是您自己");

			} else if ("1".equals(targetRelationToViewer)) {
				holder.bottomReceived.setText("\"" + targetName + "\"是您的朋友");

			} else if ("2".equals(targetRelationToViewer)) {

				holder.bottomReceived.setText("\"" + targetName + "\""
						+ "是您朋友的朋友");

			} else if ("3".equals(targetRelationToViewer)) {
				holder.bottomReceived.setText("来自附近的人");
			}
		}

		// Read once for use by the type 11 branch.
		boolean destroy = items.get(position).isDestroyed();
		// Praise, pinch and crush entries replace the content with a count sentence plus a fixed
		// hint, and hide the invite line.
		if ("20".equals(feedType)) {// 赞
			holder.Content.setText("\"" + targetName + "\"共计收到赞赏"
					+ items.get(position).getAdmirationCount() + "次!");
			holder.contentHint.setVisibility(View.VISIBLE);
			holder.contentHint.setText("赞赏将使喜爱的人社交指数+15,关注度+10");
			holder.invite.setVisibility(View.GONE);
		} else if ("21".equals(feedType)) {// 掐
			holder.Content.setText("\"" + targetName + "\"共计被掐了"
					+ items.get(position).getDespiseCount() + "次!");
			holder.contentHint.setVisibility(View.VISIBLE);
			holder.contentHint.setText("掐一下将使目标人物社交指数-15,关注度+10");
			holder.invite.setVisibility(View.GONE);
		} else if ("30".equals(feedType)) {// 暗恋
			holder.Content.setText("\"" + targetName + "\"当前正被"
					+ items.get(position).getSecretLoveCount() + "人暗恋中!");
			holder.contentHint.setVisibility(View.VISIBLE);
			holder.contentHint.setText("暗恋将使目标人物社交指数+30,关注度+20");
			holder.invite.setVisibility(View.GONE);
		} else if ("11".equals(feedType)) {// 对
			// 判断是否已经被投诉
			if (items.get(position).getComplaining() && !destroy) {
				// Type 11 has three states checked in order: disputed and still alive, destroyed,
				// or normal with its creation time in the invite line.
				holder.invite.setVisibility(View.VISIBLE);
				holder.Content.setText(items.get(position).getContent()
						.trim());
				holder.invite.setText("" + targetName + "已提出争议"
						+ " (如获5人支持，本条将被销毁)");
				// 如果已经被销毁的发说说
			} else if (destroy) {
				// A destroyed post shows a grey placeholder; the hint names the viewer when
				// relation is "0", else the target.
				holder.contentHint.setVisibility(View.VISIBLE);
				holder.Content.setText("看不到了,就差一步啊 :(");
				holder.Content.setTextColor(Color.parseColor("#CCCCCC"));
				if ("0".equals(targetRelationToViewer)) {
					holder.contentHint.setText("本条说说已被您争议成功后销毁...");
				} else {
					holder.contentHint.setText("本条说说已被" + targetName
							+ "争议成功后销毁...");
				}
				holder.invite.setVisibility(View.GONE);
			} else {
				holder.contentHint.setVisibility(View.GONE);
				holder.invite.setVisibility(View.VISIBLE);
				holder.invite.setText(TimeUtil.getTime(items.get(position)
						.getCreateDateTime()));
				holder.Content.setText(items.get(position).getContent()
						.trim());
			}
		} else {
			// 说说
			holder.contentHint.setVisibility(View.GONE);
			// Type 10 and any other type land here; the invite line stays visible, keeping the
			// invite text set earlier or, when there is none, showing the relative creation time.
			if (!StringUtil.isNullOrEmpty(items.get(position)
					.getInvitesInfo())) {
				holder.invite.setVisibility(View.VISIBLE);
			} else {
				holder.invite.setVisibility(View.VISIBLE);
				holder.invite.setText(TimeUtil.getTime(items.get(position)
						.getCreateDateTime()));
			}

			holder.Content.setText(items.get(position).getContent().trim());
		}

		// 如果图片不为空的情况下,显示的图片的宽高
		if (url != null && !"".equals(url)) {

			// Stored width and height are handed to ImageSize with the view before the load
			// starts, so the row gets its size without waiting for the image.
			int imageHeight = items.get(position).getImageHeight();
			int imageWidth = items.get(position).getImageWidth();

			ImageSize.initImgSize(imageWidth, imageHeight,
					holder.contentImage, context);

			holder.contentImage.setVisibility(View.VISIBLE);
			imageLoader.displayImage(url, holder.contentImage, options);

		} else {
			holder.contentImage.setVisibility(View.GONE);
		}

		// The old listener is detached and this row's state restored before the new listener is
		// attached, so restoring a recycled checkbox's state reports to no row.
		holder.checkbox_Click.setOnCheckedChangeListener(null);
		// isSelected must hold this position's key; initData only covers the positions present at
		// construction.
		holder.checkbox_Click.setChecked(getIsSelected().get(position));
		holder.checkbox_Click
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The listener captures this bind's position, so the map entry changed is
						// that of the row shown, not of an earlier row this view held.
						getIsSelected().put(position, isChecked);

						// The counter and the show/hide callback move together, one step per
						// reported change.
						if (isChecked) {
							countNum++;
							showViewListener.showView();
						} else {
							countNum--;
							showViewListener.hideView();
						}
					}
				});
		// The box already holds this state from the call above, so this call does not fire the
		// listener again.
		holder.checkbox_Click
				.setChecked(getIsSelected().get(position));

		return convertView;
	}

	/**
	 * Colours a name area from a key picked by which: 1 means publisher, 2 means target. It reads
	 * the shared relation field, so it reflects the relation getView or the target click listener
	 * wrote most recently.
	 */
	public void setBackground(int position, View view, int which) {
		switch (which) {
		case 1:
			// Named publishers seen as self or friend are keyed by mobile, other named ones by
			// name, anonymous ones by creation time.
			Boolean isRealName = items.get(position).isRealName();
			if (isRealName) {
				if ("0".equals(targetRelationToViewer)
						|| "1".equals(targetRelationToViewer)) {
					ImageByMobileOrCreateTime.loadBackGround(view, items
							.get(position).getPubMobile(), null);
				} else {
					ImageByMobileOrCreateTime.loadBackGround(view, items
							.get(position).getPubName());
				}
			} else {
				// The three-argument form is passed mobile or creation time, with null in the
				// unused slot.
				ImageByMobileOrCreateTime.loadBackGround(view, null, items
						.get(position).getCreateDateTime());
			}
			break;
		// The target is keyed by mobile for self or friend, otherwise by name; the real-name flag
		// is not consulted here.
		case 2:
			if ("0".equals(targetRelationToViewer)
					|| "1".equals(targetRelationToViewer)) {
				ImageByMobileOrCreateTime.loadBackGround(view, items
						.get(position).getTargetMobile(), null);
			} else {
				ImageByMobileOrCreateTime.loadBackGround(view, items.get(
						position).getTargetName());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the fileKey column for a contact with the given mobile, or an empty string when the
	 * cursor is null or no row matches.
	 */
	private String getAvatarByMobile(String mobile) {
		String url = "";
		String sql = "select fileKey from Contacts where mobile=?";
		Cursor cursor = sqlite.queryWithSql(sql, new String[] { mobile });
		if (cursor != null) {
			// If several rows match, each overwrites url, so the last row returned wins.
			while (cursor.moveToNext()) {
				url = cursor.getString(cursor.getColumnIndex("fileKey"));
			}
			// Closed inside the null check, so a null cursor is simply skipped.
			cursor.close();
		}
		return url;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Holder stored in each row view's tag, caching child lookups so rebinding a recycled row
	 * avoids findViewById.
	 */
	class holderView {
		// 上面的名字
		RelativeLayout pubWithAvatar;
		TextView pubName;
		ImageView pubAvatar;
		LinearLayout pubNoAvatar;
		ImageView pub_avatar;
		TextView pub_name;
		// 下面的名字
		RelativeLayout targetWithAvatar;
		TextView targetName;
		ImageView targetAvatar;
		TextView target_name;
		// 提示
		TextView dui;// 对
		TextView shuo;// 说说
		// 说说内容
		EmojiTextView Content;// 说说内容TextView
		TextView contentHint;// 说说内容TextView的提示
		ImageView favored;// 赞的状态
		TextView invite;// 邀请
		CheckBox checkbox_Click;
		ImageView love;// 红心图片
		ImageView bottomFeedTypeImage;// 实象
		ImageView topFeedTypeImage;
		ImageView contentImage;// 说说关联的图片
		TextView bottomReceived;// 底部来自
		TextView love_number;// 赞的数量
		ImageView redCircle;// 有新的返回点
		TextView Review_number;// 评论
		RelativeLayout bottom;// 底部
		FrameLayout layout_like;
	}

	/**
	 * Loaded once and reused for every row's heart animation.
	 */
	private Animation animation;

	private DisplayImageOptions options;// 说说内容的图片处理
	private DisplayImageOptions avatarOption;// 用户头像的图片处理

	/**
	 * The child index is offset by one from the adapter position. For example, position 3 with
	 * first visible position 2 gives child 3 - 2 + 1 = 2. The item is always updated; its view
	 * only when that index is not negative and the child exists.
	 */
	private void updateItemData(int position) {
		int index = position + 1;
		int visibly = listview.getFirstVisiblePosition();
		View view = null;
		if ((index - visibly) >= 0) {
			view = listview.getChildAt(index - visibly);
		}
		holderView holder = null;
		if (view != null) {
			holder = (holderView) view.getTag();
			// Looked up again from the row view rather than trusting the cached holder field.
			holder.favored = (ImageView) view.findViewById(R.id.loveType);
		}
		// Direction follows the current flag: a favoured entry loses one and becomes unfavoured,
		// otherwise it gains one and becomes favoured, for example 7 becomes 8 on a new praise.
		// The data changes even when the row is off screen.
		if (items.get(position).getFavoured()) {
			items.get(position).setFavourCount(
					items.get(position).getFavourCount() - 1);
			items.get(position).setFavoured(false);
			if (holder != null) {
				holder.favored.setImageResource(R.drawable.praise_gray_small);
				holder.love_number.setText(items.get(position).getFavourCount()
						+ "");
			}
		} else {
			items.get(position).setFavourCount(
					items.get(position).getFavourCount() + 1);
			items.get(position).setFavoured(true);
			if (holder != null) {
				holder.favored.setImageResource(R.drawable.praise_red_small);
				holder.love_number.setText(items.get(position).getFavourCount()
						+ "");
				// The animation only plays on a praise, never on an unpraise.
				startAnimation(holder);
			}
		}
	}

	/**
	 * Casts the context's application object, which must be a MyApplication for this to succeed.
	 */
	public MyApplication getMyApplicationContext() {
		return (MyApplication) context.getApplicationContext();
	}

	/**
	 * Positions with a praise request still in flight; cleared on both success and failure.
	 */
	private HashSet<Integer> praising = new HashSet<Integer>();

	// 赞或取消赞
	private void setOrCancelPraise(final int position) {
		// A second tap on the same row before the response arrives is ignored, since add returns
		// false for a position already present.
		if (!praising.add(position)) {
			return;
		}
		HttpClientUtil http = new HttpClientUtil(context);
		AddParams addParams = AddParams.getInstance();
		RequestParams rp = addParams.addPraiseOrCancelParams(items.get(position).getId());
		String url;
		// The endpoint is chosen from the state at tap time; updateItemData reads the same flag
		// again when the response arrives.
		if (items.get(position).getFavoured()) {
			url = "feeds/remove_favour";
		} else {
			url = "feeds/set_favour";
		}
		// The request carries the application token and the entry id built by AddParams.
		http.postWithHeaderAndParams(url, MyApplication.token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Cleared before parsing, so the row accepts taps again even if the response is
				// rejected.
				praising.remove(position);
				String json = new String(responseBody);
				JSONObject object = JSONObject.parseObject(json);
				String code = object.getString("code");
				// Only a response code of "10000" updates the entry; any other code leaves the
				// data unchanged and shows the server message as a toast.
				if ("10000".equals(code)) {
					updateItemData(position);
				} else
					ShowToast.showToastMsg(context, object.getString("message"));
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				// On transport failure nothing in the entry changes; only the in-flight guard is
				// cleared.
				praising.remove(position);
			}
		});
	}

	/**
	 * Shows the red heart, runs the praise animation, and hides the heart 1000 ms later unless the
	 * view has been bound to another row by then.
	 */
	private void startAnimation(holderView holdeer) {
		final holderView holder = holdeer;
		// getView tags the heart view with the row position, so this snapshot lets the delayed
		// task detect that the view was rebound.
		final Object boundTag = holder.love.getTag();
		holder.love.setVisibility(View.VISIBLE);
		holder.love.startAnimation(animation);
		holder.love.setImageResource(R.drawable.praise_red_small);
		// new Handler() binds to the calling thread's looper, so the delayed hide runs on that
		// same thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A null snapshot or a changed tag skips the hide, leaving a recycled row's heart
				// as its new binding set it.
				if (boundTag != null && boundTag.equals(holder.love.getTag())) {
					holder.love.setVisibility(View.GONE);
				}
			}
		}, 1000);
	}

	// 自己的 接口
	public interface ShowViewListener {
		// 显示item选择view
		public void showView();

		// 隐藏显示item选择view
		public void hideView();
	}

	/**
	 * Receives show on each check and hide on each uncheck.
	 */
	private ShowViewListener showViewListener;

	/**
	 * Handles taps on the publisher area; the position comes from the tag set in getView.
	 */
	View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			String myFeedType = items.get(position).getFeedType();
			Boolean myIsRealName = items.get(position).isRealName();
			// Only named type 10 posts lead to a home page; every other case opens a
			// private-message screen.
			if (myFeedType.equals("10")) {
				String mobile = items.get(position).getPubMobile();
				if (myIsRealName) {
					if (!StringUtil.isNullOrEmpty(mobile)) {
						// The publisher's mobile is compared with the viewer's stored phone number
						// to choose the viewer's own home page over a friend's page.
						if (MyApplication.phoneNumber.equals(mobile)) {
							Intent myintent = new Intent(context,
									MyHomeActivity.class);
							context.startActivity(myintent);
							context.overridePendingTransition(
									R.anim.push_in_from_right,
									R.anim.push_out_from_left);
						} else {
							ScreenManager.jumpActivity(context,
									FriendsHomeActivity.class, items.get(
											position).getPubName(), mobile,
									null, 0, 1);
						}
					} else {
						// Named publishers without a mobile go to private messaging with flag 2
						// for relation "2", 3 for "3" and 0 otherwise.
						int yesNo = 0;
						if (items.get(position).getTargetRelationToViewer()
								.equals("2")) {// 不是自己的好友
							yesNo = 2;
						} else if (items.get(position)
								.getTargetRelationToViewer().equals("3")) {// 附近的人
							yesNo = 3;
						}
						ScreenManager.jumpActivity(context,
								SendPrivateMsgActivity.class, items.get(
										position).getPubName(), null,
								items.get(position).getId(), 0, yesNo);

					}
				} else {
					// Anonymous publishers are shown by the fixed mysterious-person label, with
					// flag 4 and the entry id.
					ScreenManager.jumpActivity(context,
							SendPrivateMsgActivity.class, "神秘人", null, items.get(
									position).getId(), 0, 4);
				}
			} else {
				ScreenManager.jumpActivity(context,
						SendPrivateMsgActivity.class, "神秘人", null, items.get(
								position).getId(), 0, 4);
			}
		}
	};

	/**
	 * Handles taps on the target area and writes the tapped entry's relation into the shared field
	 * that setBackground reads.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			targetRelationToViewer = items.get(position)
					.getTargetRelationToViewer();
			// Relation "0" opens the viewer's own home page with a slide-in transition.
			if (targetRelationToViewer.equals("0")) {
				Intent myintent = new Intent(context, MyHomeActivity.class);
				context.startActivity(myintent);
				context.overridePendingTransition(
						R.anim.push_in_from_right,
						R.anim.push_out_from_left);
			} else if (targetRelationToViewer.equals("1")) {
				// A friend target opens the friend's home page with the target mobile; this call
				// passes 1 where the publisher listener passes 0.
				String mobile = items.get(position).getTargetMobile();
				ScreenManager.jumpActivity(context,
						FriendsHomeActivity.class, items.get(position)
								.getTargetName(), mobile, null, 1, 1);
			} else {
				// Other relations open private messaging with flag 2 for "2", 3 for "3" and 0 for
				// anything else.
				int yesNo = 0;
				if (items.get(position).getTargetRelationToViewer().equals("2")) {// 不是自己的好友
					yesNo = 2;
				} else if (items.get(position).getTargetRelationToViewer().equals("3")) {// 附近的人
					yesNo = 3;
				}
				ScreenManager.jumpActivity(context,
						SendPrivateMsgActivity.class, items.get(position)
								.getTargetName(), null, items.get(position)
								.getId(), 1, yesNo);
			}
		}
	};

}
