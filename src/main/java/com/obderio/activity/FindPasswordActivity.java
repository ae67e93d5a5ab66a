/*
 * First step of password recovery: the user enters a phone number. While
 * TelephoneManageUtil.isMobileNO accepts the number, Next is orange and posts it to
 * users/found_back_pwd_token behind a WaitDialog. Reply code "10000" opens Set_passwordActivity
 * with the number, any other code toasts the server's "message", and a transport failure toasts a
 * retry prompt. The back icon leaves ScreenManager.allActivityList and finishes with the slide-out
 * animation.
 */
package com.obderio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.TelephoneManageUtil;

import org.apache.http.Header;

public class FindPasswordActivity extends BaseActivitys {

	private EditText phome_number;
	private Button what_next;
	private ImageView home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_password);
		ScreenManager.addToManager(this);
		what_next = (Button) findViewById(R.id.What_next);
		phome_number = (EditText) findViewById(R.id.phome_number);

		// Also attached to the button, which accepts it as a TextView; the phone field is the one
		// that drives it.
		what_next.addTextChangedListener(mTextWatcher);
		phome_number.addTextChangedListener(mTextWatcher);

		home = (ImageView) findViewById(R.id.back);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenManager.allActivityList.remove(FindPasswordActivity.this);
				FindPasswordActivity.this.finish();
				FindPasswordActivity.this.overridePendingTransition(
						R.anim.push_out_to_right, R.anim.push_in_to_left);
			}
		});
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (!phome_number.getText().toString().trim().equals("")) {
				phome_number.setTextSize(16);
			} else {
				phome_number.setTextSize(14);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fetched again on every edit, and the whole untrimmed field text is validated.
			final TelephoneManageUtil telephoneManageUtil = TelephoneManageUtil.getInstance(FindPasswordActivity.this);

			if (telephoneManageUtil.isMobileNO(phome_number.getText()
					.toString())) {
				what_next.setBackgroundColor(Color.parseColor("#FE6732"));

				// Replaced on each valid edit, so it always reads the current field text when
				// tapped.
				what_next.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final WaitDialog dialog = WaitDialog.getInstance().setContext(
								FindPasswordActivity.this);
						dialog.showDialog();

						HttpClientUtil http = HttpClientUtil
								.getHttpClientInstance()
								.setContext(FindPasswordActivity.this);
						AddParams addParams = AddParams.getInstance();
						// The request uses the trimmed number, but the number handed to
						// Set_passwordActivity is taken again from the field untrimmed.
						final String mobile = phome_number.getText().toString()
								.trim();
						RequestParams params = addParams
								.addRegisterCodeParams(mobile);
						params.toString();
						http.post("users/found_back_pwd_token", params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {

										// Dismissed before parsing, so the wait dialog closes in
										// both reply branches.
										dialog.dismisssDialog();
										JSONObject jsonObject = JSONObject
												.parseObject(new String(
														responseBody));
										if ("10000".equals(jsonObject
												.getString("code"))) {
											ScreenManager
													.jumpActivityWithPhoneNumber(
															FindPasswordActivity.this,
															Set_passwordActivity.class,
															phome_number
																	.getText()
																	.toString());
										} else {
											ShowToast.showToastMsg(
													FindPasswordActivity.this
															.getApplicationContext(),
													jsonObject.getString("message"));
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {

										// The failure path closes the wait dialog too, so the
										// screen is not left blocked.
										dialog.dismisssDialog();
										Toast.makeText(
												FindPasswordActivity.this,
												"请求失败,请重试!",
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
			} else {
				// An invalid number greys the button and makes it unclickable, so a listener from
				// an earlier valid state cannot fire.
				what_next.setBackgroundColor(Color.parseColor("#dddddd"));
				what_next.setClickable(false);
				what_next.setFocusable(false);
			}
		}
	};
}
