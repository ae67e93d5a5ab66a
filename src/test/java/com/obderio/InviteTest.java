package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.ManualInviteActivity;
import com.obderio.activity.RenameActivity;
import com.obderio.activity.System_alerts_Activity;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class InviteTest extends AppTestCase {
	static final String A = "13800000001", B = "13800000002", C = "13800000003", D = "13800000004";

	/** The friend list as the app holds it once loaded. */
	static void friend(String mobile, String name) {
		ContactBean c = new ContactBean();
		c.setMobile(mobile);
		c.setName(name);
		MyApplication.contactList.add(c);
	}

	/** After posting, the posting screen opens the invite prompt with the new feed's id. */
	String postAndPrompt(String tokA) throws Exception {
		saveLogin(A, tokA);
		return api("feeds/create", tokA, "content", "大家好").getString("result");
	}

	static System_alerts_Activity prompt(String feedId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), System_alerts_Activity.class);
		i.putExtra("feedId", feedId);
		return Robolectric.buildActivity(System_alerts_Activity.class, i).setup().get();
	}

	static boolean invited(String token) throws Exception {
		JSONArray msgs = api("messages/new", token).getJSONArray("result");
		return msgs.size() == 1 && "3000".equals(msgs.getJSONObject(0).getString("msg_type"));
	}

	static ManualInviteActivity manual(System_alerts_Activity s) {
		s.findViewById(R.id.Manual_invited).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals("System_alerts_Activity", next.getStringExtra("from"));
		return Robolectric.buildActivity(ManualInviteActivity.class, next).setup().get();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void inviteAllFriendsAtOnce() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokB = register(B, "pw123456", "dev-b");
		String id = postAndPrompt(tokA);
		friend(B, "小B");
		System_alerts_Activity s = prompt(id);
		s.findViewById(R.id.group_invitation).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(invited(tokB));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(HomeMainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
		assertEquals(1, api("feeds/get?feedId=" + id, tokA).getJSONObject("result").getJSONArray("invites").size());
	}

	@Test
	public void pickFriendsFromTheLetteredList() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokB = register(B, "pw123456", "dev-b");
		String tokC = register(C, "pw123456", "dev-c");
		String id = postAndPrompt(tokA);
		friend(C, "张三");
		friend(A, "我自己");
		friend(B, "李四");
		ManualInviteActivity m = manual(prompt(id));
		final ListView list = (ListView) m.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("李四", text(list.getChildAt(0), R.id.tv_frend_name));
		assertEquals("L", text(list.getChildAt(0), R.id.tai_first_alpha));
		assertEquals("Z", text(list.getChildAt(1), R.id.tai_first_alpha));
		View bar = m.findViewById(R.id.sidrbar);
		float zY = bar.getHeight() * 25.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, zY, 0));
		assertEquals("Z", ((TextView) m.findViewById(R.id.dialog)).getText().toString());
		assertEquals(1, list.getSelectedItemPosition());

		list.getChildAt(1).findViewById(R.id.item_friend).performClick();
		waitFor(() -> ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_frend)).isChecked());
		m.findViewById(R.id.Submit).performClick();
		waitFor(() -> invited(tokC));
		assertTrue(api("messages/new", tokB).getJSONArray("result").isEmpty());
		// the reply may still be on its way: let the clock run until the screen closes
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return m.isFinishing();
		});
	}

	@Test
	public void aNameTheServerDoesNotAllowShowsItsDialog() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokD = register(D, "pw123456", "dev-d");
		api("friends/update_name", tokD, "mobile", D, "name", "王五");
		String id = postAndPrompt(tokA);
		friend(D, "小王");
		ManualInviteActivity m = manual(prompt(id));
		final ListView list = (ListView) m.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.item_friend).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.check_name) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.check_name).performClick();
		Intent rename = shadowOf(m).getNextStartedActivity();
		assertEquals(RenameActivity.class.getName(), rename.getComponent().getClassName());
		assertEquals("invite", rename.getStringExtra("flag"));
		assertEquals(D, rename.getStringExtra("mobile"));
	}

	@Test
	public void aCheckedFriendStaysInvitedWhenARenameResortsTheList() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokC = register(C, "pw123456", "dev-c");
		String tokD = register(D, "pw123456", "dev-d");
		api("friends/update_name", tokD, "mobile", D, "name", "朱五");
		api("friends/update_name", tokA, "mobile", C, "name", "张三");
		api("friends/update_name", tokA, "mobile", D, "name", "小王");
		String id = postAndPrompt(tokA);
		friend(C, "张三");
		friend(D, "小王");
		ManualInviteActivity m = manual(prompt(id));
		final ListView list = (ListView) m.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("张三", text(list.getChildAt(1), R.id.tv_frend_name));
		list.getChildAt(1).findViewById(R.id.item_friend).performClick();
		waitFor(() -> ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_frend)).isChecked());
		list.getChildAt(0).findViewById(R.id.item_friend).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.check_name) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.check_name).performClick();
		Intent toRename = shadowOf(m).getNextStartedActivity();
		RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, toRename).setup().get();
		((EditText) rename.findViewById(R.id.Rename)).setText("朱五");
		rename.findViewById(R.id.set_up_bt).performClick();
		waitFor(rename::isFinishing);
		shadowOf(m).receiveResult(toRename, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张三", text(list.getChildAt(0), R.id.tv_frend_name)); // 朱五 now sorts after 张三
		m.findViewById(R.id.Submit).performClick();
		waitFor(() -> invited(tokC) || invited(tokD));
		assertTrue(invited(tokC));
		assertTrue(api("messages/new", tokD).getJSONArray("result").isEmpty());
	}
}
