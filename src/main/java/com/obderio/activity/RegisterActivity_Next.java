package com.obderio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.dialog.GenderDialog;
import com.obderio.dialog.GiveUpVerifyDialog;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.OwnerUtil;
import com.obderio.util.TelephoneManageUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Second registration step: SMS code, gender and password. A 60-second countdown must run out
 * before a new code can be requested.
 */
public class RegisterActivity_Next extends BaseActivitys implements
		OnClickListener {
	private Button login;
	private EditText phone_code;
	private EditText sex;
	private EditText pwd;
	private GenderDialog dialog;
	private TextView identifying_code;
	private ImageView back;
	private String phoneNumber;
	private TextView againAquireVarifyCode;
	/**
	 * Seconds left on the countdown. The timer takes one off every second.
	 */
	private int recLen=60;
	private Timer timer=new Timer();
	private boolean destroyed=false;
	/**
	 * Runs on the Timer's own thread, so updateUI sends the view changes to the UI thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			updateUI();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_verification);
		ScreenManager.addToManager(this);
		findView();
		setListener();
		initData();
	}

	private void findView() {
		login = (Button) findViewById(R.id.disembark);
		phone_code = (EditText) findViewById(R.id.phone_code);
		sex = (EditText) findViewById(R.id.sex);
		pwd = (EditText) findViewById(R.id.pwd);
		identifying_code = (TextView) findViewById(R.id.tv_timeCount);
		back = (ImageView) findViewById(R.id.back_register);
		againAquireVarifyCode = (TextView) findViewById(R.id.tv_aqiureVerifyCode);
	}

	private void setListener() {
		againAquireVarifyCode.setOnClickListener(this);
		pwd.addTextChangedListener(mTextWatcher);
		sex.addTextChangedListener(mTextWatcher);
		// A Button is a TextView, so this watcher also fires when the button's own text changes.
		login.addTextChangedListener(mTextWatcher);
		phone_code.addTextChangedListener(mTextWatcher);
		// GenderDialog gets the sex field to fill in. TYPE_NULL keeps the soft keyboard from
		// opening for that field.
		dialog = new GenderDialog(this, sex);
		sex.setInputType(InputType.TYPE_NULL);

		sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("click");
				if (!dialog.isShowing()) {
					dialog.showRegisterDialog();
				}
			}
		});

		// On an unfocused field the first tap only gives it focus and sends no click, so focus
		// opens the dialog too. The isShowing check stops it opening twice.
		sex.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				System.out.println("focus");
				if (hasFocus) {
					if (!dialog.isShowing()) {
						dialog.showRegisterDialog();
					}
				}
			}
		});
		// The first tick comes after 1 s and then one every second, so "(59)" shows after one
		// second and "(0)" after sixty.
		timer.schedule(task, 1000, 1000);
		back.setOnClickListener(this);
	}

	private void initData() {
		// This number is used for both the resend and the register requests. It is null if the
		// extra is missing.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
	}

	private void updateUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				recLen--;
				identifying_code.setText("(" + recLen+ ")");
				if (recLen == 0) {
					// cancel() stops only this task, so the Timer stays available for a later
					// schedule. A cancelled TimerTask cannot be scheduled again.
					task.cancel();
					againAquireVarifyCode.setTextColor(Color
							.parseColor("#6699cc"));
					againAquireVarifyCode.setClickable(true);
					identifying_code.setVisibility(View.GONE);
				} else {
					// The resend link stays unclickable on every tick above zero.
					againAquireVarifyCode.setClickable(false);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_register:
			new GiveUpVerifyDialog(this).showDialog();
			break;
		case R.id.tv_aqiureVerifyCode:
			againAquireVerifyCode();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		new GiveUpVerifyDialog(this).showDialog();
	}

	@Override
	protected void onDestroy(){
		destroyed=true;
		task.cancel();
		timer.cancel();
		super.onDestroy();
	}
	
	private void againAquireVerifyCode(){
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		HttpClientUtil http = new HttpClientUtil(this);
		AddParams p = AddParams.getInstance();
		RequestParams rp = p.addRegisterCodeParams(phoneNumber);
		http.post("users/register_token", rp, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
				String code = jsonObject.getString("code");
				if(destroyed){
					return;
				}
				if("10000".equals(code)){
					againAquireVarifyCode.setTextColor(Color.parseColor("#999999"));
					identifying_code.setVisibility(View.VISIBLE);
					// The countdown restarts from 60 with a new TimerTask, because the old one was
					// cancelled and scheduling it again would throw IllegalStateException.
					recLen=60;
					task=new TimerTask() {
						@Override
						public void run() {
							updateUI();
						}
					};
					timer.schedule(task, 1000, 1000);
				}else{
			        String msg = jsonObject.getString("message");
					ShowToast.showToastMsg(getApplicationContext(),msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(RegisterActivity_Next.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinish(){
				dialog.dismisssDialog();
			}
			
		});
	}
	

	/**
	 * Four views share this watcher, so it reads every field instead of using s.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!phone_code.getText().toString().trim().equals("")) {
				phone_code.setTextSize(16);
			} else {
				phone_code.setTextSize(14);
			}

			if (!sex.getText().toString().trim().equals("")) {
				sex.setTextSize(16);
			} else {
				sex.setTextSize(14);
			}
			if (!pwd.getText().toString().trim().equals("")) {
				pwd.setTextSize(16);
			} else {
				pwd.setTextSize(14);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Enabled only when the code is exactly 4 characters, the password is at least 6, and
			// a gender is set. Lengths are counted untrimmed. For example, "1234", "abcdef" and
			// "男" together enable login.
			if (phone_code.getText().toString().length() == 4
					&& pwd.getText().toString().length() >= 6
					&& sex.getText().toString().length() > 0) {
				login.setBackgroundColor(Color.parseColor("#FE6732"));
				// This also makes the button clickable again after an earlier setClickable(false).
				login.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						final WaitDialog dialog = WaitDialog.getInstance().setContext(RegisterActivity_Next.this);
						dialog.showDialog();
						String gender;
						// Only "男" maps to "m". Every other value is sent as "f".
						if("男".equals(sex.getText().toString())){
							gender="m";
						}else{
							gender="f";
						}
						HttpClientUtil http = new HttpClientUtil(RegisterActivity_Next.this);
						AddParams p = AddParams.getInstance();
						TelephoneManageUtil t = TelephoneManageUtil.getInstance(RegisterActivity_Next.this);
						String deviceId = t.getDeviceId(RegisterActivity_Next.this);
						RequestParams rp = p.addRegisterParams(phoneNumber, phone_code.getText().toString(),
								pwd.getText().toString(),gender,deviceId);
						http.post("users/register", rp, new AsyncHttpResponseHandler(){

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								dialog.dismisssDialog();
								JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
								String code = jsonObject.getString("code");
								if("10000".equals(code)){
									// The token from "result" is kept in MyApplication and also
									// saved to the local file together with the phone number.
									MyApplication.token = jsonObject.getString("result");
									new OwnerUtil(RegisterActivity_Next.this,null).getMyOwnerInfo();
									LocalFileUtil localFile = LocalFileUtil.getInstance().setContext(RegisterActivity_Next.this);
									localFile.saveTokenToLocalFile(MyApplication.token);
									localFile.saveUserMobile(phoneNumber);
									Intent i = new Intent(RegisterActivity_Next.this, Registration_SuccessfulActivity.class);
									startActivity(i);
									overridePendingTransition(R.anim.push_in_from_right,R.anim.push_out_from_left);
								}else{
									ShowToast.showToastMsg(RegisterActivity_Next.this,jsonObject.getString("message"));
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								dialog.dismisssDialog();
								Toast.makeText(RegisterActivity_Next.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
							}
							
						});
						
					}
				});
			} else {
				login.setBackgroundColor(Color.parseColor("#dddddd"));
				login.setClickable(false);
				login.setFocusable(false);
			}
		}
	};

}
