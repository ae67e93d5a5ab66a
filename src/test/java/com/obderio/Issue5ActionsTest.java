package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.obderio.activity.ActivationActivity;
import com.obderio.activity.Activation_Next_Activity;
import com.obderio.activity.ActivitedFromActionsActivity;
import com.obderio.activity.CommentActivity;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.LaucherActivity;
import com.obderio.application.MyApplication;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.util.OwnerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 5: activation by a first action, secret love, who received what, anonymous avatar. */
public class Issue5ActionsTest extends AppTestCase {
	static final String ME = "13800000001", FRIEND = "13800000002";

	/**
	 * Signs ME in with FRIEND in the friend list (named 小明, relation set), and loads the owner's
	 * profile as registration's end does. Returns ME's token.
	 */
	private String signInWithFriend() throws Exception {
		String token = register(ME, "secret1", "dev-1");
		register(FRIEND, "secret2", "dev-2");
		api("friends/update_name", token, "mobile", FRIEND, "name", "小明");
		api("friends/update_relation", token, "mobile", FRIEND, "relation", "10");
		saveLogin(ME, token);
		new OwnerUtil(RuntimeEnvironment.getApplication(), null).getMyOwnerInfo();
		waitFor(() -> ME.equals(MyApplication.ownerInfo.getMobile()));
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

	/** Action type → friend → admiration → success dialog; activated, and a fresh start goes home. */
	@Test
	public void activationByAdmirationGoesHome() throws Exception {
		String token = signInWithFriend();
		ActivationActivity start = Robolectric.buildActivity(ActivationActivity.class).setup().get();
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
}
