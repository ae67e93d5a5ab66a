/*
 * A single static flag, false at start, that callers read and write directly.
 */
package com.obderio.util;

/**
 * 是否消除主页粉色标记标识
 */
public class FrendsFragmentState {
	public static boolean flag = false;
}
