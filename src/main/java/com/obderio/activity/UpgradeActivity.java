/*
 * Shows which activity level the user has reached, chosen by the msgType extra, with a button that
 * opens ActivationActivity. Creating the screen sets MyApplication.isUpgradeFlag and registers the
 * activity with ScreenManager.
 */
package com.obderio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.screen.ScreenManager;

/**
 * 升级条件页面
 */
public class UpgradeActivity extends BaseActivitys {
	// 显示的图片
	private ImageView imageGrade;
	// 升级要求
	private TextView textGrade;
	// 立即升级
	private Button butGrade;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upgrade);
		// Set on every creation and never cleared in this class.
		MyApplication.isUpgradeFlag = true;
		ScreenManager.addToManager(UpgradeActivity.this);
		findView();
		initData();

	}

	private void findView() {
		imageGrade = (ImageView) findViewById(R.id.iv_image);
		textGrade = (TextView) findViewById(R.id.Requirement);
		butGrade = (Button) findViewById(R.id.Immediately);
		// 跳转到激活页面
		butGrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ActivationActivity through ScreenManager; this handler does not call
				// finish itself.
				ScreenManager.jumpActivity(UpgradeActivity.this,
						ActivationActivity.class);

			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Values 0 to 3 pick the 50, 100, 200 and 500 badge images in that order. The default of
		// -1, when the extra is absent, or any other value matches no branch, leaving the image
		// and text the layout gives.
		int gradeNum = getIntent().getIntExtra("msgType", -1);
		if (gradeNum == 0) {
			imageGrade.setBackgroundResource(R.drawable.grade_50);
			textGrade.setText("活跃度达到了\"白银用户\"要求");
		} else if (gradeNum == 1) {
			imageGrade.setBackgroundResource(R.drawable.grade_100);
			textGrade.setText("活跃度达到了\"金牌用户\"要求");
		} else if (gradeNum == 2) {
			imageGrade.setBackgroundResource(R.drawable.grade_200);
			textGrade.setText("活跃度达到了\"钻石用户\"要求");

		} else if (gradeNum == 3) {
			imageGrade.setBackgroundResource(R.drawable.grade_500);
			textGrade.setText("活跃度达到了\"皇冠用户\"要求");
		}
	}

}
