/*
 * Shows a prompt whose single button closes it and opens RenameActivity for result. It passes the
 * name, mobile and position given to the constructor plus a flag of invite. The hosting context
 * must be a ManualInviteActivity, which receives the result under request code 11.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obderio.R;
import com.obderio.activity.ManualInviteActivity;
import com.obderio.activity.RenameActivity;

/**
 * 检查人名对话框
 */
public class CheckNameIsAllowDialog {

    private Context mContext;
    private String mobile;
    private String name;
    /**
     * Passed through unchanged as the position extra; this class never reads it otherwise.
     */
    private int position;
    /**
     * Kept in a field because the click listener reads it at click time; it is assigned below,
     * after the listener is set but before the dialog is shown, so it is set by the time a click
     * can happen.
     */
    private Dialog dialog;

    public CheckNameIsAllowDialog(Context context, String name, String mobile, int position){
        mContext = context;
        this.name = name;
        this.mobile = mobile;
        this.position = position;
    }

    public void showDialog(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.check_name_dialog, null);
        Button okBn = (Button) view.findViewById(R.id.check_name);

        okBn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before the rename screen starts; the result returns to the
                // activity under request code 11, not to this class.
                Intent intent = new Intent(mContext, RenameActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("mobile", mobile);
                intent.putExtra("position", position);
                intent.putExtra("flag", "invite");
                ((ManualInviteActivity) mContext).startActivityForResult(intent, 11);
            }
        });

        dialog = new Dialog(mContext, R.style.dialog);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = ((Activity)mContext).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        // Width is 85% of the display width, e.g. a 720-pixel-wide display gives 612.
        p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        dialog.setCanceledOnTouchOutside(false);
        dialogWindow.setAttributes(p);

        if(!dialog.isShowing())
            dialog.show();
    }

}
