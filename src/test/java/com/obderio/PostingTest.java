package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obderio.activity.CasualTalkActivity;
import com.obderio.activity.CommentActivity;
import com.obderio.activity.CropImageActivity;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.Leave_messageActivity;
import com.obderio.activity.LookOtherActivity;
import com.obderio.activity.PictureGuideActivity;
import com.obderio.activity.RelationshipActivity;
import com.obderio.activity.RenameActivity;
import com.obderio.activity.System_alerts_Activity;
import com.obderio.application.MyApplication;
import com.obderio.view.FilterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Public post, anonymous talk, a post about a friend, photos, votes, emoji, giving up. */
public class PostingTest extends AppTestCase {
	static final String ME = "13800000001", FRIEND = "13800000002";

	private String signIn() throws Exception {
		String token = register(ME, "123456", "dev-1");
		saveLogin(ME, token);
		return token;
	}

	/** The hall as any user sees it (out_circle=1: every feed). */
	private static JSONArray hall(String token) throws Exception {
		return api("feeds/hall_timeline?since_id=0&count=20&out_circle=1", token, (String[]) null)
				.getJSONArray("result");
	}

	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The picker hands back a real image file; crop confirms it; the preview's back keeps it. */
	private void pickPhoto(Activity a, int photoButton, int previewId) throws Exception {
		a.findViewById(photoButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.local_photo).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(file.getPath(), crop.intent.getStringExtra("path"));
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.btn_confirm).performClick();
		shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertEquals(View.VISIBLE, a.findViewById(previewId).getVisibility());
		a.findViewById(previewId).performClick();
		IntentForResult preview = shadowOf(a).getNextStartedActivityForResult();
		PictureGuideActivity guide = Robolectric.buildActivity(PictureGuideActivity.class, preview.intent).setup().get();
		guide.findViewById(R.id.btn_back).performClick();
		shadowOf(a).receiveResult(preview.intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
		assertEquals(View.VISIBLE, a.findViewById(previewId).getVisibility());
	}

