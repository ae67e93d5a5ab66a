package com.obderio.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obderio.adapter.CaptionListAdapter;
import com.obderio.bean.Caption;
import com.obderio.toast.ToastUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Builds the caption list from the template response. Only code "10000" counts as success.
 */
class CaptionActivity$CaptionHandler extends AsyncHttpResponseHandler {
	
	final CaptionActivity activity;
	
	CaptionActivity$CaptionHandler(CaptionActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		ToastUtil.show(this.activity, "字幕样例列表加载失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String result = new String(responseBody);
		JSONObject json = JSONObject.parseObject(result);
		String code = json.getString("code");
		if ("10000".equals(code)) {
			JSONArray dataList = json.getJSONArray("result");
			// Without a "result" array, captions keep their earlier value and the adapter is built
			// from whatever that filters to.
			if (dataList != null) {
				activity.captions = new ArrayList();
				for (int i = 0; i < dataList.size(); i++) {
					JSONObject data = dataList.getJSONObject(i);
					Caption caption = new Caption(data.getString("cn"), data
							.getString("en"), data.getString("tag"));
					activity.captions.add(caption);
				}
			}
			// Starts on the first tag, 表白, matching the category button checked in onCreate.
			activity.adapter = new CaptionListAdapter(this.activity, activity
					.filterCaptions("表白"));
			activity.list.setAdapter(activity.adapter);
		}
	}

}
