package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obderio.activity.AboutLoveActivity;
import com.obderio.activity.AddFrendActivity;
import com.obderio.activity.Add_LookFriendsActivity;
import com.obderio.activity.FriendsHomeActivity;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.LaucherActivity;
import com.obderio.activity.PersonActivity;
import com.obderio.activity.RelationshipActivity;
import com.obderio.activity.RenameActivity;
import com.obderio.activity.System_messageActivity;
import com.obderio.adapter.SetfriendRelation_Adapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.util.FriendsUtil;
import com.obderio.util.SelectContactsUtil;
import com.obderio.view.PullImageListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The friends tab of the home screen, a friend's page, the person screen, adding friends,
 * relationship and names.
 */
public class FriendsTest extends AppTestCase {
	static final String ME = "13800000001", ZHANG = "13800000002", LI = "13800000003", WANG = "13800000004";
	String me, zhang, li;
	HomeMainActivity host;

	@Before
	public void clearFriendStatics() throws Exception {
		// FriendsUtil and the latest-feed map are process-wide; a load left pending by another test
		// would block the next one.
		Field operating = FriendsUtil.class.getDeclaredField("isOperating");
		operating.setAccessible(true);
		operating.set(null, false);
		MyApplication.map = null;
		MyApplication.isNeedRefreshFriendList = false;
	}

