/*
 * Shows a single-button dialog whose button closes it and passes the context to
 * ScreenManager.clearAll; it is 85% of the screen width, and its height wraps its content.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obderio.R;
import com.obderio.screen.ScreenManager;

/**
 * 重连对话框
 */
public class ConnectExceptionDialog {
    private Context mContext;

    public ConnectExceptionDialog(Context context) {
        mContext = context;
    }

    public void showDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.connect_exception_dialog, null);
        Button bt = (Button) view.findViewById(R.id.connect_relogin);

        // Final so the button listener can close this same instance.
        final Dialog mRegisterDialog = new Dialog(mContext, R.style.dialog);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRegisterDialog.dismiss();
                // Runs after the dismiss, so the dialog is already closing when clearAll is
                // called.
                ScreenManager.clearAll(mContext);
            }
        });

        // Cancelable, so Back closes it without calling clearAll; tapping outside does not close
        // it.
        mRegisterDialog.setCancelable(true);
        mRegisterDialog.setContentView(view);
        Window dialogWindow = mRegisterDialog.getWindow();
        // The context must be an Activity for this cast.
        WindowManager m = ((Activity) mContext).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        mRegisterDialog.setCanceledOnTouchOutside(false);
        dialogWindow.setAttributes(p);

        if (!mRegisterDialog.isShowing())
            mRegisterDialog.show();

    }

}
