/*
 * Final step of a password reset. The phone number comes from the intent; the user types a
 * verification code and the new password twice, and submitting posts to "users/reset_pwd" and
 * opens LoginActivity when the code is "10000". A 60-second countdown, started in setListener,
 * keeps the resend link inactive. When the countdown reaches zero the link turns active, and
 * againAquireVerifyCode requests a new code from "users/found_back_pwd_token" and restarts the
 * countdown with a fresh TimerTask. A TextWatcher mirrors the three fields into strings and
 * enables the submit button only when their lengths qualify.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * <p>
 * 描述：设置密码界面
 * </p>
 * 
 */
public class Set_passwordActivity extends Activity implements View.OnClickListener {
	/**
	 * 第一步：定义控件
	 */
	private EditText inputPwd;
	private EditText inputPwdagain;
	private EditText verifyCode;
	private ImageView home;
	private Button login;

	/**
	 * 定义倒数的计时器
	 */
	private Timer timer = new Timer();
	/**
	 * Set in onDestroy, so that a verification-code response arriving later neither touches views
	 * nor schedules on the cancelled timer.
	 */
	private boolean destroyed=false;
	/**
	 * 定义再次获取验证码的控件
	 */
	private TextView aquireVerifyCodeAgain;
	/**
	 * 倒数的时间(60s)
	 */
	private int recLen = 60;
	/**
	 * 计时显示的时间控件
	 */
	private TextView timeCount;

