/*
 * Handles the download of a recording for RecordPlayUtil. Failure sends an empty message 0 to the
 * owner's handler. Success sends message 1 carrying the file's absolute path, then sets
 * RecordPlayUtil.imageView to a drawable resource and starts it. The owner field must be set
 * before any callback runs.
 */
package com.obderio.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

class RecordPlayUtil$3 extends FileAsyncHttpResponseHandler {
    /**
     * Not set by the constructor; it must be assigned before the download reports back.
     */
    RecordPlayUtil owner;
    private AnimationDrawable animation;
    private String filePath;

    @Override
    public void onFailure(int arg0, Header[] arg1, Throwable arg2, File file) {
        this.owner.handler.sendEmptyMessage(0);
    }

    @Override
    public void onSuccess(int arg0, Header[] arg1, File file) {
        Log.i("RecordPlayUtil", "下载成功");
        Message msg = this.owner.handler.obtainMessage();
        msg.what = 1;
        // Kept in a field as well as sent in the message.
        this.filePath = file.getAbsolutePath();
        msg.obj = this.filePath;
        this.owner.handler.sendMessage(msg);
        if (this.animation != null) {
            this.animation.stop();
        }
        RecordPlayUtil.imageView.setImageResource(2130968593);
        // The cast expects the new resource to be an AnimationDrawable.
        AnimationDrawable animation = (AnimationDrawable) RecordPlayUtil.imageView.getDrawable();
        if (animation != null) {
            animation.start();
        }
    }

    protected RecordPlayUtil$3() {
        super((File) null);
    }
}
