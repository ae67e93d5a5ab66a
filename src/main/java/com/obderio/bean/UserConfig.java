package com.obderio.bean;

/**
 * UserConfig表的一行：用户设置和提示状态
 */
public class UserConfig {
	private int openTimes;
	private int UserGrade;
	private int isActivited;
	private int isReceiveMsg;
	private int isOpenSound;
	private int isOpenShake;
	private int isOpenNightDisturb;
	private int isReceiveMsgCircleOut;
	private int detail_popupwindow_isclick;
	private int praise_popupwindow_isclick;
	private int scorn_popupwindow_isclick;
	private int attention_popupwindow_isclick;

	public UserConfig() {
	}

	public UserConfig(int openTimes, int UserGrade, int isActivited, int isReceiveMsg, int isOpenSound, int isOpenShake, int isOpenNightDisturb, int isReceiveMsgCircleOut, int detail_popupwindow_isclick, int praise_popupwindow_isclick, int scorn_popupwindow_isclick, int attention_popupwindow_isclick) {
		this.openTimes = openTimes;
		this.UserGrade = UserGrade;
		this.isActivited = isActivited;
		this.isReceiveMsg = isReceiveMsg;
		this.isOpenSound = isOpenSound;
		this.isOpenShake = isOpenShake;
		this.isOpenNightDisturb = isOpenNightDisturb;
		this.isReceiveMsgCircleOut = isReceiveMsgCircleOut;
		this.detail_popupwindow_isclick = detail_popupwindow_isclick;
		this.praise_popupwindow_isclick = praise_popupwindow_isclick;
		this.scorn_popupwindow_isclick = scorn_popupwindow_isclick;
		this.attention_popupwindow_isclick = attention_popupwindow_isclick;
	}

	public int getOpenTimes() {
		return openTimes;
	}

	public void setOpenTimes(int openTimes) {
		this.openTimes = openTimes;
	}

	public int getUserGrade() {
		return UserGrade;
	}

	public void setUserGrade(int UserGrade) {
		this.UserGrade = UserGrade;
	}

	public int getIsActivited() {
		return isActivited;
	}

	public void setIsActivited(int isActivited) {
		this.isActivited = isActivited;
	}

	public int getIsReceiveMsg() {
		return isReceiveMsg;
	}

	public void setIsReceiveMsg(int isReceiveMsg) {
		this.isReceiveMsg = isReceiveMsg;
	}

	public int getIsOpenSound() {
		return isOpenSound;
	}

	public void setIsOpenSound(int isOpenSound) {
		this.isOpenSound = isOpenSound;
	}

	public int getIsOpenShake() {
		return isOpenShake;
	}

	public void setIsOpenShake(int isOpenShake) {
		this.isOpenShake = isOpenShake;
	}

	public int getIsOpenNightDisturb() {
		return isOpenNightDisturb;
	}

	public void setIsOpenNightDisturb(int isOpenNightDisturb) {
		this.isOpenNightDisturb = isOpenNightDisturb;
	}

	public int getIsReceiveMsgCircleOut() {
		return isReceiveMsgCircleOut;
	}

	public void setIsReceiveMsgCircleOut(int isReceiveMsgCircleOut) {
		this.isReceiveMsgCircleOut = isReceiveMsgCircleOut;
	}

	public int getDetail_popupwindow_isclick() {
		return detail_popupwindow_isclick;
	}

	public void setDetail_popupwindow_isclick(int detail_popupwindow_isclick) {
		this.detail_popupwindow_isclick = detail_popupwindow_isclick;
	}

	public int getPraise_popupwindow_isclick() {
		return praise_popupwindow_isclick;
	}

	public void setPraise_popupwindow_isclick(int praise_popupwindow_isclick) {
		this.praise_popupwindow_isclick = praise_popupwindow_isclick;
	}

	public int getScorn_popupwindow_isclick() {
		return scorn_popupwindow_isclick;
	}

	public void setScorn_popupwindow_isclick(int scorn_popupwindow_isclick) {
		this.scorn_popupwindow_isclick = scorn_popupwindow_isclick;
	}

	public int getAttention_popupwindow_isclick() {
		return attention_popupwindow_isclick;
	}

	public void setAttention_popupwindow_isclick(int attention_popupwindow_isclick) {
		this.attention_popupwindow_isclick = attention_popupwindow_isclick;
	}
}
