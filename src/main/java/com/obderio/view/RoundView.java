/*
 * A FrameLayout that always measures itself as a square, a quarter of the screen width after 80 dp
 * is taken off. Example: a 1080 px wide screen at density 3 gives 80 dp = 240 px, and (1080 - 240)
 * / 4 = 210 px per side.
 */
package com.obderio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obderio.application.MyApplication;
import com.obderio.screen.ScreenManager;

public class RoundView extends FrameLayout {

	public RoundView(Context context) {
		super(context);
	}
	
    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets FrameLayout measure its children first; only this view's own size is replaced
        // after.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square cell: a quarter of the screen width minus the margins
        int mWidth = (MyApplication.screenWidth - ScreenManager.dipToPixels(getContext(), 80.0F))/ 4 ;
        setMeasuredDimension(mWidth, mWidth);
    }
}
