/*
 * Lists the contacts handed over in the "newList" extra through Add_FriendsAdapter. Leaving by the
 * home icon or the back key goes through returnData. It sets a result with the adapter's items
 * only after an add was clicked in the list, then finishes.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.obderio.R;
import com.obderio.adapter.Add_FriendsAdapter;
import com.obderio.bean.ContactBean;
import com.obderio.screen.ScreenManager;

import java.util.ArrayList;

public class Add_LookFriendsActivity extends BaseActivitys implements
		OnClickListener {
	private ListView list_item;
	private ImageView bt;
	private Add_FriendsAdapter daAdapter;
	private ArrayList<ContactBean> newFriendList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.add_friends);
		ScreenManager.addToManager(this);
		findView();
		initData();
	}

	private void findView() {
		list_item = (ListView) findViewById(R.id.id_friends);
		bt = (ImageView) findViewById(R.id.home);
		bt.setOnClickListener(this);
	}

	private void initData() {
		newFriendList = (ArrayList<ContactBean>) getIntent()
				.getSerializableExtra("newList");
		// Without the extra no adapter is set and the list stays empty.
		if (null != newFriendList) {
			daAdapter = new Add_FriendsAdapter(newFriendList,
					Add_LookFriendsActivity.this);
			list_item.setAdapter(daAdapter);
		}
	}

	private void returnData() {
		// The result is set before finish so it reaches the caller; if nothing was added, no data
		// is returned.
		if (daAdapter != null && daAdapter.isAddClicked) {
			Intent intent = new Intent();
			intent.putExtra("newList", daAdapter.items);
			Add_LookFriendsActivity.this.setResult(Activity.RESULT_OK, intent);
		}
		ScreenManager.allActivityList.remove(Add_LookFriendsActivity.this);
		Add_LookFriendsActivity.this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			returnData();
			overridePendingTransition(R.anim.push_out_to_right,
					R.anim.push_in_to_left);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		returnData();
		super.onBackPressed();
	}
}
