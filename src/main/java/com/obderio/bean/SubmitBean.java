/*
 * Serializable record of a post being composed. It holds the text, a submittable flag, flags for
 * image, recording, DaPian and vote content, a total time, GIF width and height, and an image URL.
 * Every field starts false, empty or zero except imageUrl, which stays null until it is set.
 */
package com.obderio.bean;

import java.io.Serializable;

public class SubmitBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The flags are boxed Boolean, so a setter given null stores null. Code that unboxes the
	 * getter's result then gets a NullPointerException.
	 */
	private Boolean isSubmitable = false;
	private String content = "";
	private Boolean hasImg = false;
	private Boolean hasRecord = false;
	private int totalTimeLong = 0;
	private int gifWidth = 0;
	private int gifHeight = 0;
	private Boolean isDaPian = false;
	private Boolean isVote = false;
	private String imageUrl;

	public String getContent() {
		return content;
	}

	public int getGifHeight() {
		return gifHeight;
	}

	public int getGifWidth() {
		return gifWidth;
	}

	public Boolean getHasImg() {
		return hasImg;
	}

	public Boolean getHasRecord() {
		return hasRecord;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Boolean getIsDaPian() {
		return isDaPian;
	}

	public Boolean getIsSubmitable() {
		return isSubmitable;
	}

	public Boolean getIsVote() {
		return isVote;
	}

	public int getTotalTimeLong() {
		return totalTimeLong;
	}

	public void setContent(String text) {
		content = text;
	}

	public void setGifHeight(int height) {
		gifHeight = height;
	}

	public void setGifWidth(int width) {
		gifWidth = width;
	}

	public void setHasImg(Boolean b) {
		hasImg = b;
	}

	public void setHasRecord(Boolean b) {
		hasRecord = b;
	}

	public void setImageUrl(String url) {
		imageUrl = url;
	}

	public void setIsDaPian(Boolean b) {
		isDaPian = b;
	}

	public void setIsSubmitable(Boolean b) {
		isSubmitable = b;
	}

	public void setIsVote(Boolean b) {
		isVote = b;
	}

	public void setTotalTimeLong(int l) {
		totalTimeLong = l;
	}
}
