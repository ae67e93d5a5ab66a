/*
 * Shows a single copy action that, when tapped, puts text on the clipboard and shows a toast. The
 * text comes from content when it is non-null; otherwise the item at position in list is read as a
 * VoteBean if isVote is true, or as a CommentBean if not. The dialog is created once per instance
 * and reused, and the context must be an Activity for sizing.
 */
package com.obderio.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.bean.CommentBean;
import com.obderio.bean.VoteBean;
import com.obderio.toast.ShowToast;

import java.util.List;

/**
 * 复制对话框
 */
@SuppressLint("NewApi")
public class CopyDialog implements View.OnClickListener {

    private Context context;
    public Uri imageUri;
    private int position;
    private String content;
    /**
     * Only consulted when content is null, to pick the bean type used to read list.
     */
    private boolean isVote;
    /**
     * Read only when content is null, so callers passing non-null content may leave it null.
     */
    private List<?> list;
    private Dialog dialog;

    /**
     * @param context
     * @param content
     * @param position
     * @param isVote
     * @param list
     */
    public CopyDialog(Context context, String content, int position, boolean isVote, List<?> list) {
        this.context = context;
        this.isVote = isVote;
        this.content = content;
        this.position = position;
        this.list = list;
    }

    /**
     * 只显示复制对话框
     */
    public void showCopyDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
        }
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.copy_dialog, null);
        TextView copy_text = (TextView) view.findViewById(R.id.copy_text);

        copy_text.setOnClickListener(this);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Fixed height of 11% of the screen, e.g. (int)(1920 * 0.11) = 211 pixels, with the width
        // at 85%.
        p.height = (int) (d.getHeight() * 0.11); // 高度设置为屏幕的0.11
        p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        dialog.setCanceledOnTouchOutside(true);
        dialogWindow.setAttributes(p);

        if (!dialog.isShowing())
            dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_text:
                // onClick assumes showCopyDialog ran first, since it dismisses the dialog field.
                dialog.dismiss();
                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理器
                // Priority order: a non-null content always wins over the list item.
                if (content != null) {
                    clip.setText(content); //设置剪贴板的内容
                } else if (isVote) {
                    clip.setText(((VoteBean) list.get(position)).getContent());
                } else {
                    clip.setText(((CommentBean) list.get(position)).getContent());
                }
                ShowToast.showToastMsg(context, "复制成功");
                break;

            default:
                break;
        }
    }
}
