/*
 * Feedback entry screen whose submit button follows the text box: grey and unclickable while the
 * box is empty, white with orange text and clickable once it has any text. Leaving by the back
 * icon or by the back key runs the same rule. With non-blank text, GiveUpHintDialog is shown.
 * Otherwise the activity leaves ScreenManager.allActivityList and finishes with the slide-out
 * animation.
 */
package com.obderio.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.dialog.GiveUpHintDialog;
import com.obderio.screen.ScreenManager;
import com.obderio.util.StringUtil;

public class FeedbackActivity extends Activity {

	private EditText protection;
	private Button set_up;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		ScreenManager.addToManager(this);

		ImageView back = (ImageView) findViewById(R.id.back);
		protection = (EditText) findViewById(R.id.protection);
		set_up = (Button) findViewById(R.id.set_up);
		// Starts in the empty-box look, because afterTextChanged only runs after the first edit.
		set_up.setTextColor(Color.parseColor("#888888"));
		set_up.setBackgroundColor(Color.parseColor("#DDDDDD"));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so text made only of spaces counts as empty and the screen closes
				// without asking.
				if (!StringUtil.isNullOrEmpty(protection.getText().toString()
						.trim())) {
					GiveUpHintDialog hintDialog = new GiveUpHintDialog(FeedbackActivity.this);
					hintDialog.showDialog();
				} else {
					ScreenManager.allActivityList.remove(FeedbackActivity.this);
					FeedbackActivity.this.finish();
					FeedbackActivity.this.overridePendingTransition(
							R.anim.push_out_to_right, R.anim.push_in_to_left);
				}
			}
		});

		protection.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Trimmed like the exit check: 16 for real text and 14 when the box is blank or
				// holds only spaces.
				if (!protection.getText().toString().trim().equals("")) {
					protection.setTextSize(16);
				} else {
					protection.setTextSize(14);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the untrimmed length, so spaces alone enable the button even though the
				// exit check treats them as empty.
				if (protection.getText().toString().length() > 0) {
					protection.setTextColor(Color.parseColor("#333333"));
					set_up.setTextColor(Color.parseColor("#FF6633"));
					set_up.setBackgroundColor(Color.parseColor("#FFFFFF"));
					set_up.setClickable(true);
				} else {
					protection.setTextColor(Color.parseColor("#000000"));
					set_up.setTextColor(Color.parseColor("#888888"));
					set_up.setBackgroundColor(Color.parseColor("#DDDDDD"));
					set_up.setClickable(false);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back icon. This path also takes the activity out of
		// ScreenManager.allActivityList before finishing.
		if (!StringUtil.isNullOrEmpty(protection.getText().toString()
				.trim())) {
			GiveUpHintDialog hintDialog = new GiveUpHintDialog(this);
			hintDialog.showDialog();
		} else {
			ScreenManager.allActivityList.remove(this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right,
					R.anim.push_in_to_left);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page timing starts here and stops in onPause; the two calls must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
