package com.obderio.view;

/**
 * 下拉头部图片时，根据手指移动距离计算头部的新底边位置（带阻尼）
 */
public class TouchTool {
	private int startBottom;

	public TouchTool(int right, int bottom) {
		this.startBottom = bottom;
	}

	public int getScrollY(float dy) {
		return (int) (startBottom + dy / 2.5f);
	}
}
