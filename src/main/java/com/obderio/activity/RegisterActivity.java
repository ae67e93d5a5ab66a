package com.obderio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.StringUtil;
import com.obderio.util.TelephoneManageUtil;

import org.apache.http.Header;

/**
 * First registration step: the user enters a phone number and asks for a verification code. A
 * reply with code "10000" opens RegisterActivity_Next.
 */
public class RegisterActivity extends BaseActivitys implements OnClickListener {

	private Button what_next;
	private EditText mobile;
	private ImageView back;
	private TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_verification);
		ScreenManager.addToManager(this);
		findView();
		setListener();
	}
	
	private void findView() {
		what_next =  (Button) findViewById(R.id.What_next);
		mobile = (EditText) findViewById(R.id.phome);
		back = (ImageView) findViewById(R.id.back_register);
		textView=(TextView) findViewById(R.id.tv_id);
		String spanTags= getResources().getString(R.string.register_usage);
		textView.setText(getClickableSpan(spanTags));
		//加上这句话，点击事件才会起作用
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setListener() {
		mobile.addTextChangedListener(mTextWatcher);
		back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view){
		switch(view.getId()){
			// What_next gets this activity as its listener only after afterTextChanged has
			// accepted the number, so this case never runs before that.
			case R.id.What_next :
				String phone = mobile.getText().toString().trim();
				// An empty entry leaves any phone number already stored in MyApplication
				// unchanged.
				if(!StringUtil.isNullOrEmpty(phone)){
					MyApplication.phoneNumber = phone;
				}
				sendPhoneVerifyCode();
				break;
			case R.id.back_register:
				Intent i = new Intent(this , LaucherActivity.class);
				startActivity(i);
				// The activity is taken off ScreenManager's list before finish() so that the list
				// no longer holds it.
				ScreenManager.allActivityList.remove(this);
				finish();
				overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
				break;
		}
	}
	
	private void sendPhoneVerifyCode(){
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		HttpClientUtil http = new HttpClientUtil(this);
		AddParams p = AddParams.getInstance();
		RequestParams rp = p.addRegisterCodeParams(mobile.getText().toString().trim());
		// onFinish closes the wait dialog after both success and failure, so neither callback
		// closes it itself.
		http.post("users/register_token", rp, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
				String code = jsonObject.getString("code");
				// Only "10000" means success. Any other code shows the server's "message" text.
				if("10000".equals(code)){
					ScreenManager.jumpActivityWithPhoneNumber(RegisterActivity.this,RegisterActivity_Next.class,mobile.getText().toString());
				}else{
					ShowToast.showToastMsg(getApplicationContext(),jsonObject.getString("message"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				Toast.makeText(RegisterActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinish(){
				dialog.dismisssDialog();
			}
			
		});
	}
	
	
	/**
	 * Makes the text from index 38 to the end a link to UsageActivity. register_usage must be at
	 * least 38 characters long, or setSpan throws. For example, a 50-character string links
	 * characters 38 to 49.
	 */
	private SpannableString  getClickableSpan(String s){
		OnClickListener l = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, UsageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_in_from_right,R.anim.push_out_from_left);
			}
		};
		SpannableString spanableInfo = new SpannableString(s);
		int start = 38;
		int end = spanableInfo.length();
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
		spanableInfo.setSpan(new BackgroundColorSpan(0xFFFFFFFF), start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new Clickable(l), start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
	
	/**
	 * Sends span clicks to the listener it wraps. updateDrawState replaces the default link look
	 * with orange text and no underline.
	 */
	class Clickable extends ClickableSpan implements OnClickListener{    
	      private final OnClickListener mListener;    
	      public Clickable(OnClickListener l) {    
	          mListener = l;    
	      }       
	      @Override
	      public void updateDrawState(TextPaint ds) {
	    	  ds.setColor(Color.parseColor("#FE6732"));
	    	  ds.setUnderlineText(false);
	      }
	      
	      @Override
	      public void onClick(View v) {    
	          mListener.onClick(v);    
	      }         
	  }
	
	/**
	 * Non-blank input is shown at size 16 and blank input at 14.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(!mobile.getText().toString().trim().equals("")){
				mobile.setTextSize(16);
			}else {
				mobile.setTextSize(14);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Calling setOnClickListener makes the button clickable again. When the number becomes
			// invalid the listener stays attached, and only setClickable(false) stops clicks.
			if(TelephoneManageUtil.getInstance(RegisterActivity.this).isMobileNO(mobile.getText().toString().trim())){
				what_next.setBackgroundColor(Color.parseColor("#FE6732"));
				what_next.setClickable(true);
				what_next.setOnClickListener(RegisterActivity.this);
			}else{
				what_next.setBackgroundColor(Color.parseColor("#DDDDDD"));
				what_next.setClickable(false);
				what_next.setFocusable(false);
			}
		}
	};

}
