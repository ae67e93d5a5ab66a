package com.obderio.util;

import com.obderio.R;

/**
 * 匿名头像：头像序号与图片资源id互换
 */
public class FaceUtil {
	private static final int[] FACES = { R.drawable.face0, R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4, R.drawable.face5,
			R.drawable.face6, R.drawable.face7, R.drawable.face8, R.drawable.face9, R.drawable.face10, R.drawable.face11,
			R.drawable.face12, R.drawable.face13, R.drawable.face14, R.drawable.face15, R.drawable.face16, R.drawable.face17,
			R.drawable.face18, R.drawable.face19, R.drawable.face20, R.drawable.face21, R.drawable.face22, R.drawable.face23,
			R.drawable.face24, R.drawable.face25, R.drawable.face26, R.drawable.face27, R.drawable.face28, R.drawable.face29,
			R.drawable.face30, R.drawable.face31, R.drawable.face32, R.drawable.face33, R.drawable.face34, R.drawable.face35,
			R.drawable.face36, R.drawable.face37, R.drawable.face38, R.drawable.face39, R.drawable.face40, R.drawable.face41,
			R.drawable.face42, R.drawable.face43, R.drawable.face44, R.drawable.face45, R.drawable.face46, R.drawable.face47,
			R.drawable.face48, R.drawable.face49, R.drawable.face50, R.drawable.face51, R.drawable.face52, R.drawable.face53,
			R.drawable.face54, R.drawable.face55, R.drawable.face56, R.drawable.face57, R.drawable.face58, R.drawable.face59,
			R.drawable.face60 };

	/**
	 * 序号对应的头像，序号不在范围内（如-1，随机头像）时为随机头像图片
	 */
	public static int getResources(int faceIndex) {
		if (faceIndex >= 0 && faceIndex < FACES.length)
			return FACES[faceIndex];
		return R.drawable.random_head;
	}

	/**
	 * 头像图片对应的序号，不是头像时为-1
	 */
	public static int getIntDataFromResId(int resId) {
		for (int i = 0; i < FACES.length; i++) {
			if (FACES[i] == resId)
				return i;
		}
		return -1;
	}
}
