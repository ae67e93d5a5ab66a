package com.obderio.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obderio.toast.ToastUtil;

import org.apache.http.Header;

/**
 * Puts the first trans_result entry's dst into the foreign field and ignores any further entries.
 */
class CaptionActivity$ResponseHandler extends AsyncHttpResponseHandler {
	final CaptionActivity activity;
	CaptionActivity$ResponseHandler(CaptionActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		ToastUtil.show(this.activity, "网络请求失败，请重试");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// 百度翻译
		String result = new String(responseBody);
		JSONObject json = JSONObject.parseObject(result);
		JSONArray dataList = json.getJSONArray("trans_result");
		// A missing or empty trans_result leaves the foreign field unchanged.
		if (dataList != null && dataList.size() > 0) {
			JSONObject data = dataList.getJSONObject(0);
			String foreign = data.getString("dst");
			if (this.activity.foreignContent != null) {
				this.activity.foreignContent.setText(foreign);
			}
		}
	}
}
