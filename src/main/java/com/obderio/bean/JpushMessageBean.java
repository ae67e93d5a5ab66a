package com.obderio.bean;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 推送消息、私信消息及会话；作为比较器时按msg_id升序，最新的消息在最后
 */
public class JpushMessageBean implements Serializable, Comparator<JpushMessageBean> {
	private String id;
	private String to;
	private String msgTitle;
	private float msg_id;
	private String msg_type;
	private String date;
	private int isRead;
	private String from;
	private String attachment;
	private int contentImgHeight;
	private int contentImgWidth;
	private String url;
	private String content;
	private String sessionId;
	private String nameFrom;
	private int avatarFrom;
	private String feedId;
	private int isSending;
	private int isSendFailed;
	private int shield;
	private int avatarReiceive;
	private String sessionCreateDate;
	private String mobileTo;
	private int isTop;
	private String fileKeyTo;
	private String recordUrl;
	private int recordTime;
	private static final long serialVersionUID = 1L;

	public JpushMessageBean() {
	}

	/**
	 * 用作比较器
	 */
	public JpushMessageBean(int comparator) {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public float getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(float msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getContentImgHeight() {
		return contentImgHeight;
	}

	public void setContentImgHeight(int contentImgHeight) {
		this.contentImgHeight = contentImgHeight;
	}

	public int getContentImgWidth() {
		return contentImgWidth;
	}

	public void setContentImgWidth(int contentImgWidth) {
		this.contentImgWidth = contentImgWidth;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getNameFrom() {
		return nameFrom;
	}

	public void setNameFrom(String nameFrom) {
		this.nameFrom = nameFrom;
	}

	public int getAvatarFrom() {
		return avatarFrom;
	}

	public void setAvatarFrom(int avatarFrom) {
		this.avatarFrom = avatarFrom;
	}

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public int getIsSending() {
		return isSending;
	}

	public void setIsSending(int isSending) {
		this.isSending = isSending;
	}

	public int getIsSendFailed() {
		return isSendFailed;
	}

	public void setIsSendFailed(int isSendFailed) {
		this.isSendFailed = isSendFailed;
	}

	public int getShield() {
		return shield;
	}

	public void setShield(int shield) {
		this.shield = shield;
	}

	public int getAvatarReiceive() {
		return avatarReiceive;
	}

	public void setAvatarReiceive(int avatarReiceive) {
		this.avatarReiceive = avatarReiceive;
	}

	public String getSessionCreateDate() {
		return sessionCreateDate;
	}

	public void setSessionCreateDate(String sessionCreateDate) {
		this.sessionCreateDate = sessionCreateDate;
	}

	public String getMobileTo() {
		return mobileTo;
	}

	public void setMobileTo(String mobileTo) {
		this.mobileTo = mobileTo;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public String getFileKeyTo() {
		return fileKeyTo;
	}

	public void setFileKeyTo(String fileKeyTo) {
		this.fileKeyTo = fileKeyTo;
	}

	public String getRecordUrl() {
		return recordUrl;
	}

	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}

	public int getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(int recordTime) {
		this.recordTime = recordTime;
	}

	@Override
	public int compare(JpushMessageBean lhs, JpushMessageBean rhs) {
		return Float.compare(lhs.getMsg_id(), rhs.getMsg_id());
	}
}
