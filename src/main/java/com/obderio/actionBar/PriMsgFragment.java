/*
 * Shows a screen with one send button for a contact whose name and mobile arrive in the fragment's
 * arguments. Pressing the button opens System_messageActivity carrying those values. Resume and
 * pause report the page to Umeng analytics under one shared page name.
 */
package com.obderio.actionBar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.activity.System_messageActivity;

public class PriMsgFragment extends Fragment {
	
	private Button mSendButton;
	private String mobile;
	private String name;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set before the view is built; a fragment made without a Bundle fails
		// here at b.getString.
		Bundle b = getArguments();
		name = b.getString("name");
		mobile = b.getString("mobile");
		View view = inflater.inflate(R.layout.pri_msg, container, false);
		findView(view);
		setListener();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PriMsgFragment");
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		// Page end is logged before super.onPause, the reverse of onResume, and uses the same page
		// name as onPageStart.
		MobclickAgent.onPageEnd("PriMsgFragment");
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	private void findView(View v){
		mSendButton=(Button) v.findViewById(R.id.send_now);
	}
	
	private void setListener(){
		mSendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				jump();
			}
		});
	}
	private void jump(){
		Intent intent=new Intent(getActivity(), System_messageActivity.class);
		// The name goes out under "msg_name", not "name", so the receiving screen has to read that
		// key.
		intent.putExtra("jumpFlag", "FriendsHomeActivity");
		intent.putExtra("mobile", mobile);
		intent.putExtra("msg_name", name);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
	}
}
