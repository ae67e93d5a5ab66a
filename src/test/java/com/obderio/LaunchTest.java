package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.obderio.activity.LaucherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

public class LaunchTest extends AppTestCase {

	@Test
	public void launcherShowsButtonsAndCreatesShortcutOnce() throws Exception {
		ActivityController<LaucherActivity> controller = Robolectric.buildActivity(LaucherActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		final LaucherActivity activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.ll_laucher).getVisibility() == View.VISIBLE);
		assertTrue(visibleTexts(activity).contains("登录"));
		assertTrue(visibleTexts(activity).contains("注册"));
		System.out.println("Launcher shows: " + visibleTexts(activity));
		int shortcuts = shadowOf(activity.getApplication()).getBroadcastIntents().size();
		assertEquals(1, shortcuts);
		Robolectric.buildActivity(LaucherActivity.class).setup();
		assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceWithinThreeSecondsLeaves() {
		LaucherActivity activity = Robolectric.buildActivity(LaucherActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出友言", ShadowToast.getTextOfLatestToast());
		// After 3 s the first press no longer counts.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(activity.isFinishing());
		// The app leaves by ending its process: catch that exit here.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the second back press should leave");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
	}
}
