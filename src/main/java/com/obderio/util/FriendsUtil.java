/*
 * Loads the user's friend list from the server into the shared MyApplication.contactList and
 * topContactList. Each friend is mirrored into the local Contacts table, and that table is the
 * fallback when the request fails or returns a code other than "10000". One lazily created
 * instance holds the listener, the context and the response handlers, while a static isOperating
 * flag drops overlapping list loads until the current one reports back. getFriendLastNews stores
 * each friend's latest feed in MyApplication.map and the Dynamic table, and getFriendProfile
 * refreshes a single contact. Call setListener first, because every request passes its context to
 * the HTTP client.
 */
package com.obderio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 非uilist加载 contactList静态变量 数据
 */
public class FriendsUtil{
	
	/**
	 * Completion callback for getAllContactFromNet; every path in this class reports true,
	 * including the ones that fall back to the database after a failure.
	 */
	public interface GetDataOver{

		void getDataOver(boolean isSuccess);
	}
	/**获取缓存数据是否完成的监听**/
	private GetDataOver dataOverListener;
	
	/**
	 * Shared instance; only getInstance creates it, so setListener can return it for chaining.
	 */
	private static FriendsUtil friendsUtil;
	/**上下文**/
	private Context context;
	
	/**
	 * Set when a list load starts; while it is true, further getAllContactFromNet calls return at
	 * once without calling the listener. It is cleared when cached data is reused, in the
	 * background save task, in onFailure and in queryContactNumber.
	 */
	private static boolean isOperating = false;
	
	/**
	 * Handles the friends/list reply.
	 */
	private MyHandler myHandler;
	/**
	 * Handles the friends/last_feed reply.
	 */
	private HttpResponceHandler httpResponceHandler;
	/**
	 * Created on the first getFriendProfile call and reused for every later profile request.
	 */
	private ProfileHandler profileHandler;
	/**异步保存网络获取的联系人状态**/
	private LinkedList<ContactBean> list;
	/**如果不需要分组传false**/
	private boolean isSortGroup = true;
	
	/**
	 * Builds the two response handlers once; every later request of the same kind reuses the same
	 * handler object.
	 */
	private FriendsUtil(){
		if(httpResponceHandler == null){
			httpResponceHandler = new HttpResponceHandler();
		}
		if(myHandler == null){
			myHandler = new MyHandler();
		}
	}
	
