/*
 * Shows the actions for one person, identified by the "mobile" and "name" fragment arguments, with
 * type "21". On attach it passes itself to setListtener. Once the activity exists it calls
 * getPeopleActionsByMobile, and the list returned through sendMsg is shown in the ListView;
 * contempt_view appears when the list is empty.
 */
package com.obderio.actionBar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obderio.R;
import com.obderio.adapter.ActionsAdapter;
import com.obderio.bean.ActionBean;

import java.util.List;

/**
 * @Description 相似动作的Fragment
 */
public class ContemptFragment extends BaseFragment implements ActionCallbackListener{

	private ListView mListView;
	private String mobile,name;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//activity中接受消息
		setListtener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.similar_action_view, container, false);
		mListView = (ListView) view.findViewById(R.id.action_list);
		mListView.setEmptyView(view.findViewById(R.id.contempt_view));
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must have been supplied before this point, or these reads throw a
		// NullPointerException.
		mobile = getArguments().getString("mobile");
		name = getArguments().getString("name");
		getPeopleActionsByMobile(mobile,"21");
	}

	@Override
	public void sendMsg(List<ActionBean> actionlist) {
		//添加数据并显示
		ActionsAdapter adapter = new ActionsAdapter(getActivity(),actionlist,name,"21",mobile);
		// Each callback builds a new adapter, so a later list replaces the earlier one instead of
		// adding to it.
		mListView.setAdapter(adapter);
	}
}
