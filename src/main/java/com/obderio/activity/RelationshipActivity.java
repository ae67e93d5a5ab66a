/*
 * Lets the user choose how they relate to one friend, identified by the "mobile" extra, from nine
 * fixed relation names, and saves the choice to the server. On create it loads the friend's
 * current relation code from "friends/profile/<mobile>" when the network is up, turns that code
 * into a name with ChoiceRelation, and uses the name's index as the preselected row of the list
 * adapter; offline, or when the request fails, row 0 is preselected. Taps update the adapter's
 * selection map and switch the submit button on or off. Submit maps the marked row back to a code,
 * posts it, and on success hands the new relation name back to the caller.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.adapter.SetfriendRelation_Adapter;
import com.obderio.application.MyApplication;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.ChoiceRelation;
import com.obderio.util.NetWorkUtil;
import com.obderio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 设置好友关系Activity
 * 
 */
public class RelationshipActivity extends Activity implements OnItemClickListener,OnClickListener{

	/**
	 * Title shown at the top, read from the "name" extra in initData.
	 */
	private String titleName;  
	/**
	 * Friend's phone number from the "mobile" extra; it goes into the profile URL and the update
	 * request, and submit does nothing while it is null or empty.
	 */
	private String mobile;
	private TextView nameTextView;
	private ListView setFrendRelation;//设置好友关系的listView
	private List<String> list;//关系名称
	private int listPosition = 0;//默认和别人的关系，如果是之前设置过的，该字段等于之前设置的关系在列表中的位置
	private Button submit;//确定按钮
	private ImageView home;//返回键
	private SetfriendRelation_Adapter adapter;
	private int relation = 0;// 如果选择的是某种关系，该字段等于ChoiceRelation.getPublicRelation(i)的返回值

