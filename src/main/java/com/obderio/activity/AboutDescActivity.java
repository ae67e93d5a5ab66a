package com.obderio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.obderio.R;
import com.obderio.screen.ScreenManager;

/**
 * 关于界面的说明文字，只有返回按钮
 */
public class AboutDescActivity extends BaseActivitys {
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_desc);
		ScreenManager.addToManager(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.allActivityList.remove(AboutDescActivity.this);
				finish();
				overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
			}
		});
	}

	@Override
	protected void onDestroy() {
		ScreenManager.allActivityList.remove(this);
		super.onDestroy();
	}
}
