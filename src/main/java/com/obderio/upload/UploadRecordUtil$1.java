/*
 * Handles the HTTP reply for a voice record upload and keeps the local chat message in step with
 * it. onStart builds a JpushMessageBean, marks it as sending and stores it through
 * ChatMessageUtil.addMessage. onSuccess and onFailure then update that same message by the msgId
 * captured in onStart. This means onStart must run before the other callbacks. State is shared
 * through the owning UploadRecordUtil's context, sessionId, messages list, dateFormat and
 * recordUrl.
 */
package com.obderio.upload;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obderio.application.MyApplication;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SqlExecutor;
import com.obderio.toast.ToastUtil;
import com.obderio.util.ChatMessageUtil;
import com.obderio.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

class UploadRecordUtil$1 extends AsyncHttpResponseHandler {
    /**
     * Null until onStart creates it.
     */
    JpushMessageBean message;
    /**
     * The local msg_id as it was first stored. onSuccess replaces the message's msg_id with the
     * server's value, so this copy is the key that finds the stored row.
     */
    float msgId;
    final UploadRecordUtil uploadRecordUtil;
    private final int recordTime;

    UploadRecordUtil$1(UploadRecordUtil uploadRecordUtil, int recordTime) {
        super();
        this.uploadRecordUtil = uploadRecordUtil;
        this.recordTime = recordTime;
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
        ToastUtil.show(this.uploadRecordUtil.context, "语音发送失败!");
        this.message.setIsSendFailed(1);
        this.message.setIsSending(0);
        ChatMessageUtil.updateMessage(this.uploadRecordUtil.context, this.message, this.msgId, null, this.uploadRecordUtil.sessionId);
    }

    @Override
    public void onStart() {
        this.message = new JpushMessageBean();
        // Formatted with the owner's dateFormat, so the order check below works at that format's
        // precision.
        String date = this.uploadRecordUtil.dateFormat.format(new Date());
        // Keep the new message after the last one in time order
        if (!(this.uploadRecordUtil.messages == null || this.uploadRecordUtil.messages.size() <= 0)) {
            long lastTime = TimeUtil.parseMillis(((JpushMessageBean) this.uploadRecordUtil.messages.getLast()).getDate());
            // Example: if now parses to a time before the last message's time T, the date becomes
            // T plus 1000 ms, re-formatted.
            if (TimeUtil.parseMillis(date) - lastTime < 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(lastTime + 1000);
                date = this.uploadRecordUtil.dateFormat.format(cal.getTime());
            }
        }
        this.message.setDate(date);
        this.message.setFrom(MyApplication.userId);
        this.message.setIsRead(1);
        // A temporary id from the current millis. onSuccess overwrites it with the server's id.
        this.message.setId(String.valueOf(System.currentTimeMillis()));
        this.message.setRecordUrl(this.uploadRecordUtil.recordUrl);
        this.message.setRecordTime(this.recordTime);
        // Example: last msg_id 3.05 gives 3.06 in float precision. An empty or absent list gives 0.01.
        if (this.uploadRecordUtil.messages != null && this.uploadRecordUtil.messages.size() > 0) {
            this.message.setMsg_id(0.01f + ((JpushMessageBean) this.uploadRecordUtil.messages.getLast()).getMsg_id());
        } else {
            this.message.setMsg_id(0.01f);
        }
        // Captured here, before the server reply can change it.
        this.msgId = this.message.getMsg_id();
        this.message.setMsg_type("5000");
        this.message.setSessionId(this.uploadRecordUtil.sessionId);
        this.message.setIsSendFailed(0);
        this.message.setIsSending(1);
        this.message.setContent("[语音]");
        // Stored before the upload finishes, so the chat shows the message at once as sending.
        ChatMessageUtil.addMessage(this.uploadRecordUtil.context, this.message);
    }

    @Override
    public void onSuccess(int arg0, Header[] arg1, byte[] result) {
        // The reply body is decoded with the platform default charset and parsed as a JSON object.
        JSONObject object = JSONObject.parseObject(new String(result));
        // On this code the server's id, msg_id, recipient and first attachment key replace the
        // local values.
        if ("10000".equals(object.getString("code"))) {
            JSONObject resultObj = object.getJSONObject("result");
            String id = resultObj.getString("id");
            float msg_id = resultObj.getFloatValue("msg_id");
            String to = resultObj.getString("to");
            // Expects an attachment array with at least one element and reads only its first
            // file_key.
            String file_key = resultObj.getJSONArray("attachment").getJSONObject(0).getString("file_key");
            this.message.setId(id);
            this.message.setIsRead(1);
            this.message.setMsg_id(msg_id);
            this.message.setSessionId(this.uploadRecordUtil.sessionId);
            this.message.setTo(to);
            this.message.setAttachment(file_key);
            this.message.setIsSendFailed(0);
            this.message.setIsSending(0);
            this.message.setShield(0);
            // Uses the old msgId, not the new msg_id, so the row added in onStart is the one
            // updated.
            ChatMessageUtil.updateMessage(this.uploadRecordUtil.context, this.message, this.msgId, null, this.uploadRecordUtil.sessionId);
        } else if ("30001".equals(object.getString("code"))) {
            JSONObject resultObj = object.getJSONObject("result");
            // If the result object is absent, nothing is updated and the message stays marked as
            // sending.
            if (resultObj != null) {
                int shield = resultObj.getIntValue("shield");
                if (this.message != null) {
                    this.message.setIsSendFailed(0);
                    this.message.setIsSending(0);
                    this.message.setShield(1);
                    SqlExecutor.execSql("update Session set shield=" + shield + " where sessionId='"
                            + String.valueOf(this.uploadRecordUtil.sessionId).replace("'", "''") + "'");
                    ChatMessageUtil.updateMessage(this.uploadRecordUtil.context, this.message, this.msgId, null, this.uploadRecordUtil.sessionId);
                }
            }
        } else {
            // For any other code the stored message is marked failed and the server message is
            // shown.
            ToastUtil.show(this.uploadRecordUtil.context, object.getString("message"));
            this.message.setIsSendFailed(1);
            this.message.setIsSending(0);
            ChatMessageUtil.updateMessage(this.uploadRecordUtil.context, this.message, this.msgId, null, this.uploadRecordUtil.sessionId);
        }
    }
}
