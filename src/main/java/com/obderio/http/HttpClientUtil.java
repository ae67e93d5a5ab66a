/*
 * Wraps one shared loopj AsyncHttpClient to send GET, POST and DELETE requests to a fixed HTTPS
 * base address, with getAbsoluteUrl turning each relative path into a full URL. Most methods reuse
 * the lazily created static client from getInstance and call addHeader on it. An access_token or
 * user_loc header set by one call therefore stays on that client for every later request until it
 * is replaced or removed. The two JSON post methods build a fresh client per call instead. Each
 * request is sent with this object's context, which the public constructor or setContext supplies.
 */
package com.obderio.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 封装的Android的http通讯库,基于apache-http client,对该http client做了封装,简单易用
 *
 */
public class HttpClientUtil {
	/**
	 * Created once by getInstance with a 30000 ms timeout and shared by every HttpClientUtil
	 * object, so headers added to it accumulate across calls.
	 */
	private static AsyncHttpClient client;
	private static HttpClientUtil http;

	private Context context;

	/**
	 * Fills the static instance if it is empty, but stores the context only on this newly
	 * constructed object, not on that static instance.
	 */
	public HttpClientUtil(Context context){
		if(http ==null)
			http = new HttpClientUtil();
		this.context = context;

	}

	private HttpClientUtil(){}

	public static HttpClientUtil getHttpClientInstance(){
		if(http ==null)
			http=new HttpClientUtil();
		return http;
	}

	public static AsyncHttpClient getInstance(){
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(30000);
		}
		return client;
	}
	/**
	 * Returns the static shared instance rather than this object, so a chained call runs with the
	 * shared instance's context, not the one just set here.
	 */
	public HttpClientUtil setContext(Context context){
		this.context = context;
		return http;
	}

	public void get(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getInstance().get(context, getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	public void getWithheader(String relativeUrl,String header,
			AsyncHttpResponseHandler responseHandler) {
		// The token header is added to the shared client and is also sent on later plain get and
		// post calls.
		getInstance().addHeader("access_token", header);
		getInstance().get(context, getAbsoluteUrl(relativeUrl) ,responseHandler);
	}

	public void getWithheaderAndParams(String relativeUrl,String header,RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getInstance().addHeader("access_token", header);
		getInstance().get(context, getAbsoluteUrl(relativeUrl) ,params,responseHandler);
	}
	/**
	 * 获取动态列表用
	 * @param relativeUrl
	 * @param header_token
	 * @param header_loc
	 * @param params
	 * @param responseHandler
	 */
	public void getWithheaderAndParamsAndLoc(String relativeUrl,
			String header_token, String header_loc,RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getInstance().addHeader("access_token",header_token);
		// A null location removes any user_loc header left by an earlier call, so an old location
		// is not sent with this request.
		if(header_loc!=null){
			getInstance().addHeader("user_loc", header_loc);
		}else{
			getInstance().removeHeader("user_loc");
		}
		getInstance().get(context, getAbsoluteUrl(relativeUrl), params ,responseHandler);
	}

	public void post(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getInstance().post(context, getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	/**
	 * Post请求用，添加header内容，以json作为请求体
	 * @param relativeUrl
	 * @param header
	 * @param json
	 * @param responseHandler
	 */
	public void postWithHeader(String relativeUrl,String header, String json,
			AsyncHttpResponseHandler responseHandler) {
		// A separate client keeps the JSON Content-Type and this token off the shared client.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.addHeader("access_token", header);
		client.addHeader("Content-Type", "application/json");
		StringEntity entity = null;
		try {
			// If the "utf-8" encoding throws, the exception is only printed, the post is never
			// sent and the handler gets no callback.
			entity = new StringEntity(json,"utf-8");
			client.post(context, getAbsoluteUrl(relativeUrl), entity, "application/json", responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public RequestParams postWithHeader(String relativeUrl,String header,
			AsyncHttpResponseHandler responseHandler) {
		getInstance().addHeader("access_token", header);
		// Sends an empty body and always returns null.
		getInstance().post(context, getAbsoluteUrl(relativeUrl),null, responseHandler);
		return null;
	}
	/**
	 * 带header带params的post请求方法
	 * @param relativeUrl 相对路径
	 * @param header 消息头
	 * @param responseHandler
	 * @param params  参数
	 */
	public void postWithHeaderAndParams(String relativeUrl,String header,RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getInstance().addHeader("access_token",header);
		getInstance().post(context, getAbsoluteUrl(relativeUrl), params,responseHandler);
	}
	public void postWithHeaderAndParams(String relativeUrl,String header, String json,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.addHeader("access_token", header);
        client.addHeader("Content-Type","application/json");
		StringEntity entity = null;
		try {
			entity = new StringEntity(json,"utf-8");
			client.post(context, getAbsoluteUrl(relativeUrl), entity, "application/json", responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 带header带params的post请求方法,添加了用户位置
	 * @param relativeUrl相对路径
	 * @param header消息头
	 * @param header_loc位置
	 * @param params参数
	 * @param responseHandler
	 * @param isCancle为true时改用delete请求
	 */
	public void postWithHeaderAndParamsAndLoc(String relativeUrl,String header,
			String header_loc,RequestParams params,AsyncHttpResponseHandler responseHandler,Boolean isCancle) {
		// The delete call used here takes an explicit header array, so the same headers are also
		// collected in this list; post relies on the headers already set on the shared client.
		List<Header> headers = new ArrayList<Header>();
		getInstance().addHeader("access_token",header);
		headers.add(new BasicHeader("access_token", header));
		if(header_loc!=null){
			getInstance().addHeader("user_loc", header_loc);
			headers.add(new BasicHeader("user_loc", header_loc));
		}else{
			getInstance().removeHeader("user_loc");
		}
		// Unboxes isCancle: true sends DELETE with the params, false sends POST.
		if (isCancle){
			getInstance().delete(context,getAbsoluteUrl(relativeUrl),
					headers.toArray(new Header[headers.size()]),params,responseHandler);
		}else {
			getInstance().post(context, getAbsoluteUrl(relativeUrl), params,responseHandler);
		}
		
	}

	/**
	 * An empty path yields the base address alone; for example "feeds" yields the base address
	 * followed by "feeds", with no extra slash added.
	 */
	public static String getAbsoluteUrl(String relativeUrl) {
		return "".equals(relativeUrl)? "https://api.chat-service.example:8080/" :"https://api.chat-service.example:8080/" + relativeUrl;
	}
}
