/*
 * Composes and publishes a text post with an optional cropped photo, an anonymous avatar, an emoji
 * panel and a vote flag. onCreate binds the views, sets the avatar and a grey submit style, then
 * wires the listeners, and the text watcher restyles and enables submit once the trimmed content
 * is non-blank. Images come back through onActivityResult and go through CropImageActivity. The
 * cropped result is read from the application-wide photoBitmap, which, with
 * MyApplication.bitmapByte, is the shared state that submitCasulTalk uploads and recycleBitmap
 * releases. A successful post opens System_alerts_Activity with the returned feed id and finishes;
 * the back, remind and onDestroy paths also release the shared bitmap.
 */
package com.obderio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.dialog.AnonymousHeadDialog;
import com.obderio.dialog.ChangeToVoteDialog;
import com.obderio.dialog.ChoiceImageDialog;
import com.obderio.dialog.GiveUpHintDialog;
import com.obderio.dialog.WaitDialog;
import com.obderio.emoji.EmojiEditText;
import com.obderio.emoji.EmojiconGridFragment;
import com.obderio.emoji.EmojiconsFragment;
import com.obderio.emojiicon.emoji.Emojicon;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.BitmapUtil;
import com.obderio.util.ExressionPanelUtil;
import com.obderio.util.FaceUtil;
import com.obderio.util.ImageSize;
import com.obderio.util.InputMethodUtil;
import com.obderio.util.StringUtil;

import org.apache.http.Header;

