/*
 * Home feed that fetches pages from "feeds/hall_timeline" and shows them in a pull-to-refresh list
 * held in totalList. Init, refresh and load-more all go through loadData with a flag; the handler
 * for that request passes the flag to firstPageJsonParser, which either rebuilds the list or
 * appends to it. Successful first-page responses are cached as "firstPage.cache", and that cache
 * is read back when offline or when the first request fails. A refresh is triggered by a broadcast
 * of "action.refreshHome", and by a one-minute timer once more than 30 minutes have passed since
 * the last rebuild. The host activity must implement CallbackActivity, which receives the two
 * choices from the Anonymous dialog.
 */
package com.obderio.actionBar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.activity.Talk_about_Activity;
import com.obderio.adapter.FirstPageAdapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.FriendNumberHintDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.ListViewScrollToTopUtil;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.NetWorkUtil;
import com.obderio.util.ThreadPoolUtil;
import com.obderio.util.UserProfileUtil;
import com.obderio.view.PullImageListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * @Description 首页
 */
@SuppressLint("HandlerLeak")
@TargetApi(11)
public class FirstPageFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullImageListView.OnRefreshListener, PullImageListView.OnLoadMoreListener {
	private ImageView anonymous;
	private View view = null;
	private Dialog dialog;
	private LinearLayout About_friends, Casual, No_dynamic, loading;
	private PullImageListView list_item;
	private FirstPageAdapter adapter;
	private CallbackActivity callbackListener;
	private ArrayList<FirstPageDataBean> totalList;
	private AnimationDrawable CenterLoading_anim = null;
	private SQLiteDBHelperManager sqlite;
	private ImageView rotateImage;
	/**
	 * "0" requests the first page; onLoadMore replaces it with the rankId of the last loaded item.
	 */
	private String since_Id = "0";// 哪段数据的起始位置
	/**
	 * Page size sent with every request; a first page with fewer than 16 items turns load-more
	 * off.
	 */
	private int loadCount = 20;
	private LocalFileUtil util;
	/**
	 * Index in totalList of the item opened from the list, used in onActivityResult to put back
	 * the updated bean.
	 */
	private int tempPosition;
	private HttpResponceHandler httpResponceHandler;
	private FriendNumberHintDialog friendNumberHintDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement CallbackActivity.
		callbackListener = (CallbackActivity) activity;
	}

	public interface CallbackActivity {
		public void transferMsg(String msg, boolean show);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sqlite = SQLiteDBHelperManager.getInstance(getActivity());
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("FirstPageFragment");
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("FirstPageFragment");
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshHome");
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);

		View v = inflater.inflate(R.layout.the_home_page, container, false);
		findView(v);
		setListener();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both dates must be set before the timer task first runs one second later, because the
		// task reads oldDate.
		oldDate = new Date(System.currentTimeMillis());
		newDate = new Date(System.currentTimeMillis());
		// First check after 1 s, then every 60 s.
		timer.schedule(task, 1000, 1000 * 60);
		initData();
	}

	private void findView(View v) {
		anonymous = (ImageView) v.findViewById(R.id.Anonymous);
		list_item = (PullImageListView) v.findViewById(R.id.Pull_down);
		// 列表头部：下拉伸缩的头部图片，位置0
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.lv_header, null);
		// Non-selectable header at position 0, so every list position is one ahead of its
		// totalList index.
		list_item.addHeaderView(header, null, false);
		list_item.setHeadView(header, (ImageView) header.findViewById(R.id.lvHeaderArrowIv));
		No_dynamic = (LinearLayout) v.findViewById(R.id.No_dynamic);
		// 正在加载的布局
		loading = (LinearLayout) v.findViewById(R.id.ll_nodata);
		rotateImage = (ImageView) loading.findViewById(R.id.iv_nodata_refresh);
		// 朋友圈 & 随便聊
		view = LayoutInflater.from(getActivity()).inflate(R.layout.talk_about,
				null);
		About_friends = (LinearLayout) view.findViewById(R.id.About_friends);
		Casual = (LinearLayout) view.findViewById(R.id.Casual);

		// 滚动到顶部监听
		RelativeLayout top = (RelativeLayout) v.findViewById(R.id.rl_layout);
		ListViewScrollToTopUtil.scrollToTop(top, list_item);
	}

	private void setListener() {
		anonymous.setOnClickListener(this);
		Casual.setOnClickListener(this);
		About_friends.setOnClickListener(this);
		list_item.setOnItemClickListener(this);
		list_item.setOnRefreshListener(this);
		list_item.setOnLoadListener(this);

	}

	private void initData() {
		loading.setVisibility(View.VISIBLE);
		CenterLoading_anim = (AnimationDrawable) rotateImage.getBackground();
		CenterLoading_anim.start();
		// util is also used by the response handler, so it must be set before any request
		// completes.
		util = LocalFileUtil.getInstance().setContext(getActivity());
		if (NetWorkUtil.isNetworkConnected(getActivity())) {
			loadData(since_Id, loadCount, "init");
		} else {
			// 读取本地数据
			String jsonData = util.readJsonDataFromLocalMobile(
					MyApplication.phoneNumber, "firstPage.cache");
			// The empty-string check comes first, but with equals on the literal a null jsonData
			// is still safe there.
			if (!"".equals(jsonData) && jsonData != null) {
				JSONObject object = JSONObject.parseObject(jsonData);
				firstPageJsonParser(object, "init");
			}
		}
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.Anonymous: // 弹出dialog
			// Created once and reused on later clicks.
			if (dialog == null) {
				dialog = new Dialog(getActivity(), R.style.dialog); // 实例化一个dialog
			}
			dialog.setCancelable(true);
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			WindowManager m = getActivity().getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
			android.view.WindowManager.LayoutParams p = dialogWindow
					.getAttributes(); // 获取对话框当前的参数值
			// Example: on a 1080 x 1920 display, height = 1920 * 0.22 = 422 and width = 1080 *
			// 0.85 = 918.
			p.height = (int) (d.getHeight() * 0.22); // 高度设置为屏幕的0.22 宽度设置为屏幕的0.85
			p.width = (int) (d.getWidth() * 0.85);
			dialog.setCanceledOnTouchOutside(true);
			dialogWindow.setAttributes(p);
			if (!dialog.isShowing()) {
				dialog.show();
			}
			break;
		case R.id.About_friends:
			// These views can only be clicked inside the dialog, so dialog already exists here.
			dialog.dismiss();
			callbackListener.transferMsg("talk_friend", true);
			break;
		case R.id.Casual:
			dialog.dismiss();
			callbackListener.transferMsg("casual_talk", true);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// Subtracts 1 for the header; the index is stored for the edit that comes back later.
		tempPosition = position - 1;
		FirstPageDataBean bean = totalList.get(position - 1);
		Intent intent = new Intent(getActivity(), Talk_about_Activity.class);
		intent.putExtra("bean", bean);
		startActivityForResult(intent, 2);
		getActivity().overridePendingTransition(R.anim.push_in_from_right,
				R.anim.push_out_from_left);

	}

	private void loadData(String sinceId, int count, final String flag) {
		// 网络请求
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(
				getActivity());
		AddParams p = AddParams.getInstance();
		// userConfigBean is read just below, so it is initialised first if still null.
		if (MyApplication.userConfigBean == null) {
			UserProfileUtil.getInstance().initUserConfig();
		}
		RequestParams rp = p.addMessageHallParams(sinceId, count,
				String.valueOf(MyApplication.userConfigBean
						.getIsReceiveMsgCircleOut()));
		// Each request gets its own handler, so callbacks see the flag of their own loadData
		// call.
		httpResponceHandler = new HttpResponceHandler();
		httpResponceHandler.setFlag(flag);
		http.getWithheaderAndParamsAndLoc("feeds/hall_timeline",
				MyApplication.token, MyApplication.location, rp,
				httpResponceHandler);
	}

	@Override
	public void onRefresh() {// 刷新
		// Starts again from the first page and re-enables load-more, which an earlier short page
		// may have turned off.
		since_Id = "0";
		list_item.setCanLoadMore(true);
		loadData(since_Id, loadCount, "refresh");
	}

	private void firstPageJsonParser(JSONObject object, String flag) {
		loading.setVisibility(View.GONE);
		if (CenterLoading_anim != null) {
			if (CenterLoading_anim.isRunning()) {
				CenterLoading_anim.stop();
				CenterLoading_anim = null;
			}
		}
		JSONArray jsonArray = object.getJSONArray("result");
		// Init and refresh reset the timer's baseline and start a new list; load-more keeps
		// appending to the existing one.
		if ("refresh".equals(flag) || "init".equals(flag)) {
			oldDate = new Date(System.currentTimeMillis());
			totalList = new ArrayList<FirstPageDataBean>();
		}
		if (jsonArray != null) {
			int i = 0;
			if (!"refresh".equals(flag) && !("init".equals(flag))) {
				i = 1;// 在load更多时候，第一个元素已经存在，所以，跳过第一个
			}
			for (; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				totalList.add(JsonParserUtil.parserSingleMsgInfo(jsonObject));
			}
			// A one-element load-more response only disables load-more: that element is the
			// skipped duplicate.
			if (totalList.size() == 0) {
				list_item.setVisibility(View.GONE);
				No_dynamic.setVisibility(View.VISIBLE);
			} else {
				// 无动态时，显示的是No_dynamic
				// 有动态内容时，显示的是list_item
				if (jsonArray.size() == 1 && !"refresh".equals(flag) && !"init".equals(flag)) {
					// 已经加载全部消息
					list_item.setCanLoadMore(false);
				} else {
					No_dynamic.setVisibility(View.GONE);
					list_item.setVisibility(View.VISIBLE);
					if ("refresh".equals(flag) || "init".equals(flag)) {
						adapter = new FirstPageAdapter(totalList,
								getActivity(), sqlite, list_item);
						list_item.setAdapter(adapter);
						// Example: a first page of 12 items means there is nothing more, so
						// load-more is turned off.
						if (totalList.size() < 16) {
							list_item.setCanLoadMore(false);
						}
						list_item.onRefreshComplete();
					} else {
						adapter.notifyDataSetChanged();
						list_item.onLoadMoreComplete();
					}
				}

			}

		} else {
			list_item.setVisibility(View.GONE);
			No_dynamic.setVisibility(View.VISIBLE);
		}
		// Both completion calls run on every path, so no spinner stays visible whatever branch was
		// taken.
		list_item.onLoadMoreComplete();
		list_item.onRefreshComplete();
	}

	@Override
	public void onLoadMore() {
		// The next page starts at the last item's rankId; the parser skips that repeated first
		// element.
		since_Id = totalList.get(totalList.size() - 1).getRankId();
		loadData(since_Id, loadCount, "");
	}

	private class HttpResponceHandler extends AsyncHttpResponseHandler {
		private String flag;

		private void setFlag(String flag) {
			this.flag = flag;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Only a failed init falls back to the cache; refresh and load-more just report the
			// error and stop their spinner.
			if ("init".equals(flag)) {
				// 读取本地数据
				String json = util.readJsonDataFromLocalMobile(
						MyApplication.phoneNumber, "firstPage.cache");
				if (!"".equals(json) && json != null) {
					JSONObject object = JSONObject.parseObject(json);
					firstPageJsonParser(object, flag);
				}
				ShowToast.showToastMsg(getActivity(), "获取最新数据失败");
			} else if ("refresh".equals(flag)) {
				ShowToast.showToastMsg(getActivity(), "获取最新数据失败");
				list_item.onRefreshComplete();
			} else {
				ShowToast.showToastMsg(getActivity(), "获取更多数据失败");
				list_item.onLoadMoreComplete();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Decoded with the platform default charset.
			String json = new String(responseBody);
			final JSONObject object = JSONObject.parseObject(json);
			// Only first-page responses with the success code are cached, on a pool thread.
			if ("10000".equals(object.getString("code"))
					&& ("init".equals(flag) || "refresh".equals(flag))) {
			ThreadPoolUtil.execute(new Runnable() {

				@Override
				public void run() {
					int b = util.saveJsonDataToLocalMobile(
							MyApplication.phoneNumber, "firstPage.cache",
							object.toJSONString());
					// A return of 1 means the cache was written; the result is only printed.
					if (b == 1) { // 保存成功
						System.out.println("保存本地数据成功");
					} else { // 保存失败
						System.out.println("保存本地数据失败");
					}
				}
			});
			}
			// "10000" is the success code; any other code shows the server's message and leaves
			// the list as it was.
			if ("10000".equals(object.getString("code"))) {
				firstPageJsonParser(object, flag);

				// Runs 700 ms later on the current thread's looper; the friend hint appears only
				// after the initial load and only when contactNumber is below 20.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						if (MyApplication.contactNumber < 20
								&& "init".equals(flag)) {
							// 加好友提示框
							friendNumberHintDialog = new FriendNumberHintDialog(
									getActivity());
							friendNumberHintDialog.showDialog();
						}
					}
				}, 700);
			} else {
				ShowToast.showToastMsg(getActivity(), object.getString("message"));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 广播反注册
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		// 定时任务取消
		timer.cancel();
		if (friendNumberHintDialog != null) {
			friendNumberHintDialog.disMiss();
		}
	}

	/**
	 * Receives the timer's messages on the looper of the thread that created the fragment; what ==
	 * 1 triggers the same refresh as a pull-down, and what == 2 is ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				MyApplication.isRefreshHome = true;
				since_Id = "0";
				list_item.setCanLoadMore(true);
				loadData(since_Id, loadCount, "refresh");
			}
		}
	};
	/**
	 * oldDate is the time of the last rebuild, reset in firstPageJsonParser; newDate is the time
	 * of the latest timer tick.
	 */
	private Date oldDate = null;
	private Date newDate = null;
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the UI work to
	 * handler.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			newDate = new Date(System.currentTimeMillis());
			long a = newDate.getTime();
			long b = oldDate.getTime();
			// Whole minutes since the last rebuild, truncated: 30 min 59 s gives 30, so no refresh
			// happens until 31.
			long c = (a - b) / 60000;
			int time = (int) c;
			if (time > 30) {// 距上次刷新时间大于半个小时的化，刷新页面
				message.what = 1;
			} else {
				message.what = 2;
			}
			handler.sendMessage(message);
		}
	};

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action is ignored.
			if (action.equals("action.refreshHome")) {
				since_Id = "0";
				list_item.setCanLoadMore(true);
				loadData(since_Id, loadCount, "refresh");
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the startActivityForResult call in onItemClick.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// 处理评论和赞之后返回更新
				FirstPageDataBean bean = (FirstPageDataBean) data
						.getSerializableExtra("update");
				if (bean != null) {
					try {
						// Replaces the opened item in place; if the list was rebuilt shorter in
						// the meantime, the index may be out of range and the exception is caught.
						totalList.remove(tempPosition);
						totalList.add(tempPosition, bean);
						adapter.notifyDataSetChanged();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

}
