package com.obderio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.LaucherActivity;
import com.obderio.activity.Talk_about_Activity;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.view.PullImageListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

public class Issue6HomeTest extends AppTestCase {
	static final String ME = "13900000001", OTHER = "13900000002";
	String myToken, otherToken;

	/** Me signed in and activated on this device; another user who posts. */
	private void signIn() throws Exception {
		myToken = register(ME, "pass123", "dev-1");
		otherToken = register(OTHER, "pass123", "dev-2");
		saveLogin(ME, myToken);
		config("isActivited", 1);
	}

	private static void config(String column, int value) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		SQLiteDBHelperManager.getInstance(RuntimeEnvironment.getApplication()).update("UserConfig", v, null, null);
	}

	private List<String> otherPosts(int n) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 1; i <= n; i++)
			ids.add(api("feeds/create", otherToken, "content", "动态" + i, "is_real_name", "0").getString("result"));
		return ids;
	}

	private HomeMainActivity openHome() throws Exception {
		final HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		waitFor(() -> home.findViewById(R.id.ll_nodata).getVisibility() == View.GONE);
		return home;
	}

	private static PullImageListView hall(HomeMainActivity home) {
		return (PullImageListView) home.findViewById(R.id.Pull_down);
	}

	/** The contents of the hall's items, in list order (the header is position 0). */
	private static List<String> contents(PullImageListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof FirstPageDataBean)
				out.add(((FirstPageDataBean) list.getAdapter().getItem(i)).getContent());
		return out;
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
		assertTrue(home.findViewById(R.id.rb_firstpage).isSelected() || ((android.widget.RadioButton) home.findViewById(R.id.rb_firstpage)).isChecked());
		assertTrue(home.findViewById(R.id.rl_layout).isShown());

		home.findViewById(R.id.rb_message).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		home.findViewById(R.id.rb_more).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(home.findViewById(R.id.rl_layout).isShown());
		assertFalse(((android.widget.RadioButton) home.findViewById(R.id.rb_firstpage)).isChecked());
		home.findViewById(R.id.rb_firstpage).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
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
}
