/*
 * Login form: the phone and password fields grow their text while they hold non-blank input. The
 * login button turns blue and opens HomeMainActivity only once both fields have text. The "forgot
 * password" link opens FindPasswordActivity. One watcher instance serves all three views, and each
 * callback reads both fields, whichever one changed.
 */
package com.obderio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.screen.ScreenManager;

public class EntryActivity extends BaseActivitys {

	private TextView forget_password;
	private Button disembark;
	private EditText phome, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entry);
		ScreenManager.addToManager(this);
		findView();

		// Button is a TextView, so it accepts the same watcher, although the user never types into
		// it.
		disembark.addTextChangedListener(mTextWatcher);
		phome.addTextChangedListener(mTextWatcher);
		pwd.addTextChangedListener(mTextWatcher);

		forget_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ScreenManager.jumpActivity(EntryActivity.this,
						FindPasswordActivity.class);

			}
		});

	}

	private void findView() {
		forget_password = (TextView) findViewById(R.id.Forget_password);
		phome = (EditText) findViewById(R.id.phome);
		pwd = (EditText) findViewById(R.id.pwd);
		disembark = (Button) findViewById(R.id.disembark);
	}

	/**
	 * Set up as a field, so it already exists when onCreate attaches it.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Trimmed for text size, so spaces alone keep the hint-sized 14 while still counting
			// as text for the button check below.
			if (!phome.getText().toString().trim().equals("")) {
				phome.setTextSize(16);
			} else {
				phome.setTextSize(14);
			}

			if (!pwd.getText().toString().trim().equals("")) {
				pwd.setTextSize(16);
			} else {
				pwd.setTextSize(14);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A new click listener is set on every qualifying change, and setting one makes the
			// button clickable again after the grey branch disabled it.
			if (pwd.getText().toString().length() > 0
					&& phome.getText().toString().length() > 0) {
				disembark.setBackgroundColor(Color.parseColor("#6699cc"));

				disembark.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ScreenManager.jumpActivity(EntryActivity.this,
								HomeMainActivity.class);
					}
				});
			} else {
				disembark.setBackgroundColor(Color.parseColor("#dddddd"));
				// Greyed and made unclickable whenever either field is empty, so a listener from
				// an earlier state cannot fire.
				disembark.setClickable(false);
				disembark.setFocusable(false);
			}
		}
	};

}
