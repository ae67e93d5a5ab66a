package com.obderio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.actionBar.FirstPageFragment;
import com.obderio.actionBar.FriendsFragment;
import com.obderio.actionBar.MessageFragment;
import com.obderio.actionBar.MoreFragment;
import com.obderio.application.MyApplication;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.FrendsFragmentState;
import com.obderio.util.FriendsUtil;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.OwnerUtil;
import com.obderio.util.StringUtil;
import com.obderio.view.MyRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * Description:首页Main activity，管理各个fragment
 * 
 */
@SuppressLint("NewApi")
public class HomeMainActivity extends BaseActivity implements
		FirstPageFragment.CallbackActivity, BaseActivity.ReceivedMsgListener,MessageFragment.MessageCallbackListener,MyRadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragmentList;
	protected MyRadioGroup mRadioGroupBottom;
	protected RadioButton mFirstPage, mMessage, mFriends, mMore;
	private FirstPageFragment mFirstPageFragment;
	public  MessageFragment mMessageFragment;
	private FriendsFragment mFrendsFragment;
	private MoreFragment mMoreFragment;
	private boolean isExit = false;
	
	protected ImageView bottomMsgRedCircle;
	public ImageView bottomMoreRedCircle;
	
	
	private Cursor c;
	
	private MyThread myThread;
	
	public FriendsUtil friendsUtil;	
	
	private HttpClientUtil clientUtil;
	private SQLiteDBHelperManager helperUtil;

	private RefreshHandler refreshHandler;
	private MsgReceiveHandler msgReceiveHandler;
	public static final int REQUEST_CODE=0x17;
	private IWXAPI api;
	private static final String APP_ID="YOUR_WECHAT_APP_ID";
	
	public static boolean isForeground=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenManager.addToManager(this);
		setContentView(R.layout.activity_base);
		
		myThread=new MyThread();
		refreshHandler=new RefreshHandler();
		msgReceiveHandler=new MsgReceiveHandler();
		friendsUtil = FriendsUtil.getInstance().setListener(
				new ListenerNewDynamic(), this);
		
		// 新进程里ownerInfo是空的ContactBean，没有手机号时也要获取，好友页排序要用到自己的手机号
		if(MyApplication.ownerInfo == null || StringUtil.isNullOrEmpty(MyApplication.ownerInfo.getMobile())){
			new OwnerUtil(this, null).getMyOwnerInfo();
		}
		findViewById();
		helperUtil=SQLiteDBHelperManager.getInstance(this);
		setOnListener();
		init();
		regToWx();
		//启动推送服务
		MyApplication.getApplication().startPushService();
	}
	
	private void regToWx(){
		//通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		
		//将应用的appId注册到微信
		api.registerApp(APP_ID);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		isForeground=true;
		//需要切换到好友页时选中好友按钮
		if(MyApplication.isChangeToFriend){
			MyApplication.isChangeToFriend=false;
			mFriends.setChecked(true);
		}
		MobclickAgent.onResume(this);		   
		getAllUnReceivedMsg(this);		
	}
	
	@Override
	protected void onPause() {
		isForeground=false;
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	private void findViewById() {
		mRadioGroupBottom = (MyRadioGroup) findViewById(R.id.bottom_base);
		mFirstPage = (RadioButton) findViewById(R.id.rb_firstpage);
		mFirstPage.setChecked(true);
		mFriends = (RadioButton) findViewById(R.id.rb_friends);
		mMessage = (RadioButton) findViewById(R.id.rb_message);
		mMore = (RadioButton) findViewById(R.id.rb_more);
		bottomMsgRedCircle=(ImageView) findViewById(R.id.iv_bottomMsgRedCircle);
		bottomMoreRedCircle=(ImageView) findViewById(R.id.iv_bottomMoreRedCircle);
	}

	/**
	 * Description:设置推送消息监听和底部导航切换监听
	 */
	private void setOnListener() {
		setOnReceivedMsgListener(this);
		mRadioGroupBottom
				.setOnCheckedChangeListener(this);

	}

	/**
	 * 
	 * Description:初始化数据
	 */
	private void init() {
		friendsUtil.getAllContactFromNet(false, true);
		// 生成与radioButton 数量一致的fragment集合
		fragmentList = new ArrayList<Fragment>();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (mFirstPageFragment == null) {
			mFirstPageFragment = new FirstPageFragment();
			fragmentList.add(mFirstPageFragment);
		}
		if (mMoreFragment == null) {
			mMoreFragment = new MoreFragment();
			fragmentList.add(mMoreFragment);
		}
		if (mFrendsFragment == null) {
			mFrendsFragment = new FriendsFragment();
			fragmentList.add(mFrendsFragment);
		}
		if (mMessageFragment == null) {
			mMessageFragment = new MessageFragment();
			fragmentList.add(mMessageFragment);
		}
		showFirstPageFragment(transaction);

	}

	/**
	 * Description:展示更多fragment
	 * 
	 * @param transaction
	 */
	private void showMoreFragment(FragmentTransaction transaction) {
		if (!mMoreFragment.isAdded()) {
			transaction.hide(mFirstPageFragment).hide(mFrendsFragment)
					.hide(mMessageFragment)
					.add(R.id.containers_fragment, mMoreFragment)
					.show(mMoreFragment).commitAllowingStateLoss();
		} else {
			circleShowFragment(transaction, mMoreFragment);
		}
		if(bottomMoreRedCircle.getVisibility()==View.VISIBLE){
			if(mMoreFragment.attentionredCircle!=null){
			mMoreFragment.attentionredCircle.setVisibility(View.VISIBLE);
			}
		}
	}

	private void getAllUnReceivedMsg(Context context) {
		if (clientUtil == null) {
			clientUtil = HttpClientUtil.getHttpClientInstance().setContext(
					context);
		}
		refreshHandler.setContext(context);
		clientUtil.getWithheader("messages/new", MyApplication.token, refreshHandler);
	}

	public void initData() {
		if(helperUtil==null){
			helperUtil=SQLiteDBHelperManager.getInstance(this);
		}
		myHandler.post(myThread);
	}

	private class MyThread implements Runnable {

		@Override
		public void run() {
			boolean isHaveUnReadMsg=false;
			c = helperUtil.query("Message", null, "msg_type!=?", new String[]{"5000"}, null, "msg_id");
			if(c!=null){
				if(c.moveToFirst()){
					c.moveToLast();
					int flag=c.getInt(c.getColumnIndex("isRead"));
					if(flag==0){
						isHaveUnReadMsg=true;
					}
				}
				c.close();
			}
			if(isHaveUnReadMsg){
				sendMsg(isHaveUnReadMsg);
			}else{
				c = helperUtil.query("Message", null, "msg_type=?", new String[]{"5000"}, "sessionId", "msg_id");
				if(c!=null){
					while(c.moveToNext()){
						int flag=c.getInt(c.getColumnIndex("isRead"));
						if(flag==0){
							isHaveUnReadMsg=true;
							break;
						}
					}
					c.close();
				}
				if(isHaveUnReadMsg){
					sendMsg(isHaveUnReadMsg);
				}else{
					sendMsg(isHaveUnReadMsg);
				}
			}
		}
	}

	private void getSessionInfo(String sessionId, final Context context) {
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(context);
		AddParams p = AddParams.getInstance();
		RequestParams rp = p.addSessionParams(sessionId);
		http.getWithheaderAndParams("messages/session/get", MyApplication.token, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						JSONObject object = JSONObject
								.parseObject(new String(responseBody));
						// 解析数据
						new JsonParserUtil(context,null).jsonParserSessionInfo(object, context);
					}
				});
	}
	
	private void setGroupMsgReceived(Context context,HttpClientUtil http, String msgMaxId) {
		AddParams p = AddParams.getInstance();
		RequestParams rp = p.addGroupMessageReceived(msgMaxId);
		http.postWithHeaderAndParams("messages/batch_set_rev", MyApplication.token, rp, msgReceiveHandler);
	}

	/**
	 * 
	 * Description:查询数据库，检查关注动态的评论是否有新的评论
	 * 
	 */
	private void queryAttentinComment() {
		if (MyApplication.commentMap == null) {
			MyApplication.commentMap = new HashMap<String, Integer>();
		}else{
			MyApplication.commentMap.clear();
		}
		Cursor cur = helperUtil.query("Comment", null, "isHaveNewComment=?",
				new String[]{"1"}, null, null);
		if(cur != null) {
			while(cur.moveToNext()){
				MyApplication.commentMap.put(cur.getString(cur.getColumnIndex("feedId")),1);
			}
			cur.close();
		}
		//更新红点
		updateRedCircleState();
	}

	/**
	 * 
	 * Description:更新首页更多的红点状态
	 * 
	 */
	private void updateRedCircleState() {
		if (MyApplication.commentMap != null) {
			if (MyApplication.commentMap.size() > 0) {
				bottomMoreRedCircle.setVisibility(View.VISIBLE);
				if (mMoreFragment.isAdded()) {
					mMoreFragment.attentionredCircle.setVisibility(View.VISIBLE);
				}
			} else {
				bottomMoreRedCircle.setVisibility(View.GONE);
				if (mMoreFragment.isAdded()) {
					mMoreFragment.attentionredCircle.setVisibility(View.GONE);
				}
			}
		}
	}
	
	
	/**
	 * Description:展示好友fragment
	 * 
	 * @param transaction
	 */
	private void showFriendFragment(FragmentTransaction transaction) {

		if (!mFrendsFragment.isAdded()) {
			transaction.hide(mFirstPageFragment).hide(mMoreFragment)
					.hide(mMessageFragment)
					.add(R.id.containers_fragment, mFrendsFragment)
					.show(mFrendsFragment).commitAllowingStateLoss();
		} else {
			circleShowFragment(transaction, mFrendsFragment);
		}
	}

	
	/**
	 * Description:显示第一页fragment
	 * 
	 * @param transaction
	 */
	private void showFirstPageFragment(FragmentTransaction transaction) {
		if (!mFirstPageFragment.isAdded()) {
			transaction.hide(mFrendsFragment).hide(mMoreFragment)
					.hide(mMessageFragment)
					.add(R.id.containers_fragment, mFirstPageFragment)
					.show(mFirstPageFragment).commitAllowingStateLoss();
		} else {
			circleShowFragment(transaction, mFirstPageFragment);
		}
	}

	/**
	 * 
	 * Description:展示消息fragment
	 * 
	 * @param transaction
	 */
	private void showMessageFragment(FragmentTransaction transaction) {
		if (!mMessageFragment.isAdded()) {
			transaction.hide(mFrendsFragment).hide(mMoreFragment)
					.hide(mFirstPageFragment)
					.add(R.id.containers_fragment, mMessageFragment)
					.show(mMessageFragment).commitAllowingStateLoss();
		} else {
			circleShowFragment(transaction, mMessageFragment);
		}
	}

	@Override
	public void onCheckedChanged(MyRadioGroup group, int checkedId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (checkedId == mFirstPage.getId()) {
			showFirstPageFragment(transaction);
			if(MyApplication.isRefreshHome){
				MyApplication.isRefreshHome = false;
				sendUpdateHomeMsg();
			}
		} else if (checkedId == mFriends.getId()) {
			showFriendFragment(transaction);
		} else if (checkedId == mMessage.getId()) {
			showMessageFragment(transaction);
		} else if (checkedId == mMore.getId()) {
			//个人信息更新头像
			if(MyApplication.isUpdateAvator){
				MyApplication.isUpdateAvator=false;
				sendAvatorMsg();
			}
			showMoreFragment(transaction);
		}
	}

	/**
	 * Description:切换并显示fragment页
	 * 
	 * @param ft
	 * @param f
	 */
	private void circleShowFragment(FragmentTransaction ft, Fragment f) {
		for (Fragment element : fragmentList) {
			ft.hide(element);
		}
		ft.show(f).commitAllowingStateLoss();
	}

	/***********************************************
	 * fragment交互
	 * 
	 * @param msg
	 */
	@Override
	public void transferMsg(String msg,boolean flag) {
		if ("talk_friend".equals(msg)) {
			FrendsFragmentState.flag=flag;
			mFriends.setChecked(true);
		} else if ("casual_talk".equals(msg)) {
			//跳转到闲聊页面
			Intent intent=new Intent(this,CasualTalkActivity.class);
			startActivityForResult(intent,23);
			overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
		}
	}

	@Override
	public void isNoReadMsg(boolean noUnreadMsg) {
		if (noUnreadMsg) {
			bottomMsgRedCircle.setVisibility(View.VISIBLE);
		} else {
			bottomMsgRedCircle.setVisibility(View.GONE);
		}
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==113&&data!=null){
			Bundle bundle = new Bundle();
			bundle.putString("name", data.getStringExtra("name"));
			bundle.putInt("listPosition", data.getIntExtra("position", -1));
			mFrendsFragment.bundle = bundle;	
		}else if(requestCode==23 && resultCode == RESULT_OK){
			//刷新首页
			sendUpdateHomeMsg();
		}
	}

	private void sendUpdateHomeMsg(){
		Intent intent = new Intent();
		intent.setAction("action.refreshHome");
		sendBroadcast(intent);
	}
	
	//更新头像
	private void sendAvatorMsg(){
		Intent intent = new Intent();
		intent.setAction("action.avator");
		sendBroadcast(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!isExit) {
				isExit = true;
				ShowToast.showToastMsg(HomeMainActivity.this, "再按一次退出友言");
				handler.sendEmptyMessageDelayed(0, 3000);
			} else {
				ScreenManager.exit(this, true);
				handled = false;
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};
	
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				if((Boolean)msg.obj){
					bottomMsgRedCircle.setVisibility(View.VISIBLE);
				}else{
					bottomMsgRedCircle.setVisibility(View.GONE);
				}
			}
		}
	};

