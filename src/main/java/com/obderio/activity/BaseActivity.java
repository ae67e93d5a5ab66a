package com.obderio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obderio.constant.Constant;

/**
 * 带Fragment的界面的基类：接收MyReceiver转发的推送消息广播，交给界面的监听器
 */
public class BaseActivity extends FragmentActivity {
	private ReceivedMsgListener receivedMsgListener;
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (receivedMsgListener != null)
				receivedMsgListener.setMsg(intent.getStringExtra("extras"), intent.getStringExtra("messages"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(messageReceiver, new IntentFilter(Constant.MESSAGE_RECEIVED_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	public void setOnReceivedMsgListener(ReceivedMsgListener listener) {
		this.receivedMsgListener = listener;
	}

	public interface ReceivedMsgListener {
		void setMsg(String jsonExtras, String message);
	}
}
