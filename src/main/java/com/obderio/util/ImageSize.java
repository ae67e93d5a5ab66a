/*
 * Resizes ImageViews by rewriting their layout params. Three methods derive the width from
 * MyApplication.screenWidth minus a fixed dip margin, converted through ScreenManager.
 * initPriMsgImageSize instead caps the given pixel size. Each method casts to a specific parent
 * LayoutParams type, so the view must live in that layout.
 */
package com.obderio.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obderio.application.MyApplication;
import com.obderio.screen.ScreenManager;

public class ImageSize {
    /**
     * 初始化ImageView大小
     *
     * @param width
     * @param height
     * @param imageView
     */
    public static void initImgSize(int width, int height, ImageView imageView, Context context) {
        // Height keeps the source aspect ratio with integer division, and width must be non-zero.
        // With imgWidth 942 and a 600x400 source, the height is 942*400/600 = 628.
        int imgWidth=MyApplication.screenWidth - ScreenManager.dipToPixels(context,46);
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        para.width = imgWidth;
        para.height =imgWidth*height /width;
        imageView.setLayoutParams(para);
        imageView.invalidate();
    }

    public static void initImageSize(int width, int height, ImageView imageView, Context context) {
        // Same as initImgSize but with a 20 dip margin, so the image is wider.
        int imgWidth=MyApplication.screenWidth - ScreenManager.dipToPixels(context,20);
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        para.width = imgWidth;
        para.height =imgWidth*height /width;
        imageView.setLayoutParams(para);
        imageView.invalidate();
    }

    /**
     * 初始化图标ImageView大小
     *
     * @param context
     * @param imageView
     */
    public static void initImage(Context context,View imageView) {
        //去掉空先
        int imgWidth=MyApplication.screenWidth - ScreenManager.dipToPixels(context,15);
        // The view is made square, and its parent must be a RelativeLayout.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        para.width = imgWidth;
        para.height =imgWidth;
        imageView.setLayoutParams(para);
    }

    public static void initPriMsgImageSize(int width, int height, ImageView imageView, Context context){
        //小于最大宽度，就保持原样;大于最大宽度，就保持宽高等比例缩小.
        int maxImageWidth=300;
        int imageWidth=width;
        int imageHeight=height;
        // Height is scaled with integer truncation: 600x400 becomes 300x200, and 450x301 becomes
        // 300x200 (90300/450 = 200.66, truncated). Images 300 px wide or narrower keep their size.
        if(width>maxImageWidth) {
            imageWidth=maxImageWidth;
            imageHeight=height*maxImageWidth/width;
        }
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        para.width = imageWidth;
        para.height = imageHeight;
        imageView.setLayoutParams(para);
        imageView.invalidate();
    }

}
