/*
 * Pairs a feed id with an int marking whether that feed has new comments; the constructor sets
 * both, and the setters can change them later.
 */
package com.obderio.bean;

/**
 * 有新评论提示连接
 */
public class NewCommentsBean {
	public NewCommentsBean(String feedId, int isHaveNewComments) {
		this.feedId = feedId;
		this.isHaveNewComments = isHaveNewComments;
	}
	private String feedId;
	private int isHaveNewComments;
	
	public String getFeedId() {
		return feedId;
	}
	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}
	public int getIsHaveNewComments() {
		return isHaveNewComments;
	}
	public void setIsHaveNewComments(int isHaveNewComments) {
		this.isHaveNewComments = isHaveNewComments;
	}
}
