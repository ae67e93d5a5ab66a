/*
 * Picks a head image or a rounded background for a contact from the last digit of a mobile number
 * or a trimmed creation time, or from the first character that StringUtil.Md5 returns for a name
 * or message. Each public loader applies its choice straight to the given view, and a few also
 * return the chosen drawable id. Digit mapping pairs 0/1, 2/3, 4/5, 6/7 and 8/9 into five buckets.
 * The Md5 mapping uses the ranges '2'–'9', 'a'–'g', 'h'–'n', 'o'–'u' and everything else.
 * colorlist is shared static state: initColor rebuilds it, and remove prunes it.
 */
package com.obderio.util;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obderio.R;

import java.util.ArrayList;
import java.util.List;

public class ImageByMobileOrCreateTime {

	/**
	 * Null until initColor runs; remove treats null or empty as nothing to do.
	 */
	public static List<Integer> colorlist = null;

	/**
	 * Replaces any previous list with the five corner drawables, so each call resets whatever
	 * remove took out.
	 */
	public static void initColor() {
		colorlist = new ArrayList<Integer>();
		colorlist.add(R.drawable.green_corner_bg);
		colorlist.add(R.drawable.orange_corner_bg);
		colorlist.add(R.drawable.blue_corner_bg);
		colorlist.add(R.drawable.shise_corner_bg);

		colorlist.add(R.drawable.purple_corner_bg);

	}

	
	/**
	 * Mobile wins when non-empty; otherwise CreateTime with its final character cut off decides
	 * the image; with neither, the view keeps its current image.
	 */
	public static void loadHeadImage(ImageView imageView, String Mobile,
			String CreateTime) {
		if (imageView != null) {
			int flag = 0;

			if (!StringUtil.isNullOrEmpty(Mobile))
				flag = 1;
			else if (!StringUtil.isNullOrEmpty(CreateTime))
				flag = 2;
			if (flag == 1)
				replace(Mobile, imageView);
			else if (flag == 2) {
				// Dropping the final character makes the second-to-last character pick the bucket:
				// "12345" becomes "1234", which ends in 4 and gives mobile_4_5. A one-character
				// CreateTime becomes "", matches no bucket and leaves the image unchanged.
				String lastChar = CreateTime.substring(
						0,
						CreateTime.length() - 1);
				replace(lastChar, imageView);
			}

		}
	}
	
	/**
	 * Same digit buckets as replace, but with the circular head drawables, and no CreateTime
	 * fallback.
	 */
	public static void loadHeadImageForMobile(ImageView imageView, String Mobile) {
		if (imageView != null && !StringUtil.isNullOrEmpty(Mobile) ) {
			replaceCircle(Mobile, imageView);
		}
	}

	public static void loadMsgHeadImage(int avatar, View imageView,
			ImageView headImageView, String CreateTime) {
		// The background is only recoloured for a FrameLayout container; the head image below is
		// set in every case.
		if (imageView instanceof FrameLayout && !StringUtil.isNullOrEmpty(CreateTime)) {
			String lastChar = CreateTime.substring(0, CreateTime.length() - 1);
			setColor(lastChar, imageView);
		}
		headImageView.setImageResource(FaceUtil.getResources(avatar));
	}

	/**
	 * Returns green_corner_bg when both strings are empty or the chosen string does not end in a
	 * digit, because replace then leaves its default untouched.
	 */
	public static int loadBackGround(View view, String Mobile, String CreateTime) {
		initColor();
		int flag = 0;
		int value = R.drawable.green_corner_bg;
		if (!StringUtil.isNullOrEmpty(Mobile))
			flag = 1;
		else if (!StringUtil.isNullOrEmpty(CreateTime))
			flag = 2;
		if (flag == 1)
			value = replace(Mobile, view);
		else if (flag == 2) {
			String lastChar = CreateTime.substring(
					0,
					CreateTime.length() - 1);
			value = replace(lastChar, view);
		}
		return value;
	}

