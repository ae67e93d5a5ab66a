/*
 * Sends a "despise" request for one contact and acts on the server's result code. The contact's
 * mobile, name and an activation flag come from arguments in onActivityCreated, and each resume
 * refills the texts and reattaches the button listener. A tap posts to "despise/create" with the
 * app token behind a wait dialog. On success it either shows an activation dialog, raises the
 * stored user grade and goes home after 1.5 s, or waits 2 s and broadcasts a home refresh. Two
 * other codes open a friend screen or a rename dialog, and an OK result from either resends the
 * request.
 */
package com.obderio.actionBar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

@SuppressLint("NewApi")
public class ScornFragment extends Fragment {

	private TextView mTitle;
	private TextView mHint;
	private Button mScornButton;

	/**
	 * Created only on the activation path; onDestroy cancels it if the delayed jump has not run
	 * yet.
	 */
	private Timer timer;
	/**
	 * Starts as "" and is overwritten from the arguments in onActivityCreated, which runs before
	 * onResume attaches the click listener.
	 */
	private String mobile="";
	private String name;
	private String isActivited;
	private SQLiteDBHelperManager sqlite;
	/**
	 * Request code for the friend screen; the rename path uses 13 instead, and onActivityResult
	 * tells the two apart by these values.
	 */
	private static final int ACTIVITY_REQUEST_CODE=1;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		sqlite=SQLiteDBHelperManager.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.poke, container, false);
		findView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mobile = getArguments().getString("mobile");
		name =getArguments().getString("name");
		isActivited=getArguments().getString("activited");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the texts are reset and the button's listener is replaced each
		// time rather than stacked.
		init();
		setListener();
		MobclickAgent.onPageStart("ScornFragment");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("ScornFragment");
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	private void findView(View v) {
		mTitle=(TextView) v.findViewById(R.id.poketext);
		mHint=(TextView) v.findViewById(R.id.Be_careful);

		mScornButton=(Button) v.findViewById(R.id.poke);

	}

	private void init(){
		mTitle.setText(getResources().getString(R.string.scorn_text));
		mHint.setText(getResources().getString(R.string.scorn));
		mScornButton.setText(getResources().getString(R.string.scorn_buttontext));

	}

	private void setListener(){

		mScornButton.setOnClickListener(new OnClickListener() {   //提交轻视

			@Override
			public void onClick(View arg0) {
				submitScorn();

			}
		});
	}

	private void submitScorn(){
		// onFinish, which the HTTP library calls after either success or failure, dismisses this
		// same dialog, so it closes on every path.
		final WaitDialog dialog=WaitDialog.getInstance().setContext(getActivity());
		dialog.showDialog();
		HttpClientUtil http=HttpClientUtil.getHttpClientInstance().setContext(getActivity());
		AddParams params=AddParams.getInstance();
		RequestParams rp=params.addPraiseOrScornParams(mobile);
		http.postWithHeaderAndParams("despise/create",MyApplication.token, rp, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dialog.dismisssDialog();
				ShowToast.showToastMsg(getActivity(), "网络连接异常,请重试!");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform default charset and parsed, and every
				// branch below keys off the string field "code".
				JSONObject object=JSONObject.parseObject(new String(arg2));




				if("10000".equals(object.getString("code"))){   //提交成功


					MyApplication.isRefreshHome=true;
					// Only the exact argument value "isActivited" takes this path; null or any
					// other value falls through to the else branch.
					if("isActivited".equals(isActivited)){	//弹出激活成功框

						final ActivitedSuccessfulDialog  successfulDialog=new ActivitedSuccessfulDialog(getActivity());
						successfulDialog.showActivitedSuccessfulView();

						if (MyApplication.userConfigBean==null) {
							MyApplication.userConfigBean=new UserConfig();
						}

						// The grade goes up by one, e.g. 2 becomes 3, and that grade plus
						// isActivited=1 are written to the UserConfig table with null selection
						// and arguments.
						MyApplication.userConfigBean.setUserGrade(MyApplication.userConfigBean.getUserGrade()+1);
						MyApplication.userConfigBean.setIsActivited(1);
						ContentValues values=new ContentValues();
						values.put("userGrade",MyApplication.userConfigBean.getUserGrade());
						values.put("isActivited", 1);
						sqlite.update("UserConfig", values,null,null);

						// Runs on the Timer's own thread 1500 ms later. It closes the dialog,
						// cancels the timer so its thread ends, and jumps home only if the
						// fragment is still attached.
						TimerTask task=new TimerTask() {
							@Override
							public void run() {
								successfulDialog.dismissDialog();
								timer.cancel();
								if(getActivity()!=null){
									jumpHomeMainActivity();
								}
							}
						};
						timer=new Timer();
						timer.schedule(task, 1500);
					}else{
						MyApplication.isRefreshHome=true;
						dialog();
					}
				}else if("20402".equals(object.getString("code"))){  //需添加好友
					// Opened for result with ACTIVITY_REQUEST_CODE; a RESULT_OK return resends
					// this request.
					jumpActivity(RelationshipActivity.class);
				}else if("20403".equals(object.getString("code"))){  //需要修改好友名称
					// The 13 passed here matches the request code that onActivityResult checks for
					// the rename path.
					new RenameDialog(getActivity(), mobile, name, 13).showDialog();
				}else{
					ShowToast.showToastMsg(getActivity(), object.getString("message"));
				}

			}

			@Override
			public void onFinish() {
				dialog.dismisssDialog();
			}});
	}


	private void jumpHomeMainActivity(){
		Intent intent=new Intent(getActivity(), HomeMainActivity.class);
		startActivity(intent);
		// The activity is removed from the ScreenManager list before finishing, as the other exits
		// here do, so the list does not keep a finished activity.
		ScreenManager.allActivityList.remove(getActivity());
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
	}
	private void jumpActivity(Class<?> cl){
		Intent intent=new Intent(getActivity(), cl);
		intent.putExtra("mobile", mobile);
		intent.putExtra("name", name);
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either return resends the same scorn request. The rename path first takes the new name
		// from the result when data is present and keeps the old name otherwise.
		if(requestCode==ACTIVITY_REQUEST_CODE&&resultCode==Activity.RESULT_OK){		//重发请求添加好友
			submitScorn();
		}else if(requestCode==13&&resultCode==Activity.RESULT_OK){
			if(data!=null){
				name=data.getStringExtra("name");
			}
			submitScorn();
		}
	}


	/**
	 * Shows a wait dialog for 2000 ms using a Handler on the calling thread's looper. It then
	 * leaves for home through sendTitleMsg, unless the fragment was detached in the meantime.
	 */
	public void dialog(){
		final WaitDialog dialog=WaitDialog.getInstance().setContext(getActivity());
		dialog.showDialog();
		Handler handler=new Handler();
		Runnable upRunnable=new Runnable() {
			@Override
			public void run() {
				dialog.dismisssDialog();
				if(getActivity()!=null){
					sendTitleMsg(name);
				}
			}
		};
		handler.postDelayed(upRunnable, 2000);
	}

	private void sendTitleMsg(String name){
		Intent intent=new Intent(getActivity(),HomeMainActivity.class);
		intent.putExtra("jump","firstPage");
		// A copy without the component is broadcast with action "action.refreshHome", so the home
		// list's receiver gets it; the intent itself starts HomeMainActivity with "jump" = "firstPage".
		intent.setAction("action.refreshHome");
		getActivity().sendBroadcast(new Intent(intent).setComponent(null));
		startActivity(intent);
		ScreenManager.allActivityList.remove(getActivity());
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
	}


	@Override
	public void onDestroy() {
		// Stops a pending activation jump so it cannot fire after the fragment is gone.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}
}
