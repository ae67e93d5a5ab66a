/*
 * Holds one relation row's views: name label, divider line and checkbox.
 */
package com.obderio.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class HoldView {
	TextView relationName;
	View xian; // 线条
	CheckBox relationChecBox;// 勾勾
}
