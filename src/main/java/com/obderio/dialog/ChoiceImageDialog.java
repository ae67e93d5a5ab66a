/*
 * Offers a choice between taking a photo and picking a local image, then starts the matching
 * activity for result on the hosting Activity. The dialog is created once per instance and reused,
 * while its content view is rebuilt on every showChoicePicture call. onClick dismisses it and
 * either calls takePhoto, which stores the target file in the public imageUri for the caller to
 * read when the camera returns, or starts a GET_CONTENT picker. Results arrive at the Activity
 * under request code 2 for the camera, 19 for the picker on API 19 and later, and 18 below that.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obderio.R;
import com.obderio.constant.Constant;

import java.io.File;

/**
 * 拍照或选择本地图片对话框
 */
public class ChoiceImageDialog implements View.OnClickListener {

    private Context context;
    /**
     * Set by takePhoto just before the camera starts; it stays null until then and is replaced on
     * each capture.
     */
    public Uri imageUri;
    private static final int REQUEST_CODE2 = 2;
    private static final int SELECT_PIC = 18;
    private static final int SELECT_PIC_KITKAT = 19;

    private Dialog photodialog;

    public ChoiceImageDialog(Context context) {
        this.context = context;
    }

    /**
     * 选择照片
     */
    public void showChoicePicture() {
        // Lazily created and kept, so later calls reuse the same Dialog and only replace its
        // content.
        if (photodialog == null) {
            photodialog = new Dialog(context, R.style.dialog);
        }
        photodialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.take_photo, null);
        TextView take_picture = (TextView) view.findViewById(R.id.take_picture);
        TextView local_photo = (TextView) view.findViewById(R.id.local_photo);

        take_picture.setOnClickListener(this);
        local_photo.setOnClickListener(this);

        photodialog.setContentView(view);
        Window dialogWindow = photodialog.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Fixed fractions of the screen rather than wrap content: a 1080 x 1920 display gives 918
        // x 422 pixels, since (int)(1920 * 0.22) truncates 422.4.
        p.height = (int) (d.getHeight() * 0.22); // 高度设置为屏幕的0.22
        p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        // Unlike the confirm-style dialogs here, a tap outside closes this one.
        photodialog.setCanceledOnTouchOutside(true);
        dialogWindow.setAttributes(p);

        if (!photodialog.isShowing())
            photodialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_picture:
                if (photodialog != null) {
                    photodialog.dismiss();
                }
                takePhoto();

                break;
            case R.id.local_photo:
                if (photodialog != null) {
                    photodialog.dismiss();
                }
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Only JPEG images are requested from the picker.
                intent.setType("image/jpeg");

                // API level 19 is the split point; the request code tells the caller which result
                // path to expect.
                if (Build.VERSION.SDK_INT >= 19) {
                    ((Activity) context).startActivityForResult(intent, SELECT_PIC_KITKAT);
                } else {
                    ((Activity) context).startActivityForResult(intent, SELECT_PIC);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Without mounted external storage no intent is sent and only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定照片保存路径（SD卡），以当前时间命名
            File filePath = new File(Constant.imageCamare);
            // Creates the target directory and any missing parents before the camera writes into
            // it.
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            // The file name is the current time in milliseconds plus .jpg, so captures made in
            // different milliseconds get distinct files.
            imageUri = Uri.fromFile(new File(filePath, System.currentTimeMillis() + ".jpg"));
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            ((Activity) context).startActivityForResult(intent2, REQUEST_CODE2); // 采用ForResult打开
            ((Activity) context).overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
        } else {
            Toast.makeText(context, "确认SD卡已插入", Toast.LENGTH_LONG).show();
        }
    }
}