	/**
	 * Copies of the field text, refreshed in afterTextChanged; the submit handler compares these
	 * copies, not the views.
	 */
	private String newPwd;
	private String newPwdAgain;
	private String verifyCodes;
	/**
	 * 手机号
	 */
	private String phoneNumber; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_password);
		ScreenManager.addToManager(this);
		/** 第二步：初始化控件 **/
		findView();

		/** 第三步：设置监听器 **/
		setListener();

	}

	/**
	 * 方法描述：初始化各控件
	 * 
	 */
	private void findView() {
		aquireVerifyCodeAgain = (TextView) findViewById(R.id.tv_aqiureVerifyCode);
		verifyCode = (EditText) findViewById(R.id.phone_Verifycode);
		inputPwd = (EditText) findViewById(R.id.input_pwd);
		inputPwdagain = (EditText) findViewById(R.id.again_inputpwd);
		home = (ImageView) findViewById(R.id.back);
		login = (Button) findViewById(R.id.login);
		timeCount = (TextView) findViewById(R.id.tv_timeCount);
	}

	/**
	 * 第四步：刷新控件状态并开启倒数控件
	 */
	private void updateUI() {
		// The Timer calls this on its own thread, so the decrement and the view changes are posted
		// to the UI thread. For example, recLen starts at 60, the first tick after 1 s shows (59),
		// and the sixtieth tick shows (0), cancels the task, colours and enables the link, and
		// hides the count.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				recLen--;
				timeCount.setText("(" + recLen + ")");
				if (recLen == 0) {
					// Cancels only the current task; the Timer itself stays usable for the next
					// schedule in againAquireVerifyCode.
					task.cancel();
					aquireVerifyCodeAgain.setTextColor(Color
							.parseColor("#6699cc"));
					aquireVerifyCodeAgain.setClickable(true);
					timeCount.setVisibility(View.GONE);
				} else
					aquireVerifyCodeAgain.setClickable(false);
			}
		});
	}

	/**
	 * The first countdown task; the field is replaced on every resend because a cancelled
	 * TimerTask cannot be scheduled again.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			/**
			 * 更新UI控件
			 */
			updateUI();
		}
	};

	/**
	 * 方法描述：设置监听器
	 * 
	 */
	private void setListener() {
		// The same watcher is on all three fields, so any edit recomputes the button state from
		// all of them.
		inputPwd.addTextChangedListener(mTextWatcher);
		inputPwdagain.addTextChangedListener(mTextWatcher);
		verifyCode.addTextChangedListener(mTextWatcher);
		/**
		 * 开始计时
		 */
		timer.schedule(task, 1000, 1000);
		// Sends only when both password copies are non-empty and equal; with an empty field the
		// click does nothing and shows no message.
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.isNullOrEmpty(newPwd)&&!StringUtil.isNullOrEmpty(newPwdAgain)) {
					if (newPwd.equals(newPwdAgain)) {
						final WaitDialog dialog = WaitDialog.getInstance()
								.setContext(Set_passwordActivity.this);
						dialog.showDialog();
						HttpClientUtil http = new HttpClientUtil(Set_passwordActivity.this);
						AddParams p = AddParams.getInstance();
						// The request carries the intent's phone number, the first password as
						// typed without trimming, and the code copy kept by the watcher.
						RequestParams rp = p.addpwdParame(phoneNumber,
								inputPwd.getText().toString(), verifyCodes);
						http.post("users/reset_pwd", rp,
								new AsyncHttpResponseHandler() {

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] responseBody,
											Throwable error) {
										// On failure only the dialog is dismissed; no message is
										// shown.
										dialog.dismisssDialog();
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										dialog.dismisssDialog();
										JSONObject jsonObject = JSONObject
												.parseObject(new String(
														responseBody));
										String code = jsonObject.getString("code");
										// On success LoginActivity is started; this activity is
										// not finished here.
										if ("10000".equals(code)) {
											ShowToast.showToastMsg(
													Set_passwordActivity.this,
													"密码设置成功!");
											Intent i = new Intent(
													Set_passwordActivity.this,
													LoginActivity.class);
											startActivity(i);
										} else {
											ShowToast.showToastMsg(
													getApplicationContext(),
													jsonObject.getString("message"));
										}
									}

								});
					} else {
						// On a mismatch the button is disabled; the next edit that meets the
						// length rule in afterTextChanged enables it again.
						Toast.makeText(Set_passwordActivity.this,
								"两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
						login.setClickable(false);
						login.setFocusable(false);
					}
				}
			}
		});

		home.setOnClickListener(this);
		aquireVerifyCodeAgain.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so phoneNumber is set before the user can submit or request a
		// code.
		initData();
		MobclickAgent.onResume(this);

	}

	private void initData() {
		phoneNumber = getIntent().getStringExtra("phoneNumber");
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each field gets size 16 while it has non-blank text and 14 when empty or
			// whitespace-only, rechecked for all three fields on every change.
			if (!inputPwd.getText().toString().trim().equals("")) {
				inputPwd.setTextSize(16);
			} else {
				inputPwd.setTextSize(14);
			}
			if (!inputPwdagain.getText().toString().trim().equals("")) {
				inputPwdagain.setTextSize(16);
			} else {
				inputPwdagain.setTextSize(14);
			}
			if (!verifyCode.getText().toString().trim().equals("")) {
				verifyCode.setTextSize(16);
			} else {
				verifyCode.setTextSize(14);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			newPwd = inputPwd.getText().toString();
			newPwdAgain = inputPwdagain.getText().toString();
			verifyCodes = verifyCode.getText().toString();
			// Enabled only when the code is exactly 4 characters and both passwords are at least
			// 6. For example, code "1234" with "abcdef" and "abcdeg" enables it, and the mismatch
			// is caught on click.
			if (verifyCode.getText().toString().length() == 4
					&& inputPwdagain.getText().toString().length() > 5
					&& inputPwd.getText().toString().length() > 5) {
				login.setBackgroundColor(Color.parseColor("#FE6732"));
				login.setClickable(true);
				login.setFocusable(true);
			} else {
				login.setBackgroundColor(Color.parseColor("#dddddd"));
				login.setClickable(false);
				login.setFocusable(false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Removed from ScreenManager's list before finishing.
			ScreenManager.allActivityList.remove(this);
			finish();
			break;
		case R.id.tv_aqiureVerifyCode:
			againAquireVerifyCode();

			break;
		default:
			break;
		}
	}

	/**
	 * Requests a new code for phoneNumber; only a "10000" response restarts the countdown.
	 */
	private void againAquireVerifyCode() {
		HttpClientUtil http = new HttpClientUtil(this);
		AddParams p = AddParams.getInstance();
		RequestParams rp = p.addRegisterCodeParams(phoneNumber);
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		http.post("users/found_back_pwd_token", rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ShowToast.showToastMsg(Set_passwordActivity.this,
								"请求失败!");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Stops once the activity is destroyed; the Timer has been cancelled by
						// then, and scheduling on a cancelled Timer throws IllegalStateException.
						if (destroyed) {
							return;
						}
						JSONObject object = JSONObject.parseObject(new String(
								responseBody));
						String code = object.getString("code");
						if ("10000".equals(code)) {
							// The link returns to its inactive colour and the count is shown again
							// from 60; the ticks in updateUI keep the link unclickable until the
							// count reaches zero.
							aquireVerifyCodeAgain.setTextColor(Color
									.parseColor("#999999"));
							timeCount.setVisibility(View.VISIBLE);
							recLen = 60;
							// A new task is needed because the previous one was cancelled when the
							// count hit zero.
							task = new TimerTask() {
								@Override
								public void run() {
									/**
									 * 更新UI控件
									 */
									updateUI();
								}
							};
							/**
							 * 开始计时
							 */
							timer.schedule(task, 1000, 1000);
						} else {
							ShowToast.showToastMsg(getApplicationContext(),
									object.getString("message"));
						}
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the dialog is always dismissed.
						dialog.dismisssDialog();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume, as the analytics library expects.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		destroyed=true;
		// Cancelling the Timer discards any scheduled ticks, so updateUI does not run after the
		// views are gone.
		timer.cancel();
		super.onDestroy();
	}
}
