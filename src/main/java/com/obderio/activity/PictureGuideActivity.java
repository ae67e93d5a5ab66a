/*
 * Shows the shared photoBitmap full screen with back and delete buttons. Each button finishes with
 * result code PICTURE_RESULT and a "msg" extra of "back" or "delete", removing the activity from
 * ScreenManager's list first, so the caller decides what happens to the picture.
 */
package com.obderio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.screen.ScreenManager;

/**
 * 问读 -> 选择图片 后
 */
public class PictureGuideActivity extends BaseActivitys {
    private ImageView back, picture_view;
    private Button delete;
    /**
     * A result code, not a request code; both buttons return it, so callers tell them apart only
     * by the "msg" extra.
     */
    private static final int PICTURE_RESULT = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide_picture);
        ScreenManager.addToManager(this);

        back = (ImageView) findViewById(R.id.btn_back);
        delete = (Button) findViewById(R.id.btn_delete);
        picture_view = (ImageView) findViewById(R.id.picture_view);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("msg", "back");
                setResult(PICTURE_RESULT, intent);
                ScreenManager.allActivityList.remove(PictureGuideActivity.this);
                finish();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("msg", "delete");
                setResult(PICTURE_RESULT, intent);
                ScreenManager.allActivityList.remove(PictureGuideActivity.this);
                finish();
            }
        });
        // With no shared photo the view is left empty; the bitmap is only displayed here, not
        // recycled.
        if (MyApplication.getApplication().photoBitmap != null) {
            picture_view.setImageBitmap(MyApplication.getApplication().photoBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