//*************************推送监听*************************
	private void sendMsg(boolean isHaveUnReadMsg){
		Message msg=myHandler.obtainMessage();
		msg.what=0;
		msg.obj=isHaveUnReadMsg;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Description:收到推送消息时更新红点和消息列表
	 */
	@Override
	public void setMsg(String jsonExtras,String message) {
		if(isForeground){
			if(!StringUtil.isNullOrEmpty(jsonExtras)){
				JSONObject object=JSONObject.parseObject(jsonExtras);
				
				String msgType=object.getString("msg_type");
				if("4000".equals(msgType)){
					MyApplication.commentMap.put(object.getString("feedId"), 1);
					bottomMoreRedCircle.setVisibility(View.VISIBLE);
					if (mMoreFragment.isAdded()) {
						mMoreFragment.attentionredCircle.setVisibility(View.VISIBLE);
					}
				}else{
					bottomMsgRedCircle.setVisibility(View.VISIBLE);
					if(mMessageFragment.isAdded()){
						mMessageFragment.noComment.setVisibility(View.GONE);
						JpushMessageBean bean=new JpushMessageBean();
						bean.setMsg_type(msgType);
						bean.setId(object.getString("id"));
						if("5000".equals(msgType)){
							String sessionId=object.getString("sessionId");
							bean.setSessionId(sessionId);
							bean.setContent(object.getString("content"));
							bean.setFrom(object.getString("from"));
							bean.setUrl(object.getString("url"));
							bean.setContentImgHeight(object.getIntValue("height"));
							bean.setContentImgWidth(object.getIntValue("width"));
							//查询Session表，获取会话名称
							Cursor cursor = helperUtil.query("Session", null, "sessionId=?", new String[] { sessionId }, null, null);
							if(cursor.moveToFirst()){
								bean.setSessionCreateDate(cursor.getString(cursor.getColumnIndex("date")));
								String nameFrom = cursor.getString(cursor.getColumnIndex("nameFrom"));
								bean.setNameFrom(nameFrom);
								int avatorFrom = cursor.getInt(cursor.getColumnIndex("avatarFrom"));
								bean.setAvatarFrom(avatorFrom);
							}
							if(cursor!=null){
								cursor.close();
							}
						}else if("1000".equals(msgType)){
							bean.setContent(object.getString("content"));
						}else{
							bean.setFeedId(object.getString("feedId"));
						}
						
						bean.setTo(object.getString("to"));
						bean.setMsgTitle(message);
						bean.setMsg_id(object.getFloatValue("msg_id"));
						bean.setDate(object.getString("date"));
						bean.setIsRead(0);
						boolean isNewSessionId=true;
						LinkedList<JpushMessageBean> list=mMessageFragment.Items;
						if(list!=null&&list.size()>0){
							if("5000".equals(bean.getMsg_type())){
								for(int i=0;i<list.size();i++){
									if(bean.getSessionId().equals(list.get(i).getSessionId())){
										isNewSessionId=false;
										mMessageFragment.Items.get(i).setDate(bean.getDate());
										mMessageFragment.Items.get(i).setContent(bean.getContent());
										mMessageFragment.Items.get(i).setIsRead(0);
										break;
									}
								}
								if(isNewSessionId){
									if(!"5000".equals(list.getFirst().getMsg_type())){
										mMessageFragment.Items.add(1, bean);
									}else{
										mMessageFragment.Items.add(0, bean);
									}
								}
							}else{
								if(!"5000".equals(list.getFirst().getMsg_type())){
									mMessageFragment.Items.get(0).setDate(bean.getDate());
									mMessageFragment.Items.get(0).setMsgTitle(bean.getMsgTitle());
									mMessageFragment.Items.get(0).setIsRead(0);
								}else{
									mMessageFragment.Items.addFirst(bean);
								}
							}
						}else{
							mMessageFragment.Items.addFirst(bean);
						}
						mMessageFragment.dataAddChanged();
					}
				}
			}
		}		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if("firstPage".equals(intent.getStringExtra("jump"))){
			mFirstPage.setChecked(true);
			if(MyApplication.isRefreshHome){
				MyApplication.isRefreshHome = false;
				sendUpdateHomeMsg();
			}
		}
		super.onNewIntent(intent);
	}
	
	public void judgeIsContainOwner() {
		boolean isAdd ;
		isAdd = false;
		String ownerPhone = MyApplication.ownerInfo.getMobile();
		if(StringUtil.isNullOrEmpty(ownerPhone)){
			//本人信息中没有手机号时读取本地保存的手机号
			if(StringUtil.isNullOrEmpty(MyApplication.phoneNumber)){
				MyApplication.phoneNumber = LocalFileUtil.getInstance().setContext(this).readUserMobile();
			}
			ownerPhone = MyApplication.phoneNumber;
		}
		for (int i = 0; i < MyApplication.contactList.size(); i++) {
			String mobile = MyApplication.contactList.get(i).getMobile();
			if (mobile != null && mobile.equals(ownerPhone)) {
				isAdd = true;
				break;
			}
		}
		if (!isAdd) {
			MyApplication.contactList.addFirst(MyApplication.ownerInfo);
		}
	}
	/**
	 * Description:同步联系人监听
	 */
	private class ListenerNewDynamic implements FriendsUtil.GetDataOver {
		@Override
		public void getDataOver(boolean getDataOver) {
			if (getDataOver) {
				judgeIsContainOwner();
				friendsUtil.getFriendLastNews(MyApplication.contactList, null);
			}
		}
	}
	
	/**
	 * Description:批量设置消息已接收请求的响应处理
	 * 
	 * 
	 */
	private class MsgReceiveHandler extends AsyncHttpResponseHandler{

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			System.out.println("批量消息接收设置失败");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			JSONObject object= JSONObject.parseObject(new String(responseBody));
			if("10000".equals(object.getString("code"))){
				System.out.println("批量消息接收设置成功");
			}
		}
		@Override
		public void onRetry(int retryNo) {
			super.onRetry(retryNo);
			System.out.println("批量接收消息请求正在重试...");
		}
	}
	
	/**
	 * Description:刷新界面响应处理
	 * 
	 * 
	 */
	private class RefreshHandler extends AsyncHttpResponseHandler {

		private Context context;
		public void setContext(Context context) {
			this.context = context;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			initData();
			queryAttentinComment();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			JSONObject object1 = JSONObject
					.parseObject(new String(responseBody));
			if ("10000".equals(object1.getString("code"))) {
				JSONArray array = object1.getJSONArray("result");
				if (array != null && array.size() > 0) {
					for(int i=0;i<array.size();i++){
						if (i==0) {
							int maxMsgId = array.getJSONObject(i).getIntValue(
									"msg_id");
							setGroupMsgReceived(context,clientUtil,String.valueOf(maxMsgId));
						}
						JpushMessageBean bean = new JpushMessageBean();
						JSONObject object = array.getJSONObject(i);
						bean.setId(object.getString("id"));
						String msgType=object.getString("msg_type");
						bean.setTo(object.getString("to"));
						String message = "";
						//根据消息类型生成标题
						if ("1000".equals(msgType)) {
							message = "[系统公告]";
						} else if ("2000".equals(msgType)) {
							message = "您收到一条说说";
						} else if ("2001".equals(msgType)) {
							message = "您收到一个赞赏";
						}else if ("2002".equals(msgType)) {
							message = "您被掐了一下";
						}else if ("2003".equals(msgType)) {
							message = "有人正在暗恋您";
						}else if ("3000".equals(msgType)) {
							message = "有人邀请您前去围观";
						}else if ("3001".equals(msgType)) {
							String name = object
									.getString("invite_name");
							if (name != null) {
								message = name +"已经收到您的邀请";
							}
						}else if("6000".equals(msgType)){
							message = "有人邀请您去支持争议";
						}
						bean.setMsgTitle(message);
						bean.setMsg_id(object.getFloatValue("msg_id"));
						bean.setMsg_type(msgType);
						bean.setDate(object.getString("date"));
						//添加消息
						if("5000".equals(msgType)){
							String sessionId=object.getString("sessionId");
							bean.setIsSending(0);
							bean.setIsSendFailed(0);
							bean.setFrom(object.getString("from"));
							JSONArray arrays = object.getJSONArray("attachment");
							if(arrays!=null&&arrays.size()>0){
								JSONObject o=arrays.getJSONObject(0);
									bean.setUrl(o.getString("url"));
									bean.setContentImgHeight(o
											.getIntValue("height"));
									bean.setContentImgWidth(o
											.getIntValue("width"));
							}
							bean.setContent(object.getString("content"));
							bean.setSessionId(sessionId);
							//查询Session表，获取会话名称
							Cursor cursor = helperUtil.query("Session", null, "sessionId=?", new String[] { sessionId }, null, null);
							if(cursor.moveToFirst()){
								String nameFrom = cursor.getString(cursor.getColumnIndex("nameFrom"));
								bean.setNameFrom(nameFrom);
								cursor.close();
							}else{
								cursor.close();
								getSessionInfo(sessionId, context);
							}
						}else if("1000".equals(msgType)){//系统公告
							bean.setContent(object.getString("content"));
						}else{
							bean.setFeedId(object.getString("feedId"));
						}						
						JsonParserUtil.insertDb(context,bean,0);
					}
				}
				initData();
			}
			queryAttentinComment();
		}
	}
	
	
}
