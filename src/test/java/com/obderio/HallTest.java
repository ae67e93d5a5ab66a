package com.obderio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.Talk_about_Activity;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.view.PullImageListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HallTest extends AppTestCase {
	static final String ME = "13900000001", OTHER = "13900000002";
	String myToken, otherToken;

	private void signIn() throws Exception {
		myToken = register(ME, "pass123", "dev-1");
		otherToken = register(OTHER, "pass123", "dev-2");
		saveLogin(ME, myToken);
		userConfig("isActivited", 1);
	}

	private static List<String> post(String token, String prefix, int n) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 1; i <= n; i++)
			ids.add(api("feeds/create", token, "content", prefix + i, "is_real_name", "0").getString("result"));
		return ids;
	}

	private static HomeMainActivity openHome() throws Exception {
		final HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		waitFor(() -> home.findViewById(R.id.ll_nodata).getVisibility() == View.GONE);
		return home;
	}

	private static PullImageListView hall(HomeMainActivity home) {
		return (PullImageListView) home.findViewById(R.id.Pull_down);
	}

	/** The contents of the hall's items in list order. */
	private static List<String> contents(PullImageListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof FirstPageDataBean)
				out.add(((FirstPageDataBean) list.getAdapter().getItem(i)).getContent());
		return out;
	}

	private static List<String> expected(String prefix, int from, int to) {
		List<String> out = new ArrayList<String>();
		for (int i = from; i >= to; i--)
			out.add(prefix + i);
		return out;
	}

	/** A finger drag on the list from y0 to y1, slow enough not to fling. */
	private static void drag(View list, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hallListsNewestFirstAndScrollingToTheEndLoadsTheNextPageWithoutRepeats() throws Exception {
		signIn();
		post(otherToken, "动态", 25);
		HomeMainActivity home = openHome();
		final PullImageListView list = hall(home);
		assertEquals(expected("动态", 25, 6), contents(list));
		// With fewer than 20 friends a hint follows the first page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		hint.findViewById(R.id.I_konw).performClick();
		assertFalse(hint.isShowing());

		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 300, 200);
		waitFor(() -> contents(list).size() == 25);
		assertEquals(expected("动态", 25, 1), contents(list));

		// The next page holds only the last item again: nothing is added and loading stops.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 300, 200);
		waitFor(() -> !list.isCanLoadMore());
		assertEquals(25, contents(list).size());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void pullingTheHallDownRefreshesIt() throws Exception {
		signIn();
		post(otherToken, "旧动态", 1);
		HomeMainActivity home = openHome();
		final PullImageListView list = hall(home);
		assertEquals(Arrays.asList("旧动态1"), contents(list));
		post(otherToken, "新动态", 1);
		drag(list, 50, 800);
		waitFor(() -> contents(list).size() == 2);
		assertEquals(Arrays.asList("新动态1", "旧动态1"), contents(list));
	}

	@Test
	public void withOutsideTheCircleOffOnlyFriendsFeedsAreAsked() throws Exception {
		signIn();
		String stranger = register("13900000003", "pass123", "dev-3");
		api("friends/update_relation", myToken, "mobile", OTHER, "relation", "10");
		post(otherToken, "朋友", 1);
		post(stranger, "陌生人", 1);
		userConfig("isReceiveMsgCircleOut", 0);
		assertEquals(Arrays.asList("朋友1"), contents(hall(openHome())));
	}

	@Test
	public void favourAndRemoveTheFavourOfAHallItem() throws Exception {
		signIn();
		final String id = post(otherToken, "动态", 1).get(0);
		final View row = hall(openHome()).getChildAt(1);
		final TextView count = (TextView) row.findViewById(R.id.love_number);
		assertEquals("0", count.getText().toString());

		row.findViewById(R.id.layout_like).performClick();
		waitFor(() -> "1".equals(count.getText().toString()));
		JSONObject feed = api("feeds/get?feedId=" + id, myToken).getJSONObject("result");
		assertEquals(1, feed.getIntValue("favourCount"));
		assertTrue(feed.getBooleanValue("favoured"));

		row.findViewById(R.id.layout_like).performClick();
		waitFor(() -> "0".equals(count.getText().toString()));
		assertEquals(0, api("feeds/get?feedId=" + id, myToken).getJSONObject("result").getIntValue("favourCount"));
	}

	@Test
	public void favouringAnItemAlreadyFavouredElsewhereShowsTheServerMessage() throws Exception {
		signIn();
		String id = post(otherToken, "动态", 1).get(0);
		final View row = hall(openHome()).getChildAt(1);
		api("feeds/set_favour", myToken, "feedId", id);
		row.findViewById(R.id.layout_like).performClick();
		waitFor(() -> "你已经赞过了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("0", ((TextView) row.findViewById(R.id.love_number)).getText().toString());
	}

	@Test
	public void withoutNetworkTheHallShowsTheLastLoadedPage() throws Exception {
		signIn();
		post(otherToken, "动态", 2);
		openHome();
		final File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), ME + "/firstPage.cache");
		waitFor(() -> cache.length() > 0);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		post(otherToken, "新动态", 1);
		assertEquals(Arrays.asList("动态2", "动态1"), contents(hall(openHome())));
	}

	@Test
	public void sharingAHallItemSendsItsLinkToWeChat() throws Exception {
		signIn();
		String id = post(otherToken, "动态", 1).get(0);
		hall(openHome()).getChildAt(1).findViewById(R.id.iv_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.btn_weixin).performClick();
		assertFalse(share.isShowing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("?I=" + id));
	}

	@Test
	public void tappingTheHallHeaderOpensNothing() throws Exception {
		signIn();
		post(otherToken, "动态", 1);
		HomeMainActivity home = openHome();
		drag(hall(home), 20, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void openingAHallItemStartsItsDetail() throws Exception {
		signIn();
		List<String> ids = post(otherToken, "动态", 2);
		HomeMainActivity home = openHome();
		PullImageListView list = hall(home);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Talk_about_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(ids.get(1), ((FirstPageDataBean) next.getSerializableExtra("bean")).getId());
	}
}
