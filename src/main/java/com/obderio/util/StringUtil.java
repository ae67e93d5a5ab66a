package com.obderio.util;

import java.security.MessageDigest;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 是否为null或空串
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 返回字符串MD5值（小写十六进制）的第一个字符
	 */
	public static char Md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					String.valueOf(str).getBytes("UTF-8"));
			return Character.forDigit((digest[0] >> 4) & 0xf, 16);
		} catch (Exception e) {
			return '0';
		}
	}

	/**
	 * 是否含有emoji表情（代理对或常用符号区）
	 */
	public static boolean isContainsEmoji(String str) {
		if (str == null)
			return false;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27bf))
				return true;
		}
		return false;
	}

	/**
	 * 半角转全角，使中英文混排的文字对齐
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}
}
