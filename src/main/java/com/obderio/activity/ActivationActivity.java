/*
 * Shows a list of message types as title-and-hint rows and opens the next screen for the tapped
 * row. initData pairs the parallel itemTitle and itemHint lists into maps in totalList, which the
 * adapter renders. The "more" control appends five more pairs, rebuilds totalList in place and
 * hides itself. The tapped row position is the only value handed onward, so row order decides what
 * the next screen receives.
 */
package com.obderio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obderio.R;
import com.obderio.adapter.ActivationAdapter;
import com.obderio.screen.ScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 被动激活
 */
public class ActivationActivity extends BaseActivitys {
	private ListView list_item;
	private ActivationAdapter daAdapter;
	private List<String> itemTitle;
	private List<String> itemHint;
	private RelativeLayout moreFunny;
	private List<Map<String, String>> totalList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenManager.addToManager(this);
		setContentView(R.layout.activation);
		findView();
		initData();
		setListener();
	}

	/**
	 * 初始化View
	 */
	private void findView() {
		list_item = (ListView) findViewById(R.id.Action);
		moreFunny = (RelativeLayout) findViewById(R.id.rl_moreFunny);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		itemTitle = new ArrayList<String>();
		itemHint = new ArrayList<String>();
		itemTitle.add("赞赏");
		itemTitle.add("掐");
		itemTitle.add("暗恋");
		itemTitle.add("夸奖");
		itemHint.add("赞赏一下你最欣赏的人..");
		itemHint.add("掐一下你最想掐的人..");
		itemHint.add("暗恋一下你最倾慕的人..");
		itemHint.add("点评某个朋友的最大优点..");
		totalList = new ArrayList<Map<String, String>>();
		// itemTitle and itemHint are parallel by index: entry i of each forms row i, so both lists
		// must keep the same length.
		for (int i = 0; i < itemTitle.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("itemTitle", itemTitle.get(i));
			item.put("itemHint", itemHint.get(i));
			totalList.add(item);
		}
		// The same totalList object is cleared and refilled later, and the adapter is only
		// notified, so no second adapter is built.
		daAdapter = new ActivationAdapter(totalList, this);
		list_item.setAdapter(daAdapter);
	}

	/**
	 * 添加监听
	 */
	private void setListener() {
		list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int po,
					long arg3) {
				// po is the 0-based row index; tapping the fourth row passes 3.
				ScreenManager.jumpActivityWithInt(ActivationActivity.this,
						Activation_Next_Activity.class, po);
			}
		});
		moreFunny.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemTitle.add("勉励");
				itemTitle.add("忠告");
				itemTitle.add("提问");
				itemTitle.add("道歉");
				itemTitle.add("描述");
				itemHint.add("给某个朋友留下一句真诚的勉励..");
				itemHint.add("给某个朋友留下一句发自肺腑的忠告..");
				itemHint.add("对某个朋友提一个最想问的问题..");
				itemHint.add("向你心怀愧疚的朋友表达歉意..");
				itemHint.add("用一句话来形容某个熟悉的老友..");
				// The map list is rebuilt from the full title and hint lists rather than only the
				// new pairs, giving 4 + 5 = 9 rows in their list order.
				if (totalList != null && totalList.size() > 0) {
					totalList.clear();
				}
				for (int i = 0; i < itemTitle.size(); i++) {
					Map<String, String> item = new HashMap<String, String>();
					item.put("itemTitle", itemTitle.get(i));
					item.put("itemHint", itemHint.get(i));
					totalList.add(item);
				}
				daAdapter.notifyDataSetChanged();
				// Hiding the control keeps the five extra pairs from being appended a second time.
				moreFunny.setVisibility(View.GONE);
			}
		});
	}

}
