package com.obderio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obderio.activity.Attention_Activity;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.System_messageActivity;
import com.obderio.application.MyApplication;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.screen.ScreenManager;
import com.obderio.dialog.WaitDialog;
import com.obderio.upload.UploadTextUtil;
import com.obderio.util.ExressionPanelUtil;
import com.obderio.util.FrendsFragmentState;
import com.obderio.util.FriendsUtil;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.SelectContactsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stub backend runs in-process on 127.0.0.1:8080 (the hosts file in
 * surefire's argLine points the app's host there; -Dstub.host and -Dhosts.file move both to another
 * loopback address) and starts empty for each test; the app's own
 * static state, which outlives one Robolectric application, is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() {
		// MyApplication ends the process on an uncaught exception; a test reports it instead.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		server = StubServer.start();
		server.reset();
	}

	@After
	public void clearAppStatics() {
		if (SQLiteDBHelperManager.helper != null)
			SQLiteDBHelperManager.helper.close();
		SQLiteDBHelperManager.helper = null;
		SQLiteDBHelperManager.writeDb = null;
		SQLiteDBHelperManager.readDb = null;
		ScreenManager.allActivityList.clear();
		MyApplication.phoneNumber = null;
		MyApplication.userAlias = null;
		MyApplication.token = "";
		MyApplication.location = null;
		MyApplication.userConfigBean = null;
		MyApplication.contactList.clear();
		MyApplication.topContactList.clear();
		MyApplication.newFriendsList.clear();
		MyApplication.ownerInfo = new com.obderio.bean.ContactBean();
		MyApplication.isChangeToFriend = false;
		MyApplication.isRefreshHome = false;
		MyApplication.isUpdateAvator = false;
		HomeMainActivity.isForeground = false;
		System_messageActivity.isForeground = false;
		FrendsFragmentState.flag = false;
		MyApplication.contactNumber = 50;
		MyApplication.commentMap = null;
		MyApplication.map = null;
		SelectContactsUtil.ciList = null;
		// singletons that keep the context, database or fragments of a finished test's screens
		setStatic(FriendsUtil.class, "friendsUtil", null);
		setStatic(FriendsUtil.class, "isOperating", false);
		setStatic(UploadTextUtil.class, "uploadTextUtil", null);
		setStatic(ExressionPanelUtil.class, "panelUtil", null);
		setStatic(WaitDialog.class, "waitDialog", null);
		setStatic(Attention_Activity.class, "flag", true);
	}

	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Calls the stub server as another client would (form POST, or GET when form is null) and
	 * returns its {code, message, result} reply.
	 */
	protected static JSONObject api(String path, String token, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; form != null && i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.chat-service.example:8080/" + path).openConnection();
		if (token != null)
			c.setRequestProperty("access_token", token);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return JSONObject.parseObject(new String(out.toByteArray(), "UTF-8"));
	}

	/** Registers an account on the stub server through its SMS code; returns its token. */
	protected String register(String mobile, String password, String deviceId) throws Exception {
		api("users/register_token", null, "mobile", mobile);
		return api("users/register", null, "mobile", mobile, "password", password, "gender", "m", "device_id",
				deviceId, "token", server.lastSmsCode(mobile)).getString("result");
	}

	/** Leaves the app signed in as a user, as a login does: token and mobile saved on the device. */
	protected static void saveLogin(String mobile, String token) {
		LocalFileUtil util = LocalFileUtil.getInstance().setContext(RuntimeEnvironment.getApplication());
		util.saveUserMobile(mobile);
		util.saveTokenToLocalFile(token);
		MyApplication.phoneNumber = mobile;
		MyApplication.token = token;
	}

	/** Sets a column of this device's UserConfig row (the user's settings, e.g. isActivited). */
	protected static void userConfig(String column, int value) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		SQLiteDBHelperManager.getInstance(RuntimeEnvironment.getApplication()).update("UserConfig", v, null, null);
	}

	/** Runs the main looper until the condition holds (replies from the stub server arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** The texts of the visible text views of the activity's window. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
