// Stand-in for the WeChat SDK (can't be had here): a request handed to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
