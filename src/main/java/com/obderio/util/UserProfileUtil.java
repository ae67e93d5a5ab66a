package com.obderio.util;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obderio.R;
import com.obderio.activity.ActivationActivity;
import com.obderio.activity.HomeMainActivity;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;

import org.apache.http.Header;

/**
 * 用token获取用户资料，判断用户是否已激活，并进入首页或激活界面
 */
public class UserProfileUtil {
	private static UserProfileUtil instance;
	private Activity activity;
	private IsCheckOver isCheckOver;
	private AnimCallBack animCallBack;

	public static UserProfileUtil getInstance() {
		if (instance == null)
			instance = new UserProfileUtil();
		return instance;
	}

	public UserProfileUtil init(Activity activity, IsCheckOver isCheckOver, AnimCallBack animCallBack) {
		this.activity = activity;
		this.isCheckOver = isCheckOver;
		this.animCallBack = animCallBack;
		return this;
	}

	/**
	 * 从token获取userProfile，填好本人信息：已激活（UserConfig.isActivited为1）进入首页，否则进入激活界面。
	 * 获取失败时回调动画显示登录、注册按钮。
	 */
	public void checkIsActivited() {
		final Activity activity = this.activity;
		final IsCheckOver isCheckOver = this.isCheckOver;
		final AnimCallBack animCallBack = this.animCallBack;
		HttpClientUtil.getHttpClientInstance().setContext(activity)
				.getWithheader("users/profile", MyApplication.token, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						JSONObject object = JSONObject.parseObject(new String(responseBody));
						if (!"10000".equals(object.getString("code"))) {
							ShowToast.showToastMsg(activity, object.getString("message"));
							failed(isCheckOver, animCallBack);
							return;
						}
						// 进入首页前填好本人信息（含手机号、别名），首页的好友列表要用到自己的手机号
						new OwnerUtil(activity, null).setOwnerInfo(new ContactBean(), object.getJSONObject("result"));
						LocalFileUtil.getInstance().setContext(activity).saveUserMobile(MyApplication.phoneNumber);
						initUserConfig();
						boolean activited = MyApplication.userConfigBean.getIsActivited() == 1;
						activity.startActivity(new Intent(activity,
								activited ? HomeMainActivity.class : ActivationActivity.class));
						activity.overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
						if (isCheckOver != null)
							isCheckOver.checkOver(activited);
						if (animCallBack != null)
							animCallBack.callBack(false);
						ScreenManager.allActivityList.remove(activity);
						activity.finish();
						if (UserProfileUtil.this.activity == activity) {
							UserProfileUtil.this.activity = null;
							UserProfileUtil.this.isCheckOver = null;
							UserProfileUtil.this.animCallBack = null;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ShowToast.showToastMsg(activity, "网络连接失败");
						failed(isCheckOver, animCallBack);
					}
				});
	}

	private void failed(IsCheckOver isCheckOver, AnimCallBack animCallBack) {
		// 检查结束，等待框可以关闭，启动页显示按钮
		if (isCheckOver != null)
			isCheckOver.checkOver(true);
		if (animCallBack != null)
			animCallBack.callBack(true);
	}

	/**
	 * 读取UserConfig表到MyApplication.userConfigBean
	 */
	public void initUserConfig() {
		NotificationUtil.initUserConfig();
	}

	public interface IsCheckOver {
		void checkOver(boolean isActivite);
	}

	public interface AnimCallBack {
		void callBack(boolean isAnim);
	}
}
