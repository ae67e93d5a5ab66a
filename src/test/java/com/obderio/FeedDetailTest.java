package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obderio.activity.ComplainActivity;
import com.obderio.activity.ReportActivity;
import com.obderio.activity.Talk_about_Activity;
import com.obderio.adapter.ActionAdapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.UserProfileUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class FeedDetailTest extends AppTestCase {
	static final String A = "13800000001", B = "13800000002", C = "13800000003";

	/** The feed as the hall hands it to the detail screen: the server's FEED parsed by the app. */
	static FirstPageDataBean feedBean(String token, String id) throws Exception {
		JSONObject r = api("feeds/get?feedId=" + id, token);
		return JsonParserUtil.parserSingleMsgInfo(r.getJSONObject("result"));
	}

	/** Starts the detail screen with the extras the hall gives it. */
	static Talk_about_Activity open(FirstPageDataBean bean) {
		// 大厅加载时已读入用户设置
		UserProfileUtil.getInstance().initUserConfig();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Talk_about_Activity.class);
		i.putExtra("bean", bean);
		return Robolectric.buildActivity(Talk_about_Activity.class, i).setup().get();
	}

	static ListView list(Talk_about_Activity a) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.Review);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the top-right menu and picks its entry at position. */
	static void menu(Talk_about_Activity a, int position) {
		a.findViewById(R.id.More).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A posts about B (A's relation to B set first); returns the feed id. */
	static String feedAboutB(String tokA) throws Exception {
		api("friends/update_relation", tokA, "mobile", B, "relation", "10");
		return api("feeds/create", tokA, "target", B, "content", "你真棒").getString("result");
	}

	@Test
	public void detailShowsCommentsInFloorOrderAndPostsTheNextFloor() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokB = register(B, "pw123456", "dev-b");
		String id = api("feeds/create", tokA, "content", "大家好").getString("result");
		api("feed_comments/create", tokB, "feedId", id, "content", "第一条");
		api("feed_comments/create", tokA, "feedId", id, "content", "第二条");
		saveLogin(A, tokA);
		Talk_about_Activity a = open(feedBean(tokA, id));
		final ListView list = list(a);
		List<String> texts = visibleTexts(a);
		assertTrue(texts.contains("大家好"));
		assertTrue(texts.indexOf("第一条") < texts.indexOf("第二条"));
		assertEquals("♂2", texts.get(texts.indexOf("1楼") - 2));
		assertEquals("发布人", texts.get(texts.indexOf("2楼") - 2));

		EditText edit = (EditText) a.findViewById(R.id.et_content);
		Button send = (Button) a.findViewById(R.id.comment_button);
		assertFalse(send.isEnabled());
		edit.setText("  ");
		send.performClick();
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		edit.setText("第三条");
		send.performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		texts = visibleTexts(a);
		assertEquals("第三条", texts.get(texts.indexOf("3楼") + 1));
		assertEquals("发布人", texts.get(texts.indexOf("3楼") - 2));
		assertEquals("3", ((TextView) a.findViewById(R.id.tv_commentCount)).getText().toString());
		assertEquals(3, api("feed_comments/list?feedId=" + id, tokA).getJSONArray("result").size());
	}

	@Test
	public void voteSupportCountsOnceThenSaysAlreadySupported() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokB = register(B, "pw123456", "dev-b");
		String tokC = register(C, "pw123456", "dev-c");
		String id = api("feeds/create", tokA, "content", "去哪儿玩", "is_vote", "1").getString("result");
		api("feed_comments/create", tokA, "feedId", id, "content", "爬山");
		String sea = api("feed_comments/create", tokC, "feedId", id, "content", "看海").getJSONObject("result")
				.getString("id");
		api("feed_comments/support", tokC, "commentId", sea);
		saveLogin(B, tokB);
		Talk_about_Activity a = open(feedBean(tokB, id));
		final ListView list = list(a);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("看海", text(list.getChildAt(0), R.id.Talk_about));
		assertEquals("1", text(list.getChildAt(0), R.id.Popularity_count));
		assertEquals("0", text(list.getChildAt(1), R.id.Popularity_count));
		list.getChildAt(1).findViewById(R.id.Plus_one).performClick();
		waitFor(() -> "1".equals(text(list.getChildAt(1), R.id.Popularity_count)));
		list.getChildAt(1).findViewById(R.id.Plus_one).performClick();
		waitToast("您已经支持过这个选项了");
		assertEquals("1", text(list.getChildAt(1), R.id.Popularity_count));
		assertEquals(1, api("feed_comments/list?feedId=" + id, tokB).getJSONArray("result").getJSONObject(0)
				.getIntValue("supportCount"));
	}

	/** B's token and the id of the feed bOpensAsPost opens. */
	String readerToken, feedId;

	/** A posts "大家好" to everyone; B, signed in, opens its detail. */
	private Talk_about_Activity bOpensAsPost() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		readerToken = register(B, "pw123456", "dev-b");
		feedId = api("feeds/create", tokA, "content", "大家好").getString("result");
		saveLogin(B, readerToken);
		Talk_about_Activity a = open(feedBean(readerToken, feedId));
		list(a);
		return a;
	}

	@Test
	public void followUnfollowAndFavourFromDetail() throws Exception {
		Talk_about_Activity a = bOpensAsPost();
		menu(a, 0);
		waitToast("成功关注");
		assertEquals(1, api("feeds/follows", readerToken).getJSONArray("result").size());
		menu(a, 0);
		waitToast("取消关注成功");
		assertEquals(0, api("feeds/follows", readerToken).getJSONArray("result").size());
		final TextView count = (TextView) a.findViewById(R.id.tv_redloveCount);
		a.findViewById(R.id.layout_praise).performClick();
		waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals(1, api("feeds/get?feedId=" + feedId, readerToken).getJSONObject("result").getIntValue("favourCount"));
	}

	@Test
	public void targetAppealsAndInvitesFriendsToSupport() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokB = register(B, "pw123456", "dev-b");
		String tokC = register(C, "pw123456", "dev-c");
		String id = feedAboutB(tokA);
		saveLogin(B, tokB);
		ContactBean friend = new ContactBean();
		friend.setMobile(C);
		friend.setName("小C");
		MyApplication.contactList.add(friend);
		Talk_about_Activity a = open(feedBean(tokB, id));
		list(a);
		menu(a, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_appeal).performClick();
		waitToast("争议成功!");
		assertTrue(api("feeds/get?feedId=" + id, tokB).getJSONObject("result").getBooleanValue("complaining"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ComplainActivity.class.getName(), next.getComponent().getClassName());
		ComplainActivity c = Robolectric.buildActivity(ComplainActivity.class, next).setup().get();
		c.findViewById(R.id.group_invitation).performClick();
		waitFor(() -> hasMsg(tokC, "6000"));
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(c.isFinishing());
	}

	static boolean hasMsg(String token, String type) throws Exception {
		JSONArray msgs = api("messages/new", token).getJSONArray("result");
		for (int i = 0; i < msgs.size(); i++)
			if (type.equals(msgs.getJSONObject(i).getString("msg_type")))
				return true;
		return false;
	}

	@Test
	public void supportingAComplaintRaisesTheCount() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokB = register(B, "pw123456", "dev-b");
		String tokC = register(C, "pw123456", "dev-c");
		String id = feedAboutB(tokA);
		api("feeds/set_complain", tokB, "feedId", id);
		saveLogin(C, tokC);
		Talk_about_Activity a = open(feedBean(tokC, id));
		list(a);
		final TextView count = (TextView) a.findViewById(R.id.tv_complainCount);
		assertEquals("0", count.getText().toString());
		a.findViewById(R.id.complainOrComment).performClick();
		waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals(1, api("feeds/get?feedId=" + id, tokC).getJSONObject("result").getIntValue("cpSupportCount"));
	}

	@Test
	public void targetDestroysTheFeedOnlyAtFiveSupporters() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokB = register(B, "pw123456", "dev-b");
		String id = feedAboutB(tokA);
		api("feeds/set_complain", tokB, "feedId", id);
		for (int i = 0; i < 4; i++)
			api("feeds/support_complain", register("1390000000" + i, "pw123456", "dev-" + i), "feedId", id);
		saveLogin(B, tokB);
		Talk_about_Activity four = open(feedBean(tokB, id));
		list(four);
		menu(four, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_kown) != null);
		assertFalse(api("feeds/get?feedId=" + id, tokB).getJSONObject("result").getBooleanValue("destroyed"));
		api("feeds/support_complain", register("13900000004", "pw123456", "dev-4"), "feedId", id);
		final Talk_about_Activity a = open(feedBean(tokB, id));
		list(a);
		menu(a, 0);
		waitFor(() -> api("feeds/get?feedId=" + id, tokB).getJSONObject("result").getBooleanValue("destroyed"));
		waitFor(() -> ((TextView) a.findViewById(R.id.tv_content)).getText().toString().startsWith("看不到了"));
	}

	@Test
	public void reportAFeedWithAReason() throws Exception {
		Talk_about_Activity a = bOpensAsPost();
		menu(a, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(feedId, next.getStringExtra("msgId"));
		final ReportActivity r = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
		r.findViewById(R.id.report_submit).performClick();
		assertEquals("您还没有选择举报类型哟!", ShadowToast.getTextOfLatestToast());
		ListView reasons = (ListView) r.findViewById(R.id.listview_lv);
		reasons.performItemClick(reasons.getChildAt(1), 1, 1);
		r.findViewById(R.id.report_submit).performClick();
		waitFor(() -> r.isFinishing());
		assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareHandsWeChatAWebPageWithTheFeedLink() throws Exception {
		WXAPIFactory.sentRequests.clear();
		Talk_about_Activity a = bOpensAsPost();
		menu(a, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_weixin).performClick();
		assertEquals(1, WXAPIFactory.sentRequests.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		assertEquals("http://www.app.example/d?I=" + feedId, req.message.mediaObject.webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("神秘人对大家说", req.message.title);
		assertEquals("大家好", req.message.description);
	}

	@Test
	public void longPressACommentCopiesItsText() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokB = register(B, "pw123456", "dev-b");
		String id = api("feeds/create", tokA, "content", "大家好").getString("result");
		api("feed_comments/create", tokB, "feedId", id, "content", "复制我");
		saveLogin(A, tokA);
		Talk_about_Activity a = open(feedBean(tokA, id));
		final ListView list = list(a);
		waitFor(() -> list.getChildCount() == 1);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_text).performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制我", clip.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void actionFeedListsItsActions() throws Exception {
		String tokA = register(A, "pw123456", "dev-a");
		String tokB = register(B, "pw123456", "dev-b");
		api("friends/update_relation", tokA, "mobile", B, "relation", "10");
		api("admiration/create", tokA, "mobile", B);
		String id = api("feeds/hall_timeline", tokA).getJSONArray("result").getJSONObject(0).getString("id");
		saveLogin(A, tokA);
		Talk_about_Activity a = open(feedBean(tokA, id));
		final ListView list = list(a);
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_complainCount)).getText().toString());
		a.findViewById(R.id.complainOrComment).performClick();
		waitFor(() -> list.getAdapter() instanceof ActionAdapter && list.getChildCount() == 1);
		assertEquals(" 的赞赏", text(list.getChildAt(0), R.id.action_type));
	}
}
