/*
 * Intro screen for a "love" action. Back just finishes, while the action button closes every
 * Talk_about_Activity tracked by ScreenManager, sets a flag on MyApplication and opens
 * HomeMainActivity.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.screen.ScreenManager;

import java.util.Iterator;

public class AboutLoveActivity extends BaseActivitys {
	private ImageView  back;
	private Button action_love;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_love);
		
		back=(ImageView)findViewById(R.id.back);
		action_love=(Button)findViewById(R.id.action_love);
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This screen never calls ScreenManager.addToManager, so back only finishes and
				// leaves allActivityList untouched.
				finish();
				overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
			}
		});
		
		action_love.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Removal goes through the iterator because the list is being walked; removing
				// from the list directly inside this loop would break the iteration.
				for (Iterator<?> it = ScreenManager.allActivityList.iterator(); it.hasNext();) {
					Object a = it.next();
					if (a instanceof Talk_about_Activity) {
						((Activity) a).finish();
						it.remove();
					}
				}
				MyApplication.isChangeToFriend=true;
				Intent intent=new Intent(AboutLoveActivity.this,HomeMainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
			}
		});
	}

}
