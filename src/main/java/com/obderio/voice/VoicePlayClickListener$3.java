/*
 * Downloads the voice file of VoicePlayClickListener's current message into the given file and
 * plays it. onStart prepares the listener's voice animation, and onProgress logs the byte counts.
 * Failure stops the animation, resets the icon and shows a toast. Success stops the animation and
 * plays the local path for the message's file key.
 */
package com.obderio.voice;

import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

class VoicePlayClickListener$3 extends FileAsyncHttpResponseHandler {
    final VoicePlayClickListener listener;

    VoicePlayClickListener$3(VoicePlayClickListener listener, File paramFile) {
        super(paramFile);
        this.listener = listener;
    }

    @Override
    public void onFailure(int i, Header[] header, Throwable throwable,
            File file) {
        Log.i(VoicePlayClickListener.TAG, "下载失败");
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
        Log.e(VoicePlayClickListener.TAG, "下载进度" + bytesWritten + " / " + totalSize);
    }

    @Override
    public void onStart() {
        super.onStart();
        listener.prepareVoiceAnimation();
    }

    @Override
    public void onSuccess(int i, Header[] header, File file) {
        Log.i(VoicePlayClickListener.TAG, "下载成功");
        listener.voiceAnimation.stop();
        // The file key is read from listener.message when the download finishes. If message
        // changes during the download, a different path is played than the one written.
        listener.playVoice(VoicePlayClickListener.getLocalPath(listener.message.getFile_key()));
    }
}
