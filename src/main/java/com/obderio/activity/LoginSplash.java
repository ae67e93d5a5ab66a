/*
 * Entry screen whose four controls each lead somewhere. The image closes the screen with a fade,
 * and the login, register and about controls open LoginActivity, RegisterActivity and
 * AboutDescActivity through ActivityHelper.start.
 */
package com.obderio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.helper.ActivityHelper;

public class LoginSplash extends Activity implements View.OnClickListener {

	private ImageView closeButton;
	private ImageView loginButton;
	private ImageView registerButton;
	private TextView aboutView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			// Only this case calls finish here. The other three start a screen and leave this one
			// running.
			finish();
			overridePendingTransition(R.anim.alpha_from,
					R.anim.alpha_to);
			break;
		case R.id.btn_login:
			ActivityHelper.start(this, LoginActivity.class);
			break;
		case R.id.btn_register:
			ActivityHelper.start(this, RegisterActivity.class);
			break;
		case R.id.btn_about:
			ActivityHelper.start(this, AboutDescActivity.class);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws at runtime.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityHelper.init(this);
		this.setContentView(R.layout.activity_login_splash);
		closeButton = (ImageView) findViewById(R.id.image);
		closeButton.setOnClickListener(this);
		loginButton = (ImageView) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		registerButton = (ImageView) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
		aboutView = (TextView) findViewById(R.id.btn_about);
		aboutView.setOnClickListener(this);
	}
}
