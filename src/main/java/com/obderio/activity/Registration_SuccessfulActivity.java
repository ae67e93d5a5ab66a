package com.obderio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.SelectContactsUtil;

import org.apache.http.Header;

/**
 * Shown after registration. Activation sends the contact search result to friends/add and then
 * opens ActivationActivity. Pressing back twice leaves the app.
 */
public class Registration_SuccessfulActivity extends BaseActivitys {
	private WaitDialog dialog;
	/**
	 * Set by the first back press and cleared by message 0 three seconds later.
	 */
	private boolean isExit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration_successful);
		ScreenManager.addToManager(this);
		Button Activation = (Button) findViewById(R.id.Activation);
		Activation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog = WaitDialog.getInstance().setContext(Registration_SuccessfulActivity.this);
				dialog.showDialog();
				// Handler was created on the main thread, so this lookup runs there later, not
				// inside the click callback.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						JSONObject result = SelectContactsUtil.getSearchResultContact(Registration_SuccessfulActivity.this, null);
						// An empty friends array ("[]") skips the upload. If "friends" is missing,
						// getString returns null, and the result is still uploaded.
						if(!"[]".equals(result.getString("friends"))){
							Message msg = handler.obtainMessage();
							msg.obj = result.toString();
							msg.what = 1;
							handler.sendMessage(msg);
						}else{
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
						
					}
				});
				
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				isExit = false;
				break;
			case 1:
				submit((String)msg.obj);
				break;
			case 2:
				if(dialog!=null){
					dialog.dismisssDialog();
				}
				Intent i = new Intent(Registration_SuccessfulActivity.this,ActivationActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_in_from_right,R.anim.push_out_from_left);
				break;
			}
		}
	};
	
	private void submit(String data){
		HttpClientUtil http = new HttpClientUtil(getApplicationContext());
		http.postWithHeader("friends/add", MyApplication.token, data, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
				String code = jsonObject.getString("code");
				if("10000".equals(code)){
					dialog.dismisssDialog();
					Intent i = new Intent(Registration_SuccessfulActivity.this,ActivationActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.push_in_from_right,R.anim.push_out_from_left);
				}else{
					dialog.dismisssDialog();
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismisssDialog();
				
			}
		});
	}
	
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 如果是返回键退出程序
			// A second back press within 3000 ms calls ScreenManager.exit and returns false. Other
			// keys get the default handling.
			if (isExit == false) {
				isExit = true;
				ShowToast.showToastMsg(this, "再按一次退出友言");
				handler.sendEmptyMessageDelayed(0, 3000);
			} else {
				ScreenManager.exit(this, true);
				result = false;
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		};
		return result;
	}

}
