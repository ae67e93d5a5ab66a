/*
 * Turns push payloads into a JpushMessageBean, checks them against the local Message and Session
 * tables, and hands the result to a CallbackListener. Static helpers write or update Message rows
 * and Comment flags, then signal a static Handler that forwards a refresh to
 * System_messageActivity. Separate static parsers map feed JSON into FirstPageDataBean for the
 * feed list and the user home page. The static database manager is shared by every instance and
 * every static method, and each entry point creates it lazily if it is still null. Session details
 * move through instance fields: jsonParserSessionInfo fills them and saveSessionInfoToLocal stores
 * them, so they must run in that order.
 */
package com.obderio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.activity.System_messageActivity;
import com.obderio.application.MyApplication;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * 数据解析工具类
 * 
 * **/
public class JsonParserUtil {

	/**
	 * The session fields down to shield are filled by jsonParserSessionInfo and read by
	 * saveSessionInfoToLocal. They persist between calls on one instance, so any field a response
	 * does not set keeps its earlier value.
	 */
	private String aliasFrom = "";// 发送者别名
	private String aliasTo = "";// 接收者别名
	/**
	 * Only mobileFrom gets an initial value, so mobileTo starts as null.
	 */
	private String mobileTo, mobileFrom = "";
	private String nameFrom = "";
	private String nameTo = "";
	private String feedId = "";
	private String sessionId, time;// 会话id 创建时间
	private int avatarFrom, avatarReiceive;// 用户头像
	/**
	 * Defaults to 1 until a participant's anonymous flag is read.
	 */
	private int anonymousFrom = 1;// 0-真实姓名，1-匿名
	private int anonymousTo = 1;
	private int source, shield;// 会话来源
	/**
	 * Reset at the start of every parserMessageJson call and passed to the listener as
	 * isLocalExist.
	 */
	private boolean msgLocalIshave = false;// 默认本地不存在该条消息
	/**
	 * The pattern carries no zone suffix, so the GMT zone set in the static block is the only
	 * thing that fixes which zone the rewritten message dates are written in.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);

	static {
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	CallbackListener listener;
	/**
	 * One bean is made per parser instance and refilled on each push, so the listener receives the
	 * same object every time, and fields a payload does not set keep their previous values.
	 */
	JpushMessageBean bean;
	/**
	 * Static, so the constructor and all the static helpers share one database manager.
	 */
	static SQLiteDBHelperManager helperUtil;// 数据库管理类

	public JsonParserUtil(Context c, CallbackListener listener) {
		this.listener = listener;
		helperUtil = SQLiteDBHelperManager.getInstance(c);
		bean = new JpushMessageBean();
	}

