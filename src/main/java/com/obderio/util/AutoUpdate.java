/*
 * Runs an update check through the Umeng update agent and, when a newer version is reported, shows
 * a custom dialog that can start the download. updateInit must run first: it stores the
 * isForceUpdate flag and registers UpdateListener. The listener's callback reads the Umeng online
 * parameter isNeedForceUpdate and calls showUpdateDialog with one or two buttons. The optional
 * handler receives empty message 0 when the flow ends without a download: no network, no update, a
 * failed check, or the skip button.
 */
package com.obderio.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.obderio.R;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;

import java.text.DecimalFormat;

/**
 * 检测更新
 * 
 */
public class AutoUpdate {
	private Context context;
	private Handler handler;
	/**
	 * The dialog last built by showUpdateDialog; each button listener dismisses whatever dialog
	 * this field holds when it is clicked.
	 */
	private Dialog updateDialog;
	private boolean isForceUpdate;

	public AutoUpdate(Context context) {
		this.context = context;
	}

	public AutoUpdate(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 初始化
	 * 
	 * @param isForceUpdate true，强制更新； false,自助更新
	 */
	public void updateInit(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// Auto popup is off so that UpdateListener, not the agent's own dialog, decides what is
		// shown.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UpdateListener());
		if (isForceUpdate) {
			// With the flag true the check runs without the network test below, and a toast
			// reports that it has started.
			UmengUpdateAgent.forceUpdate(context);
			ShowToast.showToastMsg(context, "正在检查更新,请稍候...");
		} else {
			if (NetWorkUtil.isNetworkConnected(context)) {
				System.out.println("友盟正在检测更新......");
				UmengUpdateAgent.update(context);
			} else {
				// Without a network no check runs, so the handler is told straight away.
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * 显示dialog提示更新
	 * 
	 * @param version 当前最新版本号
	 * @param size 软件大小
	 * @param updateLog 更新信息
	 * @param response UpdateResponse对象
	 * @param buttonNumber 显示的按钮个数，1表示一个按钮，2表示两个按钮
	 */
	public void showUpdateDialog(String version, int size, String updateLog,
			final UpdateResponse response, int buttonNumber) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.check_update_dialog, null);
		TextView copyCode = (TextView) view.findViewById(R.id.copyCode);
		copyCode.setText(version);
		TextView soft_size = (TextView) view.findViewById(R.id.soft_size);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		// size is treated as bytes: 5242880 / 1024 / 1024 = 5.0, which the format below shows as
		// "5.00M".
		float sizes = size / 1024f / 1024f;
		DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
		String filesize = df.format(sizes);
		soft_size.setText(filesize + "M");
		if (updateLog != null) {
			tv_content.setText(updateLog);
		}
		Button no_update = (Button) view.findViewById(R.id.no_update);
		Button update = (Button) view.findViewById(R.id.update);
		Button force_update = (Button) view.findViewById(R.id.force_update);
		// Any value other than 2 gives the single button, which downloads and then exits.
		if (buttonNumber == 2) {
			no_update.setVisibility(View.VISIBLE);
			update.setVisibility(View.VISIBLE);
			force_update.setVisibility(View.GONE);
		} else {
			no_update.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			force_update.setVisibility(View.VISIBLE);
		}
		no_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		});
		force_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				UmengUpdateAgent.startDownload(context, response);
				ScreenManager.exit(context, false);
			}
		});
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				UmengUpdateAgent.startDownload(context, response);
				// Exits after starting the download only for a check started with isForceUpdate
				// false.
				if (!isForceUpdate) {
					ScreenManager.exit(context, false);
				}
			}
		});
		updateDialog = new Dialog(context, R.style.dialog);
		// The back key can still dismiss the dialog, and that path sends no handler message.
		updateDialog.setCancelable(true);
		updateDialog.setContentView(view);
		Window dialogWindow = updateDialog.getWindow();
		// Requires context to be an Activity, because of this cast.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// On a display 1080 pixels wide this gives 918.
		p.width = (int) (display.getWidth() * 0.85); // 宽度设置为屏幕的0.85
		updateDialog.setCanceledOnTouchOutside(false);
		dialogWindow.setAttributes(p);
		updateDialog.show();
	}

	class UpdateListener implements UmengUpdateListener {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse response) {
			switch (updateStatus) {
			case 0: // 客户端显示友盟建议更新
				String isNeedForceUpdate = null;
				if (!isForceUpdate) {
					MobclickAgent.updateOnlineConfig(context);
					isNeedForceUpdate = MobclickAgent.getConfigParams(context,
							"isNeedForceUpdate");
				}
				String size;
				// Uses size when present and falls back to target_size; the chosen string is
				// parsed as an int below.
				if (response.size != null) {
					size = response.size;
				} else {
					size = response.target_size;
				}
				// When isForceUpdate is false, any online value other than "0" or "1" shows no
				// dialog and sends no handler message.
				if (!isForceUpdate) {
					if ("0".equals(isNeedForceUpdate)) {// 显示跳过和更新
						showUpdateDialog(response.version,
								Integer.valueOf(size), response.updateLog,
								response, 2);
					} else if ("1".equals(isNeedForceUpdate)) {// 强制更新,只显示开始更新按钮
						showUpdateDialog(response.version,
								Integer.valueOf(size), response.updateLog,
								response, 1);
					}
				} else {// 强制更新,显示跳过和更新
					showUpdateDialog(response.version, Integer.valueOf(size),
							response.updateLog, response, 2);
				}
				break;
			case 1: // 没有更新
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				// The toast appears only when isForceUpdate is true.
				if (isForceUpdate) {
					ShowToast.showToastMsg(context, "当前已是最新版本!");
				}
				break;
			default:
				System.out.println("友盟检测更新失败......");
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				break;
			}
		}
	}
}
