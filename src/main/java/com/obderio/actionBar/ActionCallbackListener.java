/*
 * Callback that receives the action list parsed by BaseFragment, or null when the server reports a
 * non-success code.
 */
package com.obderio.actionBar;

import com.obderio.bean.ActionBean;

import java.util.List;

public interface ActionCallbackListener{
	public void sendMsg(List<ActionBean> actionlist);
}
