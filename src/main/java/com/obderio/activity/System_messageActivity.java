/*
 * Shows either the system-message list or one private-message conversation; msg_type "5000"
 * selects the conversation view. refreshData starts each load: with no msg_type it first asks the
 * server to create a session, and otherwise it posts work to the main-thread MsgHandler.
 * InitThread copies the Session row into fields, ThreadRunnable reads Message rows into Items and
 * marks them read, and init0 then builds or updates the adapter. Push messages arrive through
 * setMsg and are added to Items directly. Outgoing text goes through a ThreadRunnable in send
 * mode, limited to one send per two seconds. atomicBoolean stays false while a load is pending so
 * that AsyncRefreshHandler does not start another one.
 */
package com.obderio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.adapter.SessionAdapter;
import com.obderio.adapter.System_messageAdapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.JpushMessageBean;
import com.obderio.constant.Constant;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.DeleteDialog;
import com.obderio.dialog.PriMsgHintDialog;
import com.obderio.dialog.ReportMsgDialog;
import com.obderio.dialog.WaitDialog;
import com.obderio.emoji.EmojiEditText;
import com.obderio.emoji.EmojiconGridFragment;
import com.obderio.emoji.EmojiconsFragment;
import com.obderio.emojiicon.emoji.Emojicon;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.upload.UploadImageUtil;
import com.obderio.upload.UploadTextUtil;
import com.obderio.util.BitmapUtil;
import com.obderio.util.ExressionPanelUtil;
import com.obderio.util.InputMethodUtil;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.StringUtil;
import com.obderio.util.TimeUtil;
import com.obderio.view.PulldownLoadMoreListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;

