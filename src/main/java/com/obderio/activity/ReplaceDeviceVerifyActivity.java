package com.obderio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.TelephoneManageUtil;
import com.obderio.util.UserProfileUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 替换原有设备后的激活界面
 */
 
public class ReplaceDeviceVerifyActivity extends BaseActivitys implements View.OnClickListener{
 
	//重新获取验证码
	private TextView againAquireVarifyCode;
	//提交
	private Button submitButton;
	// 显示倒计时时间
	private TextView identifying_code;
	private Timer timer = new Timer();
	private boolean destroyed=false;
	private int recLen = 60;//重新获取验证码倒计时时间
	private EditText verifyEditText;//验证码输入框
	private ImageView back;
	private String deviceId;
	private HttpClientUtil clientUtil;
	private WaitDialog dialog;
	String verifyCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.replace_device);
		ScreenManager.addToManager(this);
		
		deviceId = TelephoneManageUtil.getInstance(this).getDeviceId(this);
		clientUtil = new HttpClientUtil(this);
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		destroyed=true;
		timer.cancel();
		super.onDestroy();
	}
	
	private void findView() {
		submitButton = (Button) findViewById(R.id.bt_ok);
		verifyEditText = (EditText) findViewById(R.id.verify_code);
		identifying_code = (TextView) findViewById(R.id.tv_timeCount);
		againAquireVarifyCode = (TextView) findViewById(R.id.tv_aqiureVerifyCode);
		back = (ImageView) findViewById(R.id.back);
	}

	private void setListener(){
		verifyEditText.addTextChangedListener(textWatcher);
		againAquireVarifyCode.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		back.setOnClickListener(this);
		//启动时间任务
		timer.schedule(task, 1000, 1000);
	}
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!verifyEditText.getText().toString().trim().equals("")){
				verifyEditText.setTextSize(16);
			}else{
				verifyEditText.setTextSize(14);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			verifyCode = verifyEditText.getText().toString().trim();
			// Submit is enabled only when the trimmed code is exactly 4 characters.
			if(verifyCode.length() == 4){
				submitButton.setBackgroundColor(Color.parseColor("#FE6732"));
				submitButton.setEnabled(true);
			}else{
				submitButton.setBackgroundColor(Color.parseColor("#dddddd"));
				submitButton.setEnabled(false);
			}
		}
    };
    
	/**   
	 * 倒计时计时器
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {  
			updateUI(); // 调用主线程来刷新UI
		}
	};

    /**
	 * 刷新UI
	 */
	private void updateUI()
	{
		// 在UI线程更新， 倒计时
		runOnUiThread(new Runnable() {
			public void run(){
				// Decrement comes before display, so the first label shown is "(59)".
				recLen--;
				identifying_code.setText("("+recLen+")");
				// At zero only the task is cancelled. The Timer stays alive so a resend can
				// schedule a fresh task on it.
				if (recLen == 0){
					task.cancel();
					againAquireVarifyCode.setTextColor(Color.parseColor("#6699cc"));
					againAquireVarifyCode.setClickable(true);
					identifying_code.setVisibility(View.GONE);
					return;
				}else{
					againAquireVarifyCode.setClickable(false);
				}
			}
		});
	}
	
	/**
	 * 按钮点击事件监听
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.back:
				ScreenManager.allActivityList.remove(this);
				finish();
				break;
			case R.id.tv_aqiureVerifyCode://重新获取验证码
				againAquireVerifyCode();
				break;
			case R.id.bt_ok://提交验证码
				checkCode();
				break;
		}
	}
	
	/**
	 * 提交验证码
	 */
	private void checkCode() {
		// Kept in a field rather than a local so CheckOver can dismiss it after the profile check.
		dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addVerifyDevice(MyApplication.phoneNumber,verifyCode,deviceId);
		clientUtil.post("users/verify_device", rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				ShowToast.showToastMsg(ReplaceDeviceVerifyActivity.this, "请求失败");
				// checkCode has no onFinish. The dialog is closed here, on an error code, or when
				// CheckOver reports true.
				dialog.dismisssDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String response = new String(responseBody);
				JSONObject object = JSONObject.parseObject(response);
				if("10000".equals(object.getString("code"))){
					// The token is set in MyApplication and saved to the local file before the
					// profile check starts.
					MyApplication.token = object.getJSONObject("result").getString("token");
					LocalFileUtil.getInstance().setContext(ReplaceDeviceVerifyActivity.this).saveTokenToLocalFile(MyApplication.token);
					UserProfileUtil.getInstance().init(ReplaceDeviceVerifyActivity.this, new CheckOver(), null).checkIsActivited();
				}else{
					ShowToast.showToastMsg(getApplicationContext(), object.getString("message"));
					dialog.dismisssDialog();
				}
			}
		});
		
	}
	/**
	 * 重新获取验证码
	 */
	private void againAquireVerifyCode() {
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.againAquireVerifyCode(MyApplication.phoneNumber,deviceId);
		clientUtil.post("users/verify_device_token", rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				ShowToast.showToastMsg(ReplaceDeviceVerifyActivity.this, "重新获取验证码失败!");
			}
			@Override
			public void onFinish() {
				dialog.dismisssDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if(destroyed){
					return;
				}
				String response = new String(responseBody);
				JSONObject object = JSONObject.parseObject(response);
				if("10000".equals(object.getString("code"))){
					againAquireVarifyCode.setTextColor(Color.parseColor("#999999"));
					identifying_code.setVisibility(View.VISIBLE);
					recLen = 60;
					// A new TimerTask is required, because a cancelled or already scheduled
					// TimerTask cannot be passed to schedule again; it throws
					// IllegalStateException.
					task = new TimerTask() {
						@Override
						public void run() {
							updateUI(); // 调用主线程来刷新UI
						}
					};
					timer.schedule(task, 1000, 1000);
				}else{
					ShowToast.showToastMsg(getApplicationContext(), object.getString("message"));
				}
			}
		});

	}
	
	private class CheckOver implements UserProfileUtil.IsCheckOver{
		@Override
		public void checkOver(boolean checkOver) {
			if(checkOver){
				dialog.dismisssDialog();
			}
		}
	}

	/**
	 * 按两下退出应用
	 */
	private boolean isExit = false;
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First back press only shows a toast and arms isExit. A second press within 3 s exits;
		// returning false passes that press on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				ShowToast.showToastMsg(ReplaceDeviceVerifyActivity.this, "再按一次退出友言");
				handler.sendEmptyMessageDelayed(0, 3000);
			} else {
				ScreenManager.exit(this, true);
				return false;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Clears isExit 3000 ms after the first back press, so a later single press does not exit.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
}
