/*
 * Serializable holder for one attachment: its URL and thumbnail URL, info type, image width and
 * height, file key, media length and content type, each kept behind a plain getter and setter.
 * Three accessor pairs use underscore names (getContent_type, getFile_key, getMedia_length) that
 * differ from the camel-case fields, so anything that maps properties by accessor name sees the
 * underscore forms.
 */
package com.obderio.bean;

import java.io.Serializable;

public class Attachments implements Serializable {
	/**
	 * A fixed serialization version. Changing the fields without changing it can break reading
	 * objects serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private String url;
	private String thumbnailUrl;
	private String infoType;
	private int imageWidth;
	private int imageHeight;
	private String fileKey;
	private int mediaLength;
	private String contentType;

	public String getContent_type() {
		return contentType;
	}

	public String getFile_key() {
		return fileKey;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public String getInfoType() {
		return infoType;
	}

	public int getMedia_length() {
		return mediaLength;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setContent_type(String contentType) {
		this.contentType = contentType;
	}

	public void setFile_key(String fileKey) {
		this.fileKey = fileKey;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

	public void setMedia_length(int mediaLength) {
		this.mediaLength = mediaLength;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
