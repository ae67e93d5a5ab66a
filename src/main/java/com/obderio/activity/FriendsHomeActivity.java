/*
 * Shows one friend's home page: a pull-to-refresh, load-more list of that friend's feed entries
 * under a header with counts, relation, avatar and a background picked from the phone number.
 * onCreate inflates views, wires listeners, then initData reads the contact from the Intent (or
 * asks FriendsUtil for the profile, passing MyHandler, which takes a ContactBean from msg.obj),
 * looks up the saved name and sends the first timeline request. Each timeline response goes
 * through AsyncCallbackHandler into frendPageJsonParser, steered by the shared flag field ("init",
 * "refresh" or "loadMore"). A popup menu offers rename, relation, pin and delete; these edit
 * MyApplication.contactList at the index from the "position" extra, and child screens report back
 * through onActivityResult.
 */
package com.obderio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.obderio.R;
import com.obderio.adapter.FriendHomePopupWindowAdapter;
import com.obderio.adapter.FriendsHomeAdapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.ChoiceRelation;
import com.obderio.util.FriendsUtil;
import com.obderio.util.ImageByMobileOrCreateTime;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.ListViewScrollToTopUtil;
import com.obderio.util.StringUtil;
import com.obderio.view.PullImageListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 好友主页
 */
@SuppressLint("NewApi")
public class FriendsHomeActivity extends BaseActivitys implements AdapterView.OnItemClickListener,
		View.OnClickListener, PullImageListView.OnLoadMoreListener,
		PullImageListView.OnRefreshListener {
	/**
	 * Feed entries backing the adapter; init and refresh clear it, loadMore appends to it, and the
	 * adapter is handed this same list object.
	 */
	private List<FirstPageDataBean> totalList = new ArrayList<FirstPageDataBean>();
	private PullImageListView list_item;
	private String name = "";
	private EditText editText;
	private ImageView back, more_top, mAction, headimage, mLetter,
			headerBackground;
	/**
	 * Stays "0": init and refresh send it, while onLoadMore uses a local variable of the same name
	 * holding the last entry's rank id.
	 */
	private String since_Id = "0";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private FriendsHomeAdapter daAdapter;
	private RelativeLayout display, bg_title;
	private TextView appreciation_data, phoneNumber, heart_data, down_data,
			relation, attention_data, nameTextView;
	/**
	 * Page size sent with every timeline request, and also the threshold below which load-more is
	 * switched off after init or refresh.
	 */
	private int loadCount = 15;
	private ContactBean contactBean;
	private SQLiteDBHelperManager helperUtil;
	/**
	 * Parallel to draw1: index i gives a menu label and its icon, and popup click positions 0 to 3
	 * follow this order (rename, relation, pin, delete).
	 */
	private static String[] Sort1 = { "改名", "关系", "置顶", "删除" };
	private static int[] draw1 = { R.drawable.top_name, R.drawable.between_top,
			R.drawable.the_top, R.drawable.remove_top };
	private PopupWindow popupWindow;
	/**
	 * -1 until a pin request; then 1 when pinning or 0 when unpinning, kept in a field because the
	 * response callback reads it to pick the branch.
	 */
	private int isTop = -1;
	private View view;
	private View headerView;
	private LinearLayout input_box, loading;
	private String mobile;
	/**
	 * Index of this friend in MyApplication.contactList, taken from the "position" extra and
	 * defaulting to 0; rename, pin and delete all write at this index.
	 */
	private int position = 0;
	private static final int QUESTED_CODE = 10;
	private static final int CLICK_ITEM_QUESTED_CODE = 12;
	/**
	 * Result code PersonActivity must return for this screen to reload its feed; RESULT_OK alone
	 * does nothing for QUESTED_CODE.
	 */
	private static final int RESULT_CODE = 123;
	private static final int RENAME_QUESTED_CODE = 11;
	private static final int RELATION_QUESTED_CODE = 13;
	private ImageView rotateImage;
	/**
	 * Kind of the timeline request being answered; loadData's callbacks set it before
	 * AsyncCallbackHandler reads it.
	 */
	private String flag;
	/**
	 * True until the first response with code "10000"; while true and the list is empty, a failure
	 * still builds the adapter so the header appears.
	 */
	private Boolean isFirst = true;
	private AnimationDrawable centerLoadingAnim;
	/**
	 * Stored as list position minus one, so it indexes totalList directly when the edited entry
	 * comes back.
	 */
	private int tempPosition; // 点击ListView中的item位置
	private AsyncCallbackHandler asyncCallbackHandler;
	private MyHandler myHandler;
	private HttpClientUtil http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.data_friends);
		// Registers this screen with ScreenManager; returnData removes it again before finishing.
		ScreenManager.addToManager(this);
		http = HttpClientUtil.getHttpClientInstance().setContext(this);
		// Order matters: setListener needs the views found here, and initData fills those views
		// and starts the network load.
		findView();
		setListener();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void findView() {
		// Added as the list's first header below, so every list position is shifted by one and
		// onItemClick subtracts 1.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.person_info_listviewheader, null);
		phoneNumber = (TextView) headerView.findViewById(R.id.Telephone);
		heart_data = (TextView) headerView.findViewById(R.id.heart_data);
		appreciation_data = (TextView) headerView
				.findViewById(R.id.appreciation_data);
		relation = (TextView) headerView.findViewById(R.id.tv_relation);
		down_data = (TextView) headerView.findViewById(R.id.down_data);
		headimage = (ImageView) headerView.findViewById(R.id.Head);
		display = (RelativeLayout) headerView.findViewById(R.id.Display);
		attention_data = (TextView) headerView.findViewById(R.id.attention_data);
		headerBackground = (ImageView) headerView
				.findViewById(R.id.person_info_listViewHead);

		loading = (LinearLayout) findViewById(R.id.ll_nodata);
		rotateImage = (ImageView) loading.findViewById(R.id.iv_nodata_refresh);
		list_item = (PullImageListView) findViewById(R.id.listview);
		nameTextView = (TextView) findViewById(R.id.name);
		more_top = (ImageView) findViewById(R.id.More_top);
		bg_title = (RelativeLayout) findViewById(R.id.bg_title);
		mAction = (ImageView) findViewById(R.id.btn_action);
		mLetter = (ImageView) findViewById(R.id.btn_letter);
		input_box = (LinearLayout) findViewById(R.id.Input_box);
		back = (ImageView) findViewById(R.id.back);
		editText = (EditText) findViewById(R.id.Anonymous);
		list_item.addHeaderView(headerView);
		ListViewScrollToTopUtil.scrollToTop(bg_title, list_item);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		loading.setVisibility(View.VISIBLE);
		// The loading animation started here is stopped by AsyncCallbackHandler on both success
		// and failure.
		centerLoadingAnim = (AnimationDrawable) rotateImage.getBackground();
		centerLoadingAnim.start();
		imageLoader = ImageLoader.getInstance();
		myHandler = new MyHandler();
		helperUtil = SQLiteDBHelperManager.getInstance(this);
		asyncCallbackHandler = new AsyncCallbackHandler();
		Intent i = getIntent();
		position = i.getIntExtra("position", 0);
		contactBean = (ContactBean) i.getSerializableExtra("bean");
		// With a ContactBean extra the header uses it directly; otherwise only the mobile is known
		// and the profile is fetched, with MyHandler filling contactBean later.
		if (contactBean != null) {
			mobile = contactBean.getMobile();
		} else {
			mobile = i.getStringExtra("mobile");
			FriendsUtil.getInstance().setListener(null, this)
					.getFriendProfile(mobile, new ContactBean(), myHandler);
		}

		if (mobile != null) {
			phoneNumber.setText(mobile);
		}
		// Must precede the two text updates below, since the name field is only filled here from
		// the Contacts table and otherwise stays "".
		initTopName(mobile);
		initBackground(mobile);
		nameTextView.setText(name);
		editText.setHint("匿名对" + name + "说...");

		// 网络请求好友主页的列表数据
		loadData(since_Id, loadCount, "init", mobile);
	}

	/**
	 * Estimates scrolled pixels as the first visible index times the first child's height minus
	 * that child's top offset, assuming equal row heights; for example index 2, height 100 and top
	 * -30 give 230. Returns 0 with no children.
	 */
	public int getScrollY() {
		int height = 0;
		View c = list_item.getChildAt(0);
		if (c != null) {
			int firstVisiblePosition = list_item.getFirstVisiblePosition();
			int top = c.getTop();
			height = -top + firstVisiblePosition * c.getHeight();
		}
		return height;
	}

	/**
	 * 监听器的设置
	 */
	public void setListener() {
		back.setOnClickListener(this);
		list_item.setOnItemClickListener(this);
		list_item.setOnRefreshListener(this);
		list_item.setOnLoadListener(this);
		editText.setOnClickListener(this);
		input_box.setOnClickListener(this);
		more_top.setOnClickListener(this);
		mAction.setOnClickListener(this);
		mLetter.setOnClickListener(this);
		display.setOnClickListener(this);
		headimage.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text that is not blank after trimming is shown at 16 and blank text at 14 (sp,
				// the default unit for setTextSize).
				if (!editText.getText().toString().trim().equals("")) {
					editText.setTextSize(16);
				} else {
					editText.setTextSize(14);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 初始化头部背景图片
	 * 
	 * @param mobile
	 */
	private void initBackground(String mobile) {
		// An 11-character mobile picks head0 to head9 by its last character, for example
		// "13800000007" gives head7; other lengths get head0, a non-digit last character or an
		// empty mobile leaves the image unchanged.
		if (!StringUtil.isNullOrEmpty(mobile)) {
			if (mobile.length() == 11) {
				String endNum = mobile.substring(mobile.length() - 1);
				if (endNum.equals("0")) {
					headerBackground.setImageResource(R.drawable.head0);
				} else if (endNum.equals("1")) {
					headerBackground.setImageResource(R.drawable.head1);
				} else if (endNum.equals("2")) {
					headerBackground.setImageResource(R.drawable.head2);
				} else if (endNum.equals("3")) {
					headerBackground.setImageResource(R.drawable.head3);
				} else if (endNum.equals("4")) {
					headerBackground.setImageResource(R.drawable.head4);
				} else if (endNum.equals("5")) {
					headerBackground.setImageResource(R.drawable.head5);
				} else if (endNum.equals("6")) {
					headerBackground.setImageResource(R.drawable.head6);
				} else if (endNum.equals("7")) {
					headerBackground.setImageResource(R.drawable.head7);
				} else if (endNum.equals("8")) {
					headerBackground.setImageResource(R.drawable.head8);
				} else if (endNum.equals("9")) {
					headerBackground.setImageResource(R.drawable.head9);
				}
			} else {
				headerBackground.setImageResource(R.drawable.head0);
			}
		}
	}

	/**
	 * 初始化名字
	 * 
	 * @param mobile
	 */
	private void initTopName(String mobile) {
		if (!StringUtil.isNullOrEmpty(mobile)) {
			// Reads only the first matching row thanks to the break; with no rows the loop body
			// never runs and name keeps its previous value.
			Cursor cursor = helperUtil.query("Contacts",
					new String[] { "name" }, "mobile=?",
					new String[] { mobile }, null, null);
			while (cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndex("name"));
				break;
			}
			cursor.close();
		}

	}

	/**
	 * 初始化头部图像
	 */
	private void initHeader() {
		// A missing bean is replaced by an empty one so the getters below can run; counts are
		// turned into text by concatenating "".
		if (contactBean == null) {
			contactBean = new ContactBean();
		}
		String url = contactBean.getUrl();
		appreciation_data.setText(contactBean.getAdmirationCount() + "");
		heart_data.setText(contactBean.getSecretLoveCount() + "");
		down_data.setText(contactBean.getDespiseCount() + "");
		String relations = ChoiceRelation.relationToDescribe(
				contactBean.getRelation(), "");
		// The relation label is only touched when the description is non-null, so an earlier label
		// stays otherwise.
		if (relations != null) {
			relation.setText("(" + relations + ")");
		}
		attention_data.setText(contactBean.getAttentionCount() + "");

		if (!StringUtil.isNullOrEmpty(url)) {
			// Options are built once on first use and reused for later header refreshes; the
			// avatar is drawn as a circle with the default avatar while loading or on failure.
			if (options == null) {
				options = new DisplayImageOptions.Builder()
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(R.drawable.default_avatar_small)
						.imageScaleType(ImageScaleType.EXACTLY)
						.cacheOnDisk(true)
						.showImageOnFail(R.drawable.default_avatar_small)
						.displayer(new CircleBitmapDisplayer(100)).build();
			}
			imageLoader.displayImage(url, headimage, options);
		} else {
			// Without a URL the avatar is produced from the mobile number by the helper instead of
			// being downloaded.
			ImageByMobileOrCreateTime.loadHeadImageForMobile(headimage, mobile);
		}
	}

	/**
	 * 跳转到System_messageActivity
	 */
	private void jumpActivity() {
		// Used only when getSessionInfo finds an existing session; passes the mobile and display
		// name to the message screen.
		Intent intent = new Intent(this, System_messageActivity.class);
		intent.putExtra("jumpFlag", "FriendsHomeActivity");
		intent.putExtra("mobile", mobile);
		intent.putExtra("msg_name", name);
		startActivity(intent);
		overridePendingTransition(R.anim.push_in_from_right,
				R.anim.push_out_from_left);
	}

	/**
	 * 点击匿名赞,将位置传过去
	 * 
	 * @param flag
	 * @param name
	 */
	private void jumpActivity(int flag, String name, String mobile) {
		// Opens PersonActivity with flag as its "position" extra: 1 from the action button, 2 from
		// the anonymous input, 3 from the letter button when no session exists.
		Intent intent = new Intent(this, PersonActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("mobile", mobile);
		intent.putExtra("position", flag);
		startActivityForResult(intent, QUESTED_CODE);
		overridePendingTransition(R.anim.push_in_from_right,
				R.anim.push_out_from_left);
	}

	private void showWindowTop(View parent) {
		// Popup, its list and its click listener are built only on the first call; later calls
		// just show the same popup again.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list, null);
			popupWindow = new PopupWindow(view, MyApplication.screenWidth / 2,
					800);
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			final ListView lv_group = (ListView) view.findViewById(R.id.lvGroup);
			// The listener set further down on the same ListView replaces this one, so menu clicks
			// go to that anonymous listener.
			lv_group.setOnItemClickListener(this);
			List<Map<String, Object>> Items = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < Sort1.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("Found", draw1[i]);
				item.put("groupItem", Sort1[i]);
				Items.add(item);
			}
			// The adapter keeps the contactBean reference held when the popup is first built, even
			// if MyHandler later assigns a new bean.
			FriendHomePopupWindowAdapter Adapter = new FriendHomePopupWindowAdapter(
					Items, FriendsHomeActivity.this, contactBean);
			lv_group.setAdapter(Adapter);
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				private Button cancel, s1till;
				private Dialog dialog;
				private TextView delete_title;

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Positions follow Sort1: 0 rename, 1 relation, 2 pin or unpin, 3 delete after
					// confirmation.
					switch (position) {
					case 0:
						Intent intent = new Intent(FriendsHomeActivity.this,
								RenameActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("mobile", mobile);
						intent.putExtra("mark", "FriendHome");
						startActivityForResult(intent, RENAME_QUESTED_CODE);
						overridePendingTransition(R.anim.push_in_from_right,
								R.anim.push_out_from_left);
						break;
					case 1:
						ScreenManager.jumpActivityForResultWithNameAndMobile(
								FriendsHomeActivity.this,
								RelationshipActivity.class, mobile, name,
								RELATION_QUESTED_CODE);
						break;
					case 2:
						setFriendTop();
						break;
					case 3:
						View view2 = LayoutInflater.from(
								getApplicationContext()).inflate(
								R.layout.friend_delete, null);
						// The dialog is created once per listener and reused; its size is taken as
						// 85% of display width and 43% of display height.
						if (dialog == null) {
							dialog = new Dialog(FriendsHomeActivity.this,
									R.style.dialog);
						}
						dialog.setCancelable(true);
						dialog.setContentView(view2);
						Window dialogWindow = dialog.getWindow();
						WindowManager m = getWindowManager();
						Display d = m.getDefaultDisplay();
						WindowManager.LayoutParams p = dialogWindow.getAttributes();
						p.height = (int) (d.getHeight() * 0.43);
						p.width = (int) (d.getWidth() * 0.85);
						dialog.show();
						cancel = (Button) view2.findViewById(R.id.Cancel);
						s1till = (Button) view2.findViewById(R.id.Still);
						delete_title = (TextView) view2
								.findViewById(R.id.delete_title);
						delete_title.setText("即将删除" + name);
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						s1till.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Dismisses first, then deleteFriend shows its own wait dialog
								// and, on success, finishes this screen.
								dialog.dismiss();
								deleteFriend();
							}
						});
						break;
					}
					// Runs after every choice, so the popup closes even while a child screen or
					// the delete dialog opens.
					popupWindow.dismiss();
				}

			});
		}
		// Focusable, outside-touchable and with a non-null background, the popup closes on outside
		// touches and the back key.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Offset from the anchor's left edge that centers the popup on screen; with a 1080-pixel
		// display and a 540-pixel popup, xPos is 540 - 270 = 270.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, xPos, 0);
	}

	// ---------------------------------------网络请求--------------------------------------------
	/**
	 * 好友主页的网络请求
	 * 
	 * @param mobile
	 */
	private void loadData(String sinceId, int count, String flag, String mobile) {
		// The callback handler reads this field when a response arrives, so each response first
		// restores the flag of the request it answers.
		this.flag = flag;
		// Captured per request, so a response restores its own flag even if another request has
		// overwritten the field in between.
		final String requestFlag = flag;
		AddParams p = AddParams.getInstance();
		RequestParams rp = p.addMessageFileParams(sinceId, count, mobile);
		// GET to feeds/home_timeline with the token; params carry sinceId, count and the friend's
		// mobile.
		http.getWithheaderAndParams("feeds/home_timeline",
				MyApplication.token, rp, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						FriendsHomeActivity.this.flag = requestFlag;
						asyncCallbackHandler.onFailure(statusCode, headers, responseBody, error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						FriendsHomeActivity.this.flag = requestFlag;
						asyncCallbackHandler.onSuccess(statusCode, headers, responseBody);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header view and opens nothing; list rows start at 1.
		if (position > 0) {
			if (totalList.size() != 0 && totalList != null) {
				// Remembered so onActivityResult can replace exactly this entry with the updated
				// one.
				tempPosition = position - 1;
				FirstPageDataBean bean = totalList.get(position - 1);
				Intent intent = new Intent(this, Talk_about_Activity.class);
				intent.putExtra("bean", bean);
				startActivityForResult(intent, CLICK_ITEM_QUESTED_CODE);
				overridePendingTransition(R.anim.push_in_from_right,
						R.anim.push_out_from_left);
			}
		}
	}

	/**
	 * 获取对话信息
	 * 
	 * @param mobile
	 */
	private void getSessionInfo(final String mobile) {
		// The wait dialog is dismissed in onFinish, which runs after either outcome.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		AddParams p = AddParams.getInstance();
		RequestParams rp = p.addFrendHomePageParams(mobile);
		http.postWithHeaderAndParams("messages/session/get_by_friend",
				MyApplication.token, rp, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String str = new String(arg2);
						JSONObject jsonObject = JSONObject.parseObject(str);
						// Code "10000" with a non-null result means a session exists and the
						// message screen opens; otherwise PersonActivity opens with flag 3, as on
						// a network failure.
						if ("10000".equals(jsonObject.getString("code"))) {
							if (jsonObject.getJSONObject("result") != null) {
								jumpActivity();
							} else {
								jumpActivity(3, name, mobile);
							}
						} else {
							ShowToast.showToastMsg(FriendsHomeActivity.this,
									jsonObject.getString("message"));
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						jumpActivity(3, name, mobile);
					}

					@Override
					public void onFinish() {
						dialog.dismisssDialog();
					}

				});
	}

	/**
	 * 好友主页列表json解析
	 * 
	 * @param object
	 */
	private void frendPageJsonParser(JSONObject object, String flag) {
		// A null or empty array goes to the else branch, which only handles init and refresh.
		JSONArray jsonArray = object.getJSONArray("result");
		if (jsonArray != null && jsonArray.size() != 0) {
			// For loadMore element 0 is skipped below, so a one-element result counts as nothing
			// new and ends paging.
			if (jsonArray.size() == 1 && "loadMore".equals(flag)) {
				list_item.setCanLoadMore(false);
				list_item.onLoadMoreComplete();
			} else {
				int i = 0;
				// Init and refresh replace the list starting at index 0; loadMore appends starting
				// at index 1. For example, a loadMore reply of 15 adds 14 entries.
				if ("refresh".equals(flag)
						|| "init".equals(flag)) {
					totalList.clear();
				} else {
					i = 1;
				}
				for (; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					totalList.add(JsonParserUtil
							.parserUserHomePageInfo(jsonObject));
				}

				list_item.setVisibility(View.VISIBLE);
				if ("refresh".equals(flag)
						|| "init".equals(flag)) {
					notifyDataChanged();
					// After one second, load-more is switched off when init or refresh gave fewer
					// than loadCount items (for example 8 of 15), and the refresh indicator is
					// closed.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Load-more stays enabled only when init or refresh brought a full page
							// (loadCount items); with fewer the footer is switched off.
							if (totalList.size() < loadCount) {
								list_item.setCanLoadMore(false);
							}
							list_item.onRefreshComplete();
						}
					}, 1000);
				} else {
					daAdapter.notifyDataSetChanged();
					list_item.onLoadMoreComplete();
				}
				// Runs after both the replace and the append paths so the footer matches the
				// current load-more state.
				list_item.changeEndViewByState();

			}
		} else {
			if ("init".equals(flag)) {
				totalList.clear();
				// An empty init or refresh still rebuilds the adapter, so the header and an empty
				// list are shown.
				notifyDataChanged();
				list_item.onLoadMoreComplete();
				list_item.changeEndViewByState();
			} else if ("refresh".equals(flag)) {
				totalList.clear();
				notifyDataChanged();
				list_item.onLoadMoreComplete();
				list_item.changeEndViewByState();
				// Refresh waits one second before closing its indicator, as on the non-empty path.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						list_item.onRefreshComplete();
					}
				}, 1000);
			}
		}
	}

	/**
	 * Builds the adapter on first use with totalList and the current name; afterwards points it at
	 * totalList and notifies it.
	 */
	private void notifyDataChanged() {
		if (daAdapter == null) {
			daAdapter = new FriendsHomeAdapter(totalList, this, name, list_item);
			list_item.setAdapter(daAdapter);
		} else {
			daAdapter.items = totalList;
			daAdapter.notifyDataSetChanged();
		}
		// Every init or refresh result also redraws the header counts and avatar from contactBean.
		initHeader();
		list_item.setHeadView(headerView, headerBackground);
	}

	/**
	 * 删除朋友
	 */
	private void deleteFriend() {
		// With an empty mobile no request is sent and nothing happens.
		if (!StringUtil.isNullOrEmpty(mobile)) {
			AddParams p = AddParams.getInstance();
			RequestParams rp = p.addFindPasswordParams(mobile);
			final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
			dialog.showDialog();
			http.postWithHeaderAndParams("friends/remove",
					MyApplication.token, rp, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String str = new String(arg2);
							JSONObject jsonObject = JSONObject.parseObject(str);
							if (jsonObject != null) {
								if ("10000".equals(jsonObject.getString("code"))) {
									ShowToast.showToastMsg(
											FriendsHomeActivity.this, "删除成功");
									// Removes the entry at position from the shared contact list,
									// then returnData reports RESULT_OK and closes this screen.
									MyApplication.contactList.remove(position);
									returnData();
									overridePendingTransition(
											R.anim.push_out_to_right,
											R.anim.push_in_to_left);
								} else {
									ShowToast
											.showToastMsg(
													FriendsHomeActivity.this
															.getApplicationContext(),
													jsonObject
															.getString("message"));
								}
							}
						}

						@Override
						public void onFinish() {
							dialog.dismisssDialog();
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							ShowToast.showToastMsg(FriendsHomeActivity.this,
									"网络请求失败");
						}
					});
		}
	}

	/**
	 * 好友置顶
	 */
	private void setFriendTop() {
		if (contactBean != null) {
			if (!StringUtil.isNullOrEmpty(contactBean.getMobile())) {
				AddParams p = AddParams.getInstance();
				final WaitDialog dialog = WaitDialog.getInstance().setContext(
						this);
				dialog.showDialog();
				// Requests the opposite of the bean's current state; for an unpinned friend isTop
				// becomes 1.
				isTop = !contactBean.isTop() ? 1 : 0;
				RequestParams rp = p.addTopPasswordParams(
						contactBean.getMobile(), isTop);
				http.postWithHeaderAndParams("friends/update_is_top",
						MyApplication.token, rp, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								String str = new String(arg2);
								JSONObject object = JSONObject.parseObject(str);
								if ("10000".equals(object.getString("code"))) {
									// Pinning marks the bean and the shared entry, puts that entry
									// first in topContactList, then moves it to index 1 of
									// contactList.
									if (isTop == 1) {
										ShowToast.showToastMsg(
												FriendsHomeActivity.this, "置顶成功!");
										contactBean.setTop(true);
										MyApplication.contactList.get(position)
												.setTop(true);
										MyApplication.topContactList.add(0,
												MyApplication.contactList
														.get(position));
										updateView(position);
									} else {
										MyApplication.contactList.get(position)
												.setTop(false);
										// Unpinning flags the friend list for refresh, rebuilds
										// contactList order, and only then clears the bean's
										// pinned state.
										MyApplication.isNeedRefreshFriendList = true;
										updateViewForCancelTop(position);
										ShowToast.showToastMsg(
												FriendsHomeActivity.this,
												"取消置顶成功!");
										contactBean.setTop(false);
									}
								} else {
									ShowToast.showToastMsg(
											FriendsHomeActivity.this
													.getApplicationContext(),
											object.getString("message"));
								}
							}

							@Override
							public void onFinish() {
								dialog.dismisssDialog();
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								ShowToast.showToastMsg(FriendsHomeActivity.this,
										"网络请求失败");
							}
						});
			}
		}
	}

	/**
	 * 置顶后更新数据
	 * 
	 * @param position
	 */
	private void updateView(int position) {
		// Moves the entry at position to index 1 and leaves index 0 in place; [A,B,C,D] with
		// position 3 becomes [A,D,B,C].
		ContactBean bean = MyApplication.contactList.get(position);
		MyApplication.contactList.remove(position);
		MyApplication.contactList.add(1, bean);
	}

	/**
	 * 取消置顶后更新数据
	 * 
	 * @param position
	 */
	private void updateViewForCancelTop(int position) {
		// Keeps element 0 aside, drops the unpinned bean from topContactList, removes all
		// remaining pinned beans from contactList, sorts the rest with the ContactBean(0)
		// comparator, puts the pinned beans back in topContactList order, then the saved first
		// element.
		ContactBean firstTopBean = MyApplication.contactList.get(0);
		// Read before removing index 0, so position refers to the original order; [X,T1,T2,C,D]
		// unpinning T2 at 2 with top list [T1] ends as [X,T1] plus T2, C and D sorted.
		ContactBean cancelTopBean = MyApplication.contactList.get(position);
		MyApplication.contactList.remove(0);
		MyApplication.topContactList.remove(cancelTopBean);
		MyApplication.contactList.removeAll(MyApplication.topContactList);
		Collections.sort(MyApplication.contactList, new ContactBean(0));
		MyApplication.contactList.addAll(0, MyApplication.topContactList);
		MyApplication.contactList.addFirst(firstTopBean);
	}

	private void updateApplicationData(ContactBean bean) {
		// Runs only with more than one contact; tempList is the same list, so removing at i and
		// inserting at i swaps the entry in place.
		if (MyApplication.contactList.size() > 1) {
			LinkedList<ContactBean> tempList = MyApplication.contactList;
			for (int i = 0; i < tempList.size(); i++) {
				if (!StringUtil.isNullOrEmpty(bean.getMobile())) {
					// The first contact with the same mobile is replaced by the fresh bean; a bean
					// with an empty mobile replaces nothing.
					if (bean.getMobile().equals(tempList.get(i).getMobile())) {
						MyApplication.contactList.remove(i);
						MyApplication.contactList.add(i, bean);
						break;
					}
				}

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CLICK_ITEM_QUESTED_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				FirstPageDataBean bean = (FirstPageDataBean) data
						.getSerializableExtra("update");
				// Talk_about_Activity returns the edited entry under "update", which takes the
				// clicked entry's place.
				totalList.remove(tempPosition);
				totalList.add(tempPosition, bean);
				daAdapter.items = this.totalList;
				daAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == QUESTED_CODE && resultCode == RESULT_CODE) {
			// PersonActivity returning RESULT_CODE reloads the feed from the start as an init
			// request.
			loadData("0", loadCount, "init", mobile);
		} else if (requestCode == RENAME_QUESTED_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				String name = data.getStringExtra("name");
				if (!StringUtil.isNullOrEmpty(name)) {
					// A new name updates the title, the input hint and the shared contact at
					// position, and reloads the feed.
					this.name = name;
					nameTextView.setText(name);
					editText.setHint("匿名对" + name + "说...");
					loadData("0", loadCount, "init", mobile);
					MyApplication.contactList.get(position).setName(name);
				}
			}
		} else if (requestCode == RELATION_QUESTED_CODE
				&& resultCode == RESULT_OK) {
			if (data != null) {
				String related = data.getStringExtra("relation");
				if (!StringUtil.isNullOrEmpty(related)) {
					// Only the header label changes; contactBean keeps its old relation until the
					// next profile fetch.
					relation.setText("(" + related + ")");
				}
			}
		}
	}

	/**
	 * 返回后更改数据
	 */
	private void returnData() {
		// Sets RESULT_OK, then leaves ScreenManager's list, which onCreate joined, before
		// finishing.
		setResult(RESULT_OK);
		ScreenManager.allActivityList.remove(this);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			returnData();
			overridePendingTransition(R.anim.push_out_to_right,
					R.anim.push_in_to_left);
			break;
		case R.id.More_top:
			showWindowTop(view);
			break;
		case R.id.Anonymous:
			jumpActivity(2, name, mobile);
			break;
		case R.id.btn_action:
			jumpActivity(1, name, mobile);
			break;
		case R.id.btn_letter:
			getSessionInfo(mobile);
			break;
		case R.id.Head:
			if (contactBean != null) {
				// The full-size avatar screen opens only when the bean has a non-empty URL.
				if (!StringUtil.isNullOrEmpty(contactBean.getUrl())) {
					Intent photo = new Intent(this, HeaderActivity.class);
					photo.putExtra("filekey", contactBean.getUrl());
					startActivity(photo);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
			break;
		case R.id.Display:
			// Falls through into default, which only breaks.
			jumpActivity(name, mobile);
		default:
			break;
		}
	}

	/**
	 * 点击表象访问其它好友信息情况
	 * 
	 * @param name
	 * @param mobile
	 */
	private void jumpActivity(String name, String mobile) {
		Intent intent = new Intent(this, ActionDetailActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("mobile", mobile);
		startActivity(intent);
		overridePendingTransition(R.anim.push_in_from_right,
				R.anim.push_out_from_left);
	}

	@Override
	public void onRefresh() {
		// Turns load-more back on, since a short earlier page may have switched it off, and
		// fetches the profile again so MyHandler refreshes the header.
		list_item.setCanLoadMore(true);
		FriendsUtil.getInstance().setListener(null, this)
				.getFriendProfile(mobile, new ContactBean(), myHandler);
		loadData(since_Id, loadCount, "refresh", mobile);
	}

	@Override
	public void onLoadMore() {
		if (totalList.size() > 0) {
			// Pages from the last entry's rank id; with an empty list the footer is closed right
			// away and nothing is requested.
			String since_Id = totalList.get(totalList.size() - 1).getRankId();
			loadData(since_Id, loadCount, "loadMore", mobile);
		} else {
			list_item.onLoadMoreComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending HTTP requests tied to this context and pending avatar and list image
		// loads.
		HttpClientUtil.getInstance().cancelRequests(this, true);
		if (imageLoader != null && headimage != null) {
			imageLoader.cancelDisplayTask(headimage);
		}
		if (daAdapter != null) {
			daAdapter.cancelDisplayImg();
		}
	}

	@Override
	public void onBackPressed() {
		// returnData already sets the result and finishes; the super call then handles the back
		// press.
		returnData();
		super.onBackPressed();
	}

	/**
	 * 请求网络回调处理
	 */
	private class AsyncCallbackHandler extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			// Refresh failures show a toast and close the indicator after one second; an init
			// failure shows no toast and only hides the loading view.
			if ("refresh".equals(flag)
					|| "init".equals(flag)) {
				if ("refresh".equals(flag)) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ShowToast.showToastMsg(FriendsHomeActivity.this,
									"获取最新数据失败");
							list_item.onRefreshComplete();
						}
					}, 1000);
				}
			} else {
				// Any other flag (loadMore) shows its own toast and closes the load-more footer at
				// once.
				ShowToast.showToastMsg(FriendsHomeActivity.this, "获取更多数据失败");
				list_item.onLoadMoreComplete();
			}
			// If nothing has loaded yet, the adapter is still built so the header and an empty
			// list show.
			if (totalList.size() == 0 && isFirst) {
				notifyDataChanged();
			}
			list_item.changeEndViewByState();
			loading.setVisibility(View.GONE);
			centerLoadingAnim.stop();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			String str = new String(arg2);
			JSONObject object = JSONObject.parseObject(str);
			// Only code "10000" counts as success; the body is decoded with the platform default
			// charset.
			if ("10000".equals(object.getString("code"))) {
				isFirst = false;
				frendPageJsonParser(object, flag);
			} else {
				ShowToast.showToastMsg(
						FriendsHomeActivity.this.getApplicationContext(),
						object.getString("message"));
				// On a server error the matching indicator is closed; an init error only hides the
				// loading view below.
				if ("refresh".equals(flag)) {
					list_item.onRefreshComplete();
				} else if ("loadMore".equals(flag)) {
					list_item.onLoadMoreComplete();
				}
			}
			loading.setVisibility(View.GONE);
			centerLoadingAnim.stop();
		}
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Overwrites contactBean with msg.obj; when that is null the header and the shared
			// list are left as they were.
			contactBean = (ContactBean) msg.obj;
			if (contactBean != null) {
				initHeader();
				updateApplicationData(contactBean);
			}
		}
	}

}
