package com.obderio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.LaucherActivity;
import com.obderio.constant.Constant;
import com.obderio.db.SQLiteDBHelperManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestCase {
	static final String ME = "13900000001", OTHER = "13900000002";
	String myToken, otherToken;

	/** Me signed in and activated on this device; another user who posts. */
	private void signIn() throws Exception {
		myToken = register(ME, "pass123", "dev-1");
		otherToken = register(OTHER, "pass123", "dev-2");
		saveLogin(ME, myToken);
		userConfig("isActivited", 1);
	}

	@Test
	public void loginOpensHallTabsSwitchAndResumeStoresNewMessages() throws Exception {
		signIn();
		final LaucherActivity launcher = Robolectric.buildActivity(LaucherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(HomeMainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<HomeMainActivity> controller = Robolectric.buildActivity(HomeMainActivity.class, next).setup();
		final HomeMainActivity home = controller.get();
		waitFor(() -> home.findViewById(R.id.ll_nodata).getVisibility() == View.GONE);
		assertTrue(((RadioButton) home.findViewById(R.id.rb_firstpage)).isChecked());
		assertTrue(home.findViewById(R.id.rl_layout).isShown());
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);

		home.findViewById(R.id.rb_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.mMessageFragment.isVisible());
		assertFalse(home.findViewById(R.id.rl_layout).isShown());
		home.findViewById(R.id.rb_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.mMessageFragment.isVisible());
		assertFalse(((RadioButton) home.findViewById(R.id.rb_message)).isChecked());
		assertFalse(((RadioButton) home.findViewById(R.id.rb_firstpage)).isChecked());
		home.findViewById(R.id.rb_firstpage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.findViewById(R.id.rl_layout).isShown());
		System.out.println("Home shows: " + visibleTexts(home));

		// Another user admires me while home is open; coming back to home fetches and stores it.
		api("friends/update_relation", otherToken, "mobile", ME, "relation", "10");
		api("admiration/create", otherToken, "mobile", ME);
		controller.pause().resume();
		waitFor(() -> home.findViewById(R.id.iv_bottomMsgRedCircle).getVisibility() == View.VISIBLE);
		Cursor c = SQLiteDBHelperManager.getInstance(home).queryWithSql("select msg_type, isRead from Message", null);
		assertTrue(c.moveToFirst());
		assertEquals("2001", c.getString(0));
		assertEquals(0, c.getInt(1));
		c.close();
		waitFor(() -> api("messages/new", myToken).getJSONArray("result").isEmpty());
	}

	@Test
	public void aPrivateMessageFoundOnResumeBringsItsSession() throws Exception {
		signIn();
		ActivityController<HomeMainActivity> controller = Robolectric.buildActivity(HomeMainActivity.class).setup();
		final HomeMainActivity home = controller.get();
		String session = api("messages/session/create_by_friend", otherToken, "target", ME).getJSONObject("result").getString("id");
		api("messages/session/send_chat", otherToken, "sessionId", session, "content", "你好");
		controller.pause().resume();
		final SQLiteDBHelperManager db = SQLiteDBHelperManager.getInstance(home);
		waitFor(() -> {
			Cursor c = db.queryWithSql("select nameFrom from Session where sessionId=?", new String[] { session });
			boolean found = c.moveToFirst();
			c.close();
			return found;
		});
		Cursor c = db.queryWithSql("select content, msg_type from Message where sessionId=?", new String[] { session });
		assertTrue(c.moveToFirst());
		assertEquals("你好", c.getString(0));
		assertEquals("5000", c.getString(1));
		c.close();
	}

	@Test
	public void aPushWhileHomeIsInFrontMarksTheMessagesTab() throws Exception {
		signIn();
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// the home screen's own poll for new messages (there are none) comes back first
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		Intent push = new Intent(Constant.MESSAGE_RECEIVED_ACTION);
		push.putExtra("extras", "{\"msg_type\":\"2001\",\"id\":\"9\",\"msg_id\":9,\"feedId\":\"1\"}");
		push.putExtra("messages", "您收到一个赞赏");
		home.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_bottomMsgRedCircle).getVisibility());
	}
}
