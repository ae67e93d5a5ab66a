/*
 * Holds one public compile-time constant string, read statically without instantiating the class.
 */
package com.obderio.wxapi;

public class ShareConfig {
    //微信提供的appkey
    public static final String APPKEY = "YOUR_WECHAT_APP_ID";
}
