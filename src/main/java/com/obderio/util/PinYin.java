package com.obderio.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音
 */
public class PinYin {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * 全拼，非汉字原样保留
	 */
	public static String getPinYin(String str) {
		return convert(str, false);
	}

	/**
	 * 每个字的拼音首字母
	 */
	public static String getPinYinHeadChar(String str) {
		return convert(str, true);
	}

	private static String convert(String str, boolean headOnly) {
		StringBuilder sb = new StringBuilder();
		if (str == null)
			return "";
		for (char c : str.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (Exception e) {
			}
			if (pinyin == null || pinyin.length == 0)
				sb.append(Character.toLowerCase(c));
			else
				sb.append(headOnly ? pinyin[0].substring(0, 1) : pinyin[0]);
		}
		return sb.toString();
	}
}
