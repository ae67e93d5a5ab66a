/*
 * Shows a confirm dialog for raising a dispute on a feed item and, on confirmation, posts the
 * dispute to the server. Both show methods inflate the same appeal layout, wire cancel to dismiss
 * and confirm to dismiss then setComplaint, and hand sizing and showing to setDialogAttribute.
 * setComplaint shows a shared wait dialog and posts the item id. On a success code it marks the
 * shared bean as complaining, updates views on the hosting activity and opens the complaint screen
 * for feedId. The context must be an Activity, and for the success path a Talk_about_Activity.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.activity.ComplainActivity;
import com.obderio.activity.Talk_about_Activity;
import com.obderio.application.MyApplication;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;

import org.apache.http.Header;

/**
 * 申诉、举报对话框
 */
public class AppealDialog {

    private Context context;
    private HttpClientUtil http;
    /**
     * Shared with the caller: its complaining flag gates showAppealDialog and is set to true after
     * a successful dispute, so a later call on the same bean shows nothing.
     */
    private FirstPageDataBean bean;
    /**
     * Only passed on to ComplainActivity as the feedId extra after success; the request itself
     * sends bean.getId().
     */
    String feedId;
    String targetName;
    public AppealDialog(Context context, HttpClientUtil http, FirstPageDataBean bean, String targetName, String feedId) {
        this.context = context;
        this.http = http;
        this.bean = bean;
        this.targetName = targetName;
        this.feedId = feedId;
    }


    /**
     * 一些操作合法性判断
     **/
    public void showAppealDialog() {

        // Guard: when the item is already under dispute the method returns without inflating or
        // showing anything.
        if (!bean.getComplaining()) {
            View view = LayoutInflater.from(context).inflate(R.layout.appeal, null);
            Button cancel = (Button) view.findViewById(R.id.Cancel);
            Button appeal = (Button) view.findViewById(R.id.bt_appeal);

            final Dialog dialog = new Dialog(context, R.style.dialog);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            appeal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The confirm dialog closes before the request starts; the outcome is handled
                    // entirely in setComplaint's callbacks.
                    setComplaint(bean.getId(), targetName);
                }
            });
            setDialogAttribute(dialog, view);
        }
    }

    /**
     * Same flow as showAppealDialog with a relabelled button and message, but gated on the item
     * not being destroyed rather than on the complaining flag; it sends the same set_complain
     * request.
     */
    public void showDestroyToAppealDialog() {

        View view = LayoutInflater.from(context).inflate(R.layout.appeal, null);
        Button cancel = (Button) view.findViewById(R.id.Cancel);
        Button appeal = (Button) view.findViewById(R.id.bt_appeal);
        appeal.setText("立即争议");
        TextView appealContent = (TextView) view.findViewById(R.id.content_appeal);
        appealContent.setText("发起争议并获至少五人支持\n您才可以销毁这个说说条目");
        final Dialog dialog = new Dialog(context, R.style.dialog);
        // When the item is already destroyed, the view built above is discarded and no dialog
        // appears.
        if (!bean.isDestroyed()) {
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            appeal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    setComplaint(bean.getId(), targetName);
                }
            });
            setDialogAttribute(dialog, view);
        }
    }


    /**
     * 设置dialog宽高属性
     *
     * @param dialog
     * @param view
     */
    private void setDialogAttribute(Dialog dialog, View view) {
        dialog.setCancelable(true);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Casts the context to Activity to read the screen size, so a non-Activity context throws
        // ClassCastException here.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        // Example: a display 1080 pixels wide gives a dialog width of (int)(1080 * 0.85) = 918.
        p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        // Back still closes the dialog because setCancelable(true) above; only taps outside are
        // ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialogWindow.setAttributes(p);
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * 申诉
     *
     * @param msgId
     * @param targetName
     */
    private void setComplaint(String msgId, final String targetName) {
        AddParams params;
        params = AddParams.getInstance();
        RequestParams rp = params.addSetOrSupportComplainParams(msgId);
        // The wait dialog comes from a shared instance and is dismissed in onFinish, which runs
        // after either onSuccess or onFailure.
        final WaitDialog dialog = WaitDialog.getInstance().setContext(context);
        dialog.showDialog();
        http.postWithHeaderAndParams("feeds/set_complain", MyApplication.token, rp, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The response body is parsed as a JSON object; only the code string 10000 is
                // taken as success, and any other code shows the server's message field.
                JSONObject object = JSONObject.parseObject(new String(response));
                if ("10000".equals(object.getString("code"))) {
                    // Marking the bean keeps later showAppealDialog calls from offering the
                    // dispute again.
                    bean.setComplaining(true);
                    ((Talk_about_Activity) context).isComplainOrComment.setVisibility(View.VISIBLE);
                    ((Talk_about_Activity) context).complainImageView.setImageResource(R.drawable.complain_gray_details);
                    ((Talk_about_Activity) context).inviteHint.setText(targetName + "已提出争议。如有5人支持，本条将被销毁");
                    ShowToast.showToastMsg(context, "争议成功!");
                    // After success the complaint screen opens for the feedId given to the
                    // constructor.
                    Intent intent = new Intent(context, ComplainActivity.class);
                    intent.putExtra("feedId", feedId);
                    context.startActivity(intent);

                } else {
                    ShowToast.showToastMsg(context, object.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network or HTTP failure leaves the bean and the activity views untouched.
                ShowToast.showToastMsg(context, "争议失败");

            }

            @Override
            public void onFinish() {
                dialog.dismisssDialog();
            }
        });
    }
}
