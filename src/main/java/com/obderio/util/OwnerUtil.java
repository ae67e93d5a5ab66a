/*
 * Fetches the user's own profile from users/profile, stores it as the "我" contact in the local
 * Owner table and in MyApplication, and falls back to the stored row when the request fails.
 * getMyOwnerInfo returns a ContactBean at once and fills it later in the HTTP callback. Callers
 * learn the data is ready through message 1 on the handler passed to the constructor. Database
 * writes run on ThreadPoolUtil; readOwnerInfo runs on the failure callback's thread.
 */
package com.obderio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;

import org.apache.http.Header;

public class OwnerUtil {

	/**
	 * android上下文
	 */
	private Context context;

	/**
	 * 本地SQLite数据库操作
	 */
	private SQLiteDBHelperManager sqlite;

	/**
	 * 用户属性
	 */
	ContactBean myContactBean;

	/**
	 * 主线程Handler
	 */
	private Handler handler;

	/**
	 * handler may be null, and every send checks for that.
	 */
	public OwnerUtil(Context context, Handler thisHandler) {
		this.context = context;
		handler = thisHandler;
		sqlite = SQLiteDBHelperManager.getInstance(context);
	}

	/**
	 * 请求 "我"这个身份的联系人信息
	 * 
	 * @return
	 */
	public ContactBean getMyOwnerInfo() {
		// Each call creates a new bean. The returned object stays empty until a callback fills it,
		// so read it only after the handler receives message 1.
		myContactBean = new ContactBean();
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance()
				.setContext(context);
		http.getWithheader("users/profile", MyApplication.token,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure, the last stored Owner row fills the bean instead, and
						// readOwnerInfo sends message 1 itself.
						readOwnerInfo(myContactBean);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						JSONObject message = JSONObject.parseObject(result);
						// Only code "10000" counts as success. Any other code shows the server
						// message as a toast and sends no handler message, so the bean stays
						// empty.
						if ("10000".equals(message.getString("code"))) {
							setOwnerInfo(myContactBean, message.getJSONObject("result"));
							if (handler != null)
								handler.sendEmptyMessage(1);
						} else {
							ShowToast.showToastMsg(context,
									message.getString("message"));
						}
					}
				});

		return myContactBean;
	}

	/**
	 * 用users/profile返回的result填写 "我"这个身份的联系人信息，保存后设为MyApplication.ownerInfo
	 */
	public void setOwnerInfo(ContactBean myContactBean, JSONObject data) {
		myContactBean.setMobile(data.getString("mobile"));
		MyApplication.phoneNumber = data
				.getString("mobile");
		// Also sets MyApplication.phoneNumber and userAlias, and stores the alias in the "uyan"
		// preferences through LocalFileUtil.
		MyApplication.userAlias = data.getString("alias");
		LocalFileUtil.getInstance().setContext(context).saveUserAliases(MyApplication.userAlias);
		myContactBean.setName("我");
		JSONObject profile = data.getJSONObject("profile");
		// fastjson's getIntValue returns 0 for a missing key, so an absent count reads as zero
		// instead of failing.
		myContactBean.setAdmirationCount(profile
				.getIntValue("admirationCount"));
		myContactBean.setAnonymousAvatar(profile
				.getIntValue("anonymousAvatar"));
		myContactBean.setDespiseCount(profile
				.getIntValue("despiseCount"));
		myContactBean.setSecretLoveCount(profile
				.getIntValue("secretLoveCount"));
		JSONObject avatar = profile.getJSONObject("avatar");
		// The avatar is optional; without it, the file key and url keep whatever values the bean
		// already held.
		if (avatar != null) {
			myContactBean.setFileKey(avatar
					.getString("file_key"));
			myContactBean.setUrl(avatar.getString("url"));
		}
		myContactBean.setGender(profile
				.getString("gender"));
		myContactBean.setAttentionCount(profile
				.getIntValue("attention"));
		// The save runs on a pool thread, so ownerInfo is assigned before the row is actually
		// written.
		saveOwnerInfo(myContactBean);
		MyApplication.ownerInfo = myContactBean;
	}

	/**
	 * 保存 "我"这个身份的联系人信息
	 * 
	 * @param myContactBean
	 */
	private void saveOwnerInfo(final ContactBean myContactBean) {
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				// Works as an upsert keyed on mobile: an existing row is updated, otherwise a new
				// row is inserted.
				String sql = "select mobile from Owner where mobile=?";
				Cursor cursor = sqlite.queryWithSql(sql,
						new String[] { String.valueOf(myContactBean.getMobile()) });
				ContentValues values = new ContentValues();
				values.put("mobile", myContactBean.getMobile());
				values.put("name", myContactBean.getName());
				// The avatar url is stored in the fileKey column, and readOwnerInfo reads that
				// column back into url, so the two stay paired.
				values.put("fileKey", myContactBean.getUrl());
				values.put("relation", myContactBean.getRelation());
				values.put("gender", myContactBean.getGender());
				values.put("admirationCount", myContactBean.getAdmirationCount());
				values.put("despiseCount", myContactBean.getDespiseCount());
				values.put("secretLoveCount", myContactBean.getSecretLoveCount());
				values.put("attentionCount", myContactBean.getAttentionCount());
				values.put("isWeb", 1);
				values.put("anonymousAvatar", myContactBean.getAnonymousAvatar());
				boolean exists = cursor != null && cursor.moveToFirst();
				if (cursor != null) {
					cursor.close();
				}
				if (exists) {
					sqlite.update("Owner", values, "mobile=?",
							new String[] { myContactBean.getMobile() });
				} else {
					sqlite.insert("Owner", values);
				}
			}
		});
	}

	/**
	 * 读取 "我"这个身份的联系人信息
	 * 
	 * @param myContactBean
	 * @return
	 */
	private ContactBean readOwnerInfo(ContactBean myContactBean) {
		String sql = "select * from Owner";
		// Reads only the first Owner row. With no row, the bean stays empty and ownerInfo is left
		// unchanged, but message 1 is still sent.
		Cursor c = sqlite.queryWithSql(sql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				myContactBean.setMobile(c
						.getString(c.getColumnIndex("mobile")));
				myContactBean.setName(c.getString(c.getColumnIndex("name")));
				myContactBean.setUrl(c.getString(c.getColumnIndex("fileKey")));
				myContactBean.setRelation(c.getInt(c.getColumnIndex("relation")));
				myContactBean.setGender(c.getString(c.getColumnIndex("gender")));
				myContactBean.setAdmirationCount(c.getInt(c.getColumnIndex("admirationCount")));
				myContactBean.setDespiseCount(c.getInt(c.getColumnIndex("despiseCount")));
				myContactBean.setSecretLoveCount(c.getInt(c.getColumnIndex("secretLoveCount")));
				myContactBean.setAttentionCount(c.getInt(c.getColumnIndex("attentionCount")));
				myContactBean.setWeb(true);
				myContactBean.setAnonymousAvatar(c.getInt(c.getColumnIndex("anonymousAvatar")));
				MyApplication.ownerInfo = myContactBean;
			}
			c.close();
		}
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
		return myContactBean;
	}

}