	@After
	public void finishReplies() throws Exception {
		// Replies still on their way (a wait dialog's close) land while this test's screens exist.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Three accounts; I call 13800000002 张三 and 13800000003 李四, and I am signed in and activated. */
	private void friends() throws Exception {
		me = register(ME, "123456", "d1");
		zhang = register(ZHANG, "123456", "d2");
		li = register(LI, "123456", "d3");
		api("friends/update_name", me, "mobile", ZHANG, "name", "张三");
		api("friends/update_name", me, "mobile", LI, "name", "李四");
		saveLogin(ME, me);
		userConfig("isActivited", 1);
	}

	/**
	 * Runs the main looper and its clock (the list sorts post their results 100 ms later). The
	 * condition is asked again when it fails while a sort worker is rebuilding the friend list.
	 */
	static void settle(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static boolean holds(Callable<Boolean> condition) throws Exception {
		try {
			return condition.call();
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}

	/** The app started by its launcher, which goes home; the friends tab chosen. Returns the friend list. */
	private ListView friendsTab() throws Exception {
		Intent toHome = AccountTest.waitStarted(Robolectric.buildActivity(LaucherActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get());
		// the owner is known before home opens, so home's friend list starts with a whole owner row
		assertEquals(ME, MyApplication.ownerInfo.getMobile());
		host = start(HomeMainActivity.class, toHome);
		// the home screen loads the friends and their latest feeds first
		settle(() -> MyApplication.map != null);
		assertEquals(ME, MyApplication.contactList.getFirst().getMobile());
		host.findViewById(R.id.rb_friends).performClick();
		final ListView[] list = new ListView[1];
		settle(() -> (list[0] = (ListView) host.findViewById(R.id.lv_my_friend)) != null && row(list[0], "张三") != null);
		return list[0];
	}

	/** The row showing this friend, once it is bound to the list's current data. */
	static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.Full_name);
			int position = list.getFirstVisiblePosition() + i;
			if (t != null && name.equals(t.getText().toString()) && position < list.getCount()
					&& name.equals(((ContactBean) list.getItemAtPosition(position)).getName()))
				return list.getChildAt(i);
		}
		return null;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A tap on a friend's row, as the list's gesture detector reads it. */
	private FriendsHomeActivity openFriendPage(ListView tab, String name) throws Exception {
		View row = row(tab, name);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(FriendsHomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FriendsHomeActivity.class, intent).setup().get();
	}

	static Intent next(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		settle(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The friend as the server lists it for me, or null. */
	private JSONObject serverFriend(String mobile) throws Exception {
		JSONArray list = api("friends/list", me, (String[]) null).getJSONArray("result");
		for (int i = 0; i < list.size(); i++)
			if (mobile.equals(list.getJSONObject(i).getString("mobile")))
				return list.getJSONObject(i);
		return null;
	}

	private static ListView openMenu(FriendsHomeActivity page) {
		page.findViewById(R.id.More_top).performClick();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvGroup);
	}

	private static String menuText(ListView menu, int position) {
		return text(menu.getAdapter().getView(position, null, menu), R.id.groupItem);
	}

	private static ListAdapter feeds(FriendsHomeActivity page) {
		ListView list = (ListView) page.findViewById(R.id.listview);
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void friendsTabSortsByAttentionOrPinyinAndShowsLatestFeeds() throws Exception {
		friends();
		api("friends/update_relation", zhang, "mobile", LI, "relation", "10");
		api("feeds/create", zhang, "is_real_name", "0", "target", LI, "content", "李四人不错", "is_vote", "0");
		api("feeds/set_follow", zhang, "feedId", "1"); // 张三 follows a feed: attention 1
		final ListView tab = friendsTab();
		List<String> texts = visibleTexts(host);
		assertTrue(texts.contains("李四") && texts.indexOf("张三") < texts.indexOf("李四"));
		assertEquals("1", text(row(tab, "张三"), R.id.tv_sort));
		assertEquals("收到了新的说说", text(row(tab, "李四"), R.id.Dynamic));
		assertEquals(View.GONE, row(tab, "张三").findViewById(R.id.Dynamic).getVisibility());

		// by name: 李 (li) comes before 张 (zhang) by pinyin, though not by code point
		host.findViewById(R.id.Friend_popupwindow).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lvGroup);
		assertEquals("按名称排序", text(menu.getAdapter().getView(3, null, menu), R.id.groupItem));
		menu.performItemClick(null, 3, 3);
		settle(() -> "李四".equals(MyApplication.contactList.get(1).getName()) && row(tab, "李四") != null);
		texts = visibleTexts(host);
		assertTrue(texts.indexOf("李四") < texts.indexOf("张三"));
	}

	@Test
	public void friendsTabPinsUnpinsAndDeletesOnServer() throws Exception {
		friends();
		final ListView tab = friendsTab();
		row(tab, "张三").findViewById(R.id.ll_Top).performClick();
		settle(() -> MyApplication.contactList.get(1).isTop());
		assertEquals("张三", MyApplication.contactList.get(1).getName());
		assertTrue(serverFriend(ZHANG).getBooleanValue("isTop"));

		settle(() -> row(tab, "张三") != null);
		row(tab, "张三").findViewById(R.id.ll_Top).performClick();
		// unpinned, 张三 is sorted back after 李四 (a worker thread sorts a copy that the list then takes)
		settle(() -> !serverFriend(ZHANG).getBooleanValue("isTop") && "张三".equals(MyApplication.contactList.get(2).getName())
				&& !MyApplication.contactList.get(2).isTop());

		settle(() -> row(tab, "李四") != null);
		row(tab, "李四").findViewById(R.id.ll_Delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("即将删除李四", text(dialog.getWindow().getDecorView(), R.id.delete_title));
		dialog.findViewById(R.id.Still).performClick();
		settle(() -> row(tab, "李四") == null && row(tab, "张三") != null);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(serverFriend(LI));
	}

	@Test
	public void friendPagePagesFeedsAndFavours() throws Exception {
		friends();
		api("friends/update_relation", li, "mobile", ZHANG, "relation", "10");
		for (int i = 1; i <= 17; i++)
			api("feeds/create", li, "is_real_name", "0", "target", ZHANG, "content", "说说" + i, "is_vote", "0");
		final FriendsHomeActivity page = openFriendPage(friendsTab(), "张三");
		assertEquals("13800000002", text(page.findViewById(R.id.listview), R.id.Telephone));
		settle(() -> feeds(page) != null && feeds(page).getCount() == 15);
		// a full first page leaves loading more on once the refresh has settled
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(((PullImageListView) page.findViewById(R.id.listview)).isCanLoadMore());
		page.onLoadMore();
		settle(() -> feeds(page).getCount() == 17);

		final ListView list = (ListView) page.findViewById(R.id.listview);
		String feedId = ((FirstPageDataBean) feeds(page).getItem(0)).getId();
		list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.layout_like).performClick();
		settle(() -> ((FirstPageDataBean) feeds(page).getItem(0)).getFavoured());
		assertEquals("1", text(list.getChildAt(1 - list.getFirstVisiblePosition()), R.id.like_small_data));
		JSONObject feed = api("feeds/get", me, "feedId", feedId).getJSONObject("result");
		assertEquals(1, feed.getIntValue("favourCount"));
	}

	@Test
	public void friendPageMenuPinsAndDeletes() throws Exception {
		friends();
		final FriendsHomeActivity page = openFriendPage(friendsTab(), "张三");
		ListView menu = openMenu(page);
		assertEquals("置顶", menuText(menu, 2));
		menu.performItemClick(null, 2, 2);
		settle(() -> "置顶成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(serverFriend(ZHANG).getBooleanValue("isTop"));
		assertEquals("取消置顶", menuText(openMenu(page), 2));

		openMenu(page).performItemClick(null, 3, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("即将删除张三", text(dialog.getWindow().getDecorView(), R.id.delete_title));
		dialog.findViewById(R.id.Still).performClick();
		settle(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertNull(serverFriend(ZHANG));
	}

	@Test
	public void privateMessageEntryOpensChatWithOrWithoutSession() throws Exception {
		friends();
		FriendsHomeActivity page = openFriendPage(friendsTab(), "张三");
		page.findViewById(R.id.btn_letter).performClick();
		Intent toPerson = next(page);
		assertEquals(3, toPerson.getIntExtra("position", -1));
		PersonActivity person = start(PersonActivity.class, toPerson);
		person.findViewById(R.id.send_now).performClick();
		Intent chat = shadowOf(person).getNextStartedActivity();
		assertEquals(System_messageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ZHANG, chat.getStringExtra("mobile"));

		api("messages/session/create_by_friend", me, "target", ZHANG);
		page.findViewById(R.id.btn_letter).performClick();
		chat = next(page);
		assertEquals(System_messageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("张三", chat.getStringExtra("msg_name"));
	}

	@Test
	public void personScreenSendsAdmirationDespiseAndSecretLove() throws Exception {
		friends();
		api("friends/update_relation", me, "mobile", ZHANG, "relation", "10");
		FriendsHomeActivity page = openFriendPage(friendsTab(), "张三");
		page.findViewById(R.id.btn_action).performClick();
		Intent toPerson = shadowOf(page).getNextStartedActivity();
		int[][] actions = { { R.id.ll_praise, R.id.poke }, { R.id.ll_scorn, R.id.poke }, { R.id.ll_love, R.id.set_up_love } };
		String[] lists = { "admiration/list", "despise/list", "secret_love/list" };
		for (int i = 0; i < 3; i++) {
			PersonActivity person = start(PersonActivity.class, toPerson);
			person.findViewById(actions[i][0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			person.findViewById(actions[i][1]).performClick();
			// sent, the screen goes back to the home screen
			settle(person::isFinishing);
			assertEquals(HomeMainActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
			assertEquals(1, api(lists[i], me, "mobile", ZHANG).getJSONArray("result").size());
		}
	}

	@Test
	public void commentAboutFriendSetsRelationAndNameWhenAskedThenPosts() throws Exception {
		friends();
		api("friends/update_name", zhang, "mobile", ZHANG, "name", "张伟");
		FriendsHomeActivity page = openFriendPage(friendsTab(), "张三");
		page.findViewById(R.id.Anonymous).performClick();
		Intent toPerson = shadowOf(page).getNextStartedActivity();
		PersonActivity person = start(PersonActivity.class, toPerson);
		((EditText) person.findViewById(R.id.Review)).setText("张三真好");
		person.findViewById(R.id.set_up).performClick();

		// 20102: no relation yet
		Intent toRelation = next(person);
		RelationshipActivity relation = start(RelationshipActivity.class, toRelation);
		final ListView rows = (ListView) relation.findViewById(R.id.set_frend_relation);
		settle(() -> rows.getAdapter() != null);
		relation.findViewById(R.id.submit).performClick();
		settle(relation::isFinishing);
		shadowOf(person).receiveResult(toRelation, Activity.RESULT_OK, shadowOf(relation).getResultIntent());

		// 20103: 张三 set his real name 张伟
		renameThroughDialog(person, "张伟");
		assertEquals("张伟", text(person.getWindow().getDecorView(), R.id.personName));

		settle(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray feeds = api("feeds/home_timeline", me, "since_id", "0", "count", "15", "mobile", ZHANG).getJSONArray("result");
		assertEquals("张三真好", feeds.getJSONObject(0).getString("content"));
		assertEquals(10, serverFriend(ZHANG).getIntValue("relation"));
	}

	/**
	 * Takes the shown rename dialog (a 20x03 answer) to the rename screen, renames the friend there
	 * and hands the result back to the screen that showed the dialog.
	 */
	static void renameThroughDialog(Activity from, String name) throws Exception {
		final View[] toRenameButton = new View[1];
		settle(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && (toRenameButton[0] = d.findViewById(R.id.rename)) != null)
					return true;
			return false;
		});
		toRenameButton[0].performClick();
		Intent toRename = next(from);
		RenameActivity rename = start(RenameActivity.class, toRename);
		((EditText) rename.findViewById(R.id.Rename)).setText(name);
		rename.findViewById(R.id.set_up_bt).performClick();
		settle(rename::isFinishing);
		shadowOf(from).receiveResult(toRename, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
	}

	/** 20403 on the person screen: after the rename, the despise is sent again under the new name. */
	@Test
	public void personScreenSendsDespiseAgainAfterRename() throws Exception {
		friends();
		api("friends/update_relation", me, "mobile", ZHANG, "relation", "10");
		api("friends/update_name", zhang, "mobile", ZHANG, "name", "张伟");
		FriendsHomeActivity page = openFriendPage(friendsTab(), "张三");
		page.findViewById(R.id.btn_action).performClick();
		PersonActivity person = start(PersonActivity.class, shadowOf(page).getNextStartedActivity());
		person.findViewById(R.id.ll_scorn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		person.findViewById(R.id.poke).performClick();
		renameThroughDialog(person, "张伟");
		settle(person::isFinishing);
		assertEquals(1, api("despise/list", me, "mobile", ZHANG).getJSONArray("result").size());
		assertEquals("张伟", serverFriend(ZHANG).getString("name"));
	}

	@Test
	public void addsFriendByNumberAndName() throws Exception {
		friends();
		register(WANG, "123456", "d4");
		final ListView tab = friendsTab();
		host.findViewById(R.id.add_Friend).performClick();
		Intent toAdd = shadowOf(host).getNextStartedActivity();
		AddFrendActivity add = start(AddFrendActivity.class, toAdd);
		((EditText) add.findViewById(R.id.frend_name)).setText("王五");
		((EditText) add.findViewById(R.id.phone_number)).setText(WANG);
		add.findViewById(R.id.add_friend).performClick();
		settle(add::isFinishing);
		assertEquals("王五", serverFriend(WANG).getString("name"));
		shadowOf(host).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// the sort worker is done before its result is shown: until then the list's adapter keeps the
		// rows that the list counts (else its next layout throws)
		Thread.sleep(500);
		assertEquals(tab.getCount(), tab.getAdapter().getCount());
		settle(() -> row(tab, "王五") != null);
	}

	@Test
	public void addingAKnownNumberRenamesThatFriend() throws Exception {
		friends();
		friendsTab();
		host.findViewById(R.id.add_Friend).performClick();
		AddFrendActivity add = start(AddFrendActivity.class, shadowOf(host).getNextStartedActivity());
		((EditText) add.findViewById(R.id.frend_name)).setText("小张");
		((EditText) add.findViewById(R.id.phone_number)).setText(ZHANG);
		add.findViewById(R.id.add_friend).performClick();
		settle(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小张", serverFriend(ZHANG).getString("name"));
		assertEquals(2, api("friends/list", me, (String[]) null).getJSONArray("result").size());
	}

	@Test
	public void addFriendRefusesAnInvalidNumber() throws Exception {
		friends();
		AddFrendActivity add = Robolectric.buildActivity(AddFrendActivity.class).setup().get();
		((EditText) add.findViewById(R.id.frend_name)).setText("王五");
		((EditText) add.findViewById(R.id.phone_number)).setText("1380000");
		assertFalse(add.findViewById(R.id.add_friend).isClickable());
		add.findViewById(R.id.add_friend).performClick();
		assertEquals("号码格式不正确!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(add.isFinishing());
		assertEquals(2, api("friends/list", me, (String[]) null).getJSONArray("result").size());
	}

	/** Home opened again (the secret love page's button) reloads the friends; a refused reload keeps one row each. */
	@Test
	public void refusedFriendsReloadDoesNotDoubleTheList() throws Exception {
		friends();
		friendsTab();
		assertEquals(3, MyApplication.contactList.size());
		api("users/sign_out", me, "x", "y");
		Activity love = Robolectric.buildActivity(AboutLoveActivity.class).setup().get();
		love.findViewById(R.id.action_love).performClick();
		host = start(HomeMainActivity.class, shadowOf(love).getNextStartedActivity());
		// the friends reload and the hall's feeds are both refused, each with a toast
		settle(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(3, MyApplication.contactList.size());
		ListView tab = (ListView) host.findViewById(R.id.lv_my_friend);
		settle(() -> row(tab, "张三") != null);
		assertEquals(1, Collections.frequency(visibleTexts(host), "张三"));
	}

	@Test
	public void addsFriendsPickedFromThePhoneBook() throws Exception {
		friends();
		register(WANG, "123456", "d4");
		AccountTest.PhoneBook.rows = new String[][] { { "王五", "138 0000 0004" }, { "赵六", "+86 138-0000-0005" },
				{ "张三", "13800000002" } };
		Robolectric.setupContentProvider(AccountTest.PhoneBook.class, ContactsContract.AUTHORITY);
		// as registration does: the phone book goes into the local contacts
		SelectContactsUtil.getSearchResultContact(RuntimeEnvironment.getApplication(), null);
		friendsTab();
		final View bar = host.findViewById(R.id.rl_lookup_newfrend);
		settle(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals("有2位新朋友可以添加", text(bar, R.id.new_frend));
		bar.performClick();
		Intent toLook = shadowOf(host).getNextStartedActivity();
		Add_LookFriendsActivity look = start(Add_LookFriendsActivity.class, toLook);
		ListView list = (ListView) look.findViewById(R.id.id_friends);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王五", text(list.getChildAt(0), R.id.id_name));
		list.getChildAt(0).findViewById(R.id.add_to).performClick();
		settle(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王五", serverFriend(WANG).getString("name"));

		look.findViewById(R.id.home).performClick();
		shadowOf(host).receiveResult(toLook, Activity.RESULT_OK, shadowOf(look).getResultIntent());
		settle(() -> "有1位新朋友可以添加".equals(text(bar, R.id.new_frend)));
	}

	@Test
	public void addsTwoPhoneBookFriendsTappedBeforeEitherReply() throws Exception {
		friends();
		register(WANG, "123456", "d4");
		register("13800000005", "123456", "d5");
		AccountTest.PhoneBook.rows = new String[][] { { "王五", "138 0000 0004" }, { "赵六", "+86 138-0000-0005" } };
		Robolectric.setupContentProvider(AccountTest.PhoneBook.class, ContactsContract.AUTHORITY);
		SelectContactsUtil.getSearchResultContact(RuntimeEnvironment.getApplication(), null);
		friendsTab();
		final View bar = host.findViewById(R.id.rl_lookup_newfrend);
		settle(() -> bar.getVisibility() == View.VISIBLE);
		bar.performClick();
		Add_LookFriendsActivity look = start(Add_LookFriendsActivity.class, shadowOf(host).getNextStartedActivity());
		final ListView list = (ListView) look.findViewById(R.id.id_friends);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		list.getChildAt(0).findViewById(R.id.add_to).performClick();
		list.getChildAt(1).findViewById(R.id.add_to).performClick();
		settle(() -> list.getAdapter().getCount() == 0);
		assertEquals("王五", serverFriend(WANG).getString("name"));
		assertEquals("赵六", serverFriend("13800000005").getString("name"));
		for (String mobile : new String[] { WANG, "13800000005" }) {
			Cursor c = SQLiteDBHelperManager.getInstance(look).queryWithSql("select isWeb from Contacts where mobile=?",
					new String[] { mobile });
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(0));
			c.close();
		}
	}

	@Test
	public void relationshipChosenOnFriendPageShowsInProfile() throws Exception {
		friends();
		FriendsHomeActivity page = openFriendPage(friendsTab(), "张三");
		openMenu(page).performItemClick(null, 1, 1);
		Intent toRelation = shadowOf(page).getNextStartedActivity();
		RelationshipActivity relation = start(RelationshipActivity.class, toRelation);
		final ListView rows = (ListView) relation.findViewById(R.id.set_frend_relation);
		settle(() -> rows.getAdapter() != null);
		rows.performItemClick(null, 6, 6); // 同学
		relation.findViewById(R.id.submit).performClick();
		settle(relation::isFinishing);
		assertEquals(30, serverFriend(ZHANG).getIntValue("relation"));
		shadowOf(page).receiveResult(toRelation, Activity.RESULT_OK, shadowOf(relation).getResultIntent());
		assertEquals("(同学)", text(page.findViewById(R.id.listview), R.id.tv_relation));

		final ListView again = (ListView) start(RelationshipActivity.class, toRelation).findViewById(R.id.set_frend_relation);
		settle(() -> again.getAdapter() != null);
		assertTrue(((SetfriendRelation_Adapter) again.getAdapter()).getIsSelected().get(6));
	}

	@Test
	public void renamesFriendFromFriendPage() throws Exception {
		friends();
		FriendsHomeActivity page = openFriendPage(friendsTab(), "张三");
		openMenu(page).performItemClick(null, 0, 0);
		Intent toRename = shadowOf(page).getNextStartedActivity();
		RenameActivity rename = start(RenameActivity.class, toRename);
		EditText name = (EditText) rename.findViewById(R.id.Rename);
		assertEquals("张三", name.getText().toString());
		name.setText("老张");
		rename.findViewById(R.id.set_up_bt).performClick();
		settle(rename::isFinishing);
		assertEquals("老张", serverFriend(ZHANG).getString("name"));
		assertEquals("老张", MyApplication.contactList.get(2).getName());
		shadowOf(page).receiveResult(toRename, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
		assertEquals("老张", text(page.getWindow().getDecorView(), R.id.name));
	}

	@Test
	public void setsOwnRealName() throws Exception {
		friends();
		friendsTab();
		// as a real-name post answered 20104 opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenameActivity.class).putExtra("flag", "shiming");
		RenameActivity rename = start(RenameActivity.class, intent);
		assertEquals("您的称呼", text(rename.getWindow().getDecorView(), R.id.bt));
		((EditText) rename.findViewById(R.id.Rename)).setText("王小明");
		rename.findViewById(R.id.set_up_bt).performClick();
		settle(rename::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王小明", api("users/profile", me, (String[]) null).getJSONObject("result").getString("name"));
	}
}
