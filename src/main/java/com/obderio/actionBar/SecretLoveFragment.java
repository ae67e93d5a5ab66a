/*
 * Lists one contact's actions under the code "30". It registers itself as the callback through
 * setListtener in onAttach and requests the contact's actions through getPeopleActionsByMobile
 * once the arguments are read in onActivityCreated. sendMsg wraps whatever list it receives in an
 * ActionsAdapter for the ListView.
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

public class SecretLoveFragment extends BaseFragment implements ActionCallbackListener{
	private ListView mListView;
	private String mobile;
	private String name;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setListtener(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.similar_action_view, container,false);
		mListView = (ListView) view.findViewById(R.id.action_list);
		// The secretLove_view stands in while the list has no rows, including before any adapter
		// is set.
		mListView.setEmptyView(view.findViewById(R.id.secretLove_view));
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mobile=getArguments().getString("mobile");
		name=getArguments().getString("name");
		getPeopleActionsByMobile(mobile, "30");
	}
	@Override
	public void sendMsg(List<ActionBean> actionlist) {
		ActionsAdapter adapter = new ActionsAdapter(getActivity(),actionlist,name,"30",mobile);
		mListView.setAdapter(adapter);
	}
}
