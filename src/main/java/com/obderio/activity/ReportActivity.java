/*
 * Shows a single-choice list of six report categories for the message whose id comes in the
 * launching intent, then posts the chosen category to "feeds/report". Each row tap in onItemClick
 * updates the adapter's selection map so at most one row stays checked, keeps reportReason in step
 * with it, and switches the submit button's look through changeTiltleButton. onClick sends only
 * when both an id and a reason are present. reportMsg shows a wait dialog, sends with the
 * application token, and closes the screen when the response code is "10000".
 */
package com.obderio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.adapter.ReportAdapter;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ReportActivity extends BaseActivitys implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	// 第一步：定义控件
	private ListView list_item;
	private ImageView backImage;
	private Button reportSubmit;
	private ReportAdapter adapter;
	/**
	 * Row labels in display order; the list position of a row is its index here, and the array is
	 * static, so every instance shares it.
	 */
	private static String[] name = new String[] { "色情", "欺诈", "骚扰", "人身攻击",
			"敏感信息", "其他" };
	/**
	 * Position of the row chosen last, or -1 before any tap; onItemClick uses it to uncheck that
	 * row when another one is picked.
	 */
	private int listPosition = -1;
	private String msgId;
	/**
	 * Text of the row that is currently checked; empty means nothing is chosen, and onClick then
	 * refuses to submit.
	 */
	private String reportReason = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report);
		ScreenManager.addToManager(this);
		// 第二步：控件初始化控件
		list_item = (ListView) findViewById(R.id.listview_lv);
		reportSubmit = (Button) findViewById(R.id.report_submit);
		backImage = (ImageView) findViewById(R.id.back);

		// 第三步：设置监听器
		reportSubmit.setOnClickListener(this);
		backImage.setOnClickListener(this);

		// 第四步:初始化数据
		reportSubmit.setBackgroundColor(Color.parseColor("#dddddd"));
		reportSubmit.setTextColor(Color.parseColor("#888888"));
		initData();
	}

	/**
	 * 描述：初始化数据
	 */
	private void initData() {
		// Null when the caller passed no "msgId"; onClick then shows the toast instead of sending.
		msgId = getIntent().getStringExtra("msgId");
		List<Map<String, Object>> Items = new ArrayList<Map<String, Object>>();
		// One map per label, in label order, each starting unchecked.
		for (int i = 0; i < name.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Receive_name", name[i]);
			map.put("checkbox_name", false);
			Items.add(map);
		}
		adapter = new ReportAdapter(Items, this);
		list_item.setAdapter(adapter);
		list_item.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The reason is taken from the tapped row's own text view, so it is the label as
		// displayed, trimmed.
		TextView tv = (TextView) view.findViewById(
				R.id.Receive_name);

		// Tapping the already chosen row toggles it: tap row 2 and it is checked; tap it again and
		// it is cleared with an empty reason; a third tap checks it again.
		if (listPosition == position) {
			if (adapter.getIsSelected().get(position)) {
				adapter.getIsSelected().put(position, false);
				changeTiltleButton(false);
				reportReason = "";
			} else {
				adapter.getIsSelected().put(position, true);
				changeTiltleButton(true);
				reportReason = tv.getText().toString().trim();
			}
		} else {
			// A different row is checked first, then the previous one is cleared. For example,
			// with listPosition 1, tapping row 4 sets 4 to true and 1 to false, and listPosition
			// becomes 4, so only one entry is true.
			adapter.getIsSelected().put(position, true);
			changeTiltleButton(true);
			reportReason = tv.getText().toString().trim();
			if (listPosition != -1) {
				adapter.getIsSelected().put(listPosition, false);
			}
			listPosition = position;
		}
		// Rebinds the visible rows so that their check state matches the map just changed.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 描述：按钮可点击和不可点击对应的状态
	 * 
	 * @param flag
	 */
	private void changeTiltleButton(boolean flag) {
		// The clickable state follows flag; true gives the active colours and false restores the
		// starting look.
		if (flag) {
			reportSubmit.setClickable(flag);
			reportSubmit.setBackgroundColor(Color.parseColor("#FFFFFF"));
			reportSubmit.setTextColor(Color.parseColor("#FF6633"));
		} else {
			reportSubmit.setClickable(flag);
			reportSubmit.setBackgroundColor(Color.parseColor("#dddddd"));
			reportSubmit.setTextColor(Color.parseColor("#888888"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ScreenManager.allActivityList.remove(this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right,R.anim.push_in_to_left);
			break;
		case R.id.report_submit:
			// Both are required: without an id there is nothing to report, and an empty reason
			// means no row is checked.
			if (msgId != null && !"".equals(reportReason)){
				reportMsg(msgId, reportReason);
			}else{
				ShowToast.showToastMsg(getApplicationContext(), "您还没有选择举报类型哟!");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 方法描述：举报
	 * 
	 */
	private void reportMsg(String msgId, String content) {
		HttpClientUtil http = new HttpClientUtil(this);
		AddParams addParams = AddParams.getInstance();
		RequestParams params = addParams.addReportParams(msgId, content);
		// The shared WaitDialog is bound to this activity and dismissed in onFinish, whether the
		// request succeeds or fails.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		// The request is authenticated with the token held in MyApplication.
		http.postWithHeaderAndParams("feeds/report",
				com.obderio.application.MyApplication.token, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] res,
							Throwable arg3) {
						ShowToast.showToastMsg(getApplicationContext(),
								"网络请求失败,请重试!");
					}

					@Override
					public void onFinish() {
						dialog.dismisssDialog();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] res) {
						// Parses the body as JSON; a "code" of "10000" counts as success, and any
						// other value shows the server's "message".
						JSONObject object = JSONObject
								.parseObject(new String(res));
						String code = object.getString("code");
						if ("10000".equals(code)) {
							ShowToast.showToastMsg(getApplicationContext(),
									"举报成功!");
							// On success the screen closes the same way the back button does.
							ScreenManager.allActivityList.remove(ReportActivity.this);
							finish();
							overridePendingTransition(
									R.anim.push_out_to_right,
									R.anim.push_in_to_left);
						} else {
							ShowToast.showToastMsg(getApplicationContext(),
									object.getString("message"));
						}
					}
				});
	}
}
