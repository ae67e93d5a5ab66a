package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.SendPrivateMsgActivity;
import com.obderio.activity.System_messageActivity;
import com.obderio.application.MyApplication;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.util.LocalFileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/** The messages tab, the chat, photos, shield, report, copy/delete, push. App user A, other user B. */
public class MessagesTest extends AppTestCase {
	static final String A = "13800000001", B = "13800000002";
	String tokenA, tokenB;

	/** Registers A and B; the app is signed in as A. */
	void twoUsers() throws Exception {
		tokenA = register(A, "pw1234", "dev-a");
		tokenB = register(B, "pw1234", "dev-b");
		saveLogin(A, tokenA);
		// the launcher path has opened the database before the home screen does
		SQLiteDBHelperManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A's own alias, as launch and login store it from users/profile. */
	static void ownAlias() {
		LocalFileUtil.getInstance().setContext(RuntimeEnvironment.getApplication()).saveUserAliases(A);
	}

	/** The chat with B, opened from B's friend page (its extras); waits for the session. */
	System_messageActivity chatFromFriendPage() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), System_messageActivity.class)
				.putExtra("jumpFlag", "FriendsHomeActivity").putExtra("mobile", B).putExtra("msg_name", "小B");
		System_messageActivity chat = Robolectric.buildActivity(System_messageActivity.class, i).setup().get();
		waitFor(() -> chat.adapter != null);
		return chat;
	}

	/** waitFor that also lets the clock run, for the screens' delayed refreshes. */
	static void waitTicking(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	String sessionWithB() throws Exception {
		return api("messages/session/create_by_friend", tokenB, "target", A).getJSONObject("result").getString("id");
	}

	static JSONObject send(String token, String session, String text) throws Exception {
		return api("messages/session/send_chat", token, "sessionId", session, "content", text);
	}

	static JSONArray newMessages(String token) throws Exception {
		return api("messages/new", token, null).getJSONArray("result");
	}

	static List<String> lines(System_messageActivity chat) {
		List<String> l = new ArrayList<String>();
		for (JpushMessageBean b : chat.Items)
			l.add(b.getContent());
		return l;
	}

	static String one(String sql) {
		Cursor c = SQLiteDBHelperManager.getInstance(RuntimeEnvironment.getApplication()).queryWithSql(sql, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	static void typeAndSend(System_messageActivity chat, String text) {
		((TextView) chat.findViewById(R.id.et_content)).setText(text);
		chat.findViewById(R.id.inside_send).performClick();
	}

	/** The view of the latest shown dialog that has it. */
	static View dialogView(int id) {
		View found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				found = d.findViewById(id);
		return found;
	}

	static void longPress(System_messageActivity chat, int position) {
		View row = chat.adapter.getView(position, null, null);
		View bubble = row.findViewById(R.id.dialog);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
		shadowOf(bubble).getOnTouchListener().onTouch(bubble, down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 200, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 50, ys[i], 0));
	}

	static View popupItem(int id) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop.getContentView().findViewById(id);
	}

	@Test
	public void messagesTabShowsSessionsAndTheChatShowsTheOtherUsersLinesInOrder() throws Exception {
		twoUsers();
		ownAlias();
		String session = sessionWithB();
		send(tokenB, session, "一");
		send(tokenB, session, "二");
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// the home screen stores the new lines and their session before the tab is opened
		waitFor(() -> "2".equals(one("select count(*) from Message")) && "1".equals(one("select count(*) from Session")));
		home.findViewById(R.id.rb_message).performClick();
		waitFor(() -> home.mMessageFragment.daAdapter != null && visibleTexts(home).contains("二"));
		// a line sent meanwhile comes with the pull to refresh, which acknowledges it
		send(tokenB, session, "三");
		pullDown(home.mMessageFragment.list_item);
		waitFor(() -> visibleTexts(home).contains("三") && newMessages(tokenA).isEmpty());
		assertEquals(1, home.mMessageFragment.daAdapter.getCount());

		android.widget.ListView list = home.mMessageFragment.list_item;
		list.performItemClick(null, list.getHeaderViewsCount(), 0); // the first row
		Intent open = shadowOf(home).getNextStartedActivity();
		System_messageActivity chat = Robolectric.buildActivity(System_messageActivity.class, open).setup().get();
		waitFor(() -> chat.adapter != null && chat.Items.size() == 3);
		assertEquals("[一, 二, 三]", lines(chat).toString());
		assertEquals(1, chat.adapter.getItemViewType(0));
		assertTrue(visibleTexts(chat).contains(B));
	}

	@Test
	public void chatFromFriendPageSendsTextThatTheOtherUserReceives() throws Exception {
		twoUsers();
		ownAlias();
		System_messageActivity chat = chatFromFriendPage();
		typeAndSend(chat, "你好");
		shadowOf(Looper.getMainLooper()).idle();
		// a second line within 2 s is refused by the screen
		typeAndSend(chat, "再见");
		assertEquals("您发布消息频率过高,请稍候再试", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !newMessages(tokenB).isEmpty());
		JSONObject got = newMessages(tokenB).getJSONObject(0);
		assertEquals("你好", got.getString("content"));
		assertEquals(A, got.getString("from"));
		waitTicking(() -> chat.Items.size() == 1 && chat.Items.getLast().getIsSending() == 0);
		assertEquals(0, chat.adapter.getItemViewType(0));
		assertEquals(got.getFloatValue("msg_id"), chat.Items.getLast().getMsg_id(), 0f);
		assertEquals(1, newMessages(tokenB).size());
	}

	/** A line the server refuses (A was signed out meanwhile) is marked failed, with the resend icon. */
	@Test
	public void chatTextRefusedByTheServerIsMarkedFailed() throws Exception {
		twoUsers();
		ownAlias();
		System_messageActivity chat = chatFromFriendPage();
		api("users/sign_out", tokenA, "x", "y");
		typeAndSend(chat, "你好");
		waitFor(() -> "私信发送失败".equals(ShadowToast.getTextOfLatestToast()));
		waitTicking(() -> "0".equals(one("select isSending from Message")));
		assertEquals("1", one("select isSendFailed from Message"));
		waitTicking(() -> chat.Items.size() == 1 && chat.Items.getLast().getIsSendFailed() == 1);
		assertEquals(View.VISIBLE, chat.adapter.getView(0, null, null).findViewById(R.id.repeat_send).getVisibility());
	}

	/** Where the decimal separator is a comma, a sent line still leaves the sending state. */
	@Test
	public void chatTextSentInACommaLocaleIsNoLongerSending() throws Exception {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			twoUsers();
			ownAlias();
			System_messageActivity chat = chatFromFriendPage();
			typeAndSend(chat, "你好");
			waitFor(() -> !newMessages(tokenB).isEmpty());
			waitTicking(() -> "0".equals(one("select isSending from Message")));
			assertEquals("0", one("select isSendFailed from Message"));
			waitTicking(() -> chat.Items.size() == 1 && chat.Items.getLast().getIsSending() == 0);
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void sendPrivateMsgScreenOpensTheChatFromAFeedAnActionAndAComment() throws Exception {
		twoUsers();
		String feed = api("feeds/create", tokenB, "content", "今天天气好").getString("result");
		String comment = api("feed_comments/create", tokenB, "feedId", feed, "content", "沙发")
				.getJSONObject("result").getString("id");
		api("friends/update_relation", tokenB, "mobile", A, "relation", "10");
		api("admiration/create", tokenB, "mobile", A);
		String action = api("admiration/list", tokenA, "mobile", A).getJSONArray("result").getJSONObject(0)
				.getString("id");
		Intent[] callers = { // as Talk_about_Activity, ActionsAdapter and Talk_about_Adapter start it
				new Intent().putExtra("name", "神秘人").putExtra("msg_id", feed).putExtra("target_flag", 0).putExtra("type", 4),
				new Intent().putExtra("jumpFlag", "Action").putExtra("actionId", action).putExtra("name", "神秘人")
						.putExtra("action_type", 0).putExtra("target_flag", 0),
				new Intent().putExtra("jumpFlag", "Comment").putExtra("commentId", comment).putExtra("name", "神秘人") };
		for (int source = 1; source <= 3; source++) {
			SendPrivateMsgActivity screen = Robolectric.buildActivity(SendPrivateMsgActivity.class,
					callers[source - 1].setClass(RuntimeEnvironment.getApplication(), SendPrivateMsgActivity.class))
					.setup().get();
			assertTrue(visibleTexts(screen).contains("匿名用户只能通过私信联系"));
			screen.findViewById(R.id.send_private_msg).performClick();
			assertTrue(screen.isFinishing());
			Intent open = shadowOf(screen).getNextStartedActivity();
			System_messageActivity chat = Robolectric.buildActivity(System_messageActivity.class, open).setup().get();
			final String where = "select count(*) from Session where source=" + source;
			waitFor(() -> "1".equals(one(where)) && chat.adapter != null);
			chat.finish();
		}
		// each session was made with B, who posted, admired and commented
		assertEquals("3", one("select count(*) from Session where aliasTo='" + B + "'"));
	}

	@Test
	public void photoSentFromTheChatReachesTheOtherUser() throws Exception {
		twoUsers();
		ownAlias();
		System_messageActivity chat = chatFromFriendPage();
		chat.findViewById(R.id.inside_pages).performClick();
		dialogView(R.id.local_photo).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(chat).getNextStartedActivity();
		assertEquals(photo.getPath(), crop.getStringExtra("path"));
		// what the crop screen leaves behind
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		MyApplication.getApplication().photoBitmap = bitmap;
		MyApplication.bitmapByte = png.toByteArray();
		shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("imageUrl", photo.getPath()));
		waitFor(() -> !newMessages(tokenB).isEmpty());
		JSONObject att = newMessages(tokenB).getJSONObject(0).getJSONArray("attachment").getJSONObject(0);
		assertEquals(40, att.getIntValue("width"));
		waitTicking(() -> chat.Items.size() == 1 && att.getString("url").equals(chat.Items.get(0).getUrl()));
		assertEquals("[图片]", chat.Items.get(0).getContent());
	}

	@Test
	public void shieldedSessionRefusesTheOtherSidesLines() throws Exception {
		twoUsers();
		ownAlias();
		System_messageActivity chat = chatFromFriendPage();
		chat.findViewById(R.id.person).performClick();
		popupItem(R.id.forbidden).performClick();
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		String session = one("select sessionId from Session");
		assertEquals("1", one("select shield from Session"));
		assertEquals("30001", send(tokenB, session, "在吗").getString("code"));
		// the menu now offers to lift it
		chat.findViewById(R.id.person).performClick();
		assertEquals(View.VISIBLE, popupItem(R.id.cancel_forbidden).getVisibility());

		// B shields too: A's own next line is refused and marked so
		api("messages/session/update_shield", tokenB, "sessionId", session, "shield", "1");
		typeAndSend(chat, "喂");
		waitTicking(() -> chat.Items.size() == 1 && chat.Items.get(0).getShield() == 1);
		assertEquals("2", one("select shield from Session"));
		View row = chat.adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_forbid_hint).getVisibility());
		assertTrue(newMessages(tokenB).isEmpty());
	}

	@Test
	public void reportChatWithAReason() throws Exception {
		twoUsers();
		ownAlias();
		System_messageActivity chat = chatFromFriendPage();
		chat.findViewById(R.id.person).performClick();
		popupItem(R.id.report_other).performClick();
		dialogView(R.id.report_kind3).performClick();
		dialogView(R.id.ok_rep).performClick();
		assertEquals(null, dialogView(R.id.ok_rep));
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void copyAndDeleteALine() throws Exception {
		twoUsers();
		ownAlias();
		String session = sessionWithB();
		send(tokenB, session, "第一句");
		send(tokenB, session, "第二句");
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		waitFor(() -> "2".equals(one("select count(*) from Message")) && "1".equals(one("select count(*) from Session")));
		JpushMessageBean bean = new JpushMessageBean();
		bean.setMsg_type("5000");
		bean.setSessionId(session);
		Intent open = new Intent(home, System_messageActivity.class).putExtra("bean", bean)
				.putExtra("jumpFlag", "MessageFragment");
		System_messageActivity chat = Robolectric.buildActivity(System_messageActivity.class, open).setup().get();
		waitFor(() -> chat.adapter != null && chat.Items.size() == 2);

		longPress(chat, 0);
		dialogView(R.id.copy_text).performClick();
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第一句", clip.getText().toString());

		longPress(chat, 0);
		dialogView(R.id.delete_text).performClick();
		assertEquals("[第二句]", lines(chat).toString());
		assertEquals("1", one("select count(*) from Message"));
		assertEquals(1, chat.adapter.getCount());
	}

	/** The tab's row at index i, as its adapter shows it (the list is rebuilt off the main thread). */
	static JpushMessageBean row(HomeMainActivity home, int i) {
		return (JpushMessageBean) home.mMessageFragment.daAdapter.getItem(i);
	}

	/** Long click on the tab's row number position (1 = first). */
	static void longClickRow(HomeMainActivity home, int position) {
		android.widget.ListView list = home.mMessageFragment.list_item;
		position += list.getHeaderViewsCount() - 1;
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0);
	}

	@Test
	public void pinAndDeleteSessionsOnTheMessagesTab() throws Exception {
		twoUsers();
		String c = "13800000003";
		String tokenC = register(c, "pw1234", "dev-c");
		send(tokenB, sessionWithB(), "B说");
		send(tokenC, api("messages/session/create_by_friend", tokenC, "target", A).getJSONObject("result")
				.getString("id"), "C说");
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// the home screen stores the new lines and their sessions before the tab is opened
		waitFor(() -> "2".equals(one("select count(*) from Session")));
		home.findViewById(R.id.rb_message).performClick();
		waitFor(() -> home.mMessageFragment.daAdapter != null && home.mMessageFragment.daAdapter.getCount() == 2);
		String second = row(home, 1).getContent(), first = row(home, 0).getContent();

		// pin the second row
		longClickRow(home, 2);
		TextView top = (TextView) dialogView(R.id.top_text);
		assertEquals("置顶", top.getText().toString());
		top.performClick();
		waitFor(() -> second.equals(row(home, 0).getContent()));
		assertEquals(2, home.mMessageFragment.daAdapter.getCount());
		assertEquals(1, row(home, 0).getIsTop());

		// delete the other one, now second
		longClickRow(home, 2);
		dialogView(R.id.delete_text).performClick();
		assertEquals(1, home.mMessageFragment.daAdapter.getCount());
		assertEquals("0", one("select count(*) from Message where content='" + first + "'"));
	}

	/** The push of B's line, as JPush delivers it to the receiver the manifest declares. */
	static void push(String token) throws Exception {
		JSONObject msg = newMessages(token).getJSONObject(0);
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.obderio")
				.putExtra(JPushInterface.EXTRA_EXTRA, msg.toJSONString()).putExtra(JPushInterface.EXTRA_MESSAGE, "您收到一条私信");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
	}

	@Test
	public void pushInTheBackgroundIsStoredAcknowledgedAndNotified() throws Exception {
		twoUsers();
		send(tokenB, sessionWithB(), "晚上好");
		// reminders: sound on, vibration off, no quiet hours
		SQLiteDBHelperManager.getInstance(RuntimeEnvironment.getApplication()).updateSql(
				"update UserConfig set isReceiveMsg=1, isOpenSound=1, isOpenShake=0, isOpenNightDisturb=0");
		push(tokenA);
		waitFor(() -> "晚上好".equals(one("select content from Message")) && newMessages(tokenA).isEmpty());
		assertEquals(B, one("select aliasFrom from Session"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertNotNull(shadowOf(nm).getNotification(10).contentIntent);
		assertEquals(android.app.Notification.DEFAULT_SOUND, shadowOf(nm).getNotification(10).defaults);
	}

	@Test
	public void pushForTheOpenChatIsHandedToIt() throws Exception {
		twoUsers();
		ownAlias();
		System_messageActivity chat = chatFromFriendPage();
		String session = one("select sessionId from Session");
		send(tokenB, session, "在线吗");
		push(tokenA);
		waitFor(() -> chat.Items.size() == 1 && newMessages(tokenA).isEmpty());
		assertEquals("在线吗", chat.Items.get(0).getContent());
		assertEquals(1, chat.adapter.getItemViewType(0));
		assertEquals("1", one("select isRead from Message"));
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void ownAliasIsKeptFromTheProfileAtLaunch() throws Exception {
		twoUsers();
		Robolectric.buildActivity(com.obderio.activity.LaucherActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		LocalFileUtil prefs = LocalFileUtil.getInstance().setContext(RuntimeEnvironment.getApplication());
		waitFor(() -> A.equals(prefs.readUserAliases()));
	}

	@Test
	public void statusServiceStopsItselfOnceTheAppIsInTheBackground() throws Exception {
		android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.RunningAppProcessInfo app = new android.app.ActivityManager.RunningAppProcessInfo();
		app.processName = "com.obderio";
		app.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(java.util.Collections.singletonList(app));
		com.obderio.service.AppStatusService service = Robolectric.buildService(com.obderio.service.AppStatusService.class)
				.create().startCommand(0, 1).get();
		Thread.sleep(1200);
		assertTrue(!shadowOf(service).isStoppedBySelf());
		app.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void acknowledgementOfAPushIsRetriedThreeTimes() throws Exception {
		twoUsers();
		String session = sessionWithB();
		send(tokenB, session, "收到吗");
		// the session is known on the device, as the messages tab stores it
		new com.obderio.util.JsonParserUtil(RuntimeEnvironment.getApplication(), null).jsonParserSessionInfo(
				api("messages/session/get", tokenA, "id", session), RuntimeEnvironment.getApplication());
		JSONObject msg = newMessages(tokenA).getJSONObject(0);
		// the backend now fails every call
		server.stop();
		final java.util.concurrent.atomic.AtomicInteger acks = new java.util.concurrent.atomic.AtomicInteger();
		com.sun.net.httpserver.HttpsServer down = com.sun.net.httpserver.HttpsServer
				.create(new java.net.InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), 8080), 0);
		down.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(stubserver.StubServer.sslContext()));
		down.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().endsWith("messages/set_rev"))
				acks.incrementAndGet();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		down.start();
		try {
			Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.obderio")
					.putExtra(JPushInterface.EXTRA_EXTRA, msg.toJSONString()).putExtra(JPushInterface.EXTRA_MESSAGE, "私信");
			RuntimeEnvironment.getApplication().sendBroadcast(push);
			waitFor(() -> acks.get() == 4);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(4, acks.get());
			assertEquals("收到吗", one("select content from Message"));
		} finally {
			down.stop(0);
		}
	}
}
