package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.obderio.actionBar.MoreFragment;
import com.obderio.activity.AboutActivity;
import com.obderio.activity.Account_securityActivity;
import com.obderio.activity.Attention_Activity;
import com.obderio.activity.CropImageActivity;
import com.obderio.activity.MyHomeActivity;
import com.obderio.activity.RemindActivity;
import com.obderio.application.MyApplication;
import com.obderio.util.UserProfileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** Issue 11: the more tab (MoreFragment), hosted in a FragmentActivity as the home screen hosts it. */
public class Issue11MoreTest extends AppTestCase {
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
		host.findViewById(R.id.rl_head).performClick();
		pickAndCrop(host);
		waitFor(() -> MyApplication.ownerInfo.getUrl() != null);
		String url = api("users/profile", token, (String[]) null).getJSONObject("result").getJSONObject("profile")
				.getJSONObject("avatar").getString("url");
		assertEquals(url, MyApplication.ownerInfo.getUrl());
		assertEquals(url, MyApplication.getApplication().getUrl());
		assertTrue(((ImageView) host.findViewById(R.id.myPhoto)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void everyEntryOpensItsScreen() throws Exception {
		signIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		moreTab(host);
		int[] rows = { R.id.rl_my_favorite, R.id.rl_count_safe, R.id.rl_myUyan, R.id.rl_msg_setting, R.id.rl_about };
		java.util.List<Class<? extends Activity>> screens = java.util.Arrays.asList( Attention_Activity.class, Account_securityActivity.class, MyHomeActivity.class,
				RemindActivity.class, AboutActivity.class);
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
}
