package com.obderio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：RadioButton可以嵌套在子布局中，同一时间只有一个被选中
 */
public class MyRadioGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	private OnCheckedChangeListener listener;
	private boolean changing;

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bind(this);
	}

	private void bind(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton)
				((RadioButton) child).setOnCheckedChangeListener(this);
			else if (child instanceof ViewGroup)
				bind((ViewGroup) child);
		}
	}

	private void uncheckOthers(ViewGroup group, View checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton && child != checked)
				((RadioButton) child).setChecked(false);
			else if (child instanceof ViewGroup)
				uncheckOthers((ViewGroup) child, checked);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (!isChecked || changing)
			return;
		changing = true;
		uncheckOthers(this, button);
		changing = false;
		if (listener != null)
			listener.onCheckedChanged(this, button.getId());
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}
}
