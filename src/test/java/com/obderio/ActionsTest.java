package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obderio.activity.ActionDetailActivity;
import com.obderio.activity.ActivationActivity;
import com.obderio.activity.Activation_Next_Activity;
import com.obderio.activity.ActivitedFromActionsActivity;
import com.obderio.activity.CommentActivity;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.LaucherActivity;
import com.obderio.activity.Registration_SuccessfulActivity;
import com.obderio.activity.RelationshipActivity;
import com.obderio.application.MyApplication;
import com.obderio.db.SQLiteDBHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Activation by a first action, secret love, who received what, anonymous avatar. */
public class ActionsTest extends AppTestCase {
	static final String ME = "13800000001", FRIEND = "13800000002";

	/**
	 * Signs ME in with FRIEND in the friend list (named 小明, relation set) and starts the app, whose
	 * launcher loads the owner's profile and opens activation. Returns ME's token.
	 */
	private String signInWithFriend() throws Exception {
		String token = register(ME, "secret1", "dev-1");
		register(FRIEND, "secret2", "dev-2");
		api("friends/update_name", token, "mobile", FRIEND, "name", "小明");
		api("friends/update_relation", token, "mobile", FRIEND, "relation", "10");
		saveLogin(ME, token);
		AccountTest.waitStarted(Robolectric.buildActivity(LaucherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get());
		assertEquals(ME, MyApplication.ownerInfo.getMobile());
		waitFor(() -> {
			Cursor c = SQLiteDBHelperManager.getInstance(null).queryWithSql("select mobile from Owner", null);
			boolean saved = c.moveToFirst();
			c.close();
			return saved;
		});
		return token;
	}

	/** Builds the activity the given one started last. */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * From registration's end: action type → friend → admiration → success dialog; the user is
	 * activated, and a fresh start goes home.
	 */
	@Test
	public void activationByAdmirationGoesHome() throws Exception {
		String token = signInWithFriend();
		final Registration_SuccessfulActivity registered = Robolectric
				.buildActivity(Registration_SuccessfulActivity.class).setup().get();
		registered.findViewById(R.id.Activation).performClick();
		waitFor(() -> shadowOf(registered).peekNextStartedActivity() != null);
		ActivationActivity start = next(registered, ActivationActivity.class);
		clickRow((ListView) start.findViewById(R.id.Action), 0);
		final Activation_Next_Activity pick = next(start, Activation_Next_Activity.class);
		final ListView friends = (ListView) pick.findViewById(R.id.Contacts);
		waitFor(() -> friends.getAdapter() != null);
		assertTrue(visibleTexts(pick).contains("选择一个你最喜爱的人..."));
		clickRow(friends, 0);
		final ActivitedFromActionsActivity act = next(pick, ActivitedFromActionsActivity.class);
		waitFor(() -> act.findViewById(R.id.poke) != null);
		assertTrue(visibleTexts(act).contains("小明"));
		act.findViewById(R.id.poke).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv) != null);
		assertEquals(1, api("admiration/list", token, "mobile", FRIEND).getJSONArray("result").size());
		Cursor c = SQLiteDBHelperManager.getInstance(act).queryWithSql("select isActivited from UserConfig", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals(HomeMainActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		LaucherActivity again = Robolectric.buildActivity(LaucherActivity.class, new Intent(Intent.ACTION_MAIN)).setup()
				.get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(HomeMainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
	/** "更多" adds types 4-8; a type from 3 up opens the comment screen for the chosen friend. */
	@Test
	public void moreTypesOpenCommentScreen() throws Exception {
		signInWithFriend();
		ActivationActivity start = Robolectric.buildActivity(ActivationActivity.class).setup().get();
		ListView types = (ListView) start.findViewById(R.id.Action);
		start.findViewById(R.id.rl_moreFunny).performClick();
		assertEquals(9, types.getAdapter().getCount());
		clickRow(types, 4);
		final Activation_Next_Activity pick = next(start, Activation_Next_Activity.class);
		final ListView friends = (ListView) pick.findViewById(R.id.Contacts);
		waitFor(() -> friends.getAdapter() != null);
		clickRow(friends, 0);
		Intent comment = shadowOf(pick).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(4, comment.getIntExtra("msgType", -1));
		assertEquals(FRIEND, comment.getStringExtra("mobile"));
	}

	/**
	 * The action screen as Activation_Next_Activity starts it. Its window is shown before the fragment
	 * asks the server, as on a device where a reply comes after the first frame (LoveFragment only
	 * updates a visible view).
	 */
	private static ActivitedFromActionsActivity actionScreen(int msgType, String mobile, String name)
			throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitedFromActionsActivity.class)
				.putExtra("mobile", mobile).putExtra("name", name).putExtra("msgType", msgType);
		final ActivityController<ActivitedFromActionsActivity> c = Robolectric
				.buildActivity(ActivitedFromActionsActivity.class, intent).create().visible();
		waitFor(() -> c.get().getWindow().getDecorView().getWindowToken() != null);
		return c.start().postCreate(null).resume().postResume().get();
	}

	/** Secret love: set it, a new visit sees it is set, then cancel it. */
	@Test
	public void secretLoveSetSeenAndCancelled() throws Exception {
		String token = signInWithFriend();
		final ActivitedFromActionsActivity first = actionScreen(2, FRIEND, "小明");
		final Button love = (Button) first.findViewById(R.id.set_up_love);
		love.performClick();
		waitFor(() -> "取消暗恋".equals(love.getText().toString()));
		assertNotNull(api("secret_love/get", token, "mobile", FRIEND).get("result"));
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null); // activated: off home

		final ActivitedFromActionsActivity again = actionScreen(2, FRIEND, "小明");
		final Button cancel = (Button) again.findViewById(R.id.set_up_love);
		waitFor(() -> "取消暗恋".equals(cancel.getText().toString()));
		assertTrue(visibleTexts(again).contains("你正在暗恋小明，TA不会知道，除非TA也暗恋你"));
		cancel.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_2).performClick();
		waitFor(() -> "设置为暗恋对象".equals(cancel.getText().toString()));
		assertEquals("取消成功!", ShadowToast.getTextOfLatestToast());
		assertNull(api("secret_love/get", token, "mobile", FRIEND).get("result"));
	}

	/** The server's limit of secret loves (20200) shows the "too many" dialog; nothing is set. */
	@Test
	public void tooManySecretLovesShowsDialog() throws Exception {
		String token = signInWithFriend();
		for (String other : new String[] { "13900000001", "13900000002", "13900000003" }) {
			api("friends/update_relation", token, "mobile", other, "relation", "20");
			api("secret_love/set", token, "mobile", other);
		}
		ActivitedFromActionsActivity screen = actionScreen(2, FRIEND, "小明");
		screen.findViewById(R.id.set_up_love).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.I_konw) != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(api("secret_love/get", token, "mobile", FRIEND).get("result"));
	}

	/** 20302 (no relationship set) opens the relationship screen for that friend. */
	@Test
	public void admirationWithoutRelationOpensRelationship() throws Exception {
		String token = signInWithFriend();
		api("friends/update_name", token, "mobile", "13900000009", "name", "老王");
		final ActivitedFromActionsActivity screen = actionScreen(0, "13900000009", "老王");
		screen.findViewById(R.id.poke).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		RelationshipActivity relation = next(screen, RelationshipActivity.class);
		assertEquals("13900000009", relation.getIntent().getStringExtra("mobile"));
	}

	/**
	 * 20303 (the friend's real name differs from ours for them) shows the rename dialog; after the
	 * rename screen, the admiration is sent again.
	 */
	@Test
	public void admirationWithOtherNameRenamesAndSendsAgain() throws Exception {
		String token = signInWithFriend();
		String friendToken = api("users/sign_in", null, "mobile", FRIEND, "password", "secret2", "device_id", "dev-2")
				.getJSONObject("result").getString("token");
		api("friends/update_name", friendToken, "mobile", FRIEND, "name", "王小明");
		final ActivitedFromActionsActivity screen = actionScreen(0, FRIEND, "小明");
		screen.findViewById(R.id.poke).performClick();
		FriendsTest.renameThroughDialog(screen, "王小明");
		waitFor(() -> api("admiration/list", token, "mobile", FRIEND).getJSONArray("result").size() == 1);
		assertEquals("王小明", api("friends/profile/" + FRIEND, token, (String[]) null).getJSONObject("result").getString("name"));
	}

	/** Who received what: a person's admirations, despisals and secret loves in three tabs. */
	@Test
	public void actionDetailShowsThreeLists() throws Exception {
		String token = signInWithFriend();
		api("admiration/create", token, "mobile", FRIEND);
		api("secret_love/set", token, "mobile", FRIEND);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDetailActivity.class)
				.putExtra("name", "小明").putExtra("mobile", FRIEND);
		final ActionDetailActivity detail = Robolectric.buildActivity(ActionDetailActivity.class, intent).setup().get();
		waitFor(() -> visibleTexts(detail).contains(" 的赞赏"));
		assertTrue(visibleTexts(detail).contains("小明"));
		assertTrue(visibleTexts(detail).contains("某男友"));
		((RadioButton) detail.findViewById(R.id.btn_contempt)).setChecked(true);
		waitFor(() -> visibleTexts(detail).contains("还没有人掐过TA"));
		assertFalse(visibleTexts(detail).contains(" 的赞赏"));
		((RadioButton) detail.findViewById(R.id.btn_secretLove)).setChecked(true);
		waitFor(() -> visibleTexts(detail).contains(" 的暗恋"));
		((RadioButton) detail.findViewById(R.id.btn_appreciates)).setChecked(true);
		waitFor(() -> !visibleTexts(detail).contains(" 的暗恋"));
		assertTrue(visibleTexts(detail).contains(" 的赞赏"));
		assertFalse(visibleTexts(detail).contains("还没有人掐过TA"));
	}

	/** A refused list (here a stale token) shows the server's message and an empty tab. */
	@Test
	public void actionDetailWithRefusedListShowsMessage() throws Exception {
		signInWithFriend();
		saveLogin(ME, "stale-token");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDetailActivity.class)
				.putExtra("name", "小明").putExtra("mobile", FRIEND);
		final ActionDetailActivity detail = Robolectric.buildActivity(ActionDetailActivity.class, intent).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(visibleTexts(detail).contains("还没有人赞赏过TA"));
	}

	/** Anonymous avatar: a face chosen in the pager is stored by the server and shown; so is the random head. */
	@Test
	public void anonymousAvatarChosenIsStoredAndShown() throws Exception {
		String token = signInWithFriend();
		ActivitedFromActionsActivity screen = actionScreen(0, FRIEND, "小明");
		ImageView head = (ImageView) screen.findViewById(R.id.random_head_iv);
		assertEquals(R.drawable.random_head, shadowOf(head.getDrawable()).getCreatedFromResId());
		head.performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> ((ViewGroup) dialog.findViewById(R.id.anonymous_pager)).getChildCount() > 0);
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.anonymous_pager);
		ViewGroup firstPage = (ViewGroup) pager.getChildAt(0);
		firstPage.getChildAt(5).performClick();
		waitFor(() -> "匿名头像设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, api("users/profile", token).getJSONObject("result").getJSONObject("profile")
				.getIntValue("anonymousAvatar"));
		assertEquals(R.drawable.face5, shadowOf(head.getDrawable()).getCreatedFromResId());
		assertFalse(dialog.isShowing());
		// the wide first cell is the random head, stored as -1
		head.performClick();
		firstPage.getChildAt(0).performClick();
		waitFor(() -> api("users/profile", token).getJSONObject("result").getJSONObject("profile")
				.getIntValue("anonymousAvatar") == -1);
		assertEquals(R.drawable.random_head, shadowOf(head.getDrawable()).getCreatedFromResId());
	}
}
