package com.obderio.emojiicon.emoji;

/**
 * 一个表情（Unicode字符）
 */
public class Emojicon {
	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
