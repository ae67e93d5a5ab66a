/*
 * Downloads a voice file for MsgVoicePlayClickListener into the file given to the constructor and
 * plays it. onStart prepares the listener's voice animation, and onProgress logs the byte counts.
 * Failure stops the animation, resets the icon and shows a toast. Success stops the animation and
 * plays the path from getLocalPath(fileName).
 */
package com.obderio.voice;

import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

class MsgVoicePlayClickListener$2 extends FileAsyncHttpResponseHandler {
    final MsgVoicePlayClickListener listener;
    /**
     * The name used to find the local path for playback.
     */
    private final String fileName;

    MsgVoicePlayClickListener$2(MsgVoicePlayClickListener listener, File file, String fileName) {
        super(file);
        this.listener = listener;
        this.fileName = fileName;
    }

    @Override
    public void onFailure(int i, Header[] headers, Throwable throwable,
            File file) {
        Log.i(MsgVoicePlayClickListener.TAG, "下载失败");
        listener.voiceAnimation.stop();
        listener.voiceIconView
                .setImageResource(2130838836);
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(listener.context, "音频下载失败，请检查网络状况", 0)
                .show();
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        super.onProgress(bytesWritten, totalSize);
        Log.e(MsgVoicePlayClickListener.TAG, "下载进度" + bytesWritten + " / "
                + totalSize);
    }

    @Override
    public void onStart() {
        super.onStart();
        listener.prepareVoiceAnimation();
    }

    @Override
    public void onSuccess(int i, Header[] header, File file) {
        Log.i(MsgVoicePlayClickListener.TAG, "下载成功");
        listener.voiceAnimation.stop();
        // Playback uses getLocalPath(fileName), not the file argument, so the constructor's target
        // file must be at that same path.
        listener.playVoice(MsgVoicePlayClickListener.getLocalPath(fileName));
    }
}
