package com.obderio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 好友列表
 */
public class FlingListView extends ListView {
	public FlingListView(Context context) {
		super(context);
	}

	public FlingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
