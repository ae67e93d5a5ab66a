/*
 * Shows whether the person passed in the arguments (mobile, name) is the user's secret crush, and
 * lets the user set or cancel that. After the activity is created, the arguments are read and
 * "secret_love/get" is queried, and the reply picks one of two title/button states. A click on the
 * button either opens a confirm dialog leading to "secret_love/cancel" or posts "secret_love/set",
 * depending on the button text. A set reply of "10000" either raises the stored user grade and
 * returns home after 1.5 s, or refreshes the home screen and returns home; other codes open a
 * relationship screen, a rename dialog or a limit dialog, and OK results from the first two retry
 * the set call.
 */
package com.obderio.actionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.RelationshipActivity;
import com.obderio.application.MyApplication;
import com.obderio.bean.UserConfig;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.ActivitedSuccessfulDialog;
import com.obderio.dialog.RenameDialog;
import com.obderio.dialog.SecretLoveMoreDialog;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 暗恋
 *
 */

public class LoveFragment extends Fragment {
	private TextView personName;
	private Button loveButton;
	/**
	 * Replaced from the arguments in onActivityCreated; it is the target sent by every get, set
	 * and cancel request.
	 */
	private String mobile = "";
	private String name;
	private HttpClientUtil http;
	private Dialog dialog;
	private Button bt_1, bt_2;
	private static final int ACTIVITY_REQUEST_CODE = 1; // 跳转码
	/**
	 * Copied from the "activited" argument; only the exact value "isActivited" selects the
	 * grade-raising branch in setSecretLove.
	 */
	private String isActivited;
    /**
     * Created only in the activation branch of setSecretLove; onDestroy cancels it so a pending
     * jump home is dropped.
     */
    private Timer timer;
    private SQLiteDBHelperManager sqlite;
	 public void onAttach(Activity activity) {
		 super.onAttach(activity);
		 // Taken on attach so the database helper exists before any set response writes the
		 // UserConfig table.
		 sqlite = SQLiteDBHelperManager.getInstance(activity);
	 };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.secret_love, container, false);
		// findView must run before setListener, because the listener is attached to the loveButton
		// found here.
		findView(v);
		setListener();
		return v;
	}

	@Override
	public void onPause() {
		// Paired with onPageStart in onResume so each visible period of this page is counted once.
		MobclickAgent.onPageEnd("LoveFragment"); //统计页面
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("LoveFragment"); //统计页面
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must be created with an arguments Bundle; a missing key only yields null
		// for that field.
		isActivited = getArguments().getString("activited");
		mobile = getArguments().getString("mobile");
		name = getArguments().getString("name");
		// The client is bound here, and the status query needs it, so getTargetIsSecretLoved is
		// called only after this line.
		http = HttpClientUtil.getHttpClientInstance().setContext(getActivity());
		getTargetIsSecretLoved();
	};
	private void findView(View v) {
		personName = (TextView) v.findViewById(R.id.name);
		loveButton = (Button) v.findViewById(R.id.set_up_love);
	}

	private void setListener() {
		loveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The trimmed label is compared with the literal cancel text; any other label,
				// including the layout's initial text, sends a set request.
				if ("取消暗恋".equals(loveButton.getText().toString().trim())) {
					// 取消暗恋
					initCancelLoveDialog();
				} else {
					setSecretLove();
				}
			}

		});
	}

	private void initCancelLoveDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.like_dialog, null);
		// The dialog and its two buttons are built only on the first call and kept in fields;
		// later calls just show the cached dialog.
		if (dialog == null) {
			dialog = new Dialog(getActivity(), R.style.dialog);
			dialog.setCancelable(true);
			dialog.setContentView(view);
			Window d_Window = dialog.getWindow();
			WindowManager m = getActivity().getWindowManager();
			Display d = m.getDefaultDisplay();
			android.view.WindowManager.LayoutParams p = d_Window.getAttributes();
			p.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 高度
			// Width is 85% of the display width, e.g. a 1080 px wide screen gives 918 px.
			p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的85%
			dialog.setCanceledOnTouchOutside(false);
			d_Window.setAttributes(p);
			bt_1 = (Button) view.findViewById(R.id.bt_1);
			bt_2 = (Button) view.findViewById(R.id.bt_2);
			bt_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			bt_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Confirm button: closes the dialog first, then sends the cancel request.
					dialog.dismiss();
					// 取消暗恋
					cancelSecretLove();
				}
			});
		}

		// Guards against showing the same dialog twice on repeated clicks.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 判断对方是否是暗恋
	 */
	private void getTargetIsSecretLoved() {
		AddParams params = AddParams.getInstance();
		// The target's mobile is packed by the same helper for get, set and cancel, so all three
		// name the same person.
		RequestParams rp = params.addPraiseOrScornParams(mobile);
		http.getWithheaderAndParams("secret_love/get", MyApplication.token, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				//获取失败时默认的提示
				initSetSecretLoveView();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				JSONObject object = JSONObject.parseObject(new String(arg2));
				// Only code "10000" changes the view: a non-null result means the person is
				// already a crush, a null one means not; other codes leave the layout text
				// unchanged.
				if ("10000".equals(object.getString("code"))) {
					JSONObject result = object.getJSONObject("result");
					if (result!= null) {
						// 为暗恋对象
						initCancelSecretLoveView();
					}else {
						// 不是暗恋对象
						initSetSecretLoveView();
					}
				}
			}
		});
	}

	private void initSetSecretLoveView() {
		// The reply can arrive after the fragment is hidden or detached; getResources on a
		// detached fragment throws, so the text is only changed while visible.
		if (isVisible()) {
			// 设置暗恋
			personName.setText(getResources().getString(R.string.love_title) + name + getResources().getString(R.string.love_title2));
			loveButton.setText("设置为暗恋对象");
		}
	}

	private void initCancelSecretLoveView() {
		if (isVisible()) {
			loveButton.setText(getResources().getString(R.string.love_buttoncancel));
			personName.setText(getResources().getString(R.string.love_title3) + name + getResources().getString(R.string.love_title4));
		}
	}

	/**
	 * 取消暗恋
	 */
	private void cancelSecretLove() {
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addPraiseOrScornParams(mobile);
		// This local WaitDialog hides the field of the same name; it is dismissed in onFinish,
		// which runs after both success and failure.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(getActivity());
		dialog.showDialog();
		http.postWithHeaderAndParams("secret_love/cancel", MyApplication.token, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				dialog.dismisssDialog();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ShowToast.showToastMsg(getActivity(), "取消失败!");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				JSONObject object = JSONObject.parseObject(new String(arg2));
				if ("10000".equals(object.getString("code"))) {
					// 取消暗恋
					MyApplication.isRefreshHome = true;
					ShowToast.showToastMsg(getActivity(), "取消成功!");
					//加载
					initSetSecretLoveView();

				}else if(getActivity()!= null){
					ShowToast.showToastMsg(getActivity(), object.getString("message"));
				}
			}
		});
	}

	/**
	 * 设置暗恋
	 */
	private void setSecretLove() {
		// Here the wait dialog is dismissed inside each callback rather than in onFinish.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(getActivity());
		dialog.showDialog();
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addPraiseOrScornParams(mobile);
		http.postWithHeaderAndParams("secret_love/set", MyApplication.token, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dialog.dismisssDialog();
				ShowToast.showToastMsg(getActivity(), "网络连接异常,请重试!");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dialog.dismisssDialog();
				JSONObject object = JSONObject.parseObject(new String(arg2));
				if ("10000".equals(object.getString("code"))) {
					// 暗恋成功
					MyApplication.isRefreshHome = true;
					initCancelSecretLoveView();
					// Activation branch: shows the success dialog, raises the grade, persists it,
					// and jumps home after a delay.
					if ("isActivited".equals(isActivited)) {
						final ActivitedSuccessfulDialog successfulDialog = new ActivitedSuccessfulDialog(getActivity());
						successfulDialog.showActivitedSuccessfulView();
			     		if (MyApplication.userConfigBean == null) {
			     			MyApplication.userConfigBean = new UserConfig();	
						}
			     		// The grade grows by one from its current value, e.g. 2 becomes 3; a
			     		// freshly made UserConfig starts from its default grade.
			     		MyApplication.userConfigBean.setUserGrade(MyApplication.userConfigBean.getUserGrade()+1);
			     		MyApplication.userConfigBean.setIsActivited(1);
		                ContentValues values = new ContentValues();
		                values.put("userGrade", MyApplication.userConfigBean.getUserGrade());
		                values.put("isActivited", 1);
		                // A null where clause updates every row of the UserConfig table with the
		                // new grade and activation flag.
		                sqlite.update("UserConfig", values, null, null);
		                // Runs once on the Timer's own thread 1500 ms later; it cancels the timer
		                // itself and jumps home only if the fragment still has an activity.
		                TimerTask task = new TimerTask() {
					           public void run() {
					        	   successfulDialog.dismissDialog();
					        	   timer.cancel();
					        	   if (getActivity() != null) {
					        		   jumpHomeMainActivity();
					        	   }
					           }
					       };
				        timer = new Timer();
				        timer.schedule(task, 1500);
					}else {
						ShowToast.showToastMsg(getActivity(), "暗恋成功");
						MyApplication.isRefreshHome = true;
						// Waits 1.5 s behind a wait dialog, then refreshes and returns to the home
						// screen.
						dialog();
					}

				}else if("20202".equals(object.getString("code"))){
					// Started with ACTIVITY_REQUEST_CODE; an OK result in onActivityResult retries
					// setSecretLove.
					jumpActivity(RelationshipActivity.class);				
				}else if("20203".equals(object.getString("code"))){
					//弹出改名对话框
					RenameDialog dialog2 = new RenameDialog(getActivity(), mobile, name, 12);
					dialog2.showDialog();
				}else if("20200".equals(object.getString("code"))){
					//暗恋次数过多，弹出提示
					new SecretLoveMoreDialog(getActivity()).showDialog();
				}
			}
		});
	}

	private void jumpHomeMainActivity() {
        Intent intent = new Intent(getActivity(), HomeMainActivity.class);
        startActivity(intent);
		// The activity is removed from ScreenManager's list before it is finished.
		ScreenManager.allActivityList.remove(getActivity());
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	private void jumpActivity(Class<?> cl) {
		Intent intent = new Intent(getActivity(), cl);
		intent.putExtra("mobile", mobile);
		intent.putExtra("name", name);
		// Result returns to onActivityResult under request code 1.
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches retry the set request; for code 12 the returned name replaces the old one
		// first, so the following title uses it.
		if (requestCode == ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			setSecretLove();
		}else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				name = data.getStringExtra("name");
			}
			setSecretLove();
		}
	}
	//对话框
	public void dialog() {
		final WaitDialog dialog = WaitDialog.getInstance().setContext(getActivity());
		dialog.showDialog();

		// The runnable is posted on this thread's looper; after 1500 ms it hides the wait dialog
		// and goes home only if still attached.
		Handler handler = new Handler();
		Runnable upRunnable = new Runnable() {
			public void run() {
				dialog.dismisssDialog();
				//跳转到另一个界面
				if (getActivity() != null) {
					sendTitleMsg(name);
				}
			}
		};
		handler.postDelayed(upRunnable, 1500);
	}
	/**
	 * 发送刷新首页的广播并跳转到HomeMainActivity
	 */
	private void sendTitleMsg(String msg) {
		Intent intent = new Intent(getActivity(), HomeMainActivity.class);
		intent.putExtra("jump", "firstPage");
		// 将Intent的action设置成“action.refreshHome”
		intent.setAction("action.refreshHome");
		// A copy without the component is broadcast with the refresh action, so the home list's
		// receiver gets it; the intent itself then starts HomeMainActivity with "jump" = "firstPage".
		getActivity().sendBroadcast(new Intent(intent).setComponent(null));
		startActivity(intent);
		// Same teardown as jumpHomeMainActivity: drop from ScreenManager's list, then finish.
		ScreenManager.allActivityList.remove(getActivity());
		getActivity().finish();
		// 返回方向的切换动画
		getActivity().overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
	}

}