//随便聊聊
public class CasualTalkActivity extends FragmentActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private EmojiEditText talkContent;// 内容
    private TextView submit;// 提交
    private ImageView back, photo;// 选择图片
    private ImageView imageLook;// 预览图片
    private TextView remind;//让人提醒
    private RelativeLayout screen_foucs;// 聚焦
    private CheckBox the_vote;// 投票
    private TextView vote_text;// 投票
    private ImageView expression_bottom;// 表情
    private ImageView random_head_iv;// 随机头像
    private FrameLayout layout;//碎片布局
    private FrameLayout random_head_fr;// 随机头像页面

    /**
     * Recreated on every Photo tap, so the camera branch of onActivityResult reads the imageUri of
     * the dialog from the most recent tap.
     */
    private ChoiceImageDialog choiceImageDialog;
    private HttpClientUtil http;
    private RequestParams rp;
    /**
     * Copy of the vote checkbox state, updated 300 ms after each change; a vote_text tap reads it
     * to decide which way to flip the checkbox.
     */
    private Boolean isVote = false;

    /**
     * Compared against resultCode, not requestCode, in the preview branch of onActivityResult.
     */
    private static final int PICTURE_RESULT = 5;
    /**
     * Request code used when launching CropImageActivity for both camera and gallery images; its
     * OK result means the cropped image is expected in photoBitmap.
     */
    private static final int PICTURE_CROP = 6;

    private static final int REQUEST_CODE4 = 4;
    private static final int REQUEST_CODE2 = 2;

    /**
     * Results with SELECT_PIC resolve their URI with BitmapUtil.selectImage, those with
     * SELECT_PIC_KITKAT with BitmapUtil.getPath; both then go to cropping.
     */
    private static final int SELECT_PIC = 18;
    private static final int SELECT_PIC_KITKAT = 19;

    /**
     * True while the expression button has the emoji panel open; it decides show or hide on the
     * next tap and which icon the button carries.
     */
    private boolean isClick = false;

    private WaitDialog dialog = null;
    /**
     * Cleared by the response handler's onCancel; when false, a success response still recycles
     * the image and hides the preview but neither opens the next screen nor finishes.
     */
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature above has to be requested before setContentView, since Android
        // rejects window feature requests once content is set.
        setContentView(R.layout.news_release);
        // Registers this activity with ScreenManager; each exit path below removes it from
        // ScreenManager.allActivityList before finishing.
        ScreenManager.addToManager(this);
        // findView must run first because initData and setListener dereference the fields it
        // assigns.
        findView();
        initData();
        setListener();
        ExressionPanelUtil.getInstance().addPressionPanel(CasualTalkActivity.this);
    }

    private void findView() {
        talkContent = (EmojiEditText) findViewById(R.id.Content);
        // Adds 9 px of extra spacing between lines with a multiplier of 1.0.
        talkContent.setLineSpacing(9, 1.0f);
        submit = (TextView) findViewById(R.id.new_release_submit);
        back = (ImageView) findViewById(R.id.back);
        photo = (ImageView) findViewById(R.id.Photo);
        imageLook = (ImageView) findViewById(R.id.photo_preview);
        remind = (TextView)findViewById(R.id.remind);//让人提醒
        screen_foucs = (RelativeLayout) findViewById(R.id.screen_foucs);
        the_vote = (CheckBox) findViewById(R.id.the_vote);
        vote_text = (TextView) findViewById(R.id.vote_text);
        expression_bottom = (ImageView) findViewById(R.id.expression_bottom);
        random_head_iv = (ImageView) findViewById(R.id.random_head_iv);
        // 表情页面
        layout = (FrameLayout) findViewById(R.id.containers_fragment);
        random_head_fr = (FrameLayout) findViewById(R.id.random_head_fr);
    }

    private void initData() {
        // -1 marks that no anonymous avatar is stored, so the default drawable is shown; any other
        // value is mapped to a drawable through FaceUtil.getResources.
        int resId = MyApplication.ownerInfo.getAnonymousAvatar();
        if (resId == -1) {
            random_head_iv.setImageResource(R.drawable.random_head);
        } else {
            random_head_iv.setImageResource(FaceUtil.getResources(resId));
        }
        ImageSize.initImage(CasualTalkActivity.this, imageLook);
        // Starts with the same grey styling the text watcher applies to blank content.
        submit.setTextColor(Color.parseColor("#888888"));
        submit.setBackgroundColor(Color.parseColor("#dddddd"));
    }

    private void setListener() {
        photo.setOnClickListener(this);
        back.setOnClickListener(this);
        random_head_fr.setOnClickListener(this);
        remind.setOnClickListener(CasualTalkActivity.this);//让人提醒
        screen_foucs.setOnClickListener(CasualTalkActivity.this);
        expression_bottom.setOnClickListener(CasualTalkActivity.this);
        talkContent.setOnClickListener(CasualTalkActivity.this);
        imageLook.setOnClickListener(CasualTalkActivity.this);
        vote_text.setOnClickListener(CasualTalkActivity.this);

        the_vote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 隐藏软键盘
                if (InputMethodUtil.isShow(CasualTalkActivity.this)) {
                    InputMethodUtil.hideKeyBoard(CasualTalkActivity.this);
                }
                // Captured copy so the delayed Runnable can read the checked state.
                final boolean finalisChecked = isChecked;

                // isVote changes only when this runs 300 ms later; until then it still holds the
                // previous state.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (finalisChecked) {
                            isVote = true;
                            new ChangeToVoteDialog(CasualTalkActivity.this).showDialog();
                        } else {
                            isVote = false;
                        }
                    }
                }, 300);

            }
        });

        talkContent.addTextChangedListener(textWatcher);
        submit.setOnClickListener(CasualTalkActivity.this);
    }

    // 内容监听
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Uses 16 sp once there is non-whitespace text and 14 sp for empty or whitespace-only
            // content.
            if (!talkContent.getText().toString().trim().equals("")) {
                talkContent.setTextSize(16);
            } else {
                talkContent.setTextSize(14);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Trimming makes whitespace-only content count as empty, so "   " keeps submit
            // disabled and grey, while "hi" turns it orange on white and the text dark grey.
            if (!StringUtil.isNullOrEmpty(talkContent.getText().toString().trim())) {
                submit.setClickable(true);
                submit.setEnabled(true);
                submit.setTextColor(Color.parseColor("#FF6633"));
                submit.setBackgroundColor(Color.parseColor("#ffffff"));

                talkContent.setTextColor(Color.parseColor("#333333"));

            } else {
                submit.setClickable(false);
                submit.setEnabled(false);
                talkContent.setTextColor(Color.parseColor("#000000"));
                submit.setTextColor(Color.parseColor("#888888"));
                submit.setBackgroundColor(Color.parseColor("#dddddd"));
            }
        }
    };

    // 提交逻辑
    private void submitCasulTalk() {
        // Disabled first so a second tap cannot send a duplicate post while this one is pending;
        // onFailure and the non-success branch turn it back on.
        submit.setEnabled(false);
        // The shared WaitDialog is bound to this activity and dismissed in the response handler's
        // onFinish.
        dialog = WaitDialog.getInstance().setContext(CasualTalkActivity.this);
        dialog.showDialog();
        http = HttpClientUtil.getHttpClientInstance().setContext(CasualTalkActivity.this);

        AddParams params = AddParams.getInstance();
        String is_vote;
        // The vote flag sent is read from the checkbox itself, as "1" or "0", not from isVote.
        if (the_vote.isChecked()) {
            is_vote = "1";
        } else {
            is_vote = "0";
        }

        boolean isUploadImage = false;
        // 根据是否有图片创建访问参数
        if (imageLook.getVisibility() == View.VISIBLE && MyApplication.getApplication().photoBitmap != null
                && !MyApplication.getApplication().photoBitmap.isRecycled()) {
            isUploadImage = true;
            rp = params.addSendMessageParams("0", null, "", talkContent.getText().toString().trim(), is_vote,
                    isUploadImage, MyApplication.bitmapByte, MyApplication.getApplication().photoBitmap.getWidth(),
                    MyApplication.getApplication().photoBitmap.getHeight());
        } else {

            // Without an image the same fields are sent with null bytes and a 0 by 0 size.
            rp = params.addSendMessageParams("0", null, "", talkContent.getText().toString().trim(), is_vote, isUploadImage, null, 0, 0);

        }

        // Posts to feeds/create with the app token and location; every callback lands in
        // responseHandler.
        http.postWithHeaderAndParamsAndLoc("feeds/create", MyApplication.token, MyApplication.location, rp, responseHandler, false);
    }

    // 响应数据处理
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFinish() {
            // Runs after either onSuccess or onFailure, so the wait dialog closes on both
            // outcomes.
            super.onFinish();
            dialog.dismisssDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            submit.setEnabled(true);
            ShowToast.showToastMsg(getApplicationContext(), "网络连接失败,请检查网络");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // 解析json数据
            String json;
            // Decodes the body with the platform default charset before parsing it as JSON.
            json = new String(responseBody);
            JSONObject object = JSONObject.parseObject(json);
            String code = object.getString("code");
            if ("10000".equals(code)) {// 发布成功
                submit.setEnabled(false);
                // Releases the uploaded bitmap and clears bitmapByte so the shared image state is
                // empty for the next composer.
                recycleBitmap(MyApplication.getApplication().photoBitmap);
                imageLook.setVisibility(View.GONE);
                if (flag) {
                    Intent intent = new Intent(CasualTalkActivity.this, System_alerts_Activity.class);
                    // The server's result field is passed on as the feedId extra.
                    intent.putExtra("feedId", object.getString("result"));
                    startActivity(intent);
                    ScreenManager.allActivityList.remove(CasualTalkActivity.this);
                    finish();
                    overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
                }
            } else {
                submit.setEnabled(true);
                // For any other code the server's message is shown and submit is enabled again so
                // the user can retry.
                ShowToast.showToastMsg(getApplicationContext(), object.getString("message"));
            }

        }

        @Override
        public void onCancel() {
            // Stops the success branch from navigating if a cancelled request still completes.
            flag = false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This reads the URI kept by the ChoiceImageDialog created on the last Photo tap. Any
        // exception here is printed and shown as a failure toast, which leaves no preview.
        if (requestCode == REQUEST_CODE2 && resultCode == RESULT_OK) {

            try {
                // The camera branch passes the file path of the dialog's imageUri to the cropper;
                // an empty path gets the failure toast instead.
                if (!StringUtil.isNullOrEmpty(choiceImageDialog.imageUri.getPath())) {
                    Intent intent;
                    intent = new Intent(CasualTalkActivity.this, CropImageActivity.class);
                    intent.putExtra("path", choiceImageDialog.imageUri.getPath());
                    startActivityForResult(intent, PICTURE_CROP);
                } else {
                    ShowToast.showToastMsg(CasualTalkActivity.this, "获取图片失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ShowToast.showToastMsg(CasualTalkActivity.this, "获取图片失败");
            }

        } else if (requestCode == PICTURE_CROP && resultCode == RESULT_OK) {

            // The crop result intent is not read; the cropped image is taken from photoBitmap, and
            // if it is missing or recycled the preview stays hidden, so submit will not upload an
            // image.
            if (null != MyApplication.getApplication().photoBitmap && !MyApplication.getApplication().photoBitmap.isRecycled()) {
                imageLook.setVisibility(View.VISIBLE);
                imageLook.setImageBitmap(MyApplication.getApplication().photoBitmap);
            } else {
                imageLook.setVisibility(View.GONE);
            }
        } else if (requestCode == REQUEST_CODE4 && resultCode == PICTURE_RESULT) {
            if (data != null) {
                // PictureGuideActivity returns msg "delete" when the user removes the photo, which
                // releases it and hides the preview.
                if (data.getStringExtra("msg").equals("delete")) {
                    recycleBitmap(MyApplication.getApplication().photoBitmap);
                    imageLook.setVisibility(View.GONE);
                }
            }

        } else if (requestCode == SELECT_PIC && resultCode == RESULT_OK) {// 相册选图

            if (data != null) {
                Uri uri = data.getData();
                // Turns the picked content URI into a file path for CropImageActivity; an empty
                // path gets the failure toast.
                String path = BitmapUtil.selectImage(CasualTalkActivity.this, uri);
                if (!StringUtil.isNullOrEmpty(path)) {
                    Intent intent;
                    intent = new Intent(CasualTalkActivity.this, CropImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, PICTURE_CROP);
                } else {
                    ShowToast.showToastMsg(CasualTalkActivity.this, "获取图片失败");
                }
            }

        } else if (requestCode == SELECT_PIC_KITKAT && resultCode == RESULT_OK) {// 相册选图
            if (data != null) {
                Uri uri = data.getData();
                String path = BitmapUtil.getPath(CasualTalkActivity.this, uri);
                if (!StringUtil.isNullOrEmpty(path)) {
                    Intent intent;
                    intent = new Intent(CasualTalkActivity.this, CropImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, PICTURE_CROP);
                } else {
                    ShowToast.showToastMsg(CasualTalkActivity.this, "获取图片失败");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: // 返回
                // Leaves at once only when there is neither a visible preview nor non-blank text;
                // otherwise GiveUpHintDialog asks first. onBackPressed uses the same rule.
                if (imageLook.getVisibility() != View.VISIBLE && StringUtil.isNullOrEmpty(talkContent.getText().toString().trim())) {
                    ScreenManager.allActivityList.remove(this);
                    finish();
                    overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
                } else {
                    new GiveUpHintDialog(CasualTalkActivity.this).showDialog();
                }
                break;
            case R.id.Photo:// 添加照片
                // A new dialog per tap, which replaces the one whose imageUri the camera result
                // reads.
                choiceImageDialog = new ChoiceImageDialog(CasualTalkActivity.this);
                choiceImageDialog.showChoicePicture();
                break;
            case R.id.remind://让人提醒
                // Drops the attached photo and this draft, then switches to Leave_messageActivity
                // and finishes this screen.
                recycleBitmap(MyApplication.getApplication().photoBitmap);
                imageLook.setVisibility(View.GONE);
                Intent intent = new Intent(this,Leave_messageActivity.class);
                startActivity(intent);
                ScreenManager.allActivityList.remove(this);
                finish();
                overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
                break;
            case R.id.random_head_fr:// 随机头像
                // The dialog is given the avatar view so the chosen avatar can be shown in it.
                AnonymousHeadDialog airAnonymousHeadDialog = new AnonymousHeadDialog(CasualTalkActivity.this, random_head_iv);
                airAnonymousHeadDialog.show();
                break;
            case R.id.expression_bottom:// 表情
                // Focuses the text field first so emoji input from the panel goes into it.
                talkContent.requestFocus();
                talkContent.setFocusable(true);
                if (isClick) {
                    ExressionPanelUtil.getInstance().hidePressionPanel(CasualTalkActivity.this, layout);
                    // Closing the panel also toggles the soft keyboard through InputMethodUtil.
                    InputMethodUtil.hideOrShowSoftInput(CasualTalkActivity.this);
                    expression_bottom.setImageResource(R.drawable.expression_bottom);
                    isClick = false;
                } else {
                    ExressionPanelUtil.getInstance().showPressionPanel(CasualTalkActivity.this, layout);
                    expression_bottom.setImageResource(R.drawable.input_panel);
                    isClick = true;
                }
                break;
            case R.id.Content:// 输入内容框
                // Tapping the text field closes the emoji panel and restores the emoji icon so the
                // next expression tap opens the panel again.
                ExressionPanelUtil.getInstance().hidePressionPanel(CasualTalkActivity.this, layout);
                if (isClick) {
                    expression_bottom.setImageResource(R.drawable.expression_bottom);
                    isClick = false;
                }
                break;
            case R.id.screen_foucs:// 任意位置点击就不显示表情
                // A tap on the background container hides both the keyboard and the emoji panel.
                InputMethodUtil.hideKeyBoard(CasualTalkActivity.this);
                ExressionPanelUtil.getInstance().hidePressionPanel(CasualTalkActivity.this, layout);
                break;
            case R.id.new_release_submit:
                // 提交发布
                submitCasulTalk();
                break;
            case R.id.photo_preview:// 图片预览
                // Opens the full preview only for a live bitmap; its result comes back with
                // REQUEST_CODE4 and may ask for deletion.
                if (MyApplication.getApplication().photoBitmap != null && !MyApplication.getApplication().photoBitmap.isRecycled()) {
                    Intent picture = new Intent(CasualTalkActivity.this, PictureGuideActivity.class);
                    startActivityForResult(picture, REQUEST_CODE4);
                } else {
                    ShowToast.showToastMsg(CasualTalkActivity.this, "图片不存在");
                }

                break;
            case R.id.vote_text:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Asks the input method manager whether it is active and, if so, hides the
                // keyboard from the tapped view's window.
                boolean isOpen = imm.isActive();
                //隐藏键盘
                if (isOpen) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                // After 200 ms the checkbox is set to the opposite of isVote. For example, with
                // isVote false, setChecked(true) fires the checkbox listener, which 300 ms later
                // sets isVote true and shows ChangeToVoteDialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVote) {
                            the_vote.setChecked(false);
                        } else {
                            the_vote.setChecked(true);
                        }
                    }
                }, 200);
                break;
        }
    }

    /**
     * 回收BitMap
     */
    private void recycleBitmap(Bitmap bitmap) {
        // Skips null or already recycled bitmaps, so repeated calls are harmless. The photoBitmap
        // reference itself stays set, which is why the other checks test isRecycled().
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // bitmapByte is cleared whatever bitmap is passed, so the upload bytes never outlive the
        // released image.
        if (null != MyApplication.bitmapByte) {
            MyApplication.bitmapByte = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared image and cancels outstanding HttpClientUtil requests before the
        // activity goes away.
        recycleBitmap(MyApplication.getApplication().photoBitmap);
        HttpClientUtil.getInstance().cancelAllRequests(true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same leave-or-confirm rule as the back button: with no visible preview and blank text
        // the screen closes, otherwise the give-up dialog is shown.
        if (imageLook.getVisibility() != View.VISIBLE && StringUtil.isNullOrEmpty(talkContent.getText().toString().trim())) {
            ScreenManager.allActivityList.remove(this);
            finish();

            overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
        } else {
            // 放弃编辑提示
            new GiveUpHintDialog(CasualTalkActivity.this).showDialog();
        }
    }

    //统计页面

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page statistics need onResume and onPause reported as a pair for each visit.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The emoji panel's backspace deletes from talkContent through EmojiconsFragment.
        EmojiconsFragment.backspace(talkContent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji into talkContent through EmojiconsFragment, which fires the
        // text watcher and can enable submit.
        EmojiconsFragment.input(talkContent, emojicon);
    }
}
