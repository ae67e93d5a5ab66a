package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.obderio.actionBar.MoreFragment;
import com.obderio.activity.AboutActivity;
import com.obderio.activity.Account_securityActivity;
import com.obderio.activity.Attention_Activity;
import com.obderio.activity.Talk_about_Activity;
import com.obderio.activity.CropImageActivity;
import com.obderio.activity.HeaderActivity;
import com.obderio.activity.Leave_messageActivity;
import com.obderio.activity.MyHomeActivity;
import com.obderio.activity.RemindActivity;
import com.obderio.application.MyApplication;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.constant.Constant;
import com.obderio.util.StringUtil;
import com.obderio.util.UserProfileUtil;
import com.obderio.view.PullImageListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/** The more tab (MoreFragment), hosted in a FragmentActivity as the home screen hosts it. */
public class MoreTest extends AppTestCase {
	static final String ME = "13800000001";

	/** Signs in and leaves the app as the home screen does on start: own profile fetched, owner first in the contacts. */
	String signIn() throws Exception {
		String token = register(ME, "secret1", "dev-1");
		saveLogin(ME, token);
		UserProfileUtil.getInstance().initUserConfig();
		MyApplication.commentMap = new HashMap<String, Integer>();
		return token;
	}

	static MoreFragment moreTab(FragmentActivity host) throws Exception {
		final MoreFragment f = new MoreFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		waitFor(() -> f.getView() != null && ME.equals(MyApplication.ownerInfo.getMobile()));
		MyApplication.contactList.addFirst(MyApplication.ownerInfo); // the home screen puts the owner first
		return f;
	}

