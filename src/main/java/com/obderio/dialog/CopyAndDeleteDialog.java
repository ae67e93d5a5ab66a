/*
 * Shows copy and delete actions for one system message taken from list at position. When the
 * message has a URL the copy row is hidden and the dialog is half height. Copy puts the message
 * content on the clipboard. Delete removes the row from the Message table by id, then removes the
 * same position from the hosting System_messageActivity's Items, points its adapter at that list
 * and refreshes it.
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
import com.obderio.activity.System_messageActivity;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.StringUtil;

import java.util.List;

/**
 * 系统消息复制和删除对话框
 */
@SuppressLint("NewApi")
public class CopyAndDeleteDialog implements View.OnClickListener {

    private Context context;
    public Uri imageUri;
    private int position;
    /**
     * Elements are cast to JpushMessageBean wherever they are read, so any other element type
     * throws ClassCastException.
     */
    private List<?> list;
    /**
     * Created on the first showCopyDialog call and reused afterwards; onClick dismisses it, so
     * showCopyDialog must run before any click.
     */
    private Dialog dialog;
    private SQLiteDBHelperManager helperUtil;

    public CopyAndDeleteDialog(Context context, int position, List<?> list, SQLiteDBHelperManager helperUtil) {
        this.context = context;
        this.position = position;
        this.list = list;
        this.helperUtil = helperUtil;
    }

    /**
     * 复制和删除消息
     */
    public void showCopyDialog() {

        JpushMessageBean bean = (JpushMessageBean) list.get(position);
        String attachment = bean.getUrl();

        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
        }
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.copy_delete_dialog, null);
        TextView copy_text = (TextView) view.findViewById(R.id.copy_text);
        TextView delete_text = (TextView) view.findViewById(R.id.delete_text);

        copy_text.setOnClickListener(this);
        delete_text.setOnClickListener(this);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Example on a 1920-pixel-tall display: a message with a URL gets (int)(1920 * 0.11) = 211
        // pixels and only the delete row; without one it gets 422 pixels with both rows.
        if (!StringUtil.isNullOrEmpty(attachment)) {
            p.height = (int) (d.getHeight() * 0.11); // 高度设置为屏幕的0.11
            copy_text.setVisibility(View.GONE);
        } else {
            p.height = (int) (d.getHeight() * 0.22); // 高度设置为屏幕的0.22
            copy_text.setVisibility(View.VISIBLE);
        }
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
                dialog.dismiss();
                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理器
                clip.setText(((JpushMessageBean) list.get(position)).getContent());
                ShowToast.showToastMsg(context, "复制成功");
                break;
            case R.id.delete_text:         //删除
                dialog.dismiss();

                // The database row is deleted first, matched by the message id turned into a
                // string for the id=? placeholder; then the entry at position is removed from the
                // activity's list and the adapter is refreshed.
                helperUtil.delete("Message", "id=?", new String[]{String.valueOf(((JpushMessageBean) list.get(position)).getId())});
                ((System_messageActivity) context).Items.remove(position);
                ((System_messageActivity) context).adapter.chatList = ((System_messageActivity) context).Items;
                ((System_messageActivity) context).adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }
}
