/*
 * Asks the user to confirm clearing cached images. On OK it closes and shows the shared wait
 * dialog, then after a short countdown on a Timer thread it dismisses that dialog. It then clears
 * the image loader's disk cache, deletes the crop image cache directory and shows a success toast.
 * Both button listeners read the confirm dialog field at click time, and it is assigned before the
 * dialog is shown.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obderio.R;
import com.obderio.constant.Constant;
import com.obderio.toast.ShowToast;
import com.obderio.util.LocalFileUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 清空对话框
 */
public class ClearHintDialog {
    private Context mContext;
    private Dialog dialog;

    public ClearHintDialog(Context context) {
        mContext = context;
    }

    public void showDialog() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.clear, null);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);

        cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                // This local wait dialog shadows the field, so the timer task below dismisses the
                // wait dialog, not the confirm dialog.
                final WaitDialog dialog = WaitDialog.getInstance().setContext(mContext);
                dialog.showDialog();
                // TimerTask.run executes on the Timer's background thread, not on the UI thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    // Countdown over runs one second apart: the run at 0 s sees 2, the run at 1 s
                    // sees 1, and the run at 2 s sees 0 and does the work, so clearing starts
                    // about two seconds after OK.
                    int i = 2;

                    @Override
                    public void run() {
                        if (0 == (i--)) {
                            // Cancelling the timer stops further runs, so the clearing happens
                            // once.
                            timer.cancel();
                            dialog.dismisssDialog();

                            //清除缓存
                            ImageLoader.getInstance().clearDiskCache();
                            LocalFileUtil.deleteDir(new File(Constant.cropImageCache));

                            // A Looper is prepared on this background thread so the toast can be
                            // created here.
                            Looper.prepare();
                            ShowToast.showToastMsg(mContext, "清除成功");
                            Looper.loop();
                        }

                    }
                }, 0, 1000);
            }
        });

        dialog = new Dialog(mContext, R.style.dialog);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = ((Activity) mContext).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        dialog.setCanceledOnTouchOutside(false);
        dialogWindow.setAttributes(p);

        if (!dialog.isShowing())
            dialog.show();
    }

}