	/**
	 * The buckets differ from the digit mapping: '2'–'9' gives purple here, while digits 0/1 give
	 * green in replace. Anything outside the four ranges, such as '0', '1' or 'v', falls to shise.
	 */
	public static int loadBackGround(View view, String message) {
		initColor();
		int value = R.drawable.green_corner_bg;
		char first= StringUtil.Md5(message);
		if ('2'<=first&&first<='9'){
			view.setBackgroundResource(R.drawable.purple_corner_bg);
			value=R.drawable.purple_corner_bg;
		}else if ('a'<=first&&first<='g'){
			view.setBackgroundResource(R.drawable.green_corner_bg);
			value=R.drawable.green_corner_bg;
		}else if ('h'<=first&&first<='n'){
			view.setBackgroundResource(R.drawable.orange_corner_bg);
			value=R.drawable.orange_corner_bg;
		}else if ('o'<=first&&first<='u'){
			view.setBackgroundResource(R.drawable.blue_corner_bg);
			value=R.drawable.blue_corner_bg;
		}else{
			view.setBackgroundResource(R.drawable.shise_corner_bg);
			value=R.drawable.shise_corner_bg;
		}
		return value;
	}


	/**
	 * Only the entry equal to value is removed; the loop compares ints after unboxing, and list
	 * removal here is by index i.
	 */
	public static void remove(int value) {
		if (colorlist == null || colorlist.size() == 0) {
			return;
		} else {
			for (int i = 0; i < colorlist.size(); i++) {
				int temp = colorlist.get(i);
				if (temp == value)
					colorlist.remove(i);
			}
		}
	}

	private static void replace(String messageStr, ImageView textView) {
		if (messageStr.endsWith("0") || messageStr.endsWith("1")) {
			textView.setImageResource(R.drawable.mobile_0_1);
		} else if (messageStr.endsWith("2") || messageStr.endsWith("3")) {
			textView.setImageResource(R.drawable.mobile_2_3);
		} else if (messageStr.endsWith("4") || messageStr.endsWith("5")) {
			textView.setImageResource(R.drawable.mobile_4_5);
		} else if (messageStr.endsWith("6") || messageStr.endsWith("7")) {
			textView.setImageResource(R.drawable.mobile_6_7);
		} else if (messageStr.endsWith("8") || messageStr.endsWith("9")) {
			textView.setImageResource(R.drawable.mobile_8_9);
		}
	}
	private static void replaceCircle(String messageStr, ImageView textView) {
		if (messageStr.endsWith("0") || messageStr.endsWith("1")) {
			textView.setImageResource(R.drawable.circle_mobile_head_01);
		} else if (messageStr.endsWith("2") || messageStr.endsWith("3")) {
			textView.setImageResource(R.drawable.circle_mobile_head_23);
		} else if (messageStr.endsWith("4") || messageStr.endsWith("5")) {
			textView.setImageResource(R.drawable.circle_mobile_head_45);
		} else if (messageStr.endsWith("6") || messageStr.endsWith("7")) {
			textView.setImageResource(R.drawable.circle_mobile_head_67);
		} else if (messageStr.endsWith("8") || messageStr.endsWith("9")) {
			textView.setImageResource(R.drawable.circle_mobile_head_89);
		}
	}
	/**
	 * Sets the background and returns the same drawable id. The default green is returned, with no
	 * background set, when messageStr ends in no digit.
	 */
	private static int replace(String messageStr, View textView) {
		int value = R.drawable.green_corner_bg;
		if (messageStr.endsWith("0") || messageStr.endsWith("1")) {
			textView.setBackgroundResource(R.drawable.green_corner_bg);
			value=R.drawable.green_corner_bg;
		} else if (messageStr.endsWith("2") || messageStr.endsWith("3")) {
			textView.setBackgroundResource(R.drawable.orange_corner_bg);
			value=R.drawable.orange_corner_bg;
		} else if (messageStr.endsWith("4") || messageStr.endsWith("5")) {
			textView.setBackgroundResource(R.drawable.blue_corner_bg);
			value=R.drawable.blue_corner_bg;
		} else if (messageStr.endsWith("6") || messageStr.endsWith("7")) {
			textView.setBackgroundResource(R.drawable.shise_corner_bg);
			value=R.drawable.shise_corner_bg;
		} else if (messageStr.endsWith("8") || messageStr.endsWith("9")) {
			textView.setBackgroundResource(R.drawable.purple_corner_bg);
			value=R.drawable.purple_corner_bg;
		}
		return value;
	}

