package com.obderio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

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
import com.obderio.util.SelectContactsUtil;
import com.obderio.util.TelephoneManageUtil;

import org.apache.http.Header;

/**
 * 替换手机界面
 */

public class ReplaceMobileActivity extends BaseActivitys {
	//是
	private Button yesButton;
	//否
	private Button noButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.replacement);
		ScreenManager.addToManager(this);
		
		findView();
		setListener();
	}
	
	private void findView() {
		yesButton = (Button)findViewById(R.id.yes_button);
		noButton = (Button)findViewById(R.id.no_button);
	}

	private void setListener(){
		//是
		yesButton.setOnClickListener(new View.OnClickListener() {
			//点击之后将通讯录上的联系人上传到服务器
			@Override
			public void onClick(View v) {
				final WaitDialog dialog = WaitDialog.getInstance().setContext(ReplaceMobileActivity.this);
				dialog.showDialog();
				HttpClientUtil http = new HttpClientUtil(ReplaceMobileActivity.this);
				// The contact upload runs alongside set_device and does not gate it. Its failures
				// are ignored.
				uploadContact(http);
				AddParams params = AddParams.getInstance();
				String deviceId = TelephoneManageUtil.getInstance(ReplaceMobileActivity.this).getDeviceId(ReplaceMobileActivity.this);
				RequestParams rp = params.addReplaceMobileParams(deviceId);
				http.postWithHeaderAndParams("users/set_device", MyApplication.token, rp, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismisssDialog();
						ShowToast.showToastMsg(ReplaceMobileActivity.this, "网络连接异常,请重试!");
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The dialog is closed before the response is parsed, for both success and
						// error codes.
						dialog.dismisssDialog();
						String response = new String(responseBody);
						JSONObject object = JSONObject.parseObject(response);
						if("10000".equals(object.getString("code"))){
							// Only code "10000" moves on to the home screen and removes this
							// screen from ScreenManager.
							ScreenManager.jumpActivity(ReplaceMobileActivity.this, HomeMainActivity.class);
							ScreenManager.allActivityList.remove(ReplaceMobileActivity.this);
							finish();
							overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
						}else{
							ShowToast.showToastMsg(getApplicationContext(), object.getString("message"));
						}
					}
				});
			}
		});
		
		//否
		noButton.setOnClickListener(new View.OnClickListener() {
			//直接进入主界面
			@Override
			public void onClick(View v) {
				// "No" skips both the contact upload and the device change.
				ScreenManager.jumpActivity(ReplaceMobileActivity.this, HomeMainActivity.class);
				ScreenManager.allActivityList.remove(ReplaceMobileActivity.this);
				finish();
				overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
			}
		});
	}
	
	/**
	 * 上传手机通讯录联系人到服务器
	 * @param http
	 */
	private void uploadContact(HttpClientUtil http){
		// The contact list is sent as its string form in the request body.
		String dtr = SelectContactsUtil.getSearchResultContact(this, null).toString();
		http.postWithHeader("friends/add", MyApplication.token, dtr, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject jsonObject = JSONObject.parseObject(string);
				if("10000".equals(jsonObject.getString("code"))){
					System.out.println("上传新设备联系人数据成功!");
				}else{
					ShowToast.showToastMsg(getApplicationContext(), jsonObject.getString("message"));
				}
			}
		});
	}
	
	/**
	 * 按两下退出应用
	 */
	private boolean isExit = false;
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First back press only shows a toast and arms isExit. A second press within 3 s exits the
		// app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				ShowToast.showToastMsg(ReplaceMobileActivity.this, "再按一次退出友言");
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
	 * Clears isExit after the 3000 ms delay, so later single presses only warn again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
}
