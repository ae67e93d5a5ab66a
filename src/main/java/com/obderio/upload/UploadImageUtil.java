/*
 * Sends one image message for a chat session and mirrors its progress in the local message store.
 * The constructor fixes the context, session, shared message list and local file path, and
 * uploadPrivateMsgImage posts the image bytes held in MyApplication.bitmapByte together with the
 * bitmap's size. The anonymous handler inserts a placeholder row in onStart, marked as sending. It
 * then rewrites that message through JsonParserUtil.updateDb with the server result, a shield flag
 * or a failure mark, each time passing the provisional msg_id it kept.
 */
package com.obderio.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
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
import com.obderio.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * 
 * 发送带图片的私信及聊天室消息
 * 
 */
public class UploadImageUtil {
	private Context context;
	private String sessionId;
	/**
	 * Shared with the caller; only its last element is read, to place the new message's date and
	 * msg_id after it.
	 */
	public LinkedList<JpushMessageBean> Items;
	private SQLiteDBHelperManager helperUtil;
	private String url;
	/**
	 * Formats dates as second-precision text; the constructor switches it to GMT before any send
	 * uses it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
			Locale.CHINA);

	public UploadImageUtil(Context context, String sessionId,
			LinkedList<JpushMessageBean> Items, String bitMapUrl) {
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		this.context = context;
		this.sessionId = sessionId;
		this.url = bitMapUrl;
		this.Items = Items;
		if (helperUtil == null) {
			helperUtil = SQLiteDBHelperManager.getInstance(context);
		}

	}

	/**
	 * 发送私信或聊天中带图片的消息
	 * 
	 * @param bitmap
	 */
	public void uploadPrivateMsgImage(final Bitmap bitmap) {
		final HttpClientUtil http = HttpClientUtil.getHttpClientInstance()
				.setContext(context);
		AddParams params = AddParams.getInstance();
		// The uploaded bytes come from MyApplication.bitmapByte, not from the bitmap, which only
		// supplies width and height, so the caller must fill bitmapByte with this image first.
		RequestParams rp = params.addSendPrivateMsgWithImage(sessionId,
				MyApplication.bitmapByte, bitmap.getWidth(),
				bitmap.getHeight());
		http.postWithHeaderAndParams("messages/session/send_chat",
				MyApplication.token, rp, new AsyncHttpResponseHandler() {
					// Provisional msg_id chosen in onStart; it keeps that value after onSuccess
					// replaces the bean's msg_id with the server's, and every updateDb call
					// receives it.
					float updateMark;
					JpushMessageBean bean;

					@Override
					public void onStart() {
						bean = new JpushMessageBean();
						String date = sdf.format(new Date());
						// Keeps the new message from dating before the newest listed one: if the
						// clock reads earlier than that message's date, the date becomes one
						// second after it, e.g. last 10:00:05 with clock 10:00:03 gives 10:00:06.
						if (Items != null && Items.size() > 0) {
							long last = TimeUtil.getMillisecond(Items.getLast()
									.getDate());
							long cur = TimeUtil.getMillisecond(date);
							if (cur - last < 0) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(last + 1000);
								date = sdf.format(calendar.getTime());
							}
						}
						bean.setDate(date);
						bean.setFrom(MyApplication.userAlias);
						bean.setIsRead(1);
						bean.setId(String.valueOf(System.currentTimeMillis()));
						// Until the server answers, the placeholder refers to the local file path.
						bean.setUrl("file://" + url);
						bean.setContentImgHeight(bitmap.getHeight());
						bean.setContentImgWidth(bitmap.getWidth());
						// Provisional id just above the newest listed one, e.g. 42.0 gives 42.01;
						// with an empty or missing list it is 0.01.
						if (Items != null && Items.size() > 0) {
							bean.setMsg_id(Items.getLast().getMsg_id()+0.01f);
						}else {
							bean.setMsg_id(0.01f);
						}
						updateMark = bean.getMsg_id();
						bean.setMsg_type("5000");
						bean.setSessionId(sessionId);
						bean.setIsSendFailed(0);
						bean.setIsSending(1);
						bean.setContent("[图片]");
						// The placeholder is written before any reply arrives, marked sending and
						// not failed; every later branch calls updateDb instead of inserting
						// again.
						JsonParserUtil.insertMsgDb(context, bean, 1);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Transport failure keeps the placeholder but marks it failed and no
						// longer sending.
						ShowToast.showToastMsg(context, "图片发送失败!");
						bean.setIsSendFailed(1);
						bean.setIsSending(0);
						JsonParserUtil.updateDb(context, bean, updateMark,
								null, sessionId);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String msg = new String(responseBody);
						JSONObject jsonObject = JSONObject.parseObject(msg);
						// Code 10000 carries the server's id, msg_id, recipient and attachment
						// list; only the first attachment is read, and its file key, remote url
						// and size replace the local values.
						if ("10000".equals(jsonObject.getString("code"))) {
							JSONObject resultObj = jsonObject
									.getJSONObject("result");
							String id = resultObj.getString("id");
							float msg_id = resultObj.getFloatValue("msg_id");
							String to = resultObj.getString("to");

							JSONArray array = resultObj
									.getJSONArray("attachment");

							JSONObject objAtta = array.getJSONObject(0);

							String attachment = objAtta.getString("file_key");
							String bigImgUrl = objAtta.getString("url");

							int imgW = objAtta.getIntValue("width");
							int imgH = objAtta.getIntValue("height");

							bean.setId(id);
							bean.setIsRead(1);
							bean.setMsg_id(msg_id);
							bean.setSessionId(sessionId);
							bean.setTo(to);
							bean.setAttachment(attachment);
							bean.setContentImgHeight(imgH);
							bean.setContentImgWidth(imgW);
							bean.setUrl(bigImgUrl);
							bean.setIsSendFailed(0);
							bean.setIsSending(0);
							bean.setShield(0);

							// Only this branch passes the remote image url to updateDb; the others
							// pass null.
							JsonParserUtil.updateDb(context, bean, updateMark,
									bigImgUrl, sessionId);
						} else if ("30001".equals(jsonObject
								.getString("code"))) {
							// Code 30001 stores the returned shield value on the Session row and
							// marks the message shielded, neither sending nor failed; without a
							// result object nothing changes and the placeholder stays marked as
							// sending.
							JSONObject resultObj = jsonObject
									.getJSONObject("result");
							if (resultObj != null) {
								int shield = resultObj.getIntValue("shield");
								if (bean != null) {
									bean.setIsSendFailed(0);
									bean.setIsSending(0);
									bean.setShield(1);
									// quotes doubled so the id stays inside the SQL literal
									String sql = "update Session set shield="
											+ shield + " where sessionId='"
											+ String.valueOf(sessionId).replace("'", "''") + "'";
									helperUtil.updateSql(sql);
									JsonParserUtil.updateDb(context, bean,
											updateMark, null, sessionId);
								}
							}
						} else {
							// Any other code shows the server's own message text and marks the
							// placeholder failed.
							ShowToast.showToastMsg(context,
									jsonObject.getString("message"));
							bean.setIsSendFailed(1);
							bean.setIsSending(0);
							JsonParserUtil.updateDb(context, bean, updateMark,
									null, sessionId);
						}

					}
				});
	}
}
