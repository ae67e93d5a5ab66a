/*
 * Shows three clickable rows (scorn, praise, love) and relays each tap to the hosting activity as
 * a fixed string through the nested callback. The host activity must implement the nested
 * ActionCallbackListener, because onAttach casts it without a check. onResume and onPause report
 * this page's start and end to MobclickAgent analytics.
 */
package com.obderio.actionBar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.obderio.R;

@SuppressLint("NewApi")
public class ActionFragment extends Fragment implements View.OnClickListener{
	private LinearLayout scorn;
	private LinearLayout praise;
	private LinearLayout love;
	
	private ActionCallbackListener listener;
	
	/**
	 * This nested interface takes a String, and is distinct from the top-level
	 * ActionCallbackListener, which takes a list.
	 */
	public interface ActionCallbackListener{
		public void sendMsg(String msg);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the nested interface throws ClassCastException here, when
		// the fragment attaches.
		listener = (ActionCallbackListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing is inflated, so findView and setListener never run and no tap
		// is ever reported.
		if(container == null){
			return null;
			
		}else{
			View v = inflater.inflate(R.layout.action, container, false);
			findView(v);
			setListener();
			return v;
		}
	}
	
	private void findView(View v){
		scorn = (LinearLayout) v.findViewById(R.id.ll_scorn);
		praise = (LinearLayout) v.findViewById(R.id.ll_praise);
		love = (LinearLayout) v.findViewById(R.id.ll_love);
	}
	private void setListener(){
		scorn.setOnClickListener(this);
		praise.setOnClickListener(this);
		love.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row maps to one word sent to the host: "praise", "scorn" or "love"; taps on any
		// other id are ignored.
		switch(v.getId()){
		case R.id.ll_praise:
			listener.sendMsg("praise");
			break;
			
		case R.id.ll_scorn:
			listener.sendMsg("scorn");
			break;
			
		case R.id.ll_love:
			listener.sendMsg("love");
			break;
		}
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("ActionFragment");
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("ActionFragment");
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	
	

}
