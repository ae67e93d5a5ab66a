/*
 * Shows a report dialog for one chat session with six selectable reason rows, and posts the chosen
 * reason to the server. showRegisterDialog inflates a fresh layout on every call, binds its views
 * through findView and routes every row and both buttons to this class's onClick through
 * setListener, while reusing one Dialog object across calls. onClick records the chosen reason
 * text and recolors the rows. The ok button closes the dialog and passes sessionId and reason to
 * sendReportMsg, which shows the shared WaitDialog during the POST and reports the outcome in a
 * toast.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;
import com.obderio.util.StringUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class ReportMsgDialog implements View.OnClickListener {
	private LinearLayout kind1, kind2, kind3, kind4, kind5, kind6;
	private ImageView iv_kind1, iv_kind2, iv_kind3, iv_kind4, iv_kind5, iv_kind6;
	private Button cancel, ok;
	private TextView tv_kind1, tv_kind2, tv_kind3, tv_kind4, tv_kind5, tv_kind6;
	/**
	 * Index i holds the reason for row kind(i+1), and the literal text is what gets sent, so
	 * editing these strings changes what the server receives.
	 */
	private String[] reasonTexts = { "人身攻击", "暴力色情", "谣言", "广告", "违反法律", "其他" };
	/**
	 * The text that the ok button sends; it starts at the first entry, so pressing ok without
	 * tapping a row reports with reasonTexts[0].
	 */
	private String reason = reasonTexts[0];

	private Context mContext;
	private Dialog reportSelectDialog;
	private String sessionId;

	/**
	 * Icons and labels kept in row order so setGrayColors can reset all six by index; findView
	 * clears and refills both lists for each new layout.
	 */
	private ArrayList<ImageView> imgList = new ArrayList<ImageView>();
	private ArrayList<TextView> textList = new ArrayList<TextView>();

	public ReportMsgDialog(Context mContext, String sessionId) {
		this.mContext = mContext;
		this.sessionId = sessionId;
	}

	public void showRegisterDialog() {
		// Without a session id there is nothing to report against, so no dialog is shown.
		if (StringUtil.isNullOrEmpty(sessionId)) {
			return;
		}
		View registDialog = LayoutInflater.from(mContext).inflate(R.layout.report_msg_dialog, null);
		// Resets the selection on each opening so a choice made in an earlier opening is not sent
		// again.
		reason = reasonTexts[0];
		findView(registDialog);
		setListener();

		// The Dialog is created once per instance and reused; setContentView below swaps in the
		// newly inflated layout.
		if (reportSelectDialog == null)
			reportSelectDialog = new Dialog(mContext, R.style.dialog);
		reportSelectDialog.setCancelable(true);
		reportSelectDialog.setContentView(registDialog);
		Window dialogWindow = reportSelectDialog.getWindow();
		// The cast requires mContext to be an Activity; any other Context throws
		// ClassCastException here.
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// For example, a 1080-pixel-wide display gives a 918-pixel-wide dialog.
		p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的85%

		// The back key still closes it (cancelable), but touches outside the dialog do not.
		reportSelectDialog.setCanceledOnTouchOutside(false);

		dialogWindow.setAttributes(p);
		if (!reportSelectDialog.isShowing())
			reportSelectDialog.show();
	}

	/**
	 * 找到对应的控件
	 * 
	 */
	private void findView(View v) {
		kind1 = (LinearLayout) v.findViewById(R.id.report_kind1);
		kind2 = (LinearLayout) v.findViewById(R.id.report_kind2);
		kind3 = (LinearLayout) v.findViewById(R.id.report_kind3);
		kind4 = (LinearLayout) v.findViewById(R.id.report_kind4);
		kind5 = (LinearLayout) v.findViewById(R.id.report_kind5);
		kind6 = (LinearLayout) v.findViewById(R.id.report_kind6);

		cancel = (Button) v.findViewById(R.id.cancel_rep);
		ok = (Button) v.findViewById(R.id.ok_rep);

		iv_kind1 = (ImageView) v.findViewById(R.id.iv_kind1);
		iv_kind2 = (ImageView) v.findViewById(R.id.iv_kind2);
		iv_kind3 = (ImageView) v.findViewById(R.id.iv_kind3);
		iv_kind4 = (ImageView) v.findViewById(R.id.iv_kind4);
		iv_kind5 = (ImageView) v.findViewById(R.id.iv_kind5);
		iv_kind6 = (ImageView) v.findViewById(R.id.iv_kind6);
		imgList.clear();
		imgList.add(iv_kind1);
		imgList.add(iv_kind2);
		imgList.add(iv_kind3);
		imgList.add(iv_kind4);
		imgList.add(iv_kind5);
		imgList.add(iv_kind6);

		tv_kind1 = (TextView) v.findViewById(R.id.tv_kind1);
		tv_kind2 = (TextView) v.findViewById(R.id.tv_kind2);
		tv_kind3 = (TextView) v.findViewById(R.id.tv_kind3);
		tv_kind4 = (TextView) v.findViewById(R.id.tv_kind4);
		tv_kind5 = (TextView) v.findViewById(R.id.tv_kind5);
		tv_kind6 = (TextView) v.findViewById(R.id.tv_kind6);
		textList.clear();
		textList.add(tv_kind1);
		textList.add(tv_kind2);
		textList.add(tv_kind3);
		textList.add(tv_kind4);
		textList.add(tv_kind5);
		textList.add(tv_kind6);
	}

	/**
	 * 设置监听
	 * 
	 */
	private void setListener() {
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		kind1.setOnClickListener(this);
		kind2.setOnClickListener(this);
		kind3.setOnClickListener(this);
		kind4.setOnClickListener(this);
		kind5.setOnClickListener(this);
		kind6.setOnClickListener(this);
	}

	/**
	 * 关闭对话框
	 */
	public void dismisssRegisterDialog() {
		if (reportSelectDialog != null && reportSelectDialog.isShowing())
			reportSelectDialog.dismiss();
	}

	/**
	 * 是否已经显示
	 */
	public boolean isShowing() {
		if (reportSelectDialog != null && reportSelectDialog.isShowing())
			return true;
		else
			return false;
	}

	@Override
	public void onClick(View v) {
		// Each row sets reason to its text and highlights only itself; cancel closes without
		// sending; ok closes this dialog before sending, so the wait dialog is the only one left
		// on screen.
		switch (v.getId()) {
		case R.id.report_kind1:
			reason = reasonTexts[0];
			setRedColors(iv_kind1, tv_kind1);
			break;
		case R.id.report_kind2:
			reason = reasonTexts[1];
			setRedColors(iv_kind2, tv_kind2);
			break;
		case R.id.report_kind3:
			reason = reasonTexts[2];
			setRedColors(iv_kind3, tv_kind3);
			break;
		case R.id.report_kind4:
			reason = reasonTexts[3];
			setRedColors(iv_kind4, tv_kind4);
			break;
		case R.id.report_kind5:
			reason = reasonTexts[4];
			setRedColors(iv_kind5, tv_kind5);
			break;
		case R.id.report_kind6:
			reason = reasonTexts[5];
			setRedColors(iv_kind6, tv_kind6);
			break;
		case R.id.cancel_rep:
			dismisssRegisterDialog();
			break;
		case R.id.ok_rep:
			dismisssRegisterDialog();
			sendReportMsg(sessionId, reason);
			break;
		default:
			break;
		}

	}

	/**
	 * Grays all six rows first, so exactly one row stays highlighted; the selected icon becomes
	 * circle_red and its label takes the text_blue color.
	 */
	private void setRedColors(ImageView imageView, TextView textView) {
		setGrayColors();
		imageView.setImageResource(R.drawable.circle_red);
		textView.setTextColor(mContext.getResources().getColor(R.color.text_blue));
	}

	private void setGrayColors() {
		// The bound of 6 relies on findView having put six entries in each list; a click reaching
		// here before findView ran would go out of range.
		for (int i = 0; i < 6; i++) {
			imgList.get(i).setImageResource(R.drawable.gender_dialog_gray);
			textList.get(i).setTextColor(mContext.getResources().getColor(R.color.text_gray));
		}
	}

	private void sendReportMsg(String sessionId, String reason) {
		// WaitDialog is a single shared instance, so setContext points it at this context before
		// showDialog casts that context to Activity.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(mContext);
		dialog.showDialog();
		HttpClientUtil httpclient = HttpClientUtil.getHttpClientInstance().setContext(mContext);
		RequestParams rp = AddParams.getInstance().reportMsgParams(sessionId, reason);
		// Posts to messages/report_chat with MyApplication.token as the header value and params
		// built from sessionId and reason.
		httpclient.postWithHeaderAndParams("messages/report_chat", MyApplication.token, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is read as JSON: a code of "10000" shows the success toast, and any
				// other code shows the server's message field.
				JSONObject jsonObject = JSONObject.parseObject(new String(arg2));
				if ("10000".equals(jsonObject.getString("code")))
					ShowToast.showToastMsg(mContext, "举报成功");
				else
					ShowToast.showToastMsg(mContext, jsonObject.getString("message"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network or HTTP-level failure shows a fixed failure toast instead of a server
				// message.
				ShowToast.showToastMsg(mContext, "举报失败");
			}

			@Override
			public void onFinish() {
				// onFinish runs after either onSuccess or onFailure, so the wait dialog closes in
				// both cases.
				dialog.dismisssDialog();
			}

		});
	}
}
