/*
 * Password change form with fields for the current password, the new password and the new password
 * repeated. One shared watcher colours and enables the submit button once all three trimmed values
 * exceed five characters. The click handler checks the input again and posts the old and new
 * password to users/change_pwd. On code 10000 the screen closes; otherwise the server's message is
 * shown, and the wait dialog is closed in onFinish either way.
 */
package com.obderio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.obderio.util.StringUtil;

import org.apache.http.Header;

/*
 *修改密码界面
 */
public class AlterPwdActivity extends BaseActivitys implements OnClickListener {

	private ImageView mback;
	private EditText mCurrentPwd;
	private EditText mNewPwdAgain;
	private EditText mNewPwd;
	private Button mSubmitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alter_password);
		ScreenManager.addToManager(this);
		findView();
		setListener();
	}

	private void findView() {
		mback = (ImageView) findViewById(R.id.Iv_back);
		mCurrentPwd = (EditText) findViewById(R.id.current_pwd);
		mNewPwdAgain = (EditText) findViewById(R.id.new_pwd_again);
		mNewPwd = (EditText) findViewById(R.id.new_pwd);
		mSubmitButton = (Button) findViewById(R.id.submit_alterpwd);

	}

	private void setListener() {
		mback.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);

		// One watcher on all three fields, so editing any of them re-evaluates the button.
		mCurrentPwd.addTextChangedListener(mTextWatcher);
		mNewPwd.addTextChangedListener(mTextWatcher);
		mNewPwdAgain.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Iv_back:
			ScreenManager.allActivityList.remove(AlterPwdActivity.this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right,
					R.anim.push_in_to_left);
			break;
		case R.id.submit_alterpwd:
			// The current password is only checked for being non-empty, untrimmed, and is sent
			// exactly as typed, while the new password is trimmed.
			if (!StringUtil.isNullOrEmpty(mCurrentPwd.getText().toString())) {
				String newPwd = mNewPwd.getText().toString().trim();
				String newPwdAgain = mNewPwdAgain.getText().toString().trim();
				// Lengths above five are required: "abc123" (6) passes and "abc12" (5) does not,
				// and a too-short entry shows the same message as a mismatch.
				if (newPwd.length() > 5 && newPwdAgain.length() > 5) {
					// Equality is compared after trimming, so " abc123" and "abc123" count as the
					// same.
					if (newPwd.equals(newPwdAgain)) {
						submitAlterPasswordAction(mCurrentPwd.getText()
								.toString(), newPwd);
					} else {
						ShowToast.showToastMsg(AlterPwdActivity.this,
								"两次输入的密码不一致");
					}
				} else {
					ShowToast.showToastMsg(AlterPwdActivity.this,
							"两次输入的密码不一致");
				}

			} else {
				ShowToast.showToastMsg(AlterPwdActivity.this, "您还没有输入当前密码哟");
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 提交修改密码的响应
	 */
	private void submitAlterPasswordAction(String oldPassword,
			String newPassword) {
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance()
				.setContext(this);
		AddParams params = AddParams.getInstance();
		RequestParams rp = params
				.addAlterPasswordParams(oldPassword, newPassword);

		// The dialog is opened before posting and closed in onFinish, which runs after success or
		// failure.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		http.postWithHeaderAndParams("users/change_pwd", MyApplication.token,
				rp, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ShowToast.showToastMsg(AlterPwdActivity.this, "网络请求失败!");

					}

					@Override
					public void onFinish() {
						dialog.dismisssDialog();
					};

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						JSONObject object = JSONObject
								.parseObject(new String(arg2));
						String code = object.getString("code");
						// Only "10000" counts as success and closes the screen; other codes keep
						// the form open with the server's message.
						if ("10000".equals(code)) {
							ShowToast.showToastMsg(AlterPwdActivity.this,
									"密码修改成功");

							ScreenManager.allActivityList
									.remove(AlterPwdActivity.this);
							finish();
							overridePendingTransition(R.anim.push_out_to_right,
									R.anim.push_in_to_left);
						} else {
							ShowToast.showToastMsg(getApplicationContext(),
									object.getString("message"));
						}
					}
				});
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// For example, current "pass12", new "newpw1" and repeat "newpw1" all have six
			// characters, so the button turns orange and becomes clickable; deleting one character
			// from any field greys it again.
			if ((mCurrentPwd.getText().toString().trim().length() > 5 && mNewPwd
					.getText().toString().trim().length() > 5)
					&& mNewPwdAgain.getText().toString().trim().length() > 5) {
				mSubmitButton.setBackgroundColor(Color.parseColor("#FE6732"));

				mSubmitButton.setClickable(true);
			} else {
				mSubmitButton.setBackgroundColor(Color.parseColor("#dddddd"));
				mSubmitButton.setClickable(false);
				mSubmitButton.setFocusable(false);
			}

		}
	};
}
