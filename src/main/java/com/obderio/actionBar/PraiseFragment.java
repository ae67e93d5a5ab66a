/*
 * A single-button screen that posts a praise for the mobile number given in its arguments to
 * "admiration/create", with a wait dialog shown until the request finishes. On success in the
 * activation case ("activited" equal to "isActivited"), it shows a success dialog, raises the
 * stored user grade by one, marks the user activated, and moves to HomeMainActivity after 1.5 s.
 * Otherwise it toasts and, after 2 s, broadcasts a home refresh and opens the home page. Result
 * code 20302 opens RelationshipActivity and 20303 opens a RenameDialog. onActivityResult resubmits
 * when either returns OK.
 */
package com.obderio.actionBar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class PraiseFragment extends Fragment {
	private TextView mTitle, mHint;
	private Button mPraiseButton;
	private String mobile = "", name;
	/**
	 * Only the exact value "isActivited" selects the activation branch after a successful praise.
	 */
	private String isActivited;
	private SQLiteDBHelperManager sqlite;
	private static final int ACTIVITY_REQUEST_CODE = 1;
	private Timer timer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Obtained on attach so it exists before any server response can write to it.
		sqlite = SQLiteDBHelperManager.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.poke, container, false);
		findView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires arguments holding "mobile", "name" and "activited"; fragment creation without
		// arguments would fail here.
		mobile = getArguments().getString("mobile");
		name = getArguments().getString("name");
		isActivited = getArguments().getString("activited");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Texts and the click listener are applied on every resume; setting the listener again
		// replaces the previous one.
		init();
		setListener();
		MobclickAgent.onPageStart("PraiseFragment");
		MobclickAgent.onResume(getActivity()); 
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("PraiseFragment");
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	private void findView(View v) {
		mTitle = (TextView) v.findViewById(R.id.poketext);
		mHint = (TextView) v.findViewById(R.id.Be_careful);
		mPraiseButton = (Button) v.findViewById(R.id.poke);
	}

	private void init() {
		mTitle.setText(this.getResources().getString(R.string.praise_text));
		mHint.setText(this.getResources().getString(R.string.praise));
		mPraiseButton.setText(this.getResources().getString(
				R.string.praise_buttontext));
	}

	private void setListener() {
		mPraiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPraise();
			}
		});
	}

	private void submitPraise() {

		// Dismissed in onFinish, which runs after either onSuccess or onFailure.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this
				.getActivity());
		dialog.showDialog();
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance()
				.setContext(getActivity());
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addPraiseOrScornParams(mobile);
		http.postWithHeaderAndParams("admiration/create", MyApplication.token,
				rp, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						ShowToast.showToastMsg(getActivity(), "网络连接失败");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String resultStr = new String(arg2);
						JSONObject jsonObject = JSONObject
								.parseObject(resultStr);
						String resultCode = jsonObject.getString("code");
						if ("10000".equals(resultCode)) {
							MyApplication.isRefreshHome = true;
							if("isActivited".equals(isActivited)){
								final ActivitedSuccessfulDialog successfulDialog = new ActivitedSuccessfulDialog(getActivity());
								successfulDialog.showActivitedSuccessfulView();
								// Creates the config bean if it is missing, raises the grade by
								// one (grade 2 becomes 3), and writes grade and isActivited = 1
								// through sqlite.update with no where clause.
								if (MyApplication.userConfigBean == null) {
									MyApplication.userConfigBean = new UserConfig();
								}
								MyApplication.userConfigBean.setUserGrade(MyApplication.userConfigBean.getUserGrade() + 1);
								MyApplication.userConfigBean.setIsActivited(1);
								ContentValues values = new ContentValues();
								values.put("userGrade", MyApplication.userConfigBean.getUserGrade());
								values.put("isActivited", 1);
								sqlite.update("UserConfig", values,
										null, null);
								// Runs on the Timer's own thread 1500 ms later. It closes the
								// dialog, stops the timer, and opens home only if the fragment is
								// still attached.
								TimerTask task = new TimerTask() {
									
									@Override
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
							}else{
								ShowToast.showToastMsg(getActivity(), "赞赏成功");
								MyApplication.isRefreshHome = true;
								dialog();
							}							
						}else if("20302".equals(resultCode)){
							// Carries mobile and name. An OK result for ACTIVITY_REQUEST_CODE
							// resubmits the praise.
							jumpActivity(RelationshipActivity.class);
						}else if("20303".equals(resultCode)){
							// The 11 passed to RenameDialog matches the request code
							// onActivityResult handles by taking the returned "name" and
							// resubmitting.
							new RenameDialog(getActivity(),mobile,name,11).showDialog();
						}else {
							ShowToast.showToastMsg(getActivity(), jsonObject.getString("message"));
						}
					}

					@Override
					public void onFinish() {
						dialog.dismisssDialog();
					}
				});
	}

	private void jumpHomeMainActivity() {
		Intent intent = new Intent(getActivity(), HomeMainActivity.class);
		startActivity(intent);
		// The activity is dropped from ScreenManager's list before it finishes.
		ScreenManager.allActivityList.remove(getActivity());
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.push_in_from_right,
				R.anim.push_out_from_left);
	}

	private void jumpActivity(Class<?> cl) {
		Intent intent = new Intent(getActivity(), cl);
		intent.putExtra("mobile", mobile);
		intent.putExtra("name", name);
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.push_in_from_right,
				R.anim.push_out_from_left);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_REQUEST_CODE && resultCode == getActivity().RESULT_OK) {
			submitPraise();
		}else if(requestCode == 11 && resultCode==getActivity().RESULT_OK){
			if(data!=null)
				name=data.getStringExtra("name");
			submitPraise();
		}
	}

	/**
	 * Shows the wait dialog for 2000 ms on the main thread, then sends the refresh and jumps home
	 * if the fragment is still attached.
	 */
	public void dialog() {
		final WaitDialog dialog = WaitDialog.getInstance().setContext(
				getActivity());
		dialog.showDialog();
		Handler handler = new Handler();
		Runnable upRunnable = new Runnable() {
			@Override
			public void run() {
				dialog.dismisssDialog();
				if (getActivity() != null) {
					sendTitleMsg(name);
				}
			}
		};
		handler.postDelayed(upRunnable, 2000);
	}

	private void sendTitleMsg(String name) {
		Intent intent = new Intent(getActivity(), HomeMainActivity.class);
		intent.putExtra("jump", "firstPage");
		// A copy without the component is broadcast as "action.refreshHome", so the home list's
		// receiver gets it; the intent itself then starts HomeMainActivity with jump=firstPage.
		intent.setAction("action.refreshHome");
		getActivity().sendBroadcast(new Intent(intent).setComponent(null));
		startActivity(intent);
		// Like jumpHomeMainActivity, it removes this activity from the ScreenManager list and
		// finishes it, but plays the reverse slide animation.
		ScreenManager.allActivityList.remove(getActivity());
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.push_out_to_right,
				R.anim.push_in_to_left);
	}

	@Override
	public void onDestroy() {
		// Cancels a pending success task, so it cannot fire after the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
