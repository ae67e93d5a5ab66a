/*
 * Shows the user's message list: a worker thread reads the local SQLite Message and Session tables
 * into a new list, and a main-thread Handler swaps that list into the adapter. The list has at
 * most one system-message entry at the top, followed by the latest message of each private
 * session, with pinned sessions moved ahead of the others. Pull-to-refresh downloads new messages
 * from the server, stores them locally, acknowledges them with one batch request and then rebuilds
 * the list from the database. An atomic counter stops a second load from starting while one is
 * pending. After each load the host activity is told whether any entry is unread.
 */
package com.obderio.actionBar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.activity.System_messageActivity;
import com.obderio.adapter.MessageFragmentAdapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.DeleteOrTopDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.ListUtil;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.StringUtil;
import com.obderio.view.PulldownLoadMoreListView;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessageFragment extends Fragment implements PulldownLoadMoreListView.OnRefreshListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	public PulldownLoadMoreListView list_item;
	public MessageFragmentAdapter  daAdapter;
	/**
	 * Replaced as a whole by MyHandler with the list built on the worker thread. Click positions
	 * include the pull-down header row, so the Items index is always position-1.
	 */
	public LinkedList<JpushMessageBean> Items = new LinkedList<JpushMessageBean>();
	public RelativeLayout noComment;
	/**
	 * onCreate clears this flag, so after creation onHiddenChanged reloads every time the fragment
	 * becomes visible.
	 */
	public boolean isFirstLoad=true;
	/**
	 * Written by the worker thread from the newest system row. It is put at the front of the list
	 * and then cleared in the same run.
	 */
	public JpushMessageBean sysMsgBean;
	
	private SQLiteDBHelperManager helperUtil;
	private LocalFileUtil fileUtil;
	private TextView noCommnetTextView;
	private MyHandler handler;
	private ThreadRunnable runnable;
	/**
	 * Counts pending loads. initData starts a thread only while it is 0 and raises it first, and
	 * MyHandler lowers it after the result has been applied to the list.
	 */
	private AtomicInteger atomicInteger=new AtomicInteger(0);
	/**
	 * The host activity, cast in onAttach, which receives the unread flag after every load.
	 */
	private MessageCallbackListener listener;
	
	//创建fragment时调用
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helperUtil=SQLiteDBHelperManager.getInstance(getActivity());
		fileUtil=LocalFileUtil.getInstance().setContext(getActivity());
		isFirstLoad=false;
		runnable=new ThreadRunnable();
		handler=new MyHandler();
	}

	//创建界面时调用
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.the_news, container,false);
		findView(messageLayout);
		setListener();
		return messageLayout;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement MessageCallbackListener, otherwise this cast throws
		// ClassCastException when the fragment attaches.
		listener= (MessageCallbackListener) activity;
	}
	
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageFragment");
        MobclickAgent.onPause(getActivity());
    }
	
	//在这里恢复数据
	@Override
	public void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart("MessageFragment");
	     MobclickAgent.onResume(getActivity());
		// A hidden fragment does not load here; onHiddenChanged loads it when it is shown.
		if(!isHidden()){
			initData();
		}
	
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden&&!isFirstLoad)
			initData();
	}


	/*
	 * 初始化数据,同一时间只启动一个加载线程
	 */
	public void initData() {
		// initData is public and the worker thread queries through helperUtil, so the helper is
		// fetched here if onCreate has not set it yet.
		if(helperUtil==null){
			helperUtil=SQLiteDBHelperManager.getInstance(getActivity());
		}
		
		// Check and increment both run on the calling thread. Example: two quick calls both see 0
		// only if they race; in sequence the first sets 1 and starts the thread, and the second
		// sees 1 and returns, relying on the pending load.
		if(atomicInteger.get()==0){
			if(runnable==null){
				runnable=new ThreadRunnable();
			}
			atomicInteger.addAndGet(1);
			new Thread(runnable).start();
		}
	
	}
	
	private void findView(View messageLayout){
		list_item =(PulldownLoadMoreListView) messageLayout.findViewById(R.id.my_lv);
		noComment = (RelativeLayout) messageLayout.findViewById(R.id.no_comment);
		// noComment becomes the list's empty view when the first load result arrives in MyHandler.
		noCommnetTextView= (TextView) noComment.findViewById(R.id.tv_nocomment);
		noCommnetTextView.setText("暂无消息");
	}

	private void setListener(){
		list_item.setOnItemClickListener(this);
		list_item.setOnItemLongClickListener(this);
		list_item.setOnRefreshListener(this);
	}

	/**
	 * 将数据更新到适配器中
	 */
	public void dataAddChanged(){
		if(daAdapter!=null&&Items!=null)
		{
			// The adapter shares the same list object as Items, so later edits to Items show after
			// the next notify.
			daAdapter.items = Items;
			daAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Copies the cursor's current row into the bean, so the cursor must already be on a row. For
	 * system rows, isSysMsg skips the attachment, content, image size and sender columns.
	 */
	private void setPubData(JpushMessageBean msgBean,Cursor c,boolean isSysMsg){
		if(!isSysMsg){
			//附件字段
			msgBean.setUrl(c.getString(c.getColumnIndex("attachment")));
			//内容字段
			msgBean.setContent(c.getString(c.getColumnIndex("content")));
			//内容图片的高,如果没有就是0
			msgBean.setContentImgHeight(c.getInt(c.getColumnIndex("imgH")));
			//内容图片的宽，如果没有就是0
			msgBean.setContentImgWidth(c.getInt(c.getColumnIndex("imgW")));
			//发送方
			msgBean.setFrom(c.getString(c.getColumnIndex("msg_from")));
		}
		//主键ID
		msgBean.setId(c.getString(c.getColumnIndex("id")));
		//时间
		msgBean.setDate(c.getString(c.getColumnIndex("date")));
		//通知id feedId
		msgBean.setFeedId(c.getString(c.getColumnIndex("feedId")));
		//接收方
		msgBean.setTo(c.getString(c.getColumnIndex("msg_to")));
		//消息id
		msgBean.setMsg_id(c.getFloat(c.getColumnIndex("msg_id")));
		//消息类型
		msgBean.setMsg_type(c.getString(c.getColumnIndex("msg_type")));
		//是否已读
		msgBean.setIsRead(c.getInt(c.getColumnIndex("isRead")));
		// The title is stored when the message is received, chosen from its type code in
		// getAllUnReceivedMsg.
		msgBean.setMsgTitle(c.getString(c.getColumnIndex("messageTitle")));
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(getActivity(), System_messageActivity.class);
		
		// Subtracts 1 because row 0 of the list view is the pull-down header.
		JpushMessageBean bean = Items.get(position-1);
		// Marks the entry read in memory. updateDataToReaded writes this to the database only for
		// private messages (type 5000).
		bean.setIsRead(1);
		updateDataToReaded(bean);
     	// Entries that are not private messages are passed to the detail screen with a fixed
     	// sender name.
     	if(!"5000".equals(bean.getMsg_type()))
     	{
     		bean.setNameFrom("系统消息");
     	}
     	intent.putExtra("bean", bean);
		intent.putExtra("mobile", bean.getMobileTo());
		intent.putExtra("jumpFlag", "MessageFragment");//标记
		intent.putExtra("msg_name",bean.getNameFrom());
		intent.putExtra("shield", bean.getShield());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
	}
	
	/**
	 * Reports true as soon as one entry has isRead 0. An empty or null list reports false, and the
	 * listener is called on every invocation.
	 */
	public void lookUpIshaveUnreadMsg(){
		boolean haveUnReadMsg=false;
		if(Items!=null&&Items.size()>0){
			for(JpushMessageBean item:Items){
				if(item.getIsRead()==0){
					haveUnReadMsg=true;
					break;
				}
			}
		}
		if (haveUnReadMsg) {
			listener.isNoReadMsg(true);
		}else{
			listener.isNoReadMsg(false);
		}
	}
	
	
	/**
	 * Sets isRead to 1 on every Message row with this sessionId, so the whole conversation counts
	 * as read, not just the newest row.
	 */
	private void updateDataToReaded(JpushMessageBean bean){
		if("5000".equals(bean.getMsg_type())){
			ContentValues values = new ContentValues();
			values.put("isRead", 1);//1代表已读
			String whereStr="sessionId=?";
			String[] whereArgs=new String[]{bean.getSessionId()};
			helperUtil.update("Message", values, whereStr, whereArgs);
		}
	}
	
	@Override
	public void onRefresh() {
		// Closes the refresh indicator itself on HTTP failure. On success it closes only after the
		// reload triggered by initData reaches MyHandler.
		getAllUnReceivedMsg(getActivity());
	}
	
	private void getAllUnReceivedMsg(final Context context){
		// The same client instance is handed to setGroupMsgReceived for the batch acknowledgement.
		final HttpClientUtil clientUtil=HttpClientUtil.getHttpClientInstance().setContext(getActivity());
		clientUtil.getWithheader("messages/new", MyApplication.token, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ShowToast.showToastMsg(getActivity(), "获取最新消息列表失败");
						list_item.onRefreshComplete();
					}
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						JSONObject obj=JSONObject.parseObject(new String(arg2));
						String code=obj.getString("code");
						// Server code "10000" means success; any other code is shown to the user
						// as the server's message.
						if("10000".equals(code)){
							JSONArray array=obj.getJSONArray("result");
							if(array!=null&&array.size()>0){
								for(int i=0;i<array.size();i++){
									// Only element 0's msg_id is sent, once per response and
									// before any element is stored. String.valueOf on a double
									// adds a decimal part, so an id of 123 is sent as "123.0".
									if(i==0){
										double msgMaxId = array.getJSONObject(i).getDoubleValue("msg_id");
										setGroupMsgReceived(context, clientUtil, String.valueOf(msgMaxId));
									}
									
									JpushMessageBean bean=new JpushMessageBean();
									JSONObject object=array.getJSONObject(i);
									bean.setId(object.getString("id"));
									String msgType=object.getString("msg_type");
									bean.setTo(object.getString("to"));
									 String message = "";
									 // The title depends on the type code. Unknown codes, and 3001
									 // without invite_name, keep the empty title. Example: 3001
									 // with invite_name "A" gives "A已经收到您的邀请".
									 if ("1000".equals(msgType)) {
										message = "[系统公告]";
									}else if("2000".equals(msgType)){
										message = "您收到一条说说";
									}else if("2001".equals(msgType)){
										message = "您收到一个赞赏";
									}else if("2002".equals(msgType)){
										message = "您被掐了一下";
									}else if("2003".equals(msgType)){
										message = "有人正在暗恋您";
									}else if("3000".equals(msgType)){
										message = "有人邀请您前去围观";
									}else if("3001".equals(msgType)){
										String name = object.getString("invite_name");
										if(name != null){
											message = name + "已经收到您的邀请";
										}
									}else if("6000".equals(msgType)){
										message = "有人邀请您去支持争议";
									}
									bean.setMsgTitle(message);
									//消息id
									bean.setMsg_id(object.getFloatValue("msg_id"));
									bean.setMsg_type(msgType);
									//接收时间
									bean.setDate(object.getString("date"));
									// Private message: only the first attachment is kept. The
									// sender name comes from the local Session row, and if that
									// row is missing the session is requested from the server
									// while this bean is stored without nameFrom.
									if("5000".equals(msgType)){
										String sessionId=object.getString("sessionId");
										bean.setFrom(object.getString("from"));
										bean.setIsSending(0);
										bean.setIsSendFailed(0);
										JSONArray arrays=object.getJSONArray("attachment");
										if(arrays!=null&&arrays.size()>0){
											JSONObject o=arrays.getJSONObject(0);
											bean.setAttachment(o.getString("file_key"));	
											bean.setContentImgHeight(o.getIntValue("height"));
											bean.setContentImgWidth(o.getIntValue("width"));
											bean.setUrl(o.getString("url"));
										}
										
										bean.setContent(object.getString("content"));
										bean.setSessionId(sessionId);
										String sql = "select * from Session where sessionId=?";
										Cursor cursor=helperUtil.queryWithSql(sql, new String[]{sessionId});
										if(cursor!=null&&cursor.moveToFirst()){
											String nameFrom = cursor.getString(cursor.getColumnIndex("nameFrom"));
											bean.setNameFrom(nameFrom);
											cursor.close();
										}else{
											if(cursor!=null)
												cursor.close();
											//请求服务器获取会话信息
											getSessionInfo(sessionId, context);
										}
									}else if("1000".equals(msgType)){
										//文本的系统消息需要添加内容
										bean.setContent(object.getString("content"));
									}else{
										bean.setFeedId(object.getString("feedId"));	
									}
									// Every received element is written to the local database. The
									// list reads only from there, so nothing is added to Items
									// directly.
									JsonParserUtil.insertDb(context,bean,0);
							    }
							}
							// Reloads from the database after all inserts so the new rows appear.
							// This is skipped for a non-success code.
							initData();
						}else{
							ShowToast.showToastMsg(context, obj.getString("message"));
						}
					}
				});
	}
	
	/**
	 * Implemented by the host activity, which receives true when at least one listed entry is
	 * unread.
	 */
	public interface MessageCallbackListener{
		public void isNoReadMsg(boolean isRead);
	}
	
	
	/**
	 * Fetches one session's details. Failures are ignored, and a successful response is handed to
	 * JsonParserUtil without reloading the list.
	 */
	private void getSessionInfo(String sessionId,final Context context){
		HttpClientUtil http=HttpClientUtil.getHttpClientInstance().setContext(context);
		AddParams p=AddParams.getInstance();
		RequestParams rp=p.addSessionParams(sessionId);
		http.getWithheaderAndParams("messages/session/get", MyApplication.token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				JSONObject obj=JSONObject.parseObject(new String(arg2));
				JsonParserUtil parserUtil=new JsonParserUtil(context,null);
				parserUtil.jsonParserSessionInfo(obj,context);
			}
		 });
	}
	
	/**
	 * Tells the server the messages up to msgMaxId were received. The result is only logged, so a
	 * failure does not affect the list.
	 */
	private void setGroupMsgReceived(Context context,HttpClientUtil http,String msgMaxId){
		AddParams p=AddParams.getInstance();
		RequestParams rp=p.addGroupMessageReceived(msgMaxId);
		http.postWithHeaderAndParams("messages/batch_set_rev", MyApplication.token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				System.out.println("批量消息接收设置失败");
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				JSONObject obj=JSONObject.parseObject(new String(arg2));
				String code=obj.getString("code");
				if("10000".equals(code)){
					System.out.println("批量消息接收设置成功");
				}
			}
		});
	}
	
	/**
	 * Reads the displayed name from the row's view and opens the delete/pin dialog on the shared
	 * Items list at the header-adjusted index. Returning true consumes the long press, so
	 * onItemClick does not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView nameTV=(TextView) view.findViewById(R.id.name);
		String name=nameTV.getText().toString();
		new DeleteOrTopDialog(getActivity(),position-1,Items,name).showDialog();
		return true;
	}
	
	/**
	 * Created in onCreate on the main thread, so it runs on the main looper and can touch views
	 * that the worker thread must not touch.
	 */
	@SuppressLint("HandlerLeak") private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Items=(LinkedList<JpushMessageBean>) msg.obj;
			if(list_item.getEmptyView()==null){
				list_item.setEmptyView(noComment);
			}
			if(daAdapter==null){
				daAdapter = new MessageFragmentAdapter(Items,getActivity());
				list_item.setAdapter(daAdapter);
			}else{
				daAdapter.setItems(Items);
				daAdapter.notifyDataSetChanged();
			}
			// Lowered only after the adapter has the new list, so a new load cannot start until
			// this result is shown.
			atomicInteger.decrementAndGet();
			list_item.onRefreshComplete();
			lookUpIshaveUnreadMsg();
		}
	}
	
	/**
	 * One instance is reused for every load. Each run builds its own local list and shares only
	 * sysMsgBean and the handler with the fragment.
	 */
	private class ThreadRunnable implements Runnable
	{

		@Override
		public void run() {
			// A new list is built locally on the worker thread. The field and the adapter only
			// receive it in MyHandler, after the whole list is built.
			LinkedList<JpushMessageBean> Items=new LinkedList<JpushMessageBean>();
			// Selects all rows that are neither private messages nor type 4000, ordered by msg_id
			// ascending. moveToLast then picks the highest msg_id, so only the newest system
			// message becomes an entry.
			String sql1="select * from Message where msg_type!=5000 and msg_type!=4000 order by msg_id";
			Cursor c1=helperUtil.queryWithSql(sql1, null);
			System.out.println("系统消息Cursor集合大小:"+c1.getCount());
			if(c1!=null){
				if(c1.moveToFirst()){
					c1.moveToLast();
					sysMsgBean = new JpushMessageBean();
					setPubData(sysMsgBean, c1, true);
				}
				c1.close();
			}
			
			// For each sessionId, selects the Message row holding that session's highest
			// private-message msg_id, giving one row per conversation.
			String sql="select * from Message where msg_id in(select max(msg_id) from Message where msg_type=5000 group by sessionId)";
			Cursor c=helperUtil.queryWithSql(sql, null);
			System.out.println("私信Cursor集合大小:"+c.getCount());
	        if(c!=null&&c.getCount()>0){
	        	   // The query has no ORDER BY, and addFirst reverses the order in which rows are
	        	   // returned.
	        	   while(c.moveToNext()){
	        		  String sessionId=c.getString(c.getColumnIndex("sessionId"));
	        		  // Rows without a sessionId are skipped and produce no entry.
	        		  if(!StringUtil.isNullOrEmpty(sessionId))
	        		  {
	        			  JpushMessageBean msgBean = new JpushMessageBean();
	        			  msgBean.setSessionId(sessionId);
	        			  String sqls="select * from Session where sessionId=?";
	        			  Cursor cursor=helperUtil.queryWithSql(sqls, new String[]{sessionId});
	        			  if(cursor!=null){
	        				  if(cursor.moveToFirst()){
	        					 msgBean.setSessionCreateDate(cursor.getString(cursor.getColumnIndex("date")));
	        					 msgBean.setIsTop(cursor.getInt(cursor.getColumnIndex("isTop")));
	        					 String fromUserAlais=cursor.getString(cursor.getColumnIndex("aliasFrom"));
	        					 msgBean.setShield(cursor.getInt(cursor.getColumnIndex("shield")));
	        					 // The user's alias is read from the local file only when it is
	        					 // not already held in memory.
	        					 if(StringUtil.isNullOrEmpty(MyApplication.userAlias))
	        					    	MyApplication.userAlias=fileUtil.readUserAliases();
	        					 // If the session was opened by this user, the other party is on
	        					 // the "to" side, so name, avatar and mobile come from the To
	        					 // columns. mobileTo and fileKeyTo are set only if a Contacts row
	        					 // exists for that mobile.
	        					 if(fromUserAlais.equals(MyApplication.userAlias)){
	    	                      msgBean.setNameFrom(cursor.getString(cursor.getColumnIndex("nameTo")));
	    	                      String mobile=cursor.getString(cursor.getColumnIndex("mobileTo"));
	    	                      int avartar=cursor.getInt(cursor.getColumnIndex("avatarTo"));
	    	                      msgBean.setAvatarFrom(avartar);
	    	                      if(mobile!=null){
	    	                    	  String sql2="select fileKey from Contacts where mobile=?";
	    	                    	  Cursor cur=helperUtil.queryWithSql(sql2, new String[]{mobile});
	    	                    	  if(cur!=null){
	    	                    		  if(cur.moveToFirst()){
	    	                    			  msgBean.setFileKeyTo(cur.getString(cur.getColumnIndex("fileKey")));
	    	                    			  msgBean.setMobileTo(mobile);
	    	                    		  }
	    	                    		  cur.close();
	    	                    	  }
	    	                      }
	    	                    }else{
	    		                  // Otherwise the other party is the sender. Source 2 looks up the
	    		                  // contact by mobileFrom instead of using avatarFrom, and
	    		                  // nameFrom is set in both cases.
	    		                  int s=cursor.getInt(cursor.getColumnIndex("source"));
	    		                  if(s==2){
	    		                	  String mobile=cursor.getString(cursor.getColumnIndex("mobileFrom"));
	    		                	  if(mobile!=null){
	    	                    	  String sql2="select fileKey from Contacts where mobile=?";
	    	                    	  Cursor cur=helperUtil.queryWithSql(sql2, new String[]{mobile});
	    	                    	  if(cur!=null){
	    	                    		  if(cur.moveToFirst())
	    	                    		  {
	    	                    			  msgBean.setFileKeyTo(cur.getString(cur.getColumnIndex("fileKey")));
	    	                    			  msgBean.setMobileTo(mobile);
	    	                    		  }
		    	                      	cur.close();
	    	                    	  }
	    	                      }
	    		                }else{
	    		                	msgBean.setAvatarFrom(cursor.getInt(cursor.getColumnIndex("avatarFrom")));
	    		                }
	    	                   msgBean.setNameFrom(cursor.getString(cursor.getColumnIndex("nameFrom")));
	    	                 }  
	        		       }
	        			 cursor.close();
	        		  }  
	        		  //设置消息的公共属性
	        		  setPubData(msgBean, c, false);
			          Items.addFirst(msgBean);
	        		}
	        	 }
	          }
	        if(c!=null)
			 c.close();
	       
	       //置顶的会话移到列表前面
	       if(Items!=null&&Items.size()>1){
	    	   		// The loop walks a copy, so removing pinned entries from Items does not shift
	    	   		// the indexes being read; the copy's beans are other objects, so Items drops
	    	   		// them by index, less the pinned ones already taken out before. Pinned
	    	   		// sessions keep their relative order at the front.
	    	   		LinkedList<JpushMessageBean> list=(LinkedList<JpushMessageBean>) ListUtil.deepCopy(Items);
		    	   LinkedList<JpushMessageBean> tempList=new LinkedList<JpushMessageBean>();
		    	   for(int i=0;i<list.size();i++){
		    		   if(list.get(i).getIsTop()==1){
		    			   tempList.add(list.get(i));
		    			   // Worked example: Items [A, B*, C, D*] with * pinned. At i=1, tempList
		    			   // has size 1, so remove(1) drops B, giving [A, C, D]. At i=3, tempList
		    			   // has size 2, so remove(2) drops D, giving [A, C]. The result is then
		    			   // [B, D, A, C].
		    			   Items.remove(i-tempList.size()+1);
		    		   }
		    	   }
		    	   if(tempList.size()>0){
		    		   Items.addAll(0,tempList);
		    	   }
	       }
	       
	       // Added after the pin step, so the system entry is always first, above pinned sessions.
	       if(sysMsgBean!=null){
	    	   Items.addFirst(sysMsgBean);
	    	   sysMsgBean=null;
	       }
	       
	       System.out.println("MessageFragment:集合大小"+Items.size());
	       // Passes the finished list to MyHandler on the main thread. handleMessage does not
	       // check the what value.
	       handler.sendMessage(handler.obtainMessage(11, Items));
		}
	}

}
