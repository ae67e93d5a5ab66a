package com.obderio.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * Turns a double tap on TopView into a scroll to the top of a ListView or ScrollView. The tap
 * counters are static, so every view wired up here shares one count.
 */
public class ListViewScrollToTopUtil {
	static int count = 0;
	static long firClick = 0;
	static long secClick = 0;
	static int presses = 0;
	
	/**
	 * 双击标题自动返回顶部
	 * 
	 * @param TopView 被双击的控件，一般为 标题栏控件
	 * @param view 返回顶部的控件，一般为  可滑动控件（ScrollView或者ListView）
	 */
	public static void scrollToTop(View TopView,final View view) {
		TopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					count++;
					if (count == 1) {
						firClick = System.currentTimeMillis();
					} else if (count == 2) {
						secClick = System.currentTimeMillis();
						// Only a second press within 1500 ms of the first counts as a double tap.
						// A later second press is taken as a new first press.
						if (secClick - firClick < 1500) {
							try {
								if (view instanceof ListView) {
									((ListView) view).setSelection(0);
								} else if (view instanceof ScrollView) {
									((ScrollView) view).scrollTo(0, 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							count = 1;
							firClick = secClick;
						}
					}
					// Each press schedules a reset 2000 ms later and only the latest one runs, so
					// after a double tap no press counts until 2000 ms pass without one. The Handler
					// binds to the calling thread's Looper, which is the UI thread for touch events.
					final int press = ++presses;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (press != presses) {
								return;
							}
							count = 0;
							firClick = 0;
							secClick = 0;
						}
					}, 2000);
				}
				// Returning true consumes every touch, so TopView gets no click events of its own.
				return true;
			}
		});
	}
}
