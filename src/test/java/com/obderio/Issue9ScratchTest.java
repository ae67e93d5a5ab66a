package com.obderio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obderio.actionBar.FriendsFragment;
import com.obderio.application.MyApplication;
import com.obderio.bean.UserConfig;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Issue9ScratchTest extends AppTestCase {
	static void settle(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.call()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
	@Test
	public void scratch() throws Exception {
		String a = register("13800000001", "123456", "d1");
		register("13800000002", "123456", "d2");
		register("13800000003", "123456", "d3");
		api("friends/update_name", a, "mobile", "13800000002", "name", "张三");
		api("friends/update_name", a, "mobile", "13800000003", "name", "李四");
		saveLogin("13800000001", a);
		MyApplication.userConfigBean = new UserConfig();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout box = new FrameLayout(host);
		box.setId(R.id.containers_fragment);
		host.setContentView(box);
		FriendsFragment f = new FriendsFragment();
		host.getSupportFragmentManager().beginTransaction().add(R.id.containers_fragment, f).commit();
		settle(() -> f.friendListView != null && f.friendListView.getAdapter() != null && f.friendListView.getChildCount() > 2);
		System.out.println("TEXTS " + visibleTexts(host));
	}
}
