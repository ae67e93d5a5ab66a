/*
 * Handles JPush broadcasts. Custom messages are parsed, acknowledged to the server, stored locally
 * if new, and then either forwarded inside the app or shown as a notification. When the connection
 * drops, the push service is restarted. onReceive creates the HTTP client, callback and parser the
 * first time it needs them. processCustomMessage loads the message data into CallListener before
 * the parser runs, so call() sees that message. Acknowledgements go through setSingleMsgReceived,
 * and its shared handler retries failed posts.
 */
package com.obderio.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.LaucherActivity;
import com.obderio.activity.System_messageActivity;
import com.obderio.application.MyApplication;
import com.obderio.bean.JpushMessageBean;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.NotificationUtil;
import com.obderio.util.StringUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";
	private CallListener listener;
	/**
	 * One handler instance serves every acknowledgement post from this receiver, so its msgId and
	 * retryCount are shared between messages.
	 */
	private MyHandler handler = new MyHandler();
	private HttpClientUtil clientUtil;
	private JsonParserUtil jsonParserUtil;
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// The client, listener and parser are created on the first broadcast this receiver
		// instance handles and reused after that.
		if(clientUtil == null) {
			clientUtil =  HttpClientUtil.getHttpClientInstance().setContext(context);
		}
		if(listener == null) {
			listener = new CallListener();
		}

		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			if(jsonParserUtil == null) {
				jsonParserUtil = new JsonParserUtil(context, listener);
			}

			processCustomMessage(context, bundle);

		}
		else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction() +" connected:"+connected);
			MyApplication application = MyApplication.getApplication();
			if(application!=null){
				boolean isStop = JPushInterface.isPushStopped(application);
				// The restart happens only when push was not stopped and the connection was lost;
				// a reconnect or a stopped service leaves things alone.
				if(!isStop&&!connected){
					application.startPushService();
				}
			}

		}
	}

	private void processCustomMessage(Context context, Bundle bundle) {

		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		
		// Null or empty extras are ignored, even if a message body is present.
		if(!StringUtil.isNullOrEmpty(extras)) {
			
			try {
				// Parsing checks that the extras are valid JSON; a JSONException skips both the
				// listener update and the parser call, so nothing is stored or shown.
				JSONObject extraJson = new JSONObject(extras);
				
				listener.set(context,extras, message);
				jsonParserUtil.parserMessageJson(context,extraJson.toString(), message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	
	}

	/**
	 * Posts the message id to messages/set_rev with the current token. The id is also kept in the
	 * handler so a failure can resend the same id.
	 */
	private void setSingleMsgReceived(String msgId) {
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addSingleMessageReceived(msgId);
		handler.setMsgId(msgId);
		clientUtil.postWithHeaderAndParams("messages/set_rev", MyApplication.token,rp, handler);
	}
	
	private class CallListener implements JsonParserUtil.CallbackListener {
		private Context context;
		private String extras;
		private String message;
		public void set(Context context, String extras, String message) {
			this.context = context;
			this.extras = extras;
			this.message = message;
		}
		@Override
		public void call(JpushMessageBean bean, boolean msgLocalIsHave) {
			// The receipt is acknowledged before the local-duplicate check, so a message already
			// stored is still reported as received.
			setSingleMsgReceived(bean.getId());
			if(!msgLocalIsHave) {
					/**
					 * 系统消息页面在前台时，5000 类型的消息以状态 1 入库
					 */
				if(System_messageActivity.isForeground) {
					if(!"5000".equals(bean.getMsg_type())) {
						JsonParserUtil.insertDb(context, bean, bean.getIsRead());
					}else {
						JsonParserUtil.insertDb(context, bean, 1);
					}
				}else {
					JsonParserUtil.insertDb(context, bean, bean.getIsRead());
				}
			}
			// While the home or system message screen is visible, the message goes to it as a
			// broadcast limited to this package instead of a notification.
			if(HomeMainActivity.isForeground || System_messageActivity.isForeground) {
				System.out.println("HomeMainActivity.isForeground..........");
				Intent msgIntent = new Intent("com.obderio.jpush.MESSAGE_RECEIVED_ACTION");
				msgIntent.putExtra("extras", extras);
				msgIntent.putExtra("messages", message);
				msgIntent.setPackage(context.getPackageName());
				context.sendBroadcast(msgIntent);
			}
			else {
				// Otherwise a notification that opens LaucherActivity is posted, except for type
				// 4000, which gets no notification.
				if(!"4000".equals(bean.getMsg_type())) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setClass(context, LaucherActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					NotificationUtil.sendNotification(context, bean.getMsgTitle(), bean.getContent(), intent);
					NotificationUtil.notifyMyNotification();
				}
			}  
		}
	}

	/**
	 * 设置消息已收到
	 */
	private class MyHandler extends AsyncHttpResponseHandler {
		private String msgId;
		private int retryCount = 0;
		public  void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The post-increment lets counts 0, 1 and 2 resend, so there are at most three retries
			// after the first failure; only a success resets the count.
			if(retryCount++ < 3) {
				setSingleMsgReceived(msgId);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			retryCount = 0;
			System.out.println("设置单条消息接收成功");
		}

	}
}
