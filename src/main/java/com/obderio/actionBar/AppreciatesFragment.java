/*
 * Shows the admiration entries for one person. The fragment registers itself as BaseFragment's
 * listener in onAttach, starts the fetch in onActivityCreated with feed type "20", and receives
 * the parsed list in sendMsg, where it builds the adapter. The arguments bundle must hold "mobile"
 * and "name".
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

public class AppreciatesFragment extends BaseFragment implements ActionCallbackListener{
	private String mobile;
	private String name;
	private ListView mListView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering here, before the fetch in onActivityCreated, makes sure the response has a
		// listener to reach.
		setListtener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.similar_action_view, container, false);
		mListView = (ListView) view.findViewById(R.id.action_list);
		mListView.setEmptyView(view.findViewById(R.id.praise_view));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mobile = getArguments().getString("mobile");
		name = getArguments().getString("name");
		// Feed type "20" makes BaseFragment request the admiration list.
		getPeopleActionsByMobile(mobile, "20");
	}

	@Override
	public void sendMsg(List<ActionBean> actionlist) {
		// The list is null when the server returned a non-success code; it is handed to the
		// adapter unchanged.
		ActionsAdapter adapter = new ActionsAdapter(getActivity(), actionlist,name, "20",mobile);
		mListView.setAdapter(adapter);
	}

}
