/*
 * Shows the text of the usage string resource, passed through StringUtil.ToDBC, with a back icon
 * that closes the screen.
 */
package com.obderio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.screen.ScreenManager;
import com.obderio.util.StringUtil;

/**
 * 用法界面
 *
 */
public class UsageActivity extends BaseActivitys {

	// 显示用法
	private TextView tv_usage;
	// 返回
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usage);
		String value = getResources().getString(R.string.usage);
		back = (ImageView) findViewById(R.id.back);
		tv_usage = (TextView) findViewById(R.id.tv_usage);
		tv_usage.setText(StringUtil.ToDBC(value));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dropped from ScreenManager's list before finish, as the other screens do when
				// leaving, so that list holds no finished activity.
				ScreenManager.allActivityList.remove(UsageActivity.this);
				finish();
				overridePendingTransition(R.anim.push_out_to_right,
						R.anim.push_in_to_left);

			}
		});
	}
}