	@Test
	public void publicPostAsksForRealNameAndGoesThroughAfter() throws Exception {
		String token = signIn();
		final Leave_messageActivity a = Robolectric.buildActivity(Leave_messageActivity.class).setup().get();
		((EditText) a.findViewById(R.id.Content_Edittext)).setText("大家好");
		a.findViewById(R.id.set_up_button).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult rename = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RenameActivity.class.getName(), rename.intent.getComponent().getClassName());
		assertEquals("shiming", rename.intent.getStringExtra("flag"));
		// 设置真实姓名，如RenameActivity所做
		api("friends/update_name", token, "mobile", ME, "name", "张三", "only_change_mapping", "1");
		shadowOf(a).receiveResult(rename.intent, Activity.RESULT_OK, null);
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject feed = hall(token).getJSONObject(0);
		assertEquals("大家好", feed.getString("content"));
		assertEquals("张三", feed.getString("pubName"));
	}

	@Test
	public void publicVoteWithPhotoIsPosted() throws Exception {
		String token = signIn();
		api("friends/update_name", token, "mobile", ME, "name", "张三", "only_change_mapping", "1");
		final Leave_messageActivity a = Robolectric.buildActivity(Leave_messageActivity.class).setup().get();
		pickPhoto(a, R.id.Photo, R.id.image_upload);
		((EditText) a.findViewById(R.id.Content_Edittext)).setText("哪个好看？");
		a.findViewById(R.id.the_vote).performClick();
		later(300);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.I_konw).performClick();
		a.findViewById(R.id.set_up_button).performClick();
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject feed = hall(token).getJSONObject(0);
		assertTrue(feed.getBooleanValue("isVote"));
		JSONObject photo = feed.getJSONArray("attachments").getJSONObject(0);
		// 裁剪框为正方形：发送的尺寸是裁剪后的
		assertEquals(photo.getIntValue("width"), photo.getIntValue("height"));
	}

	@Test
	public void deletingThePreviewedPhotoPostsWithoutIt() throws Exception {
		String token = signIn();
		api("friends/update_name", token, "mobile", ME, "name", "张三", "only_change_mapping", "1");
		final Leave_messageActivity a = Robolectric.buildActivity(Leave_messageActivity.class).setup().get();
		pickPhoto(a, R.id.Photo, R.id.image_upload);
		a.findViewById(R.id.image_upload).performClick();
		IntentForResult preview = shadowOf(a).getNextStartedActivityForResult();
		PictureGuideActivity guide = Robolectric.buildActivity(PictureGuideActivity.class, preview.intent).setup().get();
		guide.findViewById(R.id.btn_delete).performClick();
		shadowOf(a).receiveResult(preview.intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
		assertEquals(View.GONE, a.findViewById(R.id.image_upload).getVisibility());
		((EditText) a.findViewById(R.id.Content_Edittext)).setText("不要图了");
		a.findViewById(R.id.set_up_button).performClick();
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(hall(token).getJSONObject(0).containsKey("attachments"));
	}

	@Test
	public void blankPublicPostIsRefused() throws Exception {
		String token = signIn();
		final Leave_messageActivity a = Robolectric.buildActivity(Leave_messageActivity.class).setup().get();
		((EditText) a.findViewById(R.id.Content_Edittext)).setText("   ");
		a.findViewById(R.id.set_up_button).performClick();
		waitFor(() -> a.findViewById(R.id.set_up_button).isEnabled());
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, hall(token).size());
	}

	@Test
	public void anonymousTalkOpensInviteScreenWithTheNewFeed() throws Exception {
		String token = signIn();
		final CasualTalkActivity a = Robolectric.buildActivity(CasualTalkActivity.class).setup().get();
		assertFalse(a.findViewById(R.id.new_release_submit).isEnabled());
		((EditText) a.findViewById(R.id.Content)).setText("悄悄说一句");
		a.findViewById(R.id.new_release_submit).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent invite = shadowOf(a).getNextStartedActivity();
		assertEquals(System_alerts_Activity.class.getName(), invite.getComponent().getClassName());
		JSONObject feed = hall(token).getJSONObject(0);
		assertEquals(feed.getString("id"), invite.getStringExtra("feedId"));
		assertEquals("悄悄说一句", feed.getString("content"));
		assertFalse(feed.getBooleanValue("isRealName"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void postAboutFriendSetsRelationAndNameThenIsRetried() throws Exception {
		String token = signIn();
		String friendToken = register(FRIEND, "123456", "dev-2");
		api("friends/update_name", friendToken, "mobile", FRIEND, "name", "李四四", "only_change_mapping", "1");
		api("friends/update_name", token, "mobile", FRIEND, "name", "李四");
		// 激活第3类（夸奖），如Activation_Next_Activity所带
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("name", "李四").putExtra("mobile", FRIEND).putExtra("msgType", 3);
		final CommentActivity a = Robolectric.buildActivity(CommentActivity.class, start).setup().get();
		a.findViewById(R.id.What).performClick();
		ListView samples = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_listview);
		samples.performItemClick(null, 0, 0);
		assertEquals("韬光养晦,深藏不露啊!", ((EditText) a.findViewById(R.id.Review)).getText().toString());
		a.findViewById(R.id.Submit).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult relation = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RelationshipActivity.class.getName(), relation.intent.getComponent().getClassName());
		api("friends/update_relation", token, "mobile", FRIEND, "relation", "10");
		shadowOf(a).receiveResult(relation.intent, Activity.RESULT_OK, null);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rename) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.rename).performClick();
		IntentForResult rename = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RenameActivity.class.getName(), rename.intent.getComponent().getClassName());
		api("friends/update_name", token, "mobile", FRIEND, "name", "李四四");
		shadowOf(a).receiveResult(rename.intent, Activity.RESULT_OK, null);
		waitFor(() -> hall(token).size() == 1);
		JSONObject feed = hall(token).getJSONObject(0);
		assertEquals("韬光养晦,深藏不露啊!", feed.getString("content"));
		assertEquals(FRIEND, feed.getString("targetMobile"));
		assertEquals("111", feed.getString("feedTag"));
		// the app's own reply may still be on its way
		waitFor(() -> MyApplication.userConfigBean != null && MyApplication.userConfigBean.getIsActivited() == 1);
		// 激活成功的提示之后回到首页
		waitFor(() -> {
			for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null;)
				if (next.getComponent().getClassName().equals(HomeMainActivity.class.getName()))
					return true;
			return false;
		});
	}

	@Test
	public void sampleTagIsHandedBack() throws Exception {
		LookOtherActivity a = Robolectric.buildActivity(LookOtherActivity.class).setup().get();
		FilterView praise = (FilterView) a.findViewById(R.id.tag_praise);
		assertEquals(2, praise.getChildCount());
		praise.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getStringExtra("other").length() > 0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void emojiPanelInsertsAndBackspaceRemoves() throws Exception {
		signIn();
		CasualTalkActivity a = Robolectric.buildActivity(CasualTalkActivity.class).setup().get();
		EditText text = (EditText) a.findViewById(R.id.Content);
		text.setText("好");
		text.setSelection(1);
		a.findViewById(R.id.expression_bottom).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.containers_fragment).getVisibility());
		GridView grid = (GridView) a.findViewById(R.id.Emoji_GridView);
		grid.performItemClick(null, 0, 0);
		assertEquals("好\uD83D\uDE00", text.getText().toString());
		a.findViewById(R.id.emojis_tab).performClick();
		assertEquals("好", text.getText().toString());
	}

	@Test
	public void leavingAHalfWrittenPostAsksToGiveUp() throws Exception {
		signIn();
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class).setup().get();
		((EditText) a.findViewById(R.id.Review)).setText("写了一半");
		a.onBackPressed();
		assertFalse(a.isFinishing());
		Dialog giveUp = ShadowDialog.getLatestDialog();
		giveUp.findViewById(R.id.ok).performClick();
		assertFalse(giveUp.isShowing());
		assertTrue(a.isFinishing());
	}
}
