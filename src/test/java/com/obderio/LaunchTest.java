package com.obderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obderio.activity.LaucherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
}
