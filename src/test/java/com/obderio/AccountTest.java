package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.obderio.activity.ActivationActivity;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.LaucherActivity;
import com.obderio.activity.LoginActivity;
import com.obderio.activity.RegisterActivity;
import com.obderio.activity.RegisterActivity_Next;
import com.obderio.activity.Registration_SuccessfulActivity;
import com.obderio.activity.ReplaceDeviceVerifyActivity;
import com.obderio.activity.UsageActivity;
import com.obderio.application.MyApplication;
import com.obderio.util.LocalFileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

	/** The phone book as the contacts provider serves it: name and number per row. */
	public static class PhoneBook extends ContentProvider {
		static String[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < rows.length; i++)
				c.addRow(new Object[] { i + 1, rows[i][0], rows[i][1], rows[i][0], i + 1 });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void setDeviceId(String id) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, id);
	}

	/** Starts the app and follows the launcher button with the given id. */
	static Activity fromLauncher(int button) throws Exception {
		final LaucherActivity launcher = Robolectric.buildActivity(LaucherActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		waitFor(() -> launcher.findViewById(R.id.ll_laucher).getVisibility() == View.VISIBLE);
		launcher.findViewById(button).performClick();
		return follow(launcher);
	}

	/** Builds the next activity the given one started. */
	static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Waits until the activity starts the next one and returns that intent. */
	static Intent waitStarted(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerUploadsPhoneBookAndOpensActivation() throws Exception {
		setDeviceId("dev-1");
		PhoneBook.rows = new String[][] { { "小明", "+86 138-0000-0002" }, { "13800000003", "13800000003" },
				{ "家里", "010-12345678" }, { "我自己", "13800000001" } };
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Activity register = fromLauncher(R.id.Registration);
		assertTrue(register instanceof RegisterActivity);
		type(register, R.id.phome, "1380000000");
		assertFalse(register.findViewById(R.id.What_next).isClickable());
		type(register, R.id.phome, "13800000001");
		register.findViewById(R.id.What_next).performClick();
		Intent nextIntent = waitStarted(register);
		assertEquals("13800000001", nextIntent.getStringExtra("phoneNumber"));
		Activity next = Robolectric.buildActivity(RegisterActivity_Next.class, nextIntent).setup().get();
		next.findViewById(R.id.sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.man).performClick();
		assertEquals("男", ((TextView) next.findViewById(R.id.sex)).getText().toString());
		type(next, R.id.pwd, "12345");
		type(next, R.id.phone_code, server.lastSmsCode("13800000001"));
		assertFalse(next.findViewById(R.id.disembark).isClickable());
		type(next, R.id.pwd, "123456");
		String right = server.lastSmsCode("13800000001");
		type(next, R.id.phone_code, right.equals("0000") ? "1111" : "0000");
		next.findViewById(R.id.disembark).performClick();
		waitToast("验证码错误或已过期");
		type(next, R.id.phone_code, right);
		next.findViewById(R.id.disembark).performClick();
		Intent success = waitStarted(next);
		assertEquals(Registration_SuccessfulActivity.class.getName(), success.getComponent().getClassName());
		String token = LocalFileUtil.getInstance().setContext(next).readTokenFromLocalFile();
		assertEquals(MyApplication.token, token);
		Activity done = Robolectric.buildActivity(Registration_SuccessfulActivity.class, success).setup().get();
		done.findViewById(R.id.Activation).performClick();
		assertEquals(ActivationActivity.class.getName(), waitStarted(done).getComponent().getClassName());
		JSONArray friends = api("friends/list", token).getJSONArray("result");
		assertEquals(2, friends.size());
		assertTrue(friends.toString().contains("\"name\":\"小明\""));
		assertTrue(friends.toString().contains("13800000003"));
		assertEquals("m", api("users/profile", token).getJSONObject("result").getJSONObject("profile")
				.getString("gender"));
	}

	@Test
	public void loginThenFreshStartGoesOnByItself() throws Exception {
		setDeviceId("dev-1");
		register("13800000001", "secret1", "dev-1");
		Activity login = fromLauncher(R.id.Land);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.phome, "13800000001");
		type(login, R.id.pwd, "wrong12");
		login.findViewById(R.id.disembark).performClick();
		waitToast("密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.pwd, "secret1");
		login.findViewById(R.id.disembark).performClick();
		assertEquals(ActivationActivity.class.getName(), waitStarted(login).getComponent().getClassName());
		String token = MyApplication.token;
		assertEquals("10000", api("users/profile", token).getString("code"));

		MyApplication.token = "";
		final LaucherActivity again = Robolectric.buildActivity(LaucherActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals(ActivationActivity.class.getName(), waitStarted(again).getComponent().getClassName());
		assertEquals(token, MyApplication.token);
		assertNotEquals(View.VISIBLE, again.findViewById(R.id.ll_laucher).getVisibility());
	}

	@Test
	public void activatedUserGoesHomeAndStaleTokenShowsButtons() throws Exception {
		saveLogin("13800000001", register("13800000001", "secret1", "dev-1"));
		userConfig("isActivited", 1);
		final LaucherActivity start = Robolectric.buildActivity(LaucherActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals(HomeMainActivity.class.getName(), waitStarted(start).getComponent().getClassName());

		saveLogin("13800000001", "no-such-token");
		final LaucherActivity stale = Robolectric.buildActivity(LaucherActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		waitFor(() -> stale.findViewById(R.id.ll_laucher).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(stale).getNextStartedActivity());
	}

	@Test
	public void loginOnNewDeviceNeedsSmsCode() throws Exception {
		register("13800000001", "secret1", "dev-1");
		setDeviceId("dev-2");
		Activity login = fromLauncher(R.id.Land);
		type(login, R.id.phome, "13800000001");
		type(login, R.id.pwd, "secret1");
		login.findViewById(R.id.disembark).performClick();
		Intent verify = waitStarted(login);
		assertEquals(ReplaceDeviceVerifyActivity.class.getName(), verify.getComponent().getClassName());
		Activity check = Robolectric.buildActivity(ReplaceDeviceVerifyActivity.class, verify).setup().get();
		type(check, R.id.verify_code, "12");
		assertFalse(check.findViewById(R.id.bt_ok).isEnabled());
		type(check, R.id.verify_code, server.lastSmsCode("13800000001"));
		check.findViewById(R.id.bt_ok).performClick();
		assertEquals(ActivationActivity.class.getName(), waitStarted(check).getComponent().getClassName());
		assertEquals("10000", api("users/sign_in", null, "mobile", "13800000001", "password", "secret1",
				"device_id", "dev-2").getString("code"));
	}

	@Test
	public void registerLinkOpensTerms() throws Exception {
		Activity register = fromLauncher(R.id.Registration);
		TextView link = (TextView) register.findViewById(R.id.tv_id);
		Spanned text = (Spanned) link.getText();
		ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("《使用条款》", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
		span.onClick(link);
		Activity usage = follow(register);
		assertTrue(usage instanceof UsageActivity);
		assertTrue(((TextView) usage.findViewById(R.id.tv_usage)).getText().length() > 20);
	}
}
