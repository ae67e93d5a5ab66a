/*
 * Signs a user in with a mobile number and password. The number field is prefilled from local
 * storage. One shared TextWatcher keeps the text sizes and the login button state in step with
 * both fields, and a button click posts the credentials plus the device id to users/sign_in. The
 * reply's JSON code picks the next step: store the token and run an activation check, open
 * ReplaceDeviceVerifyActivity, or toast the server message. The dialog field is shared by the
 * click handler, the response callbacks, CheckOver and onBackPressed, which uses it to tell a
 * pending request from a plain exit.
 */
package com.obderio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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

import org.apache.http.Header;

/**
 * 功能 登陆Activity
 */
public class LoginActivity extends BaseActivitys implements OnClickListener {
	private ImageView back;
	private Button disembark;
	private EditText pwd, mobile;
	/**
	 * Built at field initialisation with this activity as context. findView reads the saved mobile
	 * through it, and a login reply writes the mobile and token back.
	 */
	private LocalFileUtil util = LocalFileUtil.getInstance().setContext(this);
	private TextView forget_password;// 忘记密码
	/**
	 * Assigned only when a well-formed number is submitted, so it stays null until the first
	 * attempt; onBackPressed checks for that null.
	 */
	private WaitDialog dialog;// 加载动画
	private HttpClientUtil http;
	private AddParams p;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除actionBar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard hidden when the screen opens, even though the number field may
		// already hold text.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.entry);
		// Registers with ScreenManager; returnBack and onBackPressed rely on removing it again
		// from ScreenManager.allActivityList.
		ScreenManager.addToManager(this);
		// findView must run before setListener, because the listeners are attached to the views it
		// looks up.
		findView();
		setListener();

	}

	/**
	 * 功能 寻找ID
	 */
	private void findView() {
		forget_password = (TextView) findViewById(R.id.Forget_password);
		mobile = (EditText) findViewById(R.id.phome);
		mobile.setText(util.readUserMobile());
		pwd = (EditText) findViewById(R.id.pwd);
		disembark = (Button) findViewById(R.id.disembark);
		back = (ImageView) findViewById(R.id.home);
		scrollView = (ScrollView) findViewById(R.id.scrollview_login);
	}

	/**
	 * 功能 设置事件
	 */
	private void setListener() {
		back.setOnClickListener(this);
		pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// When the password field gains focus, scrolls 80 dp (converted to pixels) 200
					// ms later; losing focus does nothing.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.smoothScrollBy(
									0,
									ScreenManager.convertDpToPixel(80.0f,
											LoginActivity.this));
						}
					}, 200L);
				}
			}
		});

		/**
		 * 功能 控制点击登录按钮的可用性
		 */
		disembark.addTextChangedListener(mTextWatcher);
		mobile.addTextChangedListener(mTextWatcher);
		pwd.addTextChangedListener(mTextWatcher);
		/**
		 * 功能 未登录状态 点击忘记密码
		 */
		forget_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ScreenManager.jumpActivity(LoginActivity.this,
						FindPasswordActivity.class);
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home:
			returnBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens LaucherActivity with extra "flag" = "return", takes this activity out of the manager
	 * list, finishes, then applies the slide-out animation.
	 */
	private void returnBack() {
		Intent i = new Intent(LoginActivity.this, LaucherActivity.class);
		i.putExtra("flag", "return");
		startActivity(i);
		ScreenManager.allActivityList.remove(this);
		finish();
		overridePendingTransition(R.anim.push_out_to_right,
				R.anim.push_in_to_left);
	};

	/**
	 * 功能 判断用户是否激活
	 */
	private class CheckOver implements UserProfileUtil.IsCheckOver {
		@Override
		public void checkOver(boolean isActivite) {
			if (isActivite) {
				dialog.dismisssDialog();
			}
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int sbefore,
				int count) {
			// Trimmed text decides the size: "  " counts as empty and gets 14, while any visible
			// character gets 16.
			if (!mobile.getText().toString().trim().equals("")) {
				mobile.setTextSize(16.0f);
			} else {
				mobile.setTextSize(14.0f);
			}
			if (!pwd.getText().toString().trim().equals("")) {
				pwd.setTextSize(16.0f);
			} else {
				pwd.setTextSize(14.0f);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Enables login once the untrimmed password has at least 6 characters and the mobile
			// is non-empty; for example "12345" keeps the grey state, "123456" turns it orange.
			if (pwd.getText().toString().length() > 5
					&& mobile.getText().toString().length() > 0) {
				disembark.setBackgroundColor(Color.parseColor("#FE6732"));
				// A fresh listener is set on every qualifying text change, replacing the last one;
				// it reads the fields at click time, not at set time.
				disembark.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final String mobiles = mobile.getText().toString()
								.trim();
						// Format is checked before any dialog or request; a rejected number only
						// shows a toast.
						if (TelephoneManageUtil.getInstance(LoginActivity.this)
								.isMobileNO(mobiles)) {
							dialog = WaitDialog.getInstance().setContext(
									LoginActivity.this);
							dialog.showDialog();
							http = new HttpClientUtil(LoginActivity.this);
							p = AddParams.getInstance();
							String deviceid = TelephoneManageUtil.getInstance(
									LoginActivity.this).getDeviceId(
									LoginActivity.this);
							String password = pwd.getText().toString().trim();
							RequestParams rp = p.addLoginParams(mobiles,
									password, deviceid);
							http.post("users/sign_in", rp,
									new AsyncHttpResponseHandler() {
										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											dialog.dismisssDialog();
											ShowToast
													.showToastMsg(
															LoginActivity.this,
															"登录失败,请检查您的网络设置");
										}

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {

											JSONObject object = JSONObject
													.parseObject(new String(
															responseBody));
											// The number is saved on every successful HTTP reply
											// before the code is checked, so even a refused
											// password keeps it for the next prefill.
											MyApplication.phoneNumber = mobiles;
											util.saveUserMobile(mobiles);
											// On this code the token under result.token goes to
											// MyApplication and the local file, and the dialog is
											// left for CheckOver to dismiss.
											if ("10000".equals(object
													.getString("code"))) {
												String token = object
														.getJSONObject("result")
														.getString("token");
												MyApplication.token = token;
												util.saveTokenToLocalFile(token);
												UserProfileUtil
														.getInstance()
														.init(LoginActivity.this,
																new CheckOver(),
																null)
														.checkIsActivited();
											} else if ("20804".equals(object
													.getString("code"))) {
												dialog.dismisssDialog();
												Intent intent = new Intent(
														LoginActivity.this,
														ReplaceDeviceVerifyActivity.class);
												startActivity(intent);
												overridePendingTransition(
														R.anim.push_in_from_right,
														R.anim.push_out_from_left);
											} else {
												dialog.dismisssDialog();
												ShowToast.showToastMsg(
														getApplicationContext(),
														object.getString("message"));
											}
										}
									});
						} else {
							ShowToast.showToastMsg(LoginActivity.this,
									"号码格式不正确!");
						}
					}
				});
			} else {
				// Below the thresholds the button turns grey and is made non-clickable and
				// non-focusable.
				disembark.setBackgroundColor(Color.parseColor("#dddddd"));
				disembark.setClickable(false);
				disembark.setFocusable(false);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The default back handling runs first; then, if a request is pending, the dialog closes
		// and requests tied to this context are cancelled, otherwise returnBack runs.
		super.onBackPressed();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismisssDialog();
			HttpClientUtil.getInstance().cancelRequests(this, true);
		} else {
			returnBack();
		}
	};
}