	/**
	 * 解析推送过来的消息
	 * @param extra 推送过来的消息
	 * @param msg 消息标题
	 **/
	public void  parserMessageJson(Context c, String extra, String msg) {
		JSONObject object = JSONObject.parseObject(extra);
		String id = object.getString("id");// 消息的唯一表示
		if (helperUtil == null)
			helperUtil = SQLiteDBHelperManager.getInstance(c);
		msgLocalIshave = false;
		String sqll = "select id from Message where id=?";
		// The push is still processed when its id already exists locally; the match only sets
		// msgLocalIshave for the listener.
		Cursor cursors = helperUtil.queryWithSql(sqll, new String[] { String.valueOf(id) });
		if (cursors != null) {
			if (cursors.moveToFirst()) {
				String localId = cursors.getString(cursors
						.getColumnIndex("id"));
				if (id.equals(localId)) {
					msgLocalIshave = true;
				}
			}
			cursors.close();
		}
		bean.setId(id);
		String msgType = object.getString("msg_type");
		bean.setTo(object.getString("to"));
		bean.setMsgTitle(msg);
		// msg_id is kept as a float, and updateDb later matches rows on it rounded to two
		// decimals.
		bean.setMsg_id(object.getFloatValue("msg_id"));
		bean.setMsg_type(msgType);
		String serverDate = object.getString("date");
		bean.setDate(serverDate);
		bean.setIsRead(0);// 默认都未读
		// Only msg_type 5000 reads sessionId, from, the attachment and the content. Every other
		// type only sets feedId before the listener is called.
		if ("5000".equals(msgType)) {// 推送的是私信信息
			sessionId = object.getString("sessionId");
			bean.setFrom(object.getString("from"));

			// Only the first attachment is used. Its file_key goes to attachment, and its url is
			// what set() later stores in the attachment column.
			JSONArray array = object.getJSONArray("attachment");
			if (array != null && array.size() > 0) {
				JSONObject json = array.getJSONObject(0);
				if (json != null) {
					String fileKey = json.getString("file_key");
					String url = json.getString("url");
					bean.setAttachment(fileKey);
					bean.setContentImgHeight(json.getIntValue("height"));
					bean.setContentImgWidth(json.getIntValue("width"));
					bean.setUrl(url);
				}
			}
			bean.setContent(object.getString("content"));
			bean.setSessionId(sessionId);
		
			String sqls = "select * from Session where sessionId=?";
			// A local Session row lets the listener run at once with its nameFrom and avatarFrom.
			// Without one, getSessionInfo fetches the session from the server first.
			Cursor cursor = helperUtil.queryWithSql(sqls, new String[] { String.valueOf(sessionId) });
			// The listener is called here when a local Session row exists; otherwise the session
			// is fetched from the server first.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					//把Message的时间戳+1s，防止到新的对话界面时，下拉加载消息，时间顺序紊乱，差一个消息。
					//若当前消息的服务器时间不晚于该对话本地最新消息的时间，则把时间戳改成本地最新时间+1s
					String sql = "select date from Message where msg_id in(select max(msg_id) from Message where sessionId=?)";
					// Reads the date of the message with the highest msg_id in this session, which
					// is taken as the newest local message.
					Cursor cc = helperUtil.queryWithSql(sql, new String[] { String.valueOf(sessionId) });
					if(cc != null && cc.moveToFirst())
					{
						long local = TimeUtil.getMillisecond(cc.getString(cc.getColumnIndex("date")));
						long server = TimeUtil.getMillisecond(serverDate);
						// Example: local newest is 10:00:00 and the pushed date is 09:59:58. The
						// difference is at most zero, so the date becomes local + 1000 ms =
						// 10:00:01, formatted in GMT, and the new message sorts after the local
						// one.
						if(server - local <= 0)
						{
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(1000+local);
							serverDate = sdf.format(calendar.getTime());
							bean.setDate(serverDate);
						}
					}
					if (cc != null)
						cc.close();
					
					nameFrom = cursor.getString(cursor.getColumnIndex("nameFrom"));
					bean.setNameFrom(nameFrom);
					bean.setAvatarFrom(cursor.getInt(cursor.getColumnIndex("avatarFrom")));
					// The listener is called synchronously on this path, while getSessionInfo
					// calls it later from its HTTP callback.
					listener.call(bean,msgLocalIshave);
				} else {
					getSessionInfo(sessionId, c);
				}
				cursor.close();
			} else {
				getSessionInfo(sessionId, c);
			}
		} else {//推送的是告白信息
			bean.setFeedId(object.getString("feedId"));
			listener.call(bean,msgLocalIshave);
		}
	}
	/**
	 * 插入数据库
	 * @param c 上下文
	 * @param bean 存放消息对象
	 * @param isRead 是否已读
	 */
	public static void insertDb(Context c,JpushMessageBean bean,int isRead)
	{
		if (helperUtil == null)
			helperUtil = SQLiteDBHelperManager.getInstance(c);
		// msg_type 4000 never writes a Message row. It only marks the feed's Comment row as having
		// a new comment.
		if (!"4000".equals(bean.getMsg_type())) {
			bean.setIsRead(isRead);
			// The bean's url is passed as the image, so the attachment, imgH and imgW columns are
			// written only when the url is non-null.
			ContentValues values = set(bean,bean.getUrl());
			String sqla = "select id from Message where id=?";
			String[] sqlaArgs = new String[] { String.valueOf(bean.getId()) };
			// 当type等于5000,但ID为空，这时候好像如果不直接插入数据库,就没办法插入了.
			if ("5000".equals(bean.getMsg_type())) {
				// With an empty id there is nothing to look up, so the row is inserted without a
				// duplicate check. A repeated message can therefore be stored twice.
				if (StringUtil.isNullOrEmpty(bean.getId())) {
					helperUtil.insert("Message", values);
					
				} else {
					Cursor cursor = helperUtil.queryWithSql(sqla, sqlaArgs);
					if (cursor != null) {
						if (!cursor.moveToFirst()) {
							helperUtil.insert("Message", values);
						}
						cursor.close();
					} else {
						// A null cursor is treated as "not found" and the row is inserted.
						helperUtil.insert("Message", values);
					}
				}
			} else {
				// For types other than 5000 and 4000, a row is inserted only when no Message row
				// has the same id.
				Cursor cursor = helperUtil.queryWithSql(sqla, sqlaArgs);
				if (!cursor.moveToFirst()) {
					helperUtil.insert("Message", values);
				}
				cursor.close();
			}
		} else {
			if (!StringUtil.isNullOrEmpty(bean.getFeedId())) {
				String sqls = "select feedId from Comment where feedId=?";
				Cursor cur = helperUtil.queryWithSql(sqls, new String[] { bean.getFeedId() });
				ContentValues values = new ContentValues();
				// Sets isHaveNewComment to 1 on an existing row for the feedId, or inserts a new
				// row with that feedId and the flag.
				values.put("isHaveNewComment", 1);
				if (cur.moveToFirst()) {
					helperUtil.update("Comment", values, "feedId=?",new String[] { bean.getFeedId() });

				} else {
					values.put("feedId", bean.getFeedId());
					helperUtil.insert("Comment", values);
				}
				cur.close();
			}
		}
	}
	/**
	 * 保存数据库
	 * @param c 上下文
	 * @param bean 消息对象
	 * @param isRead 是否已读
	 */
	public static void insertMsgDb(Context c,JpushMessageBean bean,int isRead) {
		if (helperUtil == null)
			helperUtil = SQLiteDBHelperManager.getInstance(c);
		// Unlike insertDb, there is no duplicate check. Every call adds a row and then asks the
		// handler to refresh the message screen.
		bean.setIsRead(isRead);
		ContentValues values = set(bean,bean.getUrl());
		helperUtil.insert("Message", values);
		handler.sendEmptyMessage(1);
	}
	/**
	 * 更新消息发送状态
	 * @param bean 存放信息,image表示已发图片地址
	 * @param image 发送失败图片字段
	 * @param sessionId 会话id
	 */
	public static void updateDb(Context c,final JpushMessageBean bean,final float updateByMsgId,final String image,final String sessionId) {
		if (helperUtil == null)
			helperUtil = SQLiteDBHelperManager.getInstance(c);
		// Both updates run as a Runnable on the static handler's thread, so the caller returns
		// before the row changes.
		handler.post(new Runnable() {
			public void run() {
				ContentValues values = set(bean,image);
				// Locale.US keeps the decimal point a dot. Example: a msg_id of 12.3456 becomes
				// "12.35", which matches rows where round(msg_id,2) equals 12.35 in the given
				// session.
				String updateMark = String.format(Locale.US, "%.2f", updateByMsgId);
				String[] whereArgs = new String[] { String.valueOf(sessionId) };
				int result = helperUtil.update("Message", values,"round(msg_id,2)=" + updateMark+" and sessionId=?",whereArgs);
				// When no row matched, isSending and isSendFailed are cleared on the bean and the
				// same WHERE clause is tried again with the new values.
				if (result == 0) {
					bean.setIsSending(0);
					bean.setIsSendFailed(0);
					ContentValues v = set(bean,image);
					
					helperUtil.update("Message", v, "round(msg_id,2)="
							+ updateMark+" and sessionId=?", whereArgs);
				}
				Message msg = new Message();
				// The empty message is delayed by 500 ms and reaches handleMessage, which asks
				// refreshDataHandler to refresh.
				handler.sendMessageDelayed(msg, 500);
			}
		});
	}

	/**
	 * 存放值
	 * @param bean 消息对象
	 * @param image 图片地址
	 * @return 返回ContentValues
	 * */
	private static ContentValues set(JpushMessageBean bean,String image) {
		// Builds the Message columns shared by insertDb, insertMsgDb and updateDb from the bean's
		// current fields.
		ContentValues values = new ContentValues();
		values.put("id", bean.getId());
		values.put("msg_id", bean.getMsg_id());
		values.put("date", bean.getDate());
		values.put("sessionId", bean.getSessionId());
		values.put("content", bean.getContent());
		// When image is null, the attachment and size columns are left out. An update then leaves
		// those columns unchanged, and an insert does not write them.
		if(image != null)
		{
			values.put("attachment", image);
			values.put("imgH", bean.getContentImgHeight());
			values.put("imgW", bean.getContentImgWidth());
		}
		values.put("msg_from", bean.getFrom());
		values.put("msg_to", bean.getTo());
		values.put("feedId", bean.getFeedId());
		values.put("msg_type", bean.getMsg_type());
		values.put("isRead", bean.getIsRead());
		values.put("messageTitle",bean.getMsgTitle());
		values.put("isSendFailed", bean.getIsSendFailed());
		values.put("isSending", bean.getIsSending());
		values.put("shield", bean.getShield());
		return values;
	}

	/**
	 * 获取会话信息
	 * @param sessionId 会话id
	 * @param context 上下文
	 * */
	private void getSessionInfo(String sessionId, final Context context) {
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(context);
		AddParams p = AddParams.getInstance();
		RequestParams rp = p.addSessionParams(sessionId);
		// Sends an authenticated request with MyApplication.token. Nothing reaches the listener
		// until the response arrives.
		http.getWithheaderAndParams("messages/session/get", MyApplication.token, rp,new AsyncHttpResponseHandler() {

			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				JSONObject object = JSONObject.parseObject(new String((arg2)));
				jsonParserSessionInfo(object, context);
				// nameFrom here is the instance field just set from the first participant, or the
				// earlier value if the response code was not 10000.
				bean.setNameFrom(nameFrom);
				if(listener != null)
					listener.call(bean,msgLocalIshave);
			}

			// On failure the listener is never called, so this push is not passed on.
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
		});
	}

	/**
	 * 解析会话信息
	 * @param object JSONObject对象
	 * @param context 上下文
	 * @return 返回封装有会话id的Bundle对象
	 * */
	public Bundle jsonParserSessionInfo(JSONObject object, Context context) {
		String code = object.getString("code");
		// Only code 10000 is parsed. Any other code shows the server's message field as a toast
		// and stores nothing.
		if ("10000".equals(code)) {
			JSONObject jsonObject = object.getJSONObject("result");
			if (!jsonObject.isEmpty()) {
				this.sessionId = jsonObject.getString("id");
				this.source = jsonObject.getIntValue("source");
				this.time = jsonObject.getString("createDateTime");
				this.feedId = jsonObject.getString("feedId");
				JSONArray jsonArray = jsonObject.getJSONArray("participants");
				this.shield = jsonObject.getIntValue("shield");
				// Participant 0 fills the From fields. Every later participant overwrites the To
				// fields, so with three participants the third one's values are kept.
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject objectChild = jsonArray.getJSONObject(i);
					if (i == 0) {
						this.aliasFrom = objectChild.getString("alias");
						this.anonymousFrom = objectChild.getIntValue("anonymous");
						// A mobile number is read only when anonymous is 0. Otherwise the avatar
						// id is read and the mobile field keeps its previous value.
						if(anonymousFrom == 0)// 真实姓名
							this.mobileFrom = objectChild.getString("mobile");
						else // 匿名
							this.avatarFrom =objectChild.getIntValue("avatar");
						this.nameFrom = objectChild.getString("name");
					} else {
						this.aliasTo = objectChild.getString("alias");
						this.anonymousTo = objectChild.getIntValue("anonymous");
						if(anonymousTo == 0)
							this.mobileTo = objectChild.getString("mobile");
						else
							this.avatarReiceive = objectChild.getIntValue("avatar");
						this.nameTo = objectChild.getString("name");
					}
				}
				saveSessionInfoToLocal(context);
			}
		} else
			ShowToast.showToastMsg(context, object.getString("message"));
		// The Bundle holds the sessionId field, which is left unchanged when the response was
		// rejected.
		Bundle b = new Bundle();
		b.putString("sessionId", sessionId);
		return b;
	}

	/***
	 * 将会话详情保存至本地
	 * @param c 上下文
	 */
	private void saveSessionInfoToLocal(Context c) {
		// Nothing is written without a sessionId, and an existing Session row is never updated,
		// only left as it is.
		if (!StringUtil.isNullOrEmpty(sessionId)) {
			if (helperUtil == null)
				helperUtil = SQLiteDBHelperManager.getInstance(c);
			String sqls = "select sessionId from Session where sessionId=?";
			Cursor cur = helperUtil.queryWithSql(sqls, new String[] { sessionId });
			if (cur != null) {
				if (!cur.moveToFirst()) {
					ContentValues values = new ContentValues();
					values.put("sessionId", sessionId);
					values.put("source", source);
					values.put("date", time);
					values.put("aliasFrom", aliasFrom);
					values.put("anonymousFrom", anonymousFrom);
					values.put("nameFrom", nameFrom);
					values.put("aliasTo", aliasTo);
					values.put("anonymousTo", anonymousTo);
					values.put("nameTo", nameTo);
					values.put("mobileTo", mobileTo);
					values.put("mobileFrom", mobileFrom);
					values.put("feedId", feedId);
					// New sessions are stored with isTop set to 0.
					values.put("isTop", 0);//默认未置顶
					values.put("avatarFrom", avatarFrom);
					values.put("avatarTo", avatarReiceive);
					values.put("shield", shield);
					helperUtil.insert("Session", values);
					System.out.println("\u4fdd\u5b58\u4f1a\u8bdd\u4fe1\u606f\u6210\u529f.............");
				}
				cur.close();
			}
		}
	}
	
	/**
	 * 解析单条消息信息
	 * @param jsonObject JSONObject对象 
	 * @return 返回单条消息集合对象
	 */
	public static FirstPageDataBean parserSingleMsgInfo(JSONObject jsonObject) {
		FirstPageDataBean bean = new FirstPageDataBean();
		// Builds one feed item. The fields read depend on feedType, and absent branches leave the
		// defaults declared below.
		String recommend = jsonObject.getString("recommend");// 推荐原因
		String feedType = jsonObject.getString("feedType");// 消息类型
		boolean isFollowed = jsonObject.getBooleanValue("isFollowed");// 是否收藏
		bean.setCreateDateTime(jsonObject.getString("createDateTime"));// 消息创建时间
		
		String geo = jsonObject.getString("loc");// 经纬度
		String id = jsonObject.getString("id");// 消息主键
		boolean isRealName = jsonObject.getBooleanValue("isRealName");// 发布人是否是真实姓名
		String rankId = jsonObject.getString("rankId");
		
		boolean favoured=jsonObject.getBooleanValue("favoured");//是否点赞
		boolean destroyed=jsonObject.getBooleanValue("destroyed");//是否自毁
		String targetName = "",pubName = "";// 接收人姓名 ，发布人姓名
		int pubAvatar = 0, cpSupportCount = 0,pubRelation = 0;// 头像ID,表扬支持数
		String pubGender = "",admirationCount = "0",despiseCount = "0",secretLoveCount = "0";// 性别 // 点赞数,鄙视数,暗恋数
		boolean is_vote = false, is_complain = false, is_supportComplain = false;
		String file_key = "",url = "",targetMobile = "", pubMobile = "";// 图片的key,图片的url,接收人手机号，发布人手机号
		int imageWidth = 0, imageHeight = 0;// 宽高
		
		
		//用于判断是否是本人发布的信
		String targetRelationToViewer=jsonObject.getString("targetRelationToViewer");
		
		// getInteger gives an Integer that is unboxed here, so pubAvatar must be present when
		// isRealName is false. The same holds for pubRelation, cpSupportCount and favourCount
		// below.
		if (isRealName)// 用户名字
			pubName = jsonObject.getString("pubName");
		else
			pubAvatar = jsonObject.getInteger("pubAvatar");// 选择头像
		// Every type except 10 reads the target, the relation and the gender. Type 10 instead
		// reads pubMobile and takes targetName from a fixed string or from pubName.
		if (!"10".equals(feedType)) {
			targetName = jsonObject.getString("targetName");
			pubRelation = jsonObject.getInteger("pubRelation");// 接收人和发布人关系
			pubGender = jsonObject.getString("pubGender");// 性别
			targetMobile = jsonObject.getString("targetMobile");
		}
		
	
		if ("10".equals(feedType)) {
			
			pubMobile = jsonObject.getString("pubMobile");
			// A targetRelationToViewer of "0" selects the fixed string instead of pubName.
			if ("0".equals(targetRelationToViewer)) {
				targetName = "\u60a8\u81ea\u5df1";
			} else {
				targetName = jsonObject.getString("pubName");
			}
		}

		// Only types 10 and 11 read an image, and only from the first attachment.
		if ("10".equals(feedType) || "11".equals(feedType))// 发布工友，找茬
		{
			JSONArray array = jsonObject.getJSONArray("attachments");// 图片的key
			if (array != null && array.size() > 0) {
				file_key = array.getJSONObject(0).getString("file_key");
				url = array.getJSONObject(0).getString("url");
				imageWidth = array.getJSONObject(0).getIntValue("width");
				imageHeight = array.getJSONObject(0).getIntValue("height");
			}
		}
		// Types 11, 20, 21 and 30 each read their own counter. Every other type, including 10,
		// reads isVote and the invites.
		if ("11".equals(feedType)) {

			
			is_complain = jsonObject.getBooleanValue("complaining");// 是否投诉
			cpSupportCount = jsonObject.getInteger("cpSupportCount");// 支持数
			is_supportComplain = jsonObject.getBooleanValue("cpSupported");// 是否已经支持

		} else if ("20".equals(feedType)) {
			admirationCount = jsonObject.getString("admirationCount");// 好评数
		} else if ("21".equals(feedType)) {
			despiseCount = jsonObject.getString("despiseCount");// 鄙视数
		} else if ("30".equals(feedType)) {
			secretLoveCount = jsonObject.getString("secretLoveCount");// 暗恋人数
		} else {
			is_vote = jsonObject.getBooleanValue("isVote");// 是否已被投票
			JSONArray invites = jsonObject.getJSONArray("invites");
			if (invites != null && invites.size() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append(" \u9080\u8bf7\u4e86\uff1a");
				// Example with five invites a to e: the prefix, then a and b each followed by a
				// separator, then c, the ellipsis text and the count 5. With two invites it is the
				// prefix, a, the separator and b.
				if (invites.size() > 3) {
					for (int i = 0; i < 3; i++) {
						if (i == 2)
							sb.append(invites.getString(i)).append("...\u7b49")
							.append(invites.size()).append("\u4eba");
						else
							sb.append(invites.getString(i)).append("\u3001");

					}
				} else {
					for (int i = 0; i < invites.size(); i++) {
						if (i == invites.size() - 1)
							sb.append(invites.getString(i));
						else
							sb.append(invites.getString(i)).append("\u3001");
					}
				}
				// A fixed character is put in front of the joined text. invitesInfo is left unset
				// when there are no invites.
				bean.setInvitesInfo("\uff20"+sb.toString());
			}
		}
		
		// favourCount, commentCount and content are read for every feed type.
		int favourCount = jsonObject.getInteger("favourCount");// 赞数
		String commentCount = jsonObject.getString("commentCount");// 总评论数
		String content = jsonObject.getString("content");// 内容
		
		bean.setTargetRelationToViewer(targetRelationToViewer);
		bean.setRecommend(recommend);		
		bean.setFeedType(feedType);
		bean.setFavourCount(favourCount);
		bean.setCommentCount(commentCount);
		bean.setCpSupportCount(cpSupportCount);

		bean.setPubGender(pubGender);

		bean.setId(id);
		bean.setUrl(url);
		bean.setRealName(isRealName);
		bean.setPubName(pubName);
		bean.setPubAvatar(pubAvatar);
		bean.setPubMobile(pubMobile);
		bean.setRankId(rankId);

		bean.setTargetMobile(targetMobile);
		
		bean.setComplaining(is_complain);
		bean.setFollowed(isFollowed);
		bean.setIsVote(is_vote);
		bean.setDestroyed(destroyed);
		bean.setFavoured(favoured);
		
		bean.setPubRelation(pubRelation);
		bean.setContent(content);
		bean.setAttachments(file_key);
		bean.setImageHeight(imageHeight);
		bean.setImageWidth(imageWidth);		
		bean.setGeo(geo);
		bean.setCpSupported(is_supportComplain);
		bean.setAdmirationCount(admirationCount);
		bean.setDespiseCount(despiseCount);
		bean.setSecretLoveCount(secretLoveCount);
		bean.setTargetName(targetName);
		return bean;
	}
	/** 
	 * 解析个人主页列表
	 * @param jsonObject JSONObject对象
	 * @return 返回个人主页集合对象
	 */
	public static FirstPageDataBean parserUserHomePageInfo(
			JSONObject jsonObject) {

		// isVote and posterFlag come from lastComment when it exists.
		JSONObject profile = jsonObject.getJSONObject("lastComment");
		FirstPageDataBean bean = new FirstPageDataBean();
		if (profile != null) {
			bean.setLastCommentContent(profile.getString("content"));
			bean.setLastCommentId(profile.getString("id"));
			bean.setLastCommentcreateDateTime(profile
					.getString("createDateTime"));
			bean.setVote(profile.getBooleanValue("isVote"));//是否已投
			bean.setPosterFlag(profile.getIntValue("posterFlag"));
		}

		String feedType = jsonObject.getString("feedType");
		// The top-level isVote is used only for type 10 items that have no lastComment.
		if ("10".equals(feedType) && profile == null) {
			bean.setVote(jsonObject.getBooleanValue("isVote"));// 是否已被投票
		}

		boolean isFollowed = jsonObject.getBooleanValue("isFollowed");// 是否收藏
		String geo = jsonObject.getString("loc");//经纬度
		String id = jsonObject.getString("id");// 消息主键
		boolean favoured=jsonObject.getBooleanValue("favoured");				//是否点赞
		String targetRelationToViewer=jsonObject.getString("targetRelationToViewer");  //人和发布人的关系

		String file_key = "",url="";// 图片key
		JSONArray array = jsonObject.getJSONArray("attachments");
		bean.setRealName(jsonObject.getBooleanValue("isRealName"));
		bean.setInvitesInfo("");
		if (array != null && array.size() > 0) {
			JSONObject child = array.getJSONObject(0);
			file_key = child.getString("file_key");
			url=child.getString("url");
			bean.setImageWidth(child.getIntValue("width"));
			bean.setImageHeight(child.getIntValue("height"));
		}
		bean.setDestroyed(jsonObject.getBooleanValue("destroyed"));//是否自毁
		if ("11".equals(feedType))// 发布找茬
		{
			bean.setComplaining(jsonObject.getBooleanValue("complaining"));// 是否投诉
			bean.setCpSupported(jsonObject.getBooleanValue("cpSupported"));// 是否已经支持
			bean.setCpSupportCount(jsonObject.getIntValue("cpSupportCount"));// 支持数
			bean.setPubRelation(jsonObject.getIntValue("pubRelation"));
			bean.setTargetName(jsonObject.getString("targetName"));
			bean.setTargetMobile(jsonObject.getString("targetMobile"));

		} else if ("10".equals(feedType))
		{
			// pubMobile and pubName are read only for type 10 with a real name.
			if (bean.isRealName()) {
				bean.setPubMobile(jsonObject.getString("pubMobile"));
				bean.setPubName(jsonObject.getString("pubName"));
			}
		}
		
		// getIntValue gives 0 when pubAvatar is absent, so this is safe for real-name items.
		bean.setPubAvatar(jsonObject.getIntValue("pubAvatar"));// 选择头像
		
		bean.setTargetRelationToViewer(targetRelationToViewer);
		bean.setFeedType(feedType);// 消息类型
		bean.setFavourCount(jsonObject.getInteger("favourCount"));// 赞数
		bean.setCommentCount(jsonObject.getString("commentCount"));// 总评论数

		bean.setRankId(jsonObject.getString("rankId"));
		bean.setId(id);
		bean.setGeo(geo);
		bean.setCreateDateTime(jsonObject.getString("createDateTime"));// 消息创建时间
		bean.setFollowed(isFollowed);
		bean.setFavoured(favoured);//是否点赞
		bean.setContent(jsonObject.getString("content"));// 内容
		bean.setAttachments(file_key);
		bean.setUrl(url);
		return bean;
	}
	
	 /**
	  * A static handler shared by insertMsgDb and updateDb. Whatever message it gets, it sends
	  * what=1 to refreshDataHandler when that handler is set.
	  */
	 static Handler handler=new Handler()
	  {
		 @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(System_messageActivity.refreshDataHandler!=null)
			System_messageActivity.refreshDataHandler.sendEmptyMessage(1);
		}
		 
	  };
	  
	  
	  /**
	   * isLocalExist is true when a Message row with the pushed id already existed when the push
	   * was parsed.
	   */
	  public interface CallbackListener
	  {
		  void call(JpushMessageBean bean, boolean isLocalExist);
	  }
}
