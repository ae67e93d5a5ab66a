/*
 * Holds one home-page feed item as received: ids, type, text, counts, attachment and invite data
 * as strings, poster and target details, last-comment details, image size and a decoded avatar
 * Bitmap. Some counts are ints (favourCount, cpSupportCount) while others stay strings
 * (commentCount, admirationCount, despiseCount, secretLoveCount), so callers must convert those
 * before doing arithmetic. As a Comparator, an instance built with isOrderByRankId true puts
 * larger numeric rankId values first; any other instance treats all items as equal. The remaining
 * members are plain getters and setters.
 */
package com.obderio.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 首页数据
 */
public class FirstPageDataBean implements Comparator<FirstPageDataBean>, Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String feedType;
	/**
	 * Whether the viewer has already favoured this item, kept apart from favourCount, so a caller
	 * toggling it must update both.
	 */
	private boolean favoured;
	private int favourCount;
	/**
	 * Kept as a String, unlike the int favourCount beside it.
	 */
	private String commentCount;
	private String content;
	private boolean isVote;
	/**
	 * Explicitly false, which matches the default for a boolean field.
	 */
	private boolean complaining = false;
	private boolean cpSupported;
	private int cpSupportCount;
	private String admirationCount; // 崇拜被投数
    private String despiseCount; // 蔑视被投数
	private String secretLoveCount; // 暗恋被投数
	private String targetEffects; // 好友发送的Dayly列表
	private String attachments; // 照片、视频、链接的数据
	private String invites; // 约我听摇 
	private String invitesInfo; // 约我听摇昵称，只有暗恋表白或者cp上才会有
	private String recommend; // 好友推荐
	private int pubRelation;
	private String pubGender;
	private String targetName;
	private String targetMobile;
	private String targetRelationToViewer;
	private String geo;
	private String createDateTime;
	private boolean isFollowed;
	private boolean destroyed;
	/**
	 * Stored as a String but parsed with Integer.valueOf in compare, so for rankId ordering it
	 * must hold a decimal integer; null or other text throws NumberFormatException there.
	 */
	private String rankId; // 排序Id
	private int posterFlag;
	private String lastCommentContent; // 最后一条评论内容
	private String lastCommentId;
	private String lastCommentcreateDateTime; // 最后一条评论的创建时间
	private int imageWidth;
	private int imageHeight;
	/**
	 * Stored as an int rather than a boolean; the class itself gives no meaning to particular
	 * values.
	 */
	private int isRead; // 是否已读
	private String pubMobile; // 发Dayly用户的手机号（区别pubUserId）
	private String pubName; // 发Dayly用户的昵称
	private int pubAvatar; // 发Dayly用户的头像
	/**
	 * Set only through the constructor and has no setter, so an instance's comparing behaviour is
	 * fixed once it is built.
	 */
	private boolean isOrderByRankId; // 是否按rankId排序
	private boolean isRealName; // 是否是关系圈的好友，即是否可以评论跟/回复
	private String url; // 头像路径
	/**
	 * A decoded image held in memory next to its source path in url.
	 */
	private Bitmap bitmap; // 头像位图
	
	/**
	 * Leaves isOrderByRankId false, so a comparator built this way returns 0 for every pair.
	 */
	public FirstPageDataBean() {}
	
	public FirstPageDataBean(boolean isOrderByRankId) {
		this.isOrderByRankId = isOrderByRankId;
	}
	
	public String getPubMobile() {
		return pubMobile;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPubMobile(String pubMobile) {
		this.pubMobile = pubMobile;
	}

	public String getPubName() {
		return pubName;
	}

	public void setPubName(String pubName) {
		this.pubName = pubName;
	}

	public int getPubAvatar() {
		return pubAvatar;
	}

	public void setPubAvatar(int pubAvatar) {
		this.pubAvatar = pubAvatar;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Writes the same isVote field as setIsVote; either setter can be used.
	 */
	public void setVote(boolean isVote) {
		this.isVote = isVote;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFeedType() {
		return feedType;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	/**
	 * Boolean read with a get prefix rather than is, unlike isFollowed and isDestroyed.
	 */
	public boolean getFavoured() {
		return favoured;
	}

	public void setFavoured(boolean favoured) {
		this.favoured = favoured;
	}

	public int getFavourCount() {
		return favourCount;
	}

	public void setFavourCount(int favourCount) {
		this.favourCount = favourCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean getIsVote() {
		return isVote;
	}

	public void setIsVote(boolean isVote) {
		this.isVote = isVote;
	}

	public boolean getComplaining() {
		return complaining;
	}

	public void setComplaining(boolean complaining) {
		this.complaining = complaining;
	}

	public boolean getCpSupported() {
		return cpSupported;
	}

	public void setCpSupported(boolean cpSupported) {
		this.cpSupported = cpSupported;
	}

	public int getCpSupportCount() {
		return cpSupportCount;
	}

	public void setCpSupportCount(int cpSupportCount) {
		this.cpSupportCount = cpSupportCount;
	}

	public String getAdmirationCount() {
		return admirationCount;
	}

	public void setAdmirationCount(String admirationCount) {
		this.admirationCount = admirationCount;
	}

	public String getDespiseCount() {
		return despiseCount;
	}

	public void setDespiseCount(String despiseCount) {
		this.despiseCount = despiseCount;
	}

	public String getSecretLoveCount() {
		return secretLoveCount;
	}

	public void setSecretLoveCount(String secretLoveCount) {
		this.secretLoveCount = secretLoveCount;
	}

	public String getTargetEffects() {
		return targetEffects;
	}

	public void setTargetEffects(String targetEffects) {
		this.targetEffects = targetEffects;
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	public String getInvites() {
		return invites;
	}

	public void setInvites(String invites) {
		this.invites = invites;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public int getPubRelation() {
		return pubRelation;
	}

	public void setPubRelation(int pubRelation) {
		this.pubRelation = pubRelation;
	}

	public String getPubGender() {
		return pubGender;
	}

	public void setPubGender(String pubGender) {
		this.pubGender = pubGender;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetMobile() {
		return targetMobile;
	}

	public void setTargetMobile(String targetMobile) {
		this.targetMobile = targetMobile;
	}

	public String getTargetRelationToViewer() {
		return targetRelationToViewer;
	}

	public void setTargetRelationToViewer(String targetRelationToViewer) {
		this.targetRelationToViewer = targetRelationToViewer;
	}

	public String getGeo() {
		return geo;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	public String getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(String createDateTime) {
		this.createDateTime = createDateTime;
	}

	public boolean isFollowed() {
		return isFollowed;
	}

	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public void setDestroyed(boolean destroyed) {
		this.destroyed = destroyed;
	}

	public String getRankId() {
		return rankId;
	}

	public void setRankId(String rankId) {
		this.rankId = rankId;
	}

	public String getLastCommentContent() {
		return lastCommentContent;
	}

	public void setLastCommentContent(String lastCommentContent) {
		this.lastCommentContent = lastCommentContent;
	}

	public String getLastCommentId() {
		return lastCommentId;
	}

	public void setLastCommentId(String lastCommentId) {
		this.lastCommentId = lastCommentId;
	}

	public String getLastCommentcreateDateTime() {
		return lastCommentcreateDateTime;
	}

	public void setLastCommentcreateDateTime(String lastCommentcreateDateTime) {
		this.lastCommentcreateDateTime = lastCommentcreateDateTime;
	}

	public int getPosterFlag() {
		return posterFlag;
	}

	public void setPosterFlag(int posterFlag) {
		this.posterFlag = posterFlag;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getInvitesInfo() {
		return invitesInfo;
	}

	public void setInvitesInfo(String invitesInfo) {
		this.invitesInfo = invitesInfo;
	}

	public boolean isRealName() {
		return isRealName;
	}

	public void setRealName(boolean isRealName) {
		this.isRealName = isRealName;
	}

	@Override
	public int compare(FirstPageDataBean firstPageDataBean1, FirstPageDataBean firstPageDataBean2) {
		if (isOrderByRankId) {
			// Each rankId string is parsed to an int and the second is subtracted from the first;
			// for rankIds "12" and "7" this gives 5.
			int result = Integer.valueOf(firstPageDataBean1.getRankId()).intValue() - Integer.valueOf(firstPageDataBean2.getRankId()).intValue();
			if (result == 0)
				return 0;
			// A positive difference returns -1, so "12" sorts ahead of "7" and the list runs from
			// highest rankId to lowest.
			if (result > 0)
				return -1;
			else
				return 1;
		} 
		// Reached only when rankId ordering is off; every pair counts as equal, so a stable sort
		// leaves the list in its existing order.
		return 0;
	}
}
