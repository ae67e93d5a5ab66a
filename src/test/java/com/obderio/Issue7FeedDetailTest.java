package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.obderio.activity.Talk_about_Activity;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.util.JsonParserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class Issue7FeedDetailTest extends AppTestCase {
	static final String A = "13800000001", B = "13800000002";

	/** The feed as the hall hands it to the detail screen: the server's FEED parsed by the app. */
	static FirstPageDataBean feedBean(String token, String id) throws Exception {
		JSONObject r = api("feeds/get?feedId=" + id, token);
		return JsonParserUtil.parserSingleMsgInfo(r.getJSONObject("result"));
	}

	/** Starts the detail screen with the extras the hall gives it. */
	static Talk_about_Activity open(FirstPageDataBean bean) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Talk_about_Activity.class);
		i.putExtra("bean", bean);
		return Robolectric.buildActivity(Talk_about_Activity.class, i).setup().get();
	}

	static ListView list(Talk_about_Activity a) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.Review);
		waitFor(() -> list.getAdapter() != null);
		return list;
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
		edit.setText("  ");
		send.performClick();
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		edit.setText("第三条");
		send.performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		texts = visibleTexts(a);
		assertEquals("第三条", texts.get(texts.indexOf("3楼") + 1));
		assertEquals("发布人", texts.get(texts.indexOf("3楼") - 2));
		assertEquals("3", ((android.widget.TextView) a.findViewById(R.id.tv_commentCount)).getText().toString());
		assertEquals(3, api("feed_comments/list?feedId=" + id, tokA).getJSONArray("result").size());
	}
}