public class System_messageActivity extends BaseActivity implements View.OnTouchListener, BaseActivity.ReceivedMsgListener,
		AdapterView.OnItemClickListener, PulldownLoadMoreListView.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * Set true in onResume and false in onPause. setMsg, AsyncRefreshHandler and the createSession
	 * callback do nothing while it is false.
	 */
	public static boolean isForeground = false;
	/**
	 * Built by init0 or initSysMsgAdapter for the system list. It wraps Items directly, so changes
	 * to Items show after a notify.
	 */
	public System_messageAdapter sysMsgAdapter;
	/**
	 * Conversation adapter, created once by init0 or initPriMsgAdapter; later loads only hand it
	 * the list again.
	 */
	public SessionAdapter adapter;
	
	private PulldownLoadMoreListView sysMsgListView, privateMsgListView;

	private static final int PICTURE_CROP = 6;

	private RelativeLayout msg_tilte;
	public FrameLayout layout;
	/**
	 * Shared list behind whichever list view is visible. refreshData clears it, init3 and setMsg
	 * add to it, and onDestroy sets it to null. Conversation rows end up oldest first, because
	 * each row of a newest-first cursor is added at the front. System rows stay newest first.
	 */
	public LinkedList<JpushMessageBean> Items;
	public FrameLayout frameLayout;// 私信listview父布局
	public FrameLayout parentFocus;

	/**
	 * Page size, set to 7 in onCreate. Used as the SQL limit and to decide whether pull-to-load
	 * stays enabled.
	 */
	private int refreshCount;

	private TextView titleTextView, titleSource, sessionSourceTextView;
	public int type;
	/**
	 * Formats the current time like the stored dates. onCreate switches it to GMT so that the
	 * "now" string and the stored dates are compared in the same zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
	private RelativeLayout imageBigLookLayout, dialogLayout;
	private EmojiEditText emojiEditText;
	private PopupWindow popupWindow;
	private JpushMessageBean bean;
	private String msg_type, msgId, sessionId;// sessionId:是私信或者系统消息的标识
	private String msg_name = "", jumpFlag, sessionCreateDate, mobile, friendUrl, actionId, commentId, sessionFrom = "",
			nameTo = "", nameFrom = "";
	/**
	 * Only anonymousAvatarReceive has an initializer (1). The others stay 0 until init2 reads the
	 * Session row.
	 */
	private int shield, MsgFromSource, target_flag, action_type, isAnonymousFrom, anonymousAvatarFrom, isAnonymousReceive, anonymousAvatarReceive = 1;
	public boolean isClick=false;
	private Button photoimageView, sendImg;
	private ImageView back;
	private ImageView personTopRight, pression;
	/**
	 * Row offset of the next conversation page. refreshData resets it to 0, and onRefresh sets it
	 * to the current Items size. init0 also uses it to keep the scroll position after a load.
	 */
	public int lastSize;
	
	/**
	 * Request codes for the gallery pick. The KitKat code sends the result through
	 * BitmapUtil.getPath instead of selectImage.
	 */
	private static final int SELECT_PIC = 18, SELECT_PIC_KITKAT = 19;
	
	/**
	 * File URI handed to the camera app. It is saved in onSaveInstanceState and restored in
	 * onCreate, so the camera result (request 21) can still find the file if the activity was
	 * recreated meanwhile.
	 */
	private Uri imageUri;

	private HttpClientUtil http;
	private SQLiteDBHelperManager helperUtil;
	
	/**
	 * One shared query runnable, reconfigured by queryDataByLimit before each post.
	 */
	private ThreadRunnable threadRunnable;
	private InitThread initThread;
	
	/**
	 * Static so that other components can trigger a reload. onDestroy clears it only when it still
	 * belongs to this instance.
	 */
	public static AsyncRefreshHandler refreshDataHandler;
	/**
	 * Maps a list position to whether a time header is shown there. Filled by groupList.
	 */
	private HashMap<Integer, Boolean> hashMap;
	
	// 调整发送消息速率
	private boolean isAllowSend = true;

	private MsgHandler handler = new MsgHandler();
	private RefreshHandler refreshHandler = new RefreshHandler();
	/**
	 * False from the start of refreshData until init0 finishes, so AsyncRefreshHandler ignores
	 * triggers that arrive during a load.
	 */
	private AtomicBoolean atomicBoolean=new AtomicBoolean(true);
	
	/**
	 * Starts true so the first onResume does not reload what onCreate already loaded. onPause sets
	 * it false so later resumes reload. A crop result sets it true again, so returning from the
	 * cropper skips the reload.
	 */
	private boolean isActivityResult=true;
	// 判断是否需要初始化
	private boolean isFirstLoad;
	/**
	 * True when the session is shielded as seen from this user's side. Set by init2, flipped after
	 * a successful update_shield, and it decides which menu entry the top-right popup shows.
	 */
	private boolean isForbidden=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file URI if the activity was recreated while the camera app was
		// open.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		// A window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_message);
		
		// Each new instance replaces the static handler, so outside triggers always reach the
		// newest screen.
		refreshDataHandler=new AsyncRefreshHandler();
		refreshCount=7;
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		ScreenManager.addToManager(this);
		// Order matters: views first, then the intent data that initView needs to pick the layout,
		// then listeners, and last the first load.
		findView();
		initData();
		initView();
		setListener();
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		isAllowSend=true;
		// Reloads only after a real pause that was not ended by a crop result.
		if(!isActivityResult){
			refreshData();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityResult=false;
		isForeground = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	private void findView() {
		titleTextView = (TextView) findViewById(R.id.tvTitle);
		sysMsgListView = (PulldownLoadMoreListView) findViewById(R.id.message_system);
		privateMsgListView = (PulldownLoadMoreListView) findViewById(R.id.message_private);
		dialogLayout = (RelativeLayout) findViewById(R.id.emoji);
		emojiEditText = (EmojiEditText) findViewById(R.id.et_content);
		emojiEditText.setLineSpacing(9, 1);
		photoimageView = (Button) findViewById(R.id.inside_pages);
		pression = (ImageView) findViewById(R.id.iv_expression);
		layout = (FrameLayout) findViewById(R.id.containers_fragment);
		back = (ImageView) findViewById(R.id.back);
		sendImg = (Button) findViewById(R.id.inside_send);
		parentFocus = (FrameLayout) findViewById(R.id.parent_focus);
		personTopRight = (ImageView) findViewById(R.id.person);
		imageBigLookLayout = (RelativeLayout) findViewById(R.id.rl_msg_image_look);
		msg_tilte = (RelativeLayout) findViewById(R.id.msg_tilte);
		frameLayout = (FrameLayout) findViewById(R.id.pri_msg_fr);
		sessionSourceTextView = (TextView) findViewById(R.id.session_source);
		titleSource = (TextView) findViewById(R.id.tilte_source);
		// The title layout is shown in place of the conversation list while it has no rows.
		privateMsgListView.setEmptyView(msg_tilte);

	}

	private void setListener() {
		setOnReceivedMsgListener(this);
		emojiEditText.addTextChangedListener(textWatcher);
		photoimageView.setOnClickListener(this);
		pression.setOnClickListener(this);
		emojiEditText.setOnClickListener(this);
		back.setOnClickListener(this);
		parentFocus.setOnClickListener(this);
		personTopRight.setOnClickListener(this);
		sendImg.setOnClickListener(this);
		sysMsgListView.setOnItemClickListener(this);
		sysMsgListView.setOnItemLongClickListener(this);
		privateMsgListView.setOnTouchListener(this);
		privateMsgListView.setOnRefreshListener(this);
	}

	/**
	 * Recycles the bitmap only once and also drops the shared byte buffer held by MyApplication.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (MyApplication.bitmapByte != null) {
			MyApplication.bitmapByte = null;
		}
	}

	private void initView() {
		// msg_name may already have been replaced by the sender name from the intent bean in
		// initData.
		if (!StringUtil.isNullOrEmpty(msg_name)) {
			titleTextView.setText(msg_name);
		}
		// Three cases: a non-"5000" type shows the system list, "5000" shows the conversation with
		// input bar and menu, and no type means a session is still being created, so the
		// conversation UI is shown as well.
		if (!StringUtil.isNullOrEmpty(msg_type)) {
			if (!"5000".equals(msg_type)) {
				frameLayout.setVisibility(View.GONE);
				personTopRight.setVisibility(View.GONE);
				sysMsgListView.setVisibility(View.VISIBLE);
				dialogLayout.setVisibility(View.GONE);
			} else {
				sysMsgListView.setVisibility(View.GONE);
				frameLayout.setVisibility(View.VISIBLE);
				dialogLayout.setVisibility(View.VISIBLE);
				personTopRight.setVisibility(View.VISIBLE);
			}
		} else {
			dialogLayout.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.VISIBLE);
			personTopRight.setVisibility(View.VISIBLE);
		}
		
		// Footer gives both lists a 24-pixel gap below the last row.
		TextView tv=new TextView(this);
		tv.setHeight(24);
		
		privateMsgListView.addFooterView(tv);
		sysMsgListView.addFooterView(tv);
		
	}

	/**
	 * Missing int extras default to -1, except shield, which defaults to 0.
	 */
	private void getMyIntent() {
		Intent intent = getIntent();
		jumpFlag = intent.getStringExtra("jumpFlag");
		shield = intent.getIntExtra("shield", 0);
		actionId = intent.getStringExtra("actionId");
		commentId = intent.getStringExtra("commentId");
		action_type = intent.getIntExtra("actionType", -1);
		bean = (JpushMessageBean) (intent.getSerializableExtra("bean"));
		mobile = intent.getStringExtra("mobile");
		msg_name = intent.getStringExtra("msg_name");
		msgId = intent.getStringExtra("msg_id");
		target_flag = intent.getIntExtra("target_flag", -1);
		type = intent.getIntExtra("type", -1);
	}

	private void initData() {
		isFirstLoad=true;
		// The two runnables are created once and reused for every load.
		helperUtil=SQLiteDBHelperManager.getInstance(this);
		threadRunnable=new ThreadRunnable();
		initThread=new InitThread();
		getMyIntent();
		if (StringUtil.isNullOrEmpty(MyApplication.userAlias)) {
			MyApplication.userAlias = LocalFileUtil.getInstance().setContext(this).readUserAliases();
		}
		// An intent bean overrides msg_type, sessionId and the title name.
		if (bean != null) {
			msg_type = bean.getMsg_type();
			sessionId = bean.getSessionId();
			msg_name = bean.getNameFrom();
		}
		ExressionPanelUtil.getInstance().addPressionPanel(this);
	}

	/**
	 * 刷新私信、系统消息数据
	 */
	private void refreshData() {
		// Blocks AsyncRefreshHandler until init0 sets the flag back to true.
		atomicBoolean.set(false);
		if (Items == null) {
			Items = new LinkedList<JpushMessageBean>();
		} else {
			Items.clear();
		}
		if (!StringUtil.isNullOrEmpty(msg_type)) {
			if (!"5000".equals(msg_type)) {
				titleTextView.setText("系统消息");
				queryDataByLimit(0, refreshCount, null);
			} else {
				if (!StringUtil.isNullOrEmpty(sessionId)) {
					// InitThread is posted before the query runnable on the same handler, and
					// handler messages run in order. So init2 fills the session fields before
					// init3 reads them, and this happens only on the first load.
					if(isFirstLoad){
						handler.post(initThread);
						isFirstLoad=false;
					}
					// A full reload always starts at the newest page.
					lastSize = 0;
					queryDataByLimit(0, refreshCount, null);
				}
			}
		} else {
			// With no msg_type there is no session yet. createSession fetches a sessionId and then
			// starts the same loading steps itself.
			createSession(this, mobile, msgId, jumpFlag);
		}
	}

	/**
	 * 更新已读状态
	 * @param bean
	 */
	private void updateDataToReaded(JpushMessageBean bean){
		// Marks every message of the session as read, not only the given one.
		if ("5000".equals(bean.getMsg_type())){
			ContentValues values=new ContentValues();
			values.put("isRead", 1);
			helperUtil.update("Message", values, "sessionId=?", new String[]{bean.getSessionId()});
		}
	}


	private void queryDataByLimit(int start, int end, String flag) {
		// Puts the shared runnable in query mode. Each send posts its own runnable with flag 1.
		threadRunnable.setFlag(0);
		// init3 builds its SQL from lastSize and refreshCount rather than from start and end.
		threadRunnable.setD(start, end, flag);
		handler.post(threadRunnable);
	}
 
	/**
	 * 向服务器创建会话并取得sessionId，jumpFlag决定创建会话的方式
	 */
	private void createSession(Context c, String mobile, String feedId, String jumpFlag) {
		final WaitDialog dialog=WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		if (http == null) {
			http = new HttpClientUtil(this);
		}
		String url = "";
		RequestParams rp = null;
		AddParams p = AddParams.getInstance();
		// jumpFlag picks the endpoint and parameters. With any other value, the request is posted
		// with an empty path and null params.
		if ("FriendsHomeActivity".equals(jumpFlag)||"ContactReleaseWithTarget".equals(jumpFlag)) {
			rp = p.addFrendHomePageParams(mobile);
			url = "messages/session/create_by_friend";
		} else if ("ContactRelease".equals(jumpFlag)) {
			titleTextView.setText("神秘人");
			rp = p.addDymicMsgPageParams(feedId, "0");
			url = "messages/session/create_by_feed";
		} else if ("SendPrivateMsgActivity".equals(jumpFlag)||"Talk_about_Activity".equals(jumpFlag)) {
			url = "messages/session/create_by_feed";
			frameLayout.setVisibility(View.VISIBLE);
			rp = p.addDymicMsgPageParams(feedId, String.valueOf(target_flag));
		} else if ("Action".equals(jumpFlag)) {
			url = "messages/session/create_by_action";
			rp = p.addActionMsgParams(actionId, action_type, String.valueOf(target_flag));
		} else if ("Comment".equals(jumpFlag)) {
			url = "messages/session/create_by_feed_comment";
			rp = p.addSuooportVoteParams(commentId);
		}
		http.postWithHeaderAndParams(url, MyApplication.token, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("创建session会话成功:");
				// The Bundle from jsonParserSessionInfo supplies the new sessionId.
				JSONObject object = JSONObject.parseObject(new String(responseBody));
				JsonParserUtil util = new JsonParserUtil(c, null);
				Bundle b = util.jsonParserSessionInfo(object, c);
				sessionId = b.getString("sessionId");
				// From now on refreshData takes the conversation branch.
				msg_type = "5000";
				// Runs the same InitThread-then-query sequence as refreshData, but only while the
				// screen is in the foreground.
				if (isForeground&&!StringUtil.isNullOrEmpty(sessionId)) {
					handler.post(initThread);
					lastSize = 0;
					queryDataByLimit(0, refreshCount, null);
					}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ShowToast.showToastMsg(System_messageActivity.this, "网络连接异常");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// The wait dialog closes after both success and failure.
				dialog.dismisssDialog();
			}
		});
	}

	public class AsyncRefreshHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isForeground&&atomicBoolean.get())
				refreshData();
		}

		/**
		 * Lets onDestroy tell whether the static handler was created by this instance.
		 */
		private boolean isOf(System_messageActivity activity) {
			return System_messageActivity.this == activity;
		}
	}
	
	private class InitThread implements Runnable{
		
		/**
		 * Posted to the main-thread handler, so this runs on the UI thread. refreshData posts this
		 * first, then the query runnable. init2 is called directly here, so the session fields are
		 * filled before init3 builds the message beans and before init0 builds the adapter.
		 */
		@Override
		public void run() {
			// The Message only wraps the cursor so that init2 can be reused. It is called
			// directly, never sent through the handler.
			Cursor c = helperUtil.query("Session", null, "sessionId=?", new String[] { sessionId }, null, null);
			final Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = c;
			init2(msg);
			
		}
	}
	
	private class MsgHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what codes: 0 shows the result of a query, 1 sends the text in the data Bundle, 2
			// copies a Session cursor into fields.
			switch (msg.what) {
			case 0:
				init0(msg);
				break;
			case 1:
				// The text was already copied into the Bundle when the send runnable ran, so
				// clearing the box here does not lose it.
				emojiEditText.setText("");
				UploadTextUtil.getInstance().init(System_messageActivity.this, sessionId, Items).sendPrivateMsg(msg.getData().getString("content"));
				break;
			case 2:
				init2(msg);
				break;
			}
		}
	}

	private void init0(Message msg) {
		// flags is "loadMore" for pull-to-load pages and null for full reloads.
		String flag = (String) msg.obj;
		// A null msg_type is treated as a conversation whose session is still being created.
		if ("5000".equals(msg_type) || msg_type == null) {

			if (adapter == null) {
				// initTitleView must run first because the adapter receives the current title
				// text.
				initTitleView();
				adapter = new SessionAdapter(System_messageActivity.this, Items, jumpFlag, MsgFromSource, msgId, imageBigLookLayout,
						titleTextView.getText().toString(), hashMap, mobile, friendUrl, sessionCreateDate, sessionId, isAnonymousFrom, isAnonymousReceive,
						anonymousAvatarFrom, anonymousAvatarReceive, sessionFrom);
				privateMsgListView.setAdapter(adapter);
				// Jumps to the newest row, which is last; an empty list clamps the position to 0.
				int size = Items.size() - 1;
				privateMsgListView.setSelection(size < 0 ? 0 : size);
				if (Items != null && Items.size() > 0) {
					if (!"loadMore".equals(flag)) {
						emojiEditText.setHint("回复...");
					}
				} else {
					emojiEditText.setHint("说点什么吧...");
				}
			} else {
				adapter.setAdapaterList(Items);
				if ("loadMore".equals(flag)) {
					// Keeps the previously shown rows in place. Example: 7 rows before loading, 7
					// older rows added at the front, size 14, selection 14 − 7 = 7, the first old
					// row.
					privateMsgListView.setSelection(Items.size() - lastSize);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			// The system list gets a new adapter on every load and is scrolled to the top, where
			// the newest rows are.
			sysMsgAdapter = new System_messageAdapter(Items, System_messageActivity.this);
			sysMsgListView.setAdapter(sysMsgAdapter);
			sysMsgListView.setSelection(0);
		}
		atomicBoolean.set(true);
		// For pull-to-load, the pull-down indicator is closed two seconds later through
		// RefreshHandler message 0.
		if("loadMore".equals(flag)){
			refreshHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refreshHandler.sendEmptyMessage(0);
				}
			}, 2000);
		}
	}

	/**
	 * One runnable with two modes: flag 0 loads rows through init3, flag 1 captures the input text
	 * and queues a send message.
	 */
	private class ThreadRunnable implements Runnable {

		private int start;
		private int end;
		private int flag;
		private String flags;

		public void setFlag(int flag) {
			this.flag = flag;
		}

		public void setD(int start, int end, String flags) {
			this.start = start;
			this.end = end;
			this.flags = flags;
		}

		/**
		 * Runs on the thread of the handler it was posted to, so init3 and the text read happen
		 * there.
		 */
		public void run() {
			if (flag == 0) {
				init3(start, end, flags);
			} else if (flag == 1) {
				// The send itself waits for a separate message, so it runs after anything already
				// in the queue.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				Bundle b = new Bundle();
				b.putString("content", emojiEditText.getText().toString().trim());
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Copies the session's feed, sender, creation date, source, anonymity, avatar and shield
	 * values into fields for the adapter and title.
	 */
	private void init2(Message msg) {
		Cursor c = (Cursor) msg.obj;
		if (c != null && c.moveToFirst()) {
			msgId = c.getString(c.getColumnIndex("feedId"));
			sessionFrom = c.getString(c.getColumnIndex("aliasFrom"));
			sessionCreateDate = c.getString(c.getColumnIndex("date"));
			MsgFromSource = c.getInt(c.getColumnIndex("source"));
			anonymousAvatarFrom = c.getInt(c.getColumnIndex("avatarFrom"));
			anonymousAvatarReceive = c.getInt(c.getColumnIndex("avatarTo"));
			isAnonymousFrom = c.getInt(c.getColumnIndex("anonymousFrom"));
			isAnonymousReceive = c.getInt(c.getColumnIndex("anonymousTo"));
			shield = c.getInt(c.getColumnIndex("shield"));
			// When this user is the session's aliasFrom, shield 1 or 2 counts as forbidden and the
			// title shows nameTo. Otherwise shield −1 or 2 counts as forbidden and the title shows
			// nameFrom.
			if (sessionFrom.equals(MyApplication.userAlias)) {
				if(shield==1||shield==2){
					isForbidden=true;
				}
				nameTo = c.getString(c.getColumnIndex("nameTo"));
				titleTextView.setText(nameTo);
			} else {
				if(shield==-1||shield==2){
					isForbidden=true;
				}
				nameFrom = c.getString(c.getColumnIndex("nameFrom"));
				titleTextView.setText(nameFrom);
			}
		}
		c.close();
	}

	private void init3(int start, int end, String flags) {
		//查询当前通讯录中是否有这个人
		if (!StringUtil.isNullOrEmpty(mobile)) {
			Cursor cc = helperUtil.query("Contacts", null, "mobile=?", new String[] { mobile }, null, null);
			if (cc.moveToFirst()) {
				friendUrl = cc.getString(cc.getColumnIndex("fileKey"));
			}
			cc.close();
		}
		Cursor c = null;
		// System view: all non-"5000" messages in one query, newest msg_id first, with no page
		// limit.
		if (msg_type != null && !"5000".equals(msg_type)) {
			c = helperUtil.query("Message", null, "msg_type!=?", new String[] { "5000" }, null, "msg_id desc");
		} else {
			// Conversation view: one page of the session, newest first. Example: lastSize 7 and
			// refreshCount 7 give rows 8 to 14 counted from the newest.
			String sql = "select * from Message where sessionId=?" + " order by msg_id desc limit "
					+ refreshCount + " offset " + lastSize;
			c = helperUtil.queryWithSql(sql, new String[] { sessionId });
		}
		
		if (c != null && c.getCount() > 0){
			// A short page means nothing older remains, so pull-to-load is turned off; a full page
			// turns it back on. An empty result also turns it off.
			if(c.getCount()<refreshCount){
				refreshHandler.sendEmptyMessage(1);
			}else{
				refreshHandler.sendEmptyMessage(2);
			}
			while (c.moveToNext()){
				JpushMessageBean msgBean = new JpushMessageBean();
				msgBean.setSessionId(sessionId);
				msgBean.setShield(c.getInt(c.getColumnIndex("shield")));
				msgBean.setUrl(c.getString(c.getColumnIndex("attachment")));
				msgBean.setContentImgHeight(c.getInt(c.getColumnIndex("imgH")));
				msgBean.setContentImgWidth(c.getInt(c.getColumnIndex("imgW")));
				msgBean.setFrom(c.getString(c.getColumnIndex("msg_from")));
				String id=c.getString(c.getColumnIndex("id"));
				msgBean.setId(id);
				msgBean.setContent(c.getString(c.getColumnIndex("content")));
				msgBean.setAvatarFrom(anonymousAvatarFrom);
				msgBean.setAvatarReiceive(anonymousAvatarReceive);
				String date=c.getString(c.getColumnIndex("date"));
				msgBean.setDate(date);
				msgBean.setIsSendFailed(c.getInt(c.getColumnIndex("isSendFailed")));
				
				int isSending = c.getInt(c.getColumnIndex("isSending"));
				msgBean.setMsg_id(c.getFloat(c.getColumnIndex("msg_id")));
				// The session name is read from the Session table again for every row; a missing
				// row gives the name "神秘人".
				if (!StringUtil.isNullOrEmpty(sessionId)) {
					Cursor cur = helperUtil.query("Session", null, "sessionId=?", new String[] { sessionId }, null,
							null);
					if (cur.moveToFirst()) {
						msgBean.setNameFrom(cur.getString(cur.getColumnIndex("nameFrom")));
					} else {
						msgBean.setNameFrom("神秘人");
					}
					cur.close();
				}
				// 发送中的消息超过8秒则不再视为发送中
				if (isSending == 1) {
					// Both times go through TimeUtil as strings in the same format. Example:
					// stored 9,000 ms before now exceeds 8,000, so the row stops counting as
					// sending and the cleared flag is saved.
					long oldDate = TimeUtil.getMillisecond(date);
					long nowDate = TimeUtil.getMillisecond(sdf.format(new Date()));
					if (nowDate - oldDate > 8000) {
						isSending = 0;
						if(!StringUtil.isNullOrEmpty(id)){
							ContentValues sendingValues=new ContentValues();
							sendingValues.put("isSending", 0);
							helperUtil.update("Message", sendingValues, "id=?", new String[]{id});
						}
					}
				}
				msgBean.setIsSending(isSending);
				msgBean.setFeedId(c.getString(c.getColumnIndex("feedId")));
				msgBean.setTo(c.getString(c.getColumnIndex("msg_to")));
				String msgType = c.getString(c.getColumnIndex("msg_type"));
				// Type "1000" rows are stored as read as soon as they load. The bean still keeps
				// the isRead value the cursor returned.
				if ("1000".equals(msgType)) {
					ContentValues values=new ContentValues();
					values.put("isRead", 1);
					helperUtil.update("Message", values, "id=?", new String[]{msgBean.getId()});
				}
				msgBean.setMsg_type(msgType);
				int isRead = c.getInt(c.getColumnIndex("isRead"));
				// An unread conversation row marks the whole session read, and every conversation
				// bean is shown as read.
				if (isRead == 0 && "5000".equals(msgBean.getMsg_type())) {
					updateDataToReaded(msgBean);
				}
				if ("5000".equals(msgBean.getMsg_type())) {
					msgBean.setIsRead(1);
				} else {
					msgBean.setIsRead(isRead);
				}
				msgBean.setMsgTitle(c.getString(c.getColumnIndex("messageTitle")));
				// Conversation rows go to the front, which turns the newest-first cursor into
				// oldest-first order. System rows are added only if they have a title.
				if ("5000".equals(msgBean.getMsg_type())){
					Items.addFirst(msgBean);
				} else {
					if (!"5000".equals(msgBean.getMsg_type())
							&& !StringUtil.isNullOrEmpty(msgBean.getMsgTitle()))
						Items.add(msgBean);
				}
			}
		}else{
			refreshHandler.sendEmptyMessage(1);
		}
		if (c != null) {
			c.close();
		}
		// Time headers are computed before init0 shows the list, so the adapter receives the
		// current map.
		groupList(Items);
		// Hands the result to the main handler as what 0, with the load flag in obj.
		Message msg = handler.obtainMessage();
		msg.obj = flags;
		msg.what = 0;
		handler.sendMessage(msg);
	}

	@SuppressLint("UseSparseArrays")
	private void groupList(LinkedList<JpushMessageBean> Items) {
		// Headers are computed only while the conversation frame is visible.
		if (frameLayout.getVisibility() == View.VISIBLE) {
			if (Items != null && Items.size() > 0) {
				if (hashMap == null) {
					hashMap = new HashMap<Integer, Boolean>();
				} else {
					hashMap.clear();
				}
				// The first row always gets a header and becomes the anchor. A later row within
				// 60,000 ms of the anchor gets none; otherwise it gets a header and becomes the
				// new anchor. Example: 0, 30, 70 and 100 seconds give true, false, true, false.
				long date = TimeUtil.getMillisecond(Items.get(0).getDate());
				hashMap.put(0, true);
				if (Items.size() > 1) {
					for (int i = 1; i < Items.size(); i++) {
						long dateSecond=TimeUtil.getMillisecond(Items.get(i).getDate());
						if (dateSecond - date < 1000 * 60) {
							hashMap.put(i, false);
						} else {
							date = TimeUtil.getMillisecond(Items.get(i).getDate());
							hashMap.put(i, true);
						}
					}
				}
				// A new adapter gets the map through its constructor instead.
				if (adapter != null) {
					adapter.hashMap = hashMap;
				}
			}
		}
	}

	/**
	 * 接收推送消息
	 */
	@Override
	public void setMsg(String jsonExtras, String message) {
		// Push messages are handled only while the screen is in the foreground and the payload has
		// extras.
		if (isForeground&&!StringUtil.isNullOrEmpty(jsonExtras)) {
			JSONObject object=JSONObject.parseObject(jsonExtras);
			JpushMessageBean bean = new JpushMessageBean();
			bean.setMsgTitle(message);
			String msgType = object.getString("msg_type");
			bean.setMsg_type(msgType);
			bean.setId(object.getString("id"));
			bean.setTo(object.getString("to"));
			bean.setMsg_id(object.getFloatValue("msg_id"));
			
			String serverDate = object.getString("date");
			// Keeps a pushed message from sorting before the last shown row. Example: last row at
			// 5,000 ms and server time 3,000 ms, so the bean gets 6,000 ms.
			if (Items != null && Items.size() > 0) {
				long server = TimeUtil.getMillisecond(serverDate);
				long local = TimeUtil.getMillisecond(Items.getLast().getDate());
				if (server - local <= 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(local + 1000);
					serverDate = sdf.format(calendar.getTime());
				}
			}
			bean.setDate(serverDate);
			bean.setFeedId(object.getString("feedId"));
			// With an open session, only pushes for that same session are added, at the end where
			// the newest rows are. Pushes for other sessions are ignored.
			if (!StringUtil.isNullOrEmpty(sessionId)) {
				if (sessionId.equals(object.getString("sessionId"))) {
					bean.setIsRead(1);
					String sessionId = object.getString("sessionId");
					Cursor cur = helperUtil.query("Session", null, "sessionId=?", new String[] { sessionId }, null,
							null);
					if (cur.moveToFirst()) {
						bean.setSessionCreateDate(cur.getString(cur.getColumnIndex("date")));
						bean.setNameFrom(cur.getString(cur.getColumnIndex("nameFrom")));
						bean.setAvatarFrom(cur.getInt(cur.getColumnIndex("avatarFrom")));
					} else {
						bean.setNameFrom("神秘人");
					}
					cur.close();
					bean.setSessionId(sessionId);
					bean.setContent(object.getString("content"));
					bean.setFrom(object.getString("from"));
					// Only the first attachment is used for the image URL and size.
					JSONArray array=object.getJSONArray("attachment");
					if(array!=null&&array.size()>0){
						JSONObject o=array.getJSONObject(0);
						bean.setUrl(o.getString("url"));
						bean.setContentImgHeight(o.getIntValue("height"));
						bean.setContentImgWidth(o.getIntValue("width"));
					}
					Items.add(bean);
					groupList(Items);
					if (frameLayout.getVisibility() == View.VISIBLE) {
						initPriMsgAdapter();
					}
				}
			} else {
				// Without a session, every push other than type "4000" that has a title goes to
				// the top of the system list as unread.
				if (!"4000".equals(bean.getMsg_type()) && !StringUtil.isNullOrEmpty(bean.getMsgTitle())){
					bean.setIsRead(0);
					Items.addFirst(bean);
					if (sysMsgListView.getVisibility() == View.VISIBLE) {
						initSysMsgAdapter();

					}
				}
			}
		}
	}

	/**
	 * 初始化引言
	 */
	private void initTitleView() {
		titleSource.setVisibility(View.VISIBLE);
		// Source 2 gets its own greeting that uses the title name. Otherwise the sender side sees
		// the anonymity note, and the receiver sees text by source (0, 1, 3 or 4). Other source
		// values leave the text as it was.
		if (MsgFromSource == 2) {
			titleSource.setText("恭喜!您与" + titleTextView.getText().toString() + "的暗恋匹配成功了!");

		} else {
			if (MyApplication.userAlias.equals(sessionFrom)) {
				titleSource.setText("私信为匿名发送，且对话内容仅彼此可见");
			} else {
				switch (MsgFromSource) {
				case 0:
					titleSource.setText("本次对话发起于通讯录，对方认识你");
					break;
				case 1:
					titleSource.setText("本次对话发起于说说，对方并不知道你是谁");
					break;
				case 3:
				case 4:
					titleSource.setText("本次对话发起于说说，对方并不知道你是谁");
					break;
				}
			}
		}
		// msgId here is the session's feedId from init2. When it is set, the source line links to
		// that feed.
		if (!StringUtil.isNullOrEmpty(msgId)) {
			sessionSourceTextView.setVisibility(View.VISIBLE);
			sessionSourceTextView.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// When the screen was opened from Talk_about_Activity, finishing returns to
					// that feed instead of opening it a second time.
					if (!"Talk_about_Activity".equals(jumpFlag)) {
						jump();
					} else {
						System_messageActivity.this.finish();
					}
				}
			});
		} else {
			sessionSourceTextView.setVisibility(View.GONE);
		}
	}

	private void jump() {
		Intent intent = new Intent(System_messageActivity.this, Talk_about_Activity.class);
		intent.putExtra("jumpFlag", "System_messageActivity");
		intent.putExtra("feedId", msgId);
		startActivity(intent);
	}

	private void initPriMsgAdapter() {
		// Same construction as init0; called for pushed messages, and always scrolls to the newest
		// row at the end.
		if (adapter == null) {
			initTitleView();
			adapter = new SessionAdapter(System_messageActivity.this, Items, jumpFlag, MsgFromSource, msgId,
					imageBigLookLayout, titleTextView.getText().toString(), hashMap, mobile, friendUrl, sessionCreateDate, sessionId,
					isAnonymousFrom, isAnonymousReceive, anonymousAvatarFrom, anonymousAvatarReceive, sessionFrom);
			privateMsgListView.setAdapter(adapter);
			privateMsgListView.setSelection(Items.size() - 1);
		} else {
			adapter.setAdapaterList(Items);
			privateMsgListView.setSelection(Items.size() - 1);
		}
	}

	private void initSysMsgAdapter() {
		if (sysMsgAdapter == null) {
			sysMsgAdapter = new System_messageAdapter(Items, System_messageActivity.this);
			sysMsgListView.setAdapter(sysMsgAdapter);
		} else {
			sysMsgAdapter.notifyDataSetChanged();
		}
		// The newest system row is at the top.
		sysMsgListView.setSelection(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Image flow: camera (21) or gallery pick (18 or 19), then CropImageActivity, then a
		// PICTURE_CROP result that uploads the image.
		if (resultCode == RESULT_OK) {
			// 21: 拍照返回
			if (requestCode == 21) {
				try {
					// imageUri comes from takePhoto or from the saved instance state.
					if (!StringUtil.isNullOrEmpty(imageUri.getPath())) {
						Intent intent = new Intent(System_messageActivity.this, CropImageActivity.class);
						intent.putExtra("path", imageUri.getPath());
						startActivityForResult(intent, PICTURE_CROP);
					} else {
						ShowToast.showToastMsg(System_messageActivity.this, "获取图片失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == PICTURE_CROP) {
				// Makes the next onResume skip its reload.
				isActivityResult=true;
				String url = null;
				if (data != null) {
					url = data.getStringExtra("imageUrl");
				}
				// An upload needs both the imageUrl extra and a cropped bitmap that has not been
				// recycled in the application object.
				if (url != null && MyApplication.getApplication().photoBitmap != null
						&& !MyApplication.getApplication().photoBitmap.isRecycled()) {
					new UploadImageUtil(this, sessionId, Items, url).uploadPrivateMsgImage(MyApplication.getApplication().photoBitmap);
				}
			} else if (requestCode == SELECT_PIC) {
				if (data != null) {
					Uri uri = data.getData();
					String path = BitmapUtil.selectImage(System_messageActivity.this, uri);
					if (!StringUtil.isNullOrEmpty(path)) {
						Intent intent = new Intent(System_messageActivity.this, CropImageActivity.class);
						intent.putExtra("path", path);
						startActivityForResult(intent, PICTURE_CROP);
					} else {
						ShowToast.showToastMsg(System_messageActivity.this, "获取图片失败");
					}
				}
			} else if (requestCode == SELECT_PIC_KITKAT) {
				if (data != null) {
					Uri uri = data.getData();
					String path = BitmapUtil.getPath(System_messageActivity.this, uri);
					if (!StringUtil.isNullOrEmpty(path)) {
						Intent intent = new Intent(System_messageActivity.this, CropImageActivity.class);
						intent.putExtra("path", path);
						startActivityForResult(intent, PICTURE_CROP);
					} else {
						ShowToast.showToastMsg(System_messageActivity.this, "获取图片失败");
					}
				}
			}
		}
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Non-empty input uses size 16, an empty box uses 14.
			String content = emojiEditText.getText().toString();
			if (!StringUtil.isNullOrEmpty(content)) {
				emojiEditText.setTextSize(16);
			} else {
				emojiEditText.setTextSize(14);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The send button replaces the photo button while there is text.
			String str = emojiEditText.getText().toString();
			if ("".equals(str) || str == null) {
				sendImg.setVisibility(View.GONE);
				photoimageView.setVisibility(View.VISIBLE);
			} else {
				photoimageView.setVisibility(View.GONE);
				sendImg.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(emojiEditText);

	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(emojiEditText, emojicon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			returnData();
			break;
		case R.id.person:
			showTopRightPopupWindow(personTopRight, isForbidden);
			break;
		case R.id.iv_expression:
			emojiEditText.requestFocus();
			emojiEditText.setFocusable(true);
			// isClick tracks whether the emoji panel is open. Clicking again hides the panel and
			// toggles the soft keyboard.
			if(isClick){
				ExressionPanelUtil.getInstance().hidePressionPanel(this, layout);
				InputMethodUtil.hideOrShowSoftInput(this);
				pression.setImageResource(R.drawable.expression_bottom);
				isClick=false;
			}else{
				ExressionPanelUtil.getInstance().showPressionPanel(this, layout);
				pression.setImageResource(R.drawable.input_panel);
				isClick=true;
			}
			break;
		case R.id.inside_send:
			// Closes sending now; sendMsgHandler opens it again 2,000 ms later. A tap in between
			// only shows a toast.
			if (isAllowSend) {
				isAllowSend = false;
				sendMsgHandler.sendEmptyMessageDelayed(1, 2000);
				// Each send posts its own runnable, so a query still queued on the shared one
				// keeps its mode.
				ThreadRunnable sendRunnable=new ThreadRunnable();
				sendRunnable.setFlag(1);
				handler.post(sendRunnable);
			} else {
				ShowToast.showToastMsg(this, "您发布消息频率过高,请稍候再试");
			}
			break;
		case R.id.inside_pages:
			showBottomPopupWindow(v);
			break;
		case R.id.parent_focus:
			ExressionPanelUtil.getInstance().hidePressionPanel(this, layout);
			InputMethodUtil.hideKeyBoard(this);
			break;
		case R.id.et_content:
			ExressionPanelUtil.getInstance().hidePressionPanel(this, layout);
			if(isClick){
				pression.setImageResource(R.drawable.expression_bottom);
				isClick=false;
			}
			break;
			case R.id.lookup_other:
				dismissPop();
				jumpActivityByTopRightImage();
				break;
		case R.id.report_other:
			dismissPop();
			new ReportMsgDialog(System_messageActivity.this,sessionId).showRegisterDialog();
			break;
		// Both entries call the same method; isForbidden decides whether the request shields or
		// unshields.
		case R.id.forbidden:
		case R.id.cancel_forbidden:
			//禁止或取消禁止
			dismissPop();
			setOrCancelForbiddenSession(isForbidden, sessionId);
			break;
		}

	}

	private void jumpActivityByTopRightImage() {
		// mobile is set only when the screen was opened for a known contact. Otherwise a hint
		// dialog is shown instead of a profile.
		if (!StringUtil.isNullOrEmpty(mobile)) {
			jumpActivity(FriendsHomeActivity.class, msg_name, mobile, null);
		} else {
			new PriMsgHintDialog(System_messageActivity.this, "对方已将身份设置为匿名\n或对方并非您的直接朋友").showDialog();
		}
	}

	/**
	 * 设置与取消禁止对话
	 * @param isForbiddened
	 * @param sessionId
	 */
	private void setOrCancelForbiddenSession(final boolean isForbiddened, final String sessionId){
		// Does nothing without a session.
		if (!StringUtil.isNullOrEmpty(sessionId)) {
			final WaitDialog dialog=WaitDialog.getInstance().setContext(System_messageActivity.this);
			dialog.showDialog();
			if (http == null) {
				http = new HttpClientUtil(System_messageActivity.this);
			}
			AddParams params = AddParams.getInstance();
			// Sends 1 to shield a session that is not shielded and 0 to lift an existing shield.
			int setForbidden=0;
			if(!isForbiddened){
				setForbidden=1;
			}
			RequestParams rp = params.alterMsgForbiddenParams(sessionId, setForbidden);
			http.postWithHeaderAndParams("messages/session/update_shield", MyApplication.token, rp, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					JSONObject jsonObject=JSONObject.parseObject(new String(responseBody));
					// Code "10000" means success. The returned shield value is saved to the
					// Session table and isForbidden flips; any other code shows the server's
					// message.
					if("10000".equals(jsonObject.getString("code"))){
						JSONObject object=jsonObject.getJSONObject("result");
						if(object!=null){
							shield=object.getIntValue("shield");
							ContentValues values=new ContentValues();
							values.put("shield", shield);
							helperUtil.update("Session", values, "sessionId=?", new String[]{sessionId});
						}
						if(isForbiddened){
							isForbidden=false;
							ShowToast.showToastMsg(System_messageActivity.this, "取消成功");
						}else{
							isForbidden=true;
							ShowToast.showToastMsg(System_messageActivity.this, "设置成功");
						}
					}else{
						ShowToast.showToastMsg(System_messageActivity.this, jsonObject.getString("message"));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ShowToast.showToastMsg(System_messageActivity.this, "网络连接异常");
				}
				@Override
				public void onFinish() {
					dialog.dismisssDialog();
				}
			});
		}
	}
	/**
	 * 右上角弹出菜单
	 * 
	 * @param showView
	 * @param shield
	 */
	private void showTopRightPopupWindow(View showView, boolean shield) {
		// 一个自定义的布局，作为显示的内容
		View view = (View) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.primsg_topright_pop, null);
		LinearLayout lookup = (LinearLayout) view.findViewById(R.id.lookup_other);
		LinearLayout forbiden = (LinearLayout) view.findViewById(R.id.forbidden);
		LinearLayout cancel_forbiden = (LinearLayout) view.findViewById(R.id.cancel_forbidden);
		LinearLayout report = (LinearLayout) view.findViewById(R.id.report_other);
		// Exactly one of the shield and unshield entries is visible, depending on the current
		// state.
		if(shield){
			//禁止
			forbiden.setVisibility(View.GONE);
			cancel_forbiden.setVisibility(View.VISIBLE);
		}else{
			forbiden.setVisibility(View.VISIBLE);
			cancel_forbiden.setVisibility(View.GONE);
		}

		// The menu items go back to this activity's onClick by their view IDs.
		report.setOnClickListener(this);
		cancel_forbiden.setOnClickListener(this);
		forbiden.setOnClickListener(this);
		lookup.setOnClickListener(this);

		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(view, MyApplication.screenWidth / 2, 600);
		// The popup does not take focus. The background drawable together with outside-touchable
		// lets a touch outside close it.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Centers the popup horizontally. Example: a 1,080-pixel display and a 540-pixel popup
		// give an x offset of 270 from the anchor.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(showView, xPos, 0);
	}

	private void dismissPop() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void jumpActivity(Class<?> cl, String name, String mobile, String feedId) {
		Intent intent = new Intent(System_messageActivity.this, cl);
		intent.putExtra("name", name);
		if (mobile != null) {
			intent.putExtra("mobile", mobile);
		}
		if (feedId != null) {
			intent.putExtra("msg_id", feedId);
		}
		// Passes this screen's type extra on unchanged.
		intent.putExtra("type", type);
		startActivity(intent);
		overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	/**
	 * 底部弹出取照片框
	 * 
	 * @param parent
	 */
	private void showBottomPopupWindow(View parent) {
		final Dialog photodialog = new Dialog(this, R.style.dialog);
		photodialog.setCancelable(true);
		// 在dialog中添加一个布局
		View view = LayoutInflater.from(this).inflate(R.layout.take_photo, null);
		// dialog中的按钮
		TextView takePicture = (TextView) view.findViewById(R.id.take_picture);
		TextView localPicture = (TextView) view.findViewById(R.id.local_photo);
		// 把dialog加载到布局中
		photodialog.setContentView(view);
		// 获取dialog窗口中的布局
		Window dialogWindow = photodialog.getWindow();
		// 获取WindowManager
		WindowManager manager = getWindowManager();
		// 获取屏幕窗口参数
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// 默认高和宽
		params.height = (int) (display.getHeight() * 0.22);
		params.width = (int) (display.getWidth() * 0.85);
		// 设置Touch外部取消
		photodialog.setCanceledOnTouchOutside(true);
		dialogWindow.setAttributes(params);
		if (!photodialog.isShowing())
			photodialog.show();
		takePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photodialog.dismiss();
				takePhoto();
			}
		});
		localPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photodialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/jpeg");
				// The request code depends on the API level, so onActivityResult can resolve the
				// URI to a path in the matching way.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					startActivityForResult(intent, SELECT_PIC_KITKAT);
				}else{
					startActivityForResult(intent, SELECT_PIC);
				}
			}
		});
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Creates the camera folder if needed and names the photo after the current time in
		// milliseconds.
		File file = new File(Constant.imageCamare);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Kept in a field because the camera result does not return the file.
		imageUri = Uri.fromFile(new File(file, System.currentTimeMillis() + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 21);
		overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	private void returnData() {
		// Frees the adapter's bitmaps before closing.
		if(adapter!=null){
			adapter.recycleAllBitmap();
		}
		finish();
		overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the enlarged image view, if it is showing.
		if (imageBigLookLayout.getVisibility() == View.VISIBLE) {
			imageBigLookLayout.setVisibility(View.GONE);
		} else {
			returnData();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared list, frees the cropped photo and adapter bitmaps, and unhooks the
		// static handler only if it still points to this instance.
		if(Items!=null){
			Items.clear();
			Items=null;
		}
		recycleBitmap(MyApplication.getApplication().photoBitmap);
		if(adapter!=null){
			adapter.recycleAllBitmap();
		}
		if (refreshDataHandler != null && refreshDataHandler.isOf(this)) {
			refreshDataHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * 下拉监听刷新数据
	 */
	@Override
	public void onRefresh() {
		// Example: 7 rows shown gives lastSize 7, so the next page is read at offset 7 and added
		// before the current rows.
		lastSize = Items.size();
		queryDataByLimit(lastSize, lastSize + refreshCount, "loadMore");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// List positions are one ahead of Items indexes, so position 1 is Items[0].
		if (Items == null || arg2 - 1 >= Items.size()) {
			return false;
		}
		new DeleteDialog(System_messageActivity.this, arg2 - 1, Items, SQLiteDBHelperManager.getInstance(this)).showDeleteDialog();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only the system list reacts to taps. Unread rows are marked read first: an invite
		// ("3000") sends feedback and then opens the feed, type "1000" opens nothing, and other
		// types open the feed. Rows that are already read always open the feed.
		if (sysMsgListView.getVisibility() == View.VISIBLE && Items != null && Items.size() > 0 && arg2 - 1 < Items.size()) {
			if (Items.get(arg2 - 1).getIsRead() == 0) {
				ContentValues values=new ContentValues();
				values.put("isRead", 1);
				helperUtil.update("Message", values, "id=?", new String[]{Items.get(arg2 - 1).getId()});
				if ("3000".equals(Items.get(arg2 - 1).getMsg_type())) {
					setInviteFeedback(Items.get(arg2 - 1).getId(), arg2);
				} else if (!"1000".equals(Items.get(arg2 - 1).getMsg_type())) {
					jumpToActivity(arg2);
				}
			} else {
				jumpToActivity(arg2);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the conversation list closes the keyboard and emoji panel. Returning false
		// still lets the list scroll.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == R.id.message_private) {

				InputMethodUtil.hideKeyBoard(System_messageActivity.this);
				ExressionPanelUtil.getInstance().hidePressionPanel(this, layout);
				pression.setImageResource(R.drawable.expression_bottom);
				isClick=false;

			}
			break;

		}
		return false;
	}

	// 提交邀请反馈，完成后跳转到对应说说
	private void setInviteFeedback(String msgId, final int position) {
		// The response body is not used. The feed opens in onFinish whether the request succeeded
		// or failed.
		if (http == null) {
			http = new HttpClientUtil(this);
		}
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.setInviteFeedbackInfo(msgId);
		final WaitDialog dialog=WaitDialog.getInstance().setContext(System_messageActivity.this);
		dialog.showDialog();
		http.postWithHeaderAndParams("messages/invite_feedback", MyApplication.token, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
			@Override
			public void onFinish() {
				dialog.dismisssDialog();
				jumpToActivity(position);
			}
		});

	}
	
	/**
	 * Opens the feed of the tapped system row; the position is shifted by one as in onItemClick.
	 * This screen then finishes.
	 */
	private void jumpToActivity(int position){
		Intent intent = new Intent(System_messageActivity.this, Talk_about_Activity.class);
		intent.putExtra("jumpFlag", "System_messageActivity");
		intent.putExtra("feedId", Items.get(position - 1).getFeedId());
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	// 调整发送消息速率
	Handler sendMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message opens sending again after the two-second pause.
			isAllowSend = true;
		}
	};
	private class RefreshHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 closes the pull-down indicator, in conversation mode only. what 1 turns
			// pull-to-load off, what 2 turns it on.
			if(msg.what==0){
				if("5000".equals(msg_type)){
					privateMsgListView.onRefreshComplete();
				}
			}else if(msg.what==1){
				privateMsgListView.setCanRefreshAble(false);
			}else if(msg.what==2){
				privateMsgListView.setCanRefreshAble(true);
			}
		}
	}
}
