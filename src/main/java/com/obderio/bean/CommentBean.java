package com.obderio.bean;

/**
 * 说说的一条评论
 */
public class CommentBean {
	private String id;
	private String content;
	private String gender;
	private int floorNum;
	private int posterFlag;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(int floorNum) {
		this.floorNum = floorNum;
	}

	public int getPosterFlag() {
		return posterFlag;
	}

	public void setPosterFlag(int posterFlag) {
		this.posterFlag = posterFlag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
