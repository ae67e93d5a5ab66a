/*
 * Base fragment that fetches a person's action list from the server and passes the parsed
 * ActionBean list to a registered listener. onCreate obtains the shared HTTP client, so subclasses
 * must call setListtener and then getPeopleActionsByMobile after onCreate, as AppreciatesFragment
 * does in onActivityCreated. A wait dialog covers each request until it finishes.
 */
package com.obderio.actionBar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.application.MyApplication;
import com.obderio.bean.ActionBean;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BaseFragment extends Fragment {
	private ActionCallbackListener listener;
	private HttpClientUtil http;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client is set only here; calling getPeopleActionsByMobile before onCreate would find
		// http still null.
		http = HttpClientUtil.getHttpClientInstance().setContext(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public void setListtener(ActionCallbackListener listener){
		this.listener = null;
		this.listener = listener;
	}

	/**
	 * Maps feedType to an endpoint: "20" gives admiration/list, "21" gives despise/list and "30"
	 * gives secret_love/list; any other value leaves url empty.
	 */
	public void getPeopleActionsByMobile(String mobile,String feedType){
		AddParams params = AddParams.getInstance();
		String url = "";
		RequestParams rp = params.addPraiseOrScornParams(mobile);
		
		// 20: 赞赏, 21: 鄙视, 30: 暗恋
		if("20".equals(feedType)){
			url += "admiration/list";
		}else if("21".equals(feedType)){
			url += "despise/list";
		}else if("30".equals(feedType)){
			url += "secret_love/list";
		}
		
		// The dialog is shown before the request and dismissed in onFinish, which runs after
		// either success or failure.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(getActivity());
		dialog.showDialog();
		http.getWithheaderAndParams(url, MyApplication.token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				JSONObject object = JSONObject.parseObject(json);
				String code = object.getString("code");
				// Only code "10000" counts as success; any other code sends null to the listener
				// and shows the server's message.
				if ("10000".equals(code)) {
					List<ActionBean> list = new ArrayList<ActionBean>();
					JSONArray jsonArray = object.getJSONArray("result");
					// A missing or empty "result" array still yields an empty list, not null, so
					// the listener can tell an empty success from a failure.
					if(jsonArray != null && jsonArray.size() > 0){
						int count = jsonArray.size();
						for (int i = 0; i < count; i++) {
							JSONObject jsonObject = jsonArray
									.getJSONObject(i);
							ActionBean bean = new ActionBean();
							String time = jsonObject
									.getString("createDateTime");
							int relation = jsonObject
									.getIntValue("pubRelation");
							String sex = jsonObject
									.getString("pubGender");
							String actionId = jsonObject
									.getString("id");
							String targetName = jsonObject
									.getString("targetName");
							String targetMobile = jsonObject
									.getString("targetMobile");

							bean.setPubRelation(relation);
							bean.setTime(time);
							bean.setSex(sex);
							bean.setActionId(actionId);
							bean.setTargetName(targetName);
							bean.setTargetMobile(targetMobile);

							list.add(bean);
						}
					}
					
					if (listener != null) {
						listener.sendMsg(list);
					}

				} else {
					if (listener != null) {
						listener.sendMsg(null);
					}
					// The response can arrive after the fragment has detached, when getActivity()
					// is null, so the toast is skipped then.
					if (getActivity() != null) {
						ShowToast.showToastMsg(getActivity(),
								object.getString("message"));
					}
				}
			}

			@Override
			public void onFinish() {
				dialog.dismisssDialog();
			}
			
			// A network failure only shows a toast and never calls the listener, so whatever the
			// list view already shows stays as it is.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(getActivity() != null){
					ShowToast.showToastMsg(getActivity(), "获取网络数据失败,请重试!");
				}
			}
		});
	}
}
