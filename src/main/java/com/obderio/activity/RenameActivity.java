package com.obderio.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.StringUtil;

import org.apache.http.Header;

/**
 * 修改备注
 */
 
public class RenameActivity extends BaseActivitys implements View.OnClickListener{
	//修改备注返回键
	private ImageView backImage;
	//保存按钮
	private Button submit;
	//备注编辑框
	private EditText nameTextView;
	//备注提示文本
	private TextView hintText;
	//手机号
	private String phone;
	//原名称
	private String name;
	//标题文本
	private TextView textView;
	//listview当前项
	private int listPosition = -1;
	private String flag;
	private String tempName;
	private String mark = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rename);
		ScreenManager.addToManager(this);
					 
		findView();
		setListener();
		// Must run after setListener, so that setText(name) in initData fires mTextWatcher and
		// tempName and the submit colours follow the prefilled name.
		initData();
	}
	
	private void initData() {
		// Submit starts greyed out. The text watcher recolours it as soon as initData sets text,
		// which is why setListener runs before initData.
		submit.setTextColor(Color.parseColor("#888888"));
		submit.setBackgroundColor(Color.parseColor("#DDDDDD"));
		Intent intent = getIntent();
		if(intent != null){
			// Bundle path: mark stays null and flag unset. tempName is preset to the old name, so
			// submitting unchanged text shows the "same name" toast.
			Bundle b =intent.getBundleExtra("ContactName");
			if(b != null){
				name = b.getString("name");
				phone = b.getString("mobile");
				tempName = name;
				nameTextView.setText(name);
			}else{
				phone = intent.getStringExtra("mobile");
				name = intent.getStringExtra("name");
				mark = intent.getStringExtra("mark");
				listPosition = intent.getIntExtra("position", -1);
				flag = intent.getStringExtra("flag");
				// An empty mark outside "shiming" asks for a new name with nothing prefilled.
				// "shiming" renames the owner, so phone is replaced by the owner's mobile.
				if(StringUtil.isNullOrEmpty(mark) && !"shiming".equals(flag)){
					textView.setText("提供名称");
					nameTextView.setHint("您平时都怎么称呼Ta？");
				}else if("shiming".equals(flag)){
					textView.setText("您的称呼");
					nameTextView.setHint("朋友们都怎么称呼您？");
					phone = MyApplication.ownerInfo.getMobile();
				}else{	
					nameTextView.setText(name);
				}
			}
			// Only a non-null mark selects rename_small; the bundle path always shows rename_hint.
			if(mark != null){
				hintText.setText(getResources().getString(R.string.rename_small));
			}else{
				hintText.setText(getResources().getString(R.string.rename_hint));
			}
		}
	}
	
	/**
	 * 控件初始化
	 */
	private void findView() {
		nameTextView = (EditText)findViewById(R.id.Rename);
		submit = (Button)findViewById(R.id.set_up_bt);
		textView = (TextView)findViewById(R.id.bt);
		hintText = (TextView)findViewById(R.id.Prompt);
		backImage = (ImageView)findViewById(R.id.back);
	}
	
	/**
	 * 注册监听器
	 */
	private void setListener(){
		backImage.setOnClickListener(this);
		submit.setOnClickListener(this);
		nameTextView.addTextChangedListener(mTextWatcher);
	}
	
	
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!nameTextView.getText().toString().trim().equals("")){
				nameTextView.setTextSize(16);
			}else{
				nameTextView.setTextSize(14);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// tempName always holds the trimmed text. An empty value greys the button and makes it
			// unclickable.
			tempName = nameTextView.getText().toString().trim();
			if(tempName.length()>0){
				submit.setTextColor(Color.parseColor("#FF6633"));
				submit.setBackgroundColor(Color.parseColor("#FFFFFF"));
				submit.setClickable(true);
			}else{
				submit.setTextColor(Color.parseColor("#888888"));
				submit.setBackgroundColor(Color.parseColor("#DDDDDD"));
				submit.setClickable(false);
			}
		}
	};
	
	
	
	/**
	 * 提交备注信息到服务器
	 * @param name
	 */
	private void submitRenameInfo(final String phone,final String name,final String only_change_mapping){
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		HttpClientUtil http = new HttpClientUtil(this);
		AddParams params = AddParams.getInstance();
		RequestParams rp = params.addFriendParams(phone,name,only_change_mapping);
		http.postWithHeaderAndParams("friends/update_name", MyApplication.token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ShowToast.showToastMsg(RenameActivity.this, "改名失败");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String mString = new String(responseBody);
				JSONObject object = JSONObject.parseObject(mString);
				if("10000".equals(object.getString("code"))){
					if(!"shiming".equals(flag)){
						// Only these two callers have their cached list and local tables updated;
						// others rely on the result Intent alone.
						if("FriendFragment".equals(mark) || "FriendHome".equals(mark)){
							updateApplicationData(name);
							// updateDb reads tempName, so it must run before tempName is cleared
							// below.
							updateDb(phone);
						}
						ShowToast.showToastMsg(RenameActivity.this, "修改成功");
					}else{
						ShowToast.showToastMsg(RenameActivity.this, "设置成功");
					}
					returnData(name);
					tempName = null;
					RenameActivity.this.overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
				}else{
					ShowToast.showToastMsg(getApplicationContext(), object.getString("message"));
				}
			}
			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog is dismissed either way.
				dialog.dismisssDialog();
			}
		});
	}
	
	/**
	 * 更新数据库
	 */
	private void updateDb(String mobile){
		SQLiteDBHelperManager helperUtil = SQLiteDBHelperManager.getInstance(this);
		ContentValues values = new ContentValues();
		values.put("name", tempName);
		helperUtil.update("Contacts", values, "mobile=?", new String[]{mobile});
		String sql = "select nameTo from Session where mobileTo=?";
		Cursor c = helperUtil.queryWithSql(sql, new String[]{mobile});
		if(c != null){
			// The Session row is only rewritten when one exists for this mobile. The cursor is
			// closed whether or not a row was found.
			if(c.moveToFirst()){
				ContentValues sessionValues = new ContentValues();
				sessionValues.put("nameTo", tempName);
				helperUtil.update("Session", sessionValues, "mobileTo=?", new String[]{mobile});
			}
			c.close();
		}
	}
	
	/**
	 * 更新全局数据
	 * @param name
	 */
	private void updateApplicationData(String name){
		// Stops at the first contact whose mobile matches the phone field; later duplicates keep
		// the old name.
		for (ContactBean bean : MyApplication.contactList) {
			if(phone.equals(bean.getMobile())){
				bean.setName(name);
				break;
			}
		}
	}
	
	private void returnData(String name){
		Intent i = new Intent();
		i.putExtra("name", name);
		// Echoes the incoming list position, or -1 when none was passed.
		i.putExtra("position", listPosition);
		setResult(Activity.RESULT_OK, i);
		ScreenManager.allActivityList.remove(RenameActivity.this);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.back:
				ScreenManager.allActivityList.remove(RenameActivity.this);
				finish();
				overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
				break;
			case R.id.set_up_bt:
				//如果是实名认证直接请求网络保存
				if("shiming".equals(flag)){
					if(StringUtil.isNullOrEmpty(tempName)){
						ShowToast.showToastMsg(getApplicationContext(), "新名称不能为空");
						break;
					}
					submitRenameInfo(phone, tempName,"1");
					break;
				}
				if(name.equals(tempName)){
					ShowToast.showToastMsg(RenameActivity.this, "新名称与旧名称一致!");
				}else{
					if(StringUtil.isNullOrEmpty(tempName)){
						ShowToast.showToastMsg(getApplicationContext(), "新名称不能为空");
					}else{
						// Only "invite" and "comment" send only_change_mapping "1"; every other
						// flag sends null.
						if("invite".equals(flag) || "comment".equals(flag)){
							submitRenameInfo(phone, tempName,String.valueOf(1));
						}else{
							submitRenameInfo(phone, tempName,null);
						}
					}
				}
				break;	
		}
	}
}
