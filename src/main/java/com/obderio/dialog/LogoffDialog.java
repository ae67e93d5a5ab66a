/*
 * Sign-out confirmation: showDialog builds a new dialog on each call, with Cancel and Exit
 * buttons. Exit closes the dialog and calls submitLogOffCurrentUser, which shows a WaitDialog and
 * requests "users/sign_out" with MyApplication.token through HttpClientUtil. A response code of
 * "10000" leads to ScreenManager.clearAll, any other code shows the server's message, and a
 * network failure shows a retry toast. The wait indicator closes in onFinish.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;

import org.apache.http.Header;

public class LogoffDialog {
	private Dialog dialog;
	private Activity context;
	public LogoffDialog(Activity context) {
		super();
		this.context = context;
	}

	/**
	 * 显示dialog
	 */
	public void showDialog() {
		View view = View.inflate(context, R.layout.logoff_dialog,
				null);
		Button cancel = (Button) view.findViewById(R.id.cancel_bt);
		Button exit = (Button) view.findViewById(R.id.exit_bt);
		dialog = new Dialog(context, R.style.dialog);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.height = LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.85);
		dialog.setCanceledOnTouchOutside(false);
		dialogWindow.setAttributes(p);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dissMissDialog();
			}
		});
		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dissMissDialog();
				submitLogOffCurrentUser();
			}
		});
		dialog.show();
	}

	/**
	 * 隐藏dialog
	 */
	private void dissMissDialog() {
		// Guarded so that a second call, or a call after the dialog is gone, does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 提交注销当前用户的请求
	 */
	private void submitLogOffCurrentUser() {
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance()
				.setContext(context);
		
		// This local shadows the dialog field: inside the handler, dialog means the WaitDialog,
		// while dissMissDialog still uses the field.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(context);
		dialog.showDialog();
		http.getWithheader("users/sign_out", MyApplication.token,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						ShowToast.showToastMsg(context, "网络连接异常,请重试!");
					}

					@Override
					public void onFinish() {
						// onFinish follows both onSuccess and onFailure, so the wait indicator
						// closes on every outcome.
						dialog.dismisssDialog();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// The body is decoded with the platform default charset and parsed as a
						// JSON object, whose "code" and "message" fields choose the outcome.
						JSONObject object = JSONObject.parseObject(new String(
								arg2));
						String code = object.getString("code");
						if ("10000".equals(code)) {
							dissMissDialog();
							ScreenManager.clearAll(context);
						} else {
							ShowToast.showToastMsg(context,
									object.getString("message"));
						}
					}
				});
	}
}
