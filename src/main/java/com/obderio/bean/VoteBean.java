package com.obderio.bean;

import java.util.Comparator;

/**
 * 投票说说的一个选项；作为比较器时按票数从多到少
 */
public class VoteBean implements Comparator<VoteBean> {
	private String id;
	private String content;
	private String gender;
	private int posterFlag;
	private String time;
	private int voteNumber;
	private boolean supported;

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

	public int getVoteNumber() {
		return voteNumber;
	}

	public void setVoteNumber(int voteNumber) {
		this.voteNumber = voteNumber;
	}

	public boolean isSupported() {
		return supported;
	}

	public void setSupported(boolean supported) {
		this.supported = supported;
	}

	@Override
	public int compare(VoteBean lhs, VoteBean rhs) {
		return rhs.getVoteNumber() - lhs.getVoteNumber();
	}
}
