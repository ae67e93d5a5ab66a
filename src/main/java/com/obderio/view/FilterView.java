package com.obderio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一组文字标签，点击其中一个时回调它在数组中的位置
 */
public class FilterView extends LinearLayout {
	private ItemClickListener listener;

	public FilterView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示这组标签
	 */
	public void setTag(final String[] tags) {
		removeAllViews();
		for (int i = 0; i < tags.length; i++) {
			final int pos = i;
			TextView item = new TextView(getContext());
			item.setText(tags[i]);
			item.setPadding(0, 8, 0, 8);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onItemClick(v, tags, pos);
				}
			});
			addView(item);
		}
	}

	public interface ItemClickListener {
		void onItemClick(View v, String[] arg, int pos);
	}
}