	/**
	 * The background calls run in order, so a later one overrides an earlier one: sessionDate
	 * beats senderName, which beats senderMobile. senderName always sets a background, because
	 * setCircleColorForName has a catch-all branch.
	 */
	public static void loadOwnAnonymousHeadImage(View view,
			ImageView headImage, String senderMobile, String senderName,
			String sessionDate, int headByteArray) {

		if (senderMobile != null)
			setCircleColorForMobile(senderMobile, view);
		if (senderName != null)
			setCircleColorForName(senderName, view);
		if (!StringUtil.isNullOrEmpty(sessionDate)) {
			String lastChar = sessionDate.substring(0, sessionDate.length() - 1);
			setCircleColorForMobile(lastChar, view);
		}
        // A headByteArray below 1 means the default head_msg icon at 36 px square; otherwise the
        // face resource at 44 px. These sizes are raw pixels, and the cast requires the ImageView
        // to sit in a FrameLayout.
        if(headByteArray<1){
            FrameLayout.LayoutParams para = (FrameLayout.LayoutParams)headImage.getLayoutParams();
            int w = 36;
            para.width = w;
            para.height = w;
            headImage.setLayoutParams(para);
        }else{
            FrameLayout.LayoutParams para = (FrameLayout.LayoutParams)headImage.getLayoutParams();
            int w = 44;
            para.width = w;
            para.height = w;
            headImage.setLayoutParams(para);
        }

		headImage.invalidate();

        if(headByteArray<1){
            headImage.setImageResource(R.drawable.head_msg);
        }else{
            headImage.setImageResource(FaceUtil.getResources(headByteArray));
        }
	}
	

	/**
	 * Uses colour resources rather than drawables. No digit at the end leaves the background
	 * unchanged.
	 */
	private static void setColor(String messageStr, View textView) {

		if (messageStr.endsWith("0") || messageStr.endsWith("1")) {
			textView.setBackgroundResource(R.color.msg_01);
		} else if (messageStr.endsWith("2") || messageStr.endsWith("3")) {
			textView.setBackgroundResource(R.color.msg_23);
		} else if (messageStr.endsWith("4") || messageStr.endsWith("5")) {
			textView.setBackgroundResource(R.color.msg_45);
		} else if (messageStr.endsWith("6") || messageStr.endsWith("7")) {
			textView.setBackgroundResource(R.color.msg_67);
		} else if (messageStr.endsWith("8") || messageStr.endsWith("9")) {
			textView.setBackgroundResource(R.color.msg_89);
		}

	}

	private static void setCircleColorForMobile(String messageStr,
			View textView) {

		if (messageStr.endsWith("0") || messageStr.endsWith("1")) {
			textView.setBackgroundResource(R.drawable.circle_bg_01);
		} else if (messageStr.endsWith("2") || messageStr.endsWith("3")) {
			textView.setBackgroundResource(R.drawable.circle_bg_23);
		} else if (messageStr.endsWith("4") || messageStr.endsWith("5")) {
			textView.setBackgroundResource(R.drawable.circle_bg_45);
		} else if (messageStr.endsWith("6") || messageStr.endsWith("7")) {
			textView.setBackgroundResource(R.drawable.circle_bg_67);
		} else if (messageStr.endsWith("8") || messageStr.endsWith("9")) {
			textView.setBackgroundResource(R.drawable.circle_bg_89);
		}
	}

	/**
	 * Same Md5 ranges as loadBackGround(View, String), mapped in order onto the five circle
	 * backgrounds.
	 */
	private static void setCircleColorForName(String name,
			View view) {
		char first = StringUtil.Md5(name);
		if ('2' <= first && first <= '9') {
			view.setBackgroundResource(R.drawable.circle_bg_01);
		} else if ('a' <= first && first <= 'g') {
			view.setBackgroundResource(R.drawable.circle_bg_23);
		} else if ('h' <= first && first <= 'n') {
			view.setBackgroundResource(R.drawable.circle_bg_45);
		} else if ('o' <= first && first <= 'u') {
			view.setBackgroundResource(R.drawable.circle_bg_67);
		} else {
			view.setBackgroundResource(R.drawable.circle_bg_89);
		}

	}
	
	/**
	 * Colour-resource counterpart of setCircleColorForName. Every input sets some colour, with
	 * msg_89 as the catch-all.
	 */
	public static void loadBackGroundByName(View view,String name){
		char first= StringUtil.Md5(name);
		if ('2'<=first&&first<='9'){
			view.setBackgroundResource(R.color.msg_01);
		}else if ('a'<=first&&first<='g'){
			view.setBackgroundResource(R.color.msg_23);
		}else if ('h'<=first&&first<='n'){
			view.setBackgroundResource(R.color.msg_45);
		}else if ('o'<=first&&first<='u'){
			view.setBackgroundResource(R.color.msg_67);
		}else{
			view.setBackgroundResource(R.color.msg_89);
		}
	}
}