	/** A real JPEG file, as the gallery hands back. */
	static Uri picture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++)
			image.setRGB(x, x % 90, 0xff0000);
		ImageIO.write(image, "jpg", file);
		return Uri.fromFile(file);
	}

	/** In the open photo dialog: choose from the gallery, get a picture back, crop it and return the crop to the host. */
	static void pickAndCrop(Activity host) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.Choice).performClick();
		IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.btn_confirm).performClick();
		assertTrue(cropper.isFinishing());
		shadowOf(host).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	@Test
	public void changeAvatarFromMoreTab() throws Exception {
		String token = signIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		moreTab(host);
		ImageView myPhoto = (ImageView) host.findViewById(R.id.myPhoto);
		Drawable before = myPhoto.getDrawable();
		host.findViewById(R.id.rl_head).performClick();
		pickAndCrop(host);
		waitFor(() -> !StringUtil.isNullOrEmpty(MyApplication.ownerInfo.getUrl()));
		String url = api("users/profile", token, (String[]) null).getJSONObject("result").getJSONObject("profile")
				.getJSONObject("avatar").getString("url");
		assertEquals(url, MyApplication.ownerInfo.getUrl());
		assertEquals(url, MyApplication.getApplication().getUrl());
		assertNotSame(before, myPhoto.getDrawable());
		assertTrue(myPhoto.getDrawable() instanceof BitmapDrawable); // the cropped picture, made round
	}

	@Test
	public void everyEntryOpensItsScreen() throws Exception {
		signIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		moreTab(host);
		int[] rows = { R.id.rl_my_favorite, R.id.rl_count_safe, R.id.rl_myUyan, R.id.rl_msg_setting, R.id.rl_about };
		List<Class<? extends Activity>> screens = Arrays.asList(Attention_Activity.class,
				Account_securityActivity.class, MyHomeActivity.class, RemindActivity.class, AboutActivity.class);
		for (int i = 0; i < rows.length; i++) {
			host.findViewById(rows[i]).performClick();
			Intent next = shadowOf(host).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens.get(i), next).setup().get();
			assertFalse(screen.isFinishing());
		}
		host.findViewById(R.id.rl_clear).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clearCacheEmptiesImageCacheAndCrops() throws Exception {
		signIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		moreTab(host);
		final File disk = ImageLoader.getInstance().getDiskCache().getDirectory();
		disk.mkdirs();
		new File(disk, "cached").createNewFile();
		final File crops = new File(Constant.cropImageCache);
		crops.mkdirs();
		new File(crops, "1.jpg").createNewFile();
		host.findViewById(R.id.rl_clear).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		hint.findViewById(R.id.ok).performClick();
		assertFalse(hint.isShowing());
		waitFor(() -> !crops.exists() && disk.list().length == 0 && "清除成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens my page from the more tab's row, and waits for my feeds. */
	static MyHomeActivity myPage(FragmentActivity host) throws Exception {
		host.findViewById(R.id.rl_myUyan).performClick();
		final MyHomeActivity page = Robolectric.buildActivity(MyHomeActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		waitFor(() -> page.findViewById(R.id.ll_nodata).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return page;
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView menuRows(MyHomeActivity page) {
		page.findViewById(R.id.More_top).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return (ListView) menu.getContentView().findViewById(R.id.lvGroup);
	}

	@Test
	public void changeAvatarFromMyPageAndShowItFullScreen() throws Exception {
		String token = signIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		moreTab(host);
		MyHomeActivity page = myPage(host);
		ImageView head = (ImageView) page.findViewById(R.id.Head);
		Drawable before = head.getDrawable();
		ListView rows = menuRows(page);
		assertEquals("换头像", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.groupItem)).getText());
		rows.performItemClick(null, 0, 0);
		pickAndCrop(page);
		waitFor(() -> !StringUtil.isNullOrEmpty(MyApplication.getApplication().getUrl()));
		String url = api("users/profile", token, (String[]) null).getJSONObject("result").getJSONObject("profile")
				.getJSONObject("avatar").getString("url");
		assertEquals(url, MyApplication.getApplication().getUrl());
		assertNotSame(before, head.getDrawable());
		assertTrue(head.getDrawable() instanceof BitmapDrawable);

		head.performClick();
		Intent full = shadowOf(page).getNextStartedActivity();
		assertEquals(url, full.getStringExtra("filekey"));
		final HeaderActivity header = Robolectric.buildActivity(HeaderActivity.class, full).setup().get();
		final ImageView photo = (ImageView) header.findViewById(R.id.avatar_photo);
		waitFor(() -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() instanceof BitmapDrawable);
		float[] m0 = new float[9], m1 = new float[9];
		photo.getImageMatrix().getValues(m0);
		touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		touch(photo, MotionEvent.ACTION_MOVE, 130, 140);
		touch(photo, MotionEvent.ACTION_UP, 130, 140);
		photo.getImageMatrix().getValues(m1);
		assertEquals(30f, m1[Matrix.MTRANS_X] - m0[Matrix.MTRANS_X], 0.1f);
		assertEquals(40f, m1[Matrix.MTRANS_Y] - m0[Matrix.MTRANS_Y], 0.1f);
		assertFalse(header.isFinishing()); // a drag moves the picture and does not close it
		touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		touch(photo, MotionEvent.ACTION_UP, 100, 100);
		assertTrue(header.isFinishing());

		final ImageView myPhoto = (ImageView) host.findViewById(R.id.myPhoto);
		page.findViewById(R.id.back).performClick();
		waitFor(() -> myPhoto.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
	}

	@Test
	public void myPageShowsMyFeedsCountsAndPages() throws Exception {
		String token = signIn();
		api("friends/update_name", token, "mobile", ME, "name", "张三");
		String friend = register("13800000002", "secret2", "dev-2");
		api("friends/update_name", friend, "mobile", ME, "name", "张三");
		api("friends/update_relation", friend, "mobile", ME, "relation", "10");
		assertEquals("10000", api("admiration/create", friend, "mobile", ME).getString("code"));
		assertEquals("10000", api("secret_love/set", friend, "mobile", ME).getString("code"));
		for (int i = 1; i <= 16; i++)
			api("feeds/create", token, "content", "说说" + i, "is_real_name", "1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		moreTab(host);
		MyHomeActivity page = myPage(host);
		assertEquals("1", ((TextView) page.findViewById(R.id.appreciation_data)).getText().toString());
		assertEquals("1", ((TextView) page.findViewById(R.id.heart_data)).getText().toString());
		assertEquals("0", ((TextView) page.findViewById(R.id.down_data)).getText().toString());
		final ListView list = (ListView) page.findViewById(R.id.person_info_listView_home);
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(15, adapter.getWrappedAdapter().getCount());
		assertEquals("说说16", ((FirstPageDataBean) adapter.getWrappedAdapter().getItem(0)).getContent());
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 18);
		assertEquals("说说1", ((FirstPageDataBean) adapter.getWrappedAdapter().getItem(15)).getContent());
		assertEquals("20", ((FirstPageDataBean) adapter.getWrappedAdapter().getItem(17)).getFeedType());
		footer.performClick();
		waitFor(() -> !((PullImageListView) list).isCanLoadMore());
		assertEquals(18, adapter.getWrappedAdapter().getCount());
	}

	@Test
	public void myPageMenuAndFavour() throws Exception {
		String token = signIn();
		api("friends/update_name", token, "mobile", ME, "name", "张三");
		String id = api("feeds/create", token, "content", "今天天气好", "is_real_name", "1").getString("result");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		moreTab(host);
		MyHomeActivity page = myPage(host);
		final ListView list = (ListView) page.findViewById(R.id.person_info_listView_home);
		final View row = list.getChildAt(1);
		assertTrue(visibleTexts(page).contains("今天天气好"));
		row.findViewById(R.id.layout_like).performClick();
		waitFor(() -> "1".equals(((TextView) row.findViewById(R.id.like_small_data)).getText().toString()));
		assertEquals(1, api("feeds/get", token, "feedId", id).getJSONObject("result").getIntValue("favourCount"));

		ListView rows = menuRows(page);
		assertEquals("实名说说", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.groupItem)).getText());
		rows.performItemClick(null, 1, 1);
		assertEquals(Leave_messageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** Follows that many of my own new feeds, then opens 我的关注 from the more tab. */
	private static Attention_Activity followedFeeds(String token, int count) throws Exception {
		for (int i = 0; i < count; i++)
			api("feeds/set_follow", token, "feedId", api("feeds/create", token, "content", "关注" + i).getString("result"));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		moreTab(host);
		host.findViewById(R.id.rl_my_favorite).performClick();
		return Robolectric.buildActivity(Attention_Activity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	@Test
	@Config(qualifiers = "h1200dp") // the list's header and every row on screen
	public void unfollowSeveralFollowedFeedsAtOnce() throws Exception {
		String token = signIn();
		Attention_Activity screen = followedFeeds(token, 3);
		final ListView list = (ListView) screen.findViewById(R.id.lv);
		// row 0 is the list's header
		waitFor(() -> list.getChildCount() == 4);
		list.getChildAt(1).findViewById(R.id.checkbox_Click).performClick();
		list.getChildAt(3).findViewById(R.id.checkbox_Click).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linear).getVisibility());
		String kept = ((FirstPageDataBean) list.getAdapter().getItem(2)).getId();
		screen.findViewById(R.id.Remove_all).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(kept, ((FirstPageDataBean) list.getAdapter().getItem(1)).getId());
		// a tap on the row opens the feed's detail
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Talk_about_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(kept, ((FirstPageDataBean) detail.getSerializableExtra("bean")).getId());
		JSONArray follows = api("feeds/follows", token, (String[]) null).getJSONArray("result");
		assertEquals(1, follows.size());
		assertEquals(kept, follows.getJSONObject(0).getString("id"));
		assertEquals(View.GONE, screen.findViewById(R.id.linear).getVisibility());
	}

	@Test
	@Config(qualifiers = "h1200dp") // the list's header and every row on screen
	public void unfollowTheLastRowThenAnotherRow() throws Exception {
		String token = signIn();
		Attention_Activity screen = followedFeeds(token, 3);
		final ListView list = (ListView) screen.findViewById(R.id.lv);
		waitFor(() -> list.getChildCount() == 4);
		list.getChildAt(3).findViewById(R.id.checkbox_Click).performClick();
		screen.findViewById(R.id.Remove_all).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		String kept = ((FirstPageDataBean) list.getAdapter().getItem(2)).getId();
		list.getChildAt(1).findViewById(R.id.checkbox_Click).performClick();
		screen.findViewById(R.id.Remove_all).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(kept, ((FirstPageDataBean) list.getAdapter().getItem(1)).getId());
		JSONArray follows = api("feeds/follows", token, (String[]) null).getJSONArray("result");
		assertEquals(1, follows.size());
		assertEquals(kept, follows.getJSONObject(0).getString("id"));
	}

	@Test
	@Config(qualifiers = "h1200dp") // the list's header and every row on screen
	public void refreshBringsFeedsFollowedMeanwhile() throws Exception {
		String token = signIn();
		Attention_Activity screen = followedFeeds(token, 1);
		final ListView list = (ListView) screen.findViewById(R.id.lv);
		waitFor(() -> list.getChildCount() == 2);
		api("feeds/set_follow", token, "feedId", api("feeds/create", token, "content", "关注1").getString("result"));
		screen.onRefresh();
		// row 0 is the list's header
		waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.checkbox_Click)).isChecked());
	}

	@Test
	public void refusedAvatarUploadKeepsTheOldAvatarAndSaysWhy() throws Exception {
		String token = signIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		moreTab(host);
		ImageView myPhoto = (ImageView) host.findViewById(R.id.myPhoto);
		Drawable before = myPhoto.getDrawable();
		host.findViewById(R.id.rl_head).performClick();
		api("users/sign_out", token, "x", "y");
		pickAndCrop(host);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(StringUtil.isNullOrEmpty(MyApplication.ownerInfo.getUrl()));
		assertTrue(StringUtil.isNullOrEmpty(MyApplication.getApplication().getUrl()));
		assertSame(before, myPhoto.getDrawable());
	}

	@Test
	public void myPageWithoutFeedsShowsCountsAndAnEmptyRow() throws Exception {
		signIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		moreTab(host);
		MyHomeActivity page = myPage(host);
		assertTrue(visibleTexts(page).contains("还没有说说"));
		assertEquals(ME, ((TextView) page.findViewById(R.id.Telephone)).getText().toString());
		assertEquals("0", ((TextView) page.findViewById(R.id.attention_data)).getText().toString());
	}

	@Test
	@Config(qualifiers = "h1200dp") // the list's header and every row on screen
	public void selectAllAndUnfollowLeavesTheEmptyHint() throws Exception {
		String token = signIn();
		Attention_Activity screen = followedFeeds(token, 2);
		final ListView list = (ListView) screen.findViewById(R.id.lv);
		waitFor(() -> list.getChildCount() == 3);
		TextView all = (TextView) screen.findViewById(R.id.Cancel);
		all.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消", all.getText().toString());
		screen.findViewById(R.id.Remove_all).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(visibleTexts(screen).contains("你还没有关注任何说说"));
		assertEquals(0, api("feeds/follows", token, (String[]) null).getJSONArray("result").size());
		assertEquals("全选", all.getText().toString());
	}
}
