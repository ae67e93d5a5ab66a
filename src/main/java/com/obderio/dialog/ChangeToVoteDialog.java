/*
 * Shows a one-button notice dialog that closes when its button is tapped and does nothing else; it
 * is 85% of the screen width, and its height wraps its content.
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

/**
 * 从说说更改到投票
 */
public class ChangeToVoteDialog {

    private Context mContext;
    public ChangeToVoteDialog(Context context){
        mContext = context;
    }

    public void showDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.change_to_vote_dialog,null);
        Button bt = (Button) view.findViewById(R.id.I_konw);

        // The listener above captures this final reference, so the button closes exactly this
        // instance.
        final Dialog changeToVote = new Dialog(mContext, R.style.dialog);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeToVote.dismiss();
            }
        });

        changeToVote.setCancelable(true);
        changeToVote.setContentView(view);
        Window dialogWindow = changeToVote.getWindow();
        // Requires the context to be an Activity; the cast fails otherwise.
        WindowManager m = ((Activity)mContext).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        // Tapping outside does nothing; the button or Back closes it.
        changeToVote.setCanceledOnTouchOutside(false);
        dialogWindow.setAttributes(p);

        if(!changeToVote.isShowing())
            changeToVote.show();
    }
}
