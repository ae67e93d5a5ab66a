package com.obderio.emoji;

import com.obderio.emojiicon.emoji.Emojicon;

/**
 * 表情格子
 */
public class EmojiconGridFragment {
	/**
	 * 点击一个表情
	 */
	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
