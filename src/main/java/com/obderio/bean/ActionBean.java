/*
 * Plain data holder for one action record: target mobile and name, an int relation code, a time
 * string, a sex string and an action id, each with a getter and setter and no checks.
 */
package com.obderio.bean;

/**
 * 谁对谁执行了什么操作Bean
 */
public class ActionBean {
	private String targetMobile;
	private String targetName;
	private int pubRelation;
	/**
	 * Kept as a raw String; nothing here parses or checks its format.
	 */
	private String time;
	private String sex;
	private String actionId;

	public String getTargetMobile() {
		return targetMobile;
	}

	public void setTargetMobile(String targetMobile) {
		this.targetMobile = targetMobile;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public int getPubRelation() {
		return pubRelation;
	}

	public void setPubRelation(int pubRelation) {
		this.pubRelation = pubRelation;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
}