	/**
	 * Replaces the listener and context for all later callbacks, including those of a request that
	 * is already in flight.
	 */
	public FriendsUtil setListener(GetDataOver dataOverListener,Context context){
		this.dataOverListener = dataOverListener;
		this.context = context;
		return friendsUtil;
	}
	public static FriendsUtil getInstance(){
		if(friendsUtil == null){
			
			friendsUtil = new FriendsUtil();
		}
		return friendsUtil;
	}
	/**
	 * 获取联系人数据
	 * @param isSortGroup 如果不需要分组传false
	 * @param isForceUpdate 是否强制更新 如果是传true
	 */
	public void getAllContactFromNet(boolean isSortGroup,boolean isForceUpdate) {
		// A call made while a load is running is dropped silently, so its caller never gets a
		// callback.
		if(!isOperating){
			isOperating = true;
			this.isSortGroup = isSortGroup;
			HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(context);
			// A forced update always hits the server and ignores the current contents of
			// contactList.
			if(isForceUpdate){
				http.getWithheader("friends/list", MyApplication.token, myHandler);
			}else{
				// The cache counts as empty when it holds at most one entry: a size of 0 or 1
				// triggers a fetch, while a size of 2 reports success at once without any request.
				if(MyApplication.contactList.size() <= 1){
					
					http.getWithheader("friends/list", MyApplication.token, myHandler);
				}else{
					isOperating = false;
					if(dataOverListener != null){
						dataOverListener.getDataOver(true);
					}
				}
			}
		}
	}
	/**拿来的联系人数据为方便常用添加到数据库**/
	public void insertOrUpdateFriendInfo(ContactBean bean,SQLiteDBHelperManager sqlite){
		
		// Single quotes are doubled before they go into the literal, so a mobile of O'1 becomes
		// 'O''1'. String.valueOf turns a null mobile into the text "null".
		String querySql = "select mobile from Contacts where mobile='"+String.valueOf(bean.getMobile()).replace("'", "''")+"'";
		Cursor cursor = sqlite.queryWithSql(querySql, null);
		boolean exist = false;
		if(cursor != null){
			// A row counts as existing if at least one row matches the mobile.
			if(cursor.moveToFirst()){
				exist = true;
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("mobile", bean.getMobile());
		values.put("name", bean.getName());
		// The avatar URL, not the file key, goes into the fileKey column; queryContactNumber reads
		// that column back into setUrl.
		values.put("fileKey", bean.getUrl());
		values.put("relation", bean.getRelation());
		values.put("isTop", bean.isTop());
		values.put("gender", bean.getGender());
		values.put("admirationCount", bean.getAdmirationCount());
		values.put("despiseCount", bean.getDespiseCount());
		values.put("secretLoveCount", bean.getSecretLoveCount());
		values.put("attentionCount", bean.getAttentionCount());
		// isWeb=1 and isMarkDelete=0 are exactly what queryContactNumber filters on, so rows
		// written here are the ones used as the offline fallback.
		values.put("isWeb", 1);
		values.put("isMarkDelete", 0);
		// The update is keyed by mobile, so repeated loads refresh a row instead of adding a
		// duplicate one.
		if(exist){
			sqlite.update("Contacts", values, "mobile=?", new String[]{bean.getMobile()});
		}else{
			sqlite.insert("Contacts", values);
		}
		
	}
	
	/**
	 * Receives message 1 once MyApplication.map holds fresh feed data; each getFriendLastNews call
	 * replaces it.
	 */
	private Handler handler;
	/**
	 * 获取联系人最新动态
	 * @param list 联系人集合 通过getMobile()取得集合中每个联系人的手机号匹配后台返回的动态
	 */
	public void getFriendLastNews(LinkedList<ContactBean> list, Handler handler) {
		this.handler = handler;
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(context);
		
		// The response handler walks this copy, not the caller's list.
		tempList = (LinkedList<ContactBean>) ListUtil.deepCopy(list);
		
		http.getWithheader("friends/last_feed", MyApplication.token, httpResponceHandler);
	}
	
	/**
	 * Friends whose feeds are matched on the next last_feed reply; it is set to null after a
	 * successful parse.
	 */
	private LinkedList<ContactBean> tempList;
	
	/**
	 * Field initializers run in the constructor, before setListener can set context, so the
	 * application context is used: the first getInstance call opens the database helper with it.
	 */
	private SQLiteDBHelperManager sqlite = SQLiteDBHelperManager.getInstance(MyApplication.getApplication());
	
	/**
	 * Parses friends/last_feed, whose result object is keyed by friend mobile. Each matched feed
	 * is stored in MyApplication.map and the Dynamic table, and the handler is then sent message
	 * 1.
	 */
	private class HttpResponceHandler extends AsyncHttpResponseHandler{
       
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			JSONObject object = JSONObject.parseObject(new String(responseBody));
			String code = object.getString("code");
			// Any other code, and any failure, rebuilds the map from the Dynamic table instead.
			if("10000".equals(code)){
				JSONObject jsonObject = object.getJSONObject("result");
				if(tempList != null){
					// The map is emptied first, so friends who now have no feed lose their old
					// entry.
					if(MyApplication.map == null){
						MyApplication.map = new HashMap<String, FirstPageDataBean>();
					}else {
						MyApplication.map.clear();
					}
					for(ContactBean bean : tempList){
						
						FirstPageDataBean dataBean = null;
						// A friend absent from the result gets no map entry and no Dynamic row.
						JSONObject json = jsonObject.getJSONObject(bean.getMobile());
						if(json != null){
							dataBean = new FirstPageDataBean();
							dataBean.setId(json.getString("id"));
							dataBean.setRankId(json.getString("rankId"));
							String feedType = json.getString("feedType");
							boolean isRealName = json.getBooleanValue("isRealName");
							dataBean.setFeedType(feedType);
							dataBean.setRealName(isRealName);
							dataBean.setDestroyed(json.getBooleanValue("destroyed"));
							String targetRelationToViewer = json.getString("targetRelationToViewer") ;
							dataBean.setTargetRelationToViewer(targetRelationToViewer);
							dataBean.setCreateDateTime(json.getString("createDateTime"));

							// Content and an image are read only for feedType "11", or for "10"
							// when isRealName is true. For example, feedType "10" with isRealName
							// false leaves both content and url unset.
							if("11".equals(feedType)||("10".equals(feedType)&&isRealName)){
								dataBean.setContent(json.getString("content"));
								JSONArray array = json.getJSONArray("attachments");
								// Only the first attachment is used.
								if(array != null && array.size() > 0){
									JSONObject jb = array.getJSONObject(0);
									String file_key = jb.getString("file_key");
									String url = jb.getString("url");
									dataBean.setUrl(url);
									dataBean.setAttachments(file_key);
									dataBean.setImageHeight(jb.getIntValue("height"));
									dataBean.setImageWidth(jb.getIntValue("width"));
								}
              }
							if("11".equals(feedType))
							{
								dataBean.setComplaining(json.getBooleanValue("complaining"));
								dataBean.setCpSupported(json.getBooleanValue("cpSupported"));
								dataBean.setCpSupportCount(json.getIntValue("cpSupportCount"));
							}
							// Counts and target are read for types 20, 21, 30 and 11, and
							// pubGender for all of these except 11.
							if("20".equals(feedType) || "21".equals(feedType) || "30".equals(feedType)|| "11".equals(feedType)){
								if(!"11".equals(feedType)){
									dataBean.setPubGender(json.getString("pubGender"));
								}
								dataBean.setAdmirationCount(json.getString("admirationCount"));
								dataBean.setSecretLoveCount(json.getString("secretLoveCount"));
								dataBean.setDespiseCount(json.getString("despiseCount"));
								dataBean.setTargetName(json.getString("targetName"));
								dataBean.setTargetMobile(json.getString("targetMobile"));
								dataBean.setPubRelation(json.getIntValue("pubRelation"));
							}
							// For a type "10" feed whose targetRelationToViewer is not "0", the
							// target name comes from the local contact rather than from the reply.
							if("10".equals(feedType)&& "0".equals(targetRelationToViewer) == false){
								dataBean.setTargetName(bean.getName());
              }
						}
						if(dataBean != null){
							// This must run before put, because it sets isRead on the bean that
							// goes into the map.
							saveNewDynamicInfo(bean.getMobile(),dataBean);
							MyApplication.map.put(bean.getMobile(), dataBean);
						}
					}
					// Clearing tempList means a reply that arrives without a new getFriendLastNews
					// call falls through to getNewDynamic.
					tempList = null;
					if(handler != null)
					{
						handler.sendEmptyMessage(1);
					}
				}else{
					getNewDynamic();
				}
				
			}else{
				getNewDynamic();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			getNewDynamic();
			
		}
		
	}
	
	/**
	 * Offline path: rebuilds MyApplication.map from every Dynamic row, filling only id, feedType,
	 * pubRelation and isRead, then sends message 1 just as the success path does.
	 */
	private void getNewDynamic(){
		String sqls = "select * from Dynamic";
		
		if(sqlite == null){
			sqlite = SQLiteDBHelperManager.getInstance(context);
		}
		Cursor cursor = sqlite.queryWithSql(sqls, null);
		
		if(MyApplication.map == null){
			MyApplication.map = new HashMap<String, FirstPageDataBean>();
		}else {
			MyApplication.map.clear();
		}
		String mobile = null;
		if(cursor != null){
			// If two rows share a mobile, the later row overwrites the earlier one in the map.
			while(cursor.moveToNext()){
				mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				FirstPageDataBean bean = new FirstPageDataBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("feedId")));
				bean.setFeedType(cursor.getString(cursor.getColumnIndex("feedType")));
				bean.setPubRelation(cursor.getInt(cursor.getColumnIndex("relation")));
				bean.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				MyApplication.map.put(mobile, bean);
			}
			cursor.close();
		}
		
		if(handler != null){
			
			handler.sendEmptyMessage(1);
		}
	
	}
	/**
	 * 新增一条动态赋值到bean中
	 * @param mobile
	 * @param bean
	 */
	private void saveNewDynamicInfo(String mobile ,FirstPageDataBean bean){
		
		// Reads the stored feed for this friend so the read state survives across refreshes.
		String sql = "select mobile,feedId,isRead from Dynamic where mobile='"+String.valueOf(mobile).replace("'", "''")+"'";
		Cursor cursor = sqlite.queryWithSql(sql, null);
		ContentValues values = new ContentValues();
		values.put("feedId", bean.getId());
		values.put("feedType", bean.getFeedType());
		values.put("relation", bean.getPubRelation());
		
		if(cursor != null){
			if(cursor.moveToFirst()){
				
				String localFeedId = cursor.getString(cursor.getColumnIndex("feedId"));
				// A new feedId marks the feed unread. For example, stored "a" and incoming "b"
				// give isRead 0. The same id keeps the stored isRead and leaves the row unchanged.
				if(localFeedId.equals(bean.getId()) == false){
					
					values.put("isRead", 0);
					bean.setIsRead(0);
					sqlite.update("Dynamic", values, "mobile=?", new String[]{mobile});
				}else{
					
					bean.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				}
			}else{
				
				// With no row yet, a first-seen feed is inserted as unread.
				bean.setIsRead(0);
				values.put("isRead", 0);
				values.put("mobile", mobile);
				sqlite.insert("Dynamic", values);
			}
			cursor.close();
		}else{
			
			bean.setIsRead(0);
			values.put("isRead", 0);
			values.put("mobile", mobile);
			try
			{
				sqlite.insert("Dynamic", values);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
	}
	
	/**
	 * Parses friends/list into contactList, then saves and groups it on a pooled task before
	 * calling the listener.
	 */
	private class MyHandler extends AsyncHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			JSONObject jb = JSONObject.parseObject(new String(responseBody));
			String code = jb.getString("code");
			if("10000".equals(code)){
				// Both shared lists are emptied before parsing, so readers see them empty until
				// the new entries are added.
				MyApplication.contactList.clear();
				MyApplication.topContactList.clear();
				JSONArray array = jb.getJSONArray("result");
				if(array != null){
					// contactNumber is the server's count, taken before any entry is parsed.
					MyApplication.contactNumber = array.size();
				}
				for(int i = 0;array != null && i < array.size(); i++){
					JSONObject jsonObject = array.getJSONObject(i);
					ContactBean bean = new ContactBean();
					bean.setMobile(jsonObject.getString("mobile"));
					bean.setName(jsonObject.getString("name"));
					bean.setTop(jsonObject.getBooleanValue("isTop"));
					bean.setRelation(jsonObject.getIntValue("relation"));
					JSONObject object = jsonObject.getJSONObject("profile");
					bean.setAdmirationCount(object.getIntValue("admirationCount"));
					bean.setDespiseCount(object.getIntValue("despiseCount"));
					bean.setSecretLoveCount(object.getIntValue("secretLoveCount"));
					JSONObject profile = object.getJSONObject("avatar");
					if(profile != null){
						
						String fileKey = profile.getString("file_key");
						String url = profile.getString("url");
						bean.setFileKey(fileKey);
						bean.setUrl(url);
					}
					bean.setGender(object.getString("gender"));
					bean.setAttentionCount(object.getIntValue("attention"));	
					MyApplication.contactList.add(bean);
				}
				// The background task walks this copy instead of contactList itself.
				list = (LinkedList<ContactBean>) ListUtil.deepCopy(MyApplication.contactList);
				
				// The database writes, the filling of topContactList, the sort and the listener
				// call all happen inside this Runnable, not in onSuccess.
				ThreadPoolUtil.execute(new Runnable() {
					@Override
					public void run() {
						
						for(ContactBean bean : list){
							insertOrUpdateFriendInfo(bean, sqlite);
							if(bean.isTop()){
								// topContactList stays empty until this loop runs, even though
								// contactList is already filled.
								MyApplication.topContactList.add(bean);
							}
						}
						list = null;
						
						// isOperating is cleared before the sort and the callback, so a new load
						// can start while the sort is still running.
						isOperating = false;
						if(isSortGroup){
							
							// The sort uses ContactBean(0) as the Comparator and runs only when
							// the caller asked for grouping.
							Collections.sort(MyApplication.contactList, new ContactBean(0));
						}
						if(dataOverListener != null){
							
							dataOverListener.getDataOver(true);
						}
					}
				});
			}else{
				// A rejected request shows the server's message and then rebuilds both lists from
				// the database; queryContactNumber clears isOperating and calls the listener.
				ShowToast.showToastMsg(context, jb.getString("message"));
				MyApplication.contactList.clear();
				MyApplication.topContactList.clear();
				queryContactNumber();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			
			// Network failure falls back to the rows saved locally.
			MyApplication.contactList.clear();
			MyApplication.topContactList.clear();
			queryContactNumber();
			isOperating = false;
			if(dataOverListener != null){
				
				dataOverListener.getDataOver(true);
			}
		}
	}
	
	/**
	 * Rebuilds contactList and topContactList from Contacts rows with isWeb=1 and isMarkDelete=0,
	 * sets contactNumber to the row count, then clears isOperating and reports true.
	 */
	private void queryContactNumber(){
		SQLiteDBHelperManager sqlite = SQLiteDBHelperManager.getInstance(context);
		String sql = "select * from Contacts where isWeb=1 and isMarkDelete=0";
		Cursor cursor = sqlite.queryWithSql(sql, null);
		if(cursor != null){
			MyApplication.contactNumber = cursor.getCount();
			while(cursor.moveToNext()){
				ContactBean bean = new ContactBean();
				bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setUrl(cursor.getString(cursor.getColumnIndex("fileKey")));
				bean.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
				bean.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				bean.setAdmirationCount(cursor.getInt(cursor.getColumnIndex("admirationCount")));
				bean.setDespiseCount(cursor.getInt(cursor.getColumnIndex("despiseCount")));
				bean.setSecretLoveCount(cursor.getInt(cursor.getColumnIndex("secretLoveCount")));
				bean.setAttentionCount(cursor.getInt(cursor.getColumnIndex("attentionCount")));
				bean.setWeb(true);
				// The boolean isTop is stored through ContentValues as an integer, so 1 means a
				// pinned contact.
				int top = cursor.getInt(cursor.getColumnIndex("isTop"));
				if(top == 1){
					bean.setTop(true);
					
					MyApplication.topContactList.add(bean);
				}else {
					bean.setTop(false);
				}
				MyApplication.contactList.add(bean);
			}
			cursor.close();
			isOperating = false;
			if(dataOverListener != null){
				
				dataOverListener.getDataOver(true);
			}
		}else{
			isOperating = false;
			if(dataOverListener != null){
				
				dataOverListener.getDataOver(true);
			}
		}
	}
	
	/**
	 * Receives the profile result: what 1 with the updated bean, or what 0.
	 */
	private Handler mCallBackHandler;
	/**
	 * 重新获取联系人信息
	 * @param phoneNumber 传一个手机号作为请求的url参数
	 */
	public void getFriendProfile(String phoneNumber,ContactBean contactBean, Handler callBackHandler) {

		HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(context);
		
		// A single ProfileHandler is shared, so a second call made before the first reply arrives
		// replaces its bean and mobile.
		if(profileHandler == null){
			
			profileHandler = new ProfileHandler();
		}
		mCallBackHandler = callBackHandler;
		profileHandler.setContactBean(contactBean);
		profileHandler.setMobiles(phoneNumber);
		http.getWithheader("friends/profile/"+phoneNumber, MyApplication.token, profileHandler);
	}
	
	private class ProfileHandler extends AsyncHttpResponseHandler{
		
		private String mobiles;
		public void setMobiles(String mobiles){
			
			this.mobiles = mobiles;
		}
		private ContactBean contactBean;
		
		public void setContactBean(ContactBean bean){
			
			contactBean = bean;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			JSONObject objects = JSONObject.parseObject(new String(responseBody));
			String code = objects.getString("code");
			
			// On success the caller's bean is filled in place and sent back as msg.obj with what
			// 1.
			if("10000".equals(code)){
				JSONObject object = objects.getJSONObject("result");
				contactBean.setTop(object.getBooleanValue("isTop"));
				contactBean.setMobile(object.getString("mobile"));
				contactBean.setName(object.getString("name"));
				JSONObject info = object.getJSONObject("profile");
				contactBean.setAdmirationCount(info.getIntValue("admirationCount"));
				contactBean.setDespiseCount(info.getIntValue("despiseCount"));
				contactBean.setSecretLoveCount(info.getIntValue("secretLoveCount"));
				JSONObject profile = info.getJSONObject("avatar");
				if(profile != null){
					
					String fileKey = profile.getString("file_key");
					String url = profile.getString("url");
					contactBean.setFileKey(fileKey);
					contactBean.setUrl(url);
				}
				contactBean.setGender(info.getString("gender"));
				contactBean.setAttentionCount(info.getIntValue("attention"));
				contactBean.setRelation(object.getIntValue("relation"));
				if(mCallBackHandler != null){
					
					Message msg = mCallBackHandler.obtainMessage();
					msg.obj = contactBean;
					msg.what = 1;
					mCallBackHandler.sendMessage(msg);
				}
			}else{
				// Any other code sends back the bean unchanged, with what 0.
				if(mCallBackHandler != null){
					
					Message msg = mCallBackHandler.obtainMessage();
					msg.obj = contactBean;
					msg.what = 0;
					mCallBackHandler.sendMessage(msg);
				}
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// After a network failure the reply carries the stored row, which is a new bean rather
			// than the caller's; if no row exists, msg.obj stays null.
			contactBean = selectFriendByMobile(mobiles);
			
			if(mCallBackHandler != null){
				
				Message msg = mCallBackHandler.obtainMessage();
				if(contactBean != null){
					msg.obj = contactBean;
				}
				msg.what = 0;
				mCallBackHandler.sendMessage(msg);
			}
		
		}
	}
	
	/**
	 * Returns the first Contacts row for the mobile as a bean, or null when there is no match or
	 * no cursor.
	 */
	private ContactBean selectFriendByMobile(String mobile){
		
		ContactBean bean = null;
		SQLiteDBHelperManager sqlite = SQLiteDBHelperManager.getInstance(context);
		String sql = "select * from Contacts where mobile='"+String.valueOf(mobile).replace("'", "''")+"'";
		Cursor cursor = sqlite.queryWithSql(sql, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				bean = new ContactBean();
				bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setUrl(cursor.getString(cursor.getColumnIndex("fileKey")));
				bean.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
				bean.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				bean.setAdmirationCount(cursor.getInt(cursor.getColumnIndex("admirationCount")));
				bean.setDespiseCount(cursor.getInt(cursor.getColumnIndex("despiseCount")));
				bean.setSecretLoveCount(cursor.getInt(cursor.getColumnIndex("secretLoveCount")));
				bean.setAttentionCount(cursor.getInt(cursor.getColumnIndex("attentionCount")));
				bean.setWeb(true);
				int top = cursor.getInt(cursor.getColumnIndex("isTop"));
				// A stored value of 1 means pinned; any other value means not pinned.
				if(top == 1){
					bean.setTop(true);
				}else {
					bean.setTop(false);
				}
			}
			cursor.close();
		}
		return bean;
	}
}
