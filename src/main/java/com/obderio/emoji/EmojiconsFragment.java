package com.obderio.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.obderio.R;
import com.obderio.emojiicon.emoji.Emojicon;

/**
 * 表情面板：点击表情时回调界面的OnEmojiconClickedListener，点击删除键时回调OnEmojiconBackspaceClickedListener
 */
public class EmojiconsFragment extends Fragment {
	/** 面板中的表情：U+1F600起的一组笑脸 */
	private static final int FIRST = 0x1F600, COUNT = 56;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicons, container, false);
		String[] emojis = new String[COUNT];
		for (int i = 0; i < COUNT; i++)
			emojis[i] = new String(Character.toChars(FIRST + i));
		GridView grid = (GridView) view.findViewById(R.id.Emoji_GridView);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.emojicon_item, R.id.emojicon_icon, emojis));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener)
					((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
							.onEmojiconClicked(new Emojicon((String) parent.getItemAtPosition(position)));
			}
		});
		view.findViewById(R.id.emojis_tab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener)
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
			}
		});
		return view;
	}

	/**
	 * 在光标处插入表情
	 */
	public static void input(EmojiEditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null)
			return;
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
	}

	/**
	 * 删除光标前的一个字符（表情）
	 */
	public static void backspace(EmojiEditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
	}

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}
}