	/**
	 * requestWindowFeature has to run before setContentView, and findView must run before
	 * setListener and initData because both use the views it looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.relationship);
		// The home button and a successful submit both remove this activity from
		// ScreenManager.allActivityList before finishing.
		ScreenManager.addToManager(this);
		findView();
		setListener();
		initData();
	}

	private void findView() {
		nameTextView = (TextView) findViewById(R.id.Set_up_name);
		setFrendRelation = (ListView) findViewById(R.id.set_frend_relation);
		// The code reads the chosen row only from the adapter's getIsSelected() map, never from
		// the ListView's own checked state.
		setFrendRelation.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		submit = (Button) findViewById(R.id.submit);
		home = (ImageView) findViewById(R.id.home);
	}
	
	private void initData() {
		titleName = getIntent().getStringExtra("name");
		mobile = getIntent().getStringExtra("mobile");
		nameTextView.setText(titleName);
		// Starts the submit button in the same enabled colours that changeTiltleButton(true) sets.
		submit.setBackgroundColor(Color.parseColor("#FFFFFF"));
		submit.setTextColor(Color.parseColor("#FF6633"));
		// Index order matters: ChoiceRelation.getPublicRelation turns a row's index into a
		// relation code on submit, and getFriendProfile finds the preselected row by matching
		// names against this list.
		list = new ArrayList<String>();
		list.add("朋友");// 0
		list.add("老友");// 1
		list.add("亲友");// 2
		list.add("工作关系");// 3
		list.add("同事");// 4
		list.add("校园关系");// 5
		list.add("同学");// 6
		list.add("老师");// 7
		list.add("学生");// 8

		// Offline, the adapter is built at once with listPosition 0; otherwise it is built in the
		// profile request's callbacks, so adapter stays null until a response arrives.
		if (NetWorkUtil.isNetworkConnected(this)) {
			getFriendProfile(mobile);
		} else {
			adapter = new SetfriendRelation_Adapter(list, this,listPosition);
			setFrendRelation.setAdapter(adapter);
		}
	}
	
	private void setListener() {
		setFrendRelation.setOnItemClickListener(this);
		submit.setOnClickListener(this);
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.allActivityList.remove(RelationshipActivity.this);
				RelationshipActivity.this.finish();
				overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
			}
		});
	}

	/**
	 * Tapping the row at listPosition toggles it and enables or disables submit to match, so the
	 * user can clear the current choice. Tapping any other row marks it, unmarks the old one and
	 * moves listPosition; e.g. with row 0 marked, tapping row 4 leaves {4:true, 0:false} and
	 * listPosition 4.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View paramView, int position, long paramLong) {		
		if (listPosition == position) {//点击的是原来的关系
			if (adapter.getIsSelected().get(position)) {
				adapter.getIsSelected().put(position, false);
				changeTiltleButton(false);
			}else{
				adapter.getIsSelected().put(position, true);
				changeTiltleButton(true);
			}
		}else{//点击别的关系
			adapter.getIsSelected().put(position, true);
			changeTiltleButton(true);
			adapter.getIsSelected().put(listPosition, false);
			listPosition = position;
		}
		if (adapter != null) {
			// Redraws the rows so their marks follow the map changes above.
			adapter.notifyDataSetChanged();  
		}
	}
	
	/**
	 * Enabled means white with orange text and clickable; disabled means grey and not clickable,
	 * so taps on submit are ignored until a row is marked again.
	 */
	private void changeTiltleButton(boolean flag) {
		if (flag) {
			submit.setClickable(flag);
			submit.setBackgroundColor(Color.parseColor("#FFFFFF"));
			submit.setTextColor(Color.parseColor("#FF6633"));
		}else{
			submit.setClickable(flag);
			submit.setBackgroundColor(Color.parseColor("#dddddd"));
			submit.setTextColor(Color.parseColor("#888888"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			if (adapter != null && !StringUtil.isNullOrEmpty(mobile)) {	
				// The wait dialog shown here is dismissed in both the failure and the success
				// callback.
				final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
				dialog.showDialog();
				//获得选中的关系
				for (int i = 0; i < list.size(); i++) {
					// Takes the first marked index; if no row is marked, relation keeps the value
					// it already had, either the one from the profile response or the initial 0.
					if (adapter.getIsSelected().get(i)) {
						relation = ChoiceRelation.getPublicRelation(i);
						break;
					}
				}
				//更改用户自己和好友的关系
				HttpClientUtil http = new HttpClientUtil(this);
				AddParams params = AddParams.getInstance();
				// The request carries the friend's mobile and the chosen relation code.
				RequestParams rp = params.addAlterFrendRelationParams(mobile,relation);
				http.postWithHeaderAndParams("friends/update_relation",
						MyApplication.token, rp, new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(int arg0,Header[] arg1,byte[] arg2, Throwable arg3) {
								dialog.dismisssDialog();
								ShowToast.showToastMsg(RelationshipActivity.this, "网络请求失败");
							}
							@Override
							public void onSuccess(int arg0, Header[] arg1,byte[] arg2) {
								JSONObject object = JSONObject.parseObject(new String(arg2));
								dialog.dismisssDialog();
								// Code "10000" means success: the caller gets the relation name
								// under the "relation" extra with result code -1, which is
								// Activity.RESULT_OK. Any other code shows the server's message
								// and keeps the screen open.
								if ("10000".equals(object.getString("code"))) {
									Intent intent = new Intent();
									intent.putExtra("relation",ChoiceRelation.relationToDescribe(relation,""));
									RelationshipActivity.this.setResult(-1, intent);
									ScreenManager.allActivityList.remove(RelationshipActivity.this);
									RelationshipActivity.this.finish();
									overridePendingTransition(R.anim.push_out_to_right,R.anim.push_in_to_left);
								} else {
									ShowToast.showToastMsg(getApplicationContext(),object.getString("message"));
								}
							};
						});
			}
			break;
		default:break;
		}
	}
	
	/**
	 * 获取好友关系
	 * @param mobile
	 */
	private void getFriendProfile(String mobile) {
		// Reads the friend's stored relation code to pick the preselected row; the wait dialog is
		// closed in onFinish, which runs after either callback.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		HttpClientUtil http = new HttpClientUtil(this);
		http.getWithheader("friends/profile/"+ mobile, MyApplication.token,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				// On failure the list is still shown, preselecting listPosition as it stands, 0
				// unless it was changed.
				adapter = new SetfriendRelation_Adapter(list, RelationshipActivity.this, listPosition);
				setFrendRelation.setAdapter(adapter);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
	            JSONObject objects = JSONObject.parseObject(new String(arg2));
	            if ("10000".equals(objects.getString("code"))) {
	            	JSONObject object = objects.getJSONObject("result");
	            	// Relation 0 selects row 0; a nonzero code is turned into a name and matched
	            	// against list, e.g. a code whose name is "同事" sets listPosition 4. If no name
	            	// matches, listPosition stays as it was.
	            	relation = object.getIntValue("relation");
	            	if (relation != 0) {
	            		String relationDec = ChoiceRelation.relationToDescribe(relation,"");
	            		for (int i = 0; i < list.size(); i++) {
							if (relationDec.equals(list.get(i))) {
								listPosition = i;
								break;
							}
						}
	            	}else{
	            		listPosition = 0;
	            	}
				}
	            // Runs after any response, so a code other than "10000" still shows the list with
	            // the current listPosition.
	            adapter = new SetfriendRelation_Adapter(list, RelationshipActivity.this, listPosition);
				setFrendRelation.setAdapter(adapter);
			}
			@Override
			public void onFinish() {
				dialog.dismisssDialog();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the shared HttpClientUtil instance to cancel the requests tied to this context.
		HttpClientUtil.getInstance().cancelRequests(this, true);
	}
}
