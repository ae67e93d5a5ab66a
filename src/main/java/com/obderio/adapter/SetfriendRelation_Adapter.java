/*
 * Shows a fixed-shape list of relation choices in which positions 3 and 5 are disabled group
 * titles and every other position is a checkable row. Selection state lives in an index-to-boolean
 * map that starts with only the index passed as defaut set to true. Callers read and change the
 * map through getIsSelected, and getView colors the label and sets the checkbox from it.
 */
package com.obderio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obderio.R;

import java.util.HashMap;
import java.util.List;

/**
 * @category多项选择的类型
 * 
 */
@SuppressLint("UseSparseArrays")
public class SetfriendRelation_Adapter extends BaseAdapter {
	public List<String> items;
	public Context context;
	private HashMap<Integer, Boolean> isSelected;

	/**
	 * Row type codes returned by getItemViewType; getViewTypeCount reports both, so the list view
	 * recycles a row only into a position of the same type.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	private ViewHold holder1=null;
	public HoldView holder2=null;
	private int defaut=0;
	
	public SetfriendRelation_Adapter(List<String> items, Context context,int defaut) {
		this.items = items;
		this.context = context;
		this.defaut=defaut;
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Example: with six entries, indexes 3 and 5 are titles and 0, 1, 2 and 4 are checkable
		// rows.
		if (position == 3 || position == 5) {
			return TYPE_1;
		} else {
			return TYPE_2;
		}
	}

	@Override
	public boolean isEnabled(int position) {
		if (position == 3 || position == 5) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	private void initData() {// 动态生成响应的isSelected、Map集合
		for (int i = 0; i < items.size(); i++) {
			// A defaut outside 0 to size-1 leaves every entry false.
			if(i==defaut){
				getIsSelected().put(i, true);
			}else{
			getIsSelected().put(i, false);
			}
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = LayoutInflater.from(context).inflate(R.layout.set_frend_relation_item2, parent,false);
				holder1 = new ViewHold();
				holder1.relation = (TextView) convertView.findViewById(R.id.relation);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = LayoutInflater.from(context).inflate(R.layout.set_frend_relation_item1, parent,false);
				holder2 = new HoldView();
				holder2.xian=convertView.findViewById(R.id.view_xian);
 				holder2.relationName = (TextView) convertView.findViewById(R.id.relationName);
 				holder2.relationChecBox=(CheckBox) convertView.findViewById(R.id.ck_relation);
				convertView.setTag(holder2);
				break;
			}

		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHold) convertView.getTag();
				break;

			case TYPE_2:
				holder2 = (HoldView) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_1:// 分组标题
			holder1 = (ViewHold) convertView.getTag();
			holder1.relation.setText(items.get(position));
			break;
		case TYPE_2:// 复选
			 holder2= (HoldView)convertView.getTag();
			 holder2.relationName.setText(items.get(position));
			 // Positions 2 and 4 sit directly above the titles at 3 and 5, so their divider is
			 // hidden; visibility is set in both branches because recycled rows keep their
			 // previous value.
			 if(position ==2 ||position ==4){
				 holder2.xian.setVisibility(View.INVISIBLE);
			 }else{
				 holder2.xian.setVisibility(View.VISIBLE);
			 }
 			// The map needs an entry for this position, which initData provides only for indexes
 			// present at construction.
 			if(isSelected.get(position)){
 				holder2.relationName.setTextColor(Color.parseColor("#FE6732"));
 				}else{
 				holder2.relationName.setTextColor(Color.parseColor("#404040"));
 			}
 			holder2.relationChecBox.setChecked(isSelected.get(position));
			break;
		}
		return convertView;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
}
