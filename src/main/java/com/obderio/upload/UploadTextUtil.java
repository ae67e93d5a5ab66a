/*
 * Sends plain-text chat messages through one shared instance and tracks each send in the local
 * message store. Callers get the instance, call init with context, session id and the shared
 * message list, then sendPrivateMsg; init must run first because the send and its callbacks read
 * those fields. Each send builds a new AsyncMsgProcessHandler that inserts a placeholder row in
 * onStart and updates it from the server reply, a shield result or a failure. The callbacks read
 * sessionId and Items from the shared instance when they run, so a later init call is seen by
 * replies still in flight.
 */
package com.obderio.upload;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.application.MyApplication;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.StringUtil;
import com.obderio.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * 发送纯文本私信及聊天室消息
 * 
 */
public class UploadTextUtil {
	private Context context;
	private HttpClientUtil http;
	/**
	 * Only the last element is read, to place the new message's date and msg_id after it.
	 */
	private LinkedList<JpushMessageBean> Items;
	private String sessionId;
	private SQLiteDBHelperManager helperUtil;
	/**
	 * Shared by every handler; init sets it to GMT.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
			Locale.CHINA);
	/**
	 * Each send gets its own handler, so its bean and updateMark belong to that send's onStart.
	 */
	private AsyncMsgProcessHandler asyncMsgHandler;

	private UploadTextUtil() {
	}

	private static UploadTextUtil uploadTextUtil;

	/**
	 * Created on the first call and reused, so all callers share its context, session and list.
	 */
	public static UploadTextUtil getInstance() {
		if (uploadTextUtil == null) {
			uploadTextUtil = new UploadTextUtil();
		}
		return uploadTextUtil;
	}

	/**
	 * Overwrites the shared context, list and session on every call and returns the same instance
	 * for chaining; the database helper is fetched only the first time.
	 */
	public UploadTextUtil init(Context context, String sessionId,
			LinkedList<JpushMessageBean> Items) {
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		this.context = context;
		this.Items = Items;
		this.sessionId = sessionId;

		if (helperUtil == null) {
			helperUtil = SQLiteDBHelperManager.getInstance(context);
		}
		return uploadTextUtil;

	}

	/**
	 * 用于发送纯文本消息
	 * 
	 * @param content
	 *            消息内容
	 */
	public void sendPrivateMsg(String content) {
		// When StringUtil.isNullOrEmpty accepts the session id, the send stops with a toast and
		// neither a request nor a placeholder row is made.
		if (StringUtil.isNullOrEmpty(sessionId)) {
			ShowToast.showToastMsg(context, "网络请求失败");
		} else {
			// The HTTP client is bound to the context seen on the first send and then reused.
			if (http == null) {
				http = HttpClientUtil.getHttpClientInstance().setContext(
						context);
			}
			AddParams params = AddParams.getInstance();
			RequestParams rp = params.addSendPrivateMsg(sessionId, content);
			asyncMsgHandler = new AsyncMsgProcessHandler();
			// The content is handed to the handler so onStart can store it in the placeholder.
			asyncMsgHandler.setContent(content);
			http.postWithHeaderAndParams("messages/session/send_chat",
					MyApplication.token, rp, asyncMsgHandler);
		}

	}

	/**
	 * 发送纯文本私信的回调类
	 * 
	 * 
	 */
	private class AsyncMsgProcessHandler extends AsyncHttpResponseHandler {

		/**
		 * Provisional msg_id from onStart, kept so each updateDb call still gets it after
		 * onSuccess replaces the bean's msg_id with the server's.
		 */
		float updateMark;
		JpushMessageBean bean;
		private String content;

		public void setContent(String content) {
			this.content = content;
		}

		@Override
		public void onStart() {
			bean = new JpushMessageBean();
			bean.setContent(content);
			String date = sdf.format(new Date());
			// If the clock reads earlier than the newest listed message, the date is moved to one
			// second after it, e.g. last 12:30:00 with clock 12:29:58 gives 12:30:01.
			if (Items != null && Items.size() > 0) {
				long last = TimeUtil.getMillisecond(Items.getLast().getDate());
				long cur = TimeUtil.getMillisecond(date);
				if (cur - last < 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(last + 1000);
					date = sdf.format(calendar.getTime());
				}
			}

			bean.setDate(date);
			bean.setFrom(MyApplication.userAlias);
			bean.setId(String.valueOf(System.currentTimeMillis()));
			bean.setIsRead(1);
			// Provisional id is the newest listed msg_id plus 0.01, e.g. 7.0 gives 7.01; an empty
			// or missing list gives 0.01.
			if (Items != null && Items.size() > 0) {
				bean.setMsg_id(Items.getLast().getMsg_id() + 0.01f);
			} else {
				bean.setMsg_id(0.01f);
			}
			updateMark = bean.getMsg_id();
			bean.setMsg_type("5000");
			bean.setSessionId(sessionId);
			bean.setIsSendFailed(0);
			bean.setIsSending(1);
			// Placeholder written as sending and not failed; every later branch calls updateDb
			// rather than inserting again.
			JsonParserUtil.insertMsgDb(context, bean, 1);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			ShowToast.showToastMsg(context, "请检查您的网络连接!");
			// bean is null only while onStart has not run, and then no row was written to mark.
			if (bean != null) {
				bean.setIsSendFailed(1);
				bean.setIsSending(0);

				JsonParserUtil.updateDb(context, bean, updateMark, null,
						sessionId);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String msg = new String(responseBody);

			JSONObject jsonObject = JSONObject.parseObject(msg);
			// Code 10000 copies the server's sender, id, msg_id and recipient into the bean and
			// clears the sending, failed and shield flags.
			if ("10000".equals(jsonObject.getString("code"))) {
				if (bean != null) {
					JSONObject json = jsonObject.getJSONObject("result");
					String from = json.getString("from");
					String id = json.getString("id");
					float msg_id = json.getFloatValue("msg_id");
					String to = json.getString("to");

					bean.setFrom(from);
					bean.setId(id);
					bean.setMsg_id(msg_id);
					bean.setTo(to);
					bean.setIsSendFailed(0);
					bean.setIsSending(0);
					bean.setShield(0);
					JsonParserUtil.updateDb(context, bean, updateMark,
							null, sessionId);

				}
			} else if ("30001".equals(jsonObject.getString("code"))) {
				// Code 30001 writes the returned shield value to the Session row and marks the
				// message shielded; a missing result leaves the placeholder marked as sending.
				JSONObject result = jsonObject.getJSONObject("result");
				if (result != null) {
					int shield = result.getIntValue("shield");
					if (bean != null) {
						bean.setIsSendFailed(0);
						bean.setIsSending(0);
						bean.setShield(1);
						// quotes doubled so the id stays inside the SQL literal
						String sql = "update Session set shield=" + shield
								+ " where sessionId='"
								+ String.valueOf(sessionId).replace("'", "''") + "'";
						helperUtil.updateSql(sql);
						JsonParserUtil.updateDb(context, bean, updateMark,
								null, sessionId);
					}
				}
			} else {
				// Any other code shows a fixed toast and marks the placeholder failed.
				ShowToast.showToastMsg(context, "私信发送失败");
				if (bean != null) {
					bean.setIsSendFailed(1);
					bean.setIsSending(0);
					JsonParserUtil.updateDb(context, bean, updateMark, null,
							sessionId);
				}
			}
		}

	};
}
