/*
 * Shows another user's home page, reached from a friend-circle avatar, with three tabs on one
 * radio group: a comment composer, the user's activity feed and private messages. Intent extras
 * name, mobile and position pick the first tab. Fragments are added to one container on first use
 * and switched by hide/show transactions, with fragmentList holding those to hide. The sendMsg
 * callback opens praise, scorn or love sub-pages over the feed and sets Msg to "child" so back
 * returns to the feed. transferMsg arms the submit button and releaseComment posts to
 * feeds/create.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.actionBar.ActionFragment;
import com.obderio.actionBar.CommentFragment;
import com.obderio.actionBar.LoveFragment;
import com.obderio.actionBar.PraiseFragment;
import com.obderio.actionBar.PriMsgFragment;
import com.obderio.actionBar.ScornFragment;
import com.obderio.application.MyApplication;
import com.obderio.dialog.AnonymousHeadDialog;
import com.obderio.dialog.GiveUpHintDialog;
import com.obderio.dialog.RenameDialog;
import com.obderio.dialog.WaitDialog;
import com.obderio.emoji.EmojiconGridFragment;
import com.obderio.emoji.EmojiconsFragment;
import com.obderio.emojiicon.emoji.Emojicon;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.FaceUtil;
import com.obderio.util.InputMethodUtil;
import com.obderio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 *
 * 朋友圈 -> 点击头像 ->他人主页
 *
 */
public class PersonActivity extends FragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        CommentFragment.CallbackListener,View.OnClickListener,
        ActionFragment.ActionCallbackListener {
    /**
     * Child index 0 is the comment tab, 1 the feed and 2 private messages; init and the handler
     * select tabs by these indexes.
     */
    private RadioGroup mRadioGroup;
    private Button submit;
    private ActionFragment actionFragment = null;
    private CommentFragment commentFragment = null;
    private PriMsgFragment priMsgFragment;
    private PraiseFragment praiseFragment;
    private ScornFragment scornFragment;
    private LoveFragment loveFragment;
    /**
     * Read from the "position" extra with default -1: 1 opens the feed, 3 opens private messages,
     * and any other value opens the comment tab.
     */
    private int position = -1;
    private FragmentTransaction transaction;
    /**
     * Text captured when submit is clicked, kept so onActivityResult can resend it after the
     * relationship or rename screens return.
     */
    private String name, phone, mycontent = "";
    private ImageView anonymousHead, back;
    private TextView personName;
    /**
     * imageBmp is the shared photo captured at submit time, for resending; bitmap is only read for
     * the upload's width and height.
     */
    private Bitmap imageBmp = null, bitmap;
    /**
     * Every fragment circleShowFragment hides before showing one. init seeds the three tab
     * fragments, and the sub-page fragments are appended when first created.
     */
    private List<Fragment> fragmentList;
    /**
     * "child" while a praise, scorn or love sub-page is shown, so back and the back key return to
     * the feed; any tab change resets it to "".
     */
    private String Msg = "";
    /**
     * Tab last shown by this activity: 0 comment, 1 feed, 2 private messages. jump hands it to the
     * handler to restore the previous tab.
     */
    private int tempPosition;
    /**
     * Set only by getSessionInfo's response: true when the server answers code 10000 with a
     * non-null result. When true, the private message tab opens System_messageActivity instead of
     * the fragment. Until the response arrives it stays false.
     */
    private boolean flag = false;
    private LinearLayout screen_touch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Each finishing path below removes this activity from ScreenManager.allActivityList
        // before finish so the manager's list stays in step.
        ScreenManager.addToManager(this);
        // Only "action.title" is acted on by the receiver; the receiver is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.image");
        intentFilter.addAction("action.title");
        registerReceiver(broadcastReceiver, intentFilter);

        // findView must run first because init uses the views. The checked-change listener is
        // attached after init checks the starting tab, so that programmatic check does not fire a
        // second fragment transaction.
        findView();
        init();
        setupWidgets();
    }

    private void findView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.news_radioGroup);
        submit = (Button) findViewById(R.id.set_up);
        anonymousHead = (ImageView) findViewById(R.id.random_head_iv);
        personName = (TextView) findViewById(R.id.personName);
        back = (ImageView) findViewById(R.id.back);
        screen_touch = (LinearLayout)findViewById(R.id.screen_touch);
        back.setOnClickListener(this);
        screen_touch.setOnClickListener(this);
        anonymousHead.setOnClickListener(this);
    }

    /**
     * 接收 名称
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the shown name with the broadcast one; sendMsg's "finish" branch sends this
            // same action carrying the current name.
            if (intent.getAction().equals("action.title")) {
                if (intent != null) {
                    name = intent.getStringExtra("name");
                    personName.setText(name);
                }
            }
        }
    };

    /**
     * 初始化控件
     */
    public void init() {
        fragmentList = new ArrayList<Fragment>();
        actionFragment = new ActionFragment();
        priMsgFragment = new PriMsgFragment();
        commentFragment = new CommentFragment();
        fragmentList.add(actionFragment);
        fragmentList.add(priMsgFragment);
        fragmentList.add(commentFragment);
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("mobile");
        position = getIntent().getIntExtra("position", -1);
        // One transaction adds only the starting fragment; the other tabs are added later when
        // their isAdded check fails.
        transaction = getSupportFragmentManager().beginTransaction();
        anonymousHead.setImageResource(FaceUtil.getResources(MyApplication.ownerInfo.getAnonymousAvatar()));

        // Position 3 skips the session lookup, so flag stays false and the private message tab
        // keeps using the fragment.
        if (position != 3) {
            getSessionInfo(phone);
        }

        // Feed start: tab 1 is checked, and submit is hidden because only the comment tab posts.
        if (position == 1) {
            ((RadioButton) mRadioGroup.getChildAt(1)).setChecked(true);
            tempPosition = 1;
            submit.setVisibility(View.GONE);
            transaction.add(R.id.fragment_container, actionFragment).show(actionFragment);
        } else if (position == 3) {
            // Private message start records 2, which the handler ignores, so jump never restores a
            // tab from here.
            tempPosition = 2;
            ((RadioButton) mRadioGroup.getChildAt(2)).setChecked(true);
            submit.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("mobile", phone);
            priMsgFragment.setArguments(bundle);
            transaction.add(R.id.fragment_container, priMsgFragment).show(priMsgFragment);
        } else {
            // Default start is the comment tab, with submit visible and the name passed as the
            // fragment argument.
            tempPosition = 0;
            submit.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            commentFragment.setArguments(bundle);
            transaction.add(R.id.fragment_container, commentFragment).show(commentFragment);
        }
        if (!StringUtil.isNullOrEmpty(name)) {
            personName.setText(name);
        }
        transaction.commit();
        // Submit starts grey and stays so until transferMsg(true, ...) arms it.
        submit.setTextColor(Color.parseColor("#888888"));
        submit.setBackgroundColor(Color.parseColor("#dddddd"));
    }

    /**
     * 装载控件
     */
    public void setupWidgets() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A fresh transaction per change; each show method commits it itself.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Msg = "";
                switch (checkedId) {
                    case R.id.news_coverStory:// 问读
                        submit.setVisibility(View.VISIBLE);
                        showCommentFragment(ft);
                        break;

                    case R.id.news_keepPa:// 动态
                        submit.setVisibility(View.GONE);
                        showActionFragment(ft);
                        InputMethodUtil.hideKeyBoard(PersonActivity.this);
                        break;

                    case R.id.news_lionLaughed:// 私信
                        submit.setVisibility(View.GONE);
                        InputMethodUtil.hideKeyBoard(PersonActivity.this);
                        // If a session exists, a separate chat screen opens instead of the
                        // fragment.
                        if (flag) {
                            jump();
                        } else {
                            showPriMsgFragment(ft);
                        }
                        break;
                }
            }
        });

    }

    /**
     * 问读 评论
     *
     * @param ft
     */
    private void showCommentFragment(FragmentTransaction ft) {
        // Sub-pages could be showing over the feed, so they are hidden before the comment fragment
        // appears.
        tempPosition = 0;
        if (loveFragment != null && loveFragment.isAdded()) {
            ft.hide(loveFragment);
        }
        if (scornFragment != null && scornFragment.isAdded()) {
            ft.hide(scornFragment);
        }
        if (praiseFragment != null && praiseFragment.isAdded()) {
            ft.hide(praiseFragment);
        }
        // First visit adds the fragment with the name argument; arguments are set only before
        // adding, and later visits reuse the instance.
        if (!commentFragment.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            commentFragment.setArguments(bundle);
            ft.hide(actionFragment).hide(priMsgFragment).add(R.id.fragment_container, commentFragment).show(commentFragment).commitAllowingStateLoss();
        } else {
            // Already added: circleShowFragment hides every listed fragment and shows this one.
            circleShowFragment(ft, commentFragment);
        }
    }

    /**
     * 动态
     *
     * @param ft
     */
    private void showActionFragment(FragmentTransaction ft) {
        tempPosition = 1;
        if (actionFragment == null) {
            actionFragment = new ActionFragment();
            fragmentList.add(actionFragment);
        }
        // First visit adds the feed after hiding the other two base fragments.
        if (!actionFragment.isAdded()) {
            fragmentList.add(actionFragment);
            ft.hide(commentFragment).hide(priMsgFragment).add(R.id.fragment_container, actionFragment).show(actionFragment).commitAllowingStateLoss();
        } else {
            circleShowFragment(ft, actionFragment);
        }
    }

    /**
     * 私信 聊天
     *
     * @param ft
     */
    private void showPriMsgFragment(FragmentTransaction ft) {

        if (priMsgFragment == null) {
            priMsgFragment = new PriMsgFragment();
        }

        // The private message fragment gets name and mobile only on its first add; later visits
        // just reshow it.
        if (!priMsgFragment.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("mobile", phone);
            priMsgFragment.setArguments(bundle);
            ft.hide(actionFragment).hide(commentFragment).add(R.id.fragment_container, priMsgFragment).show(priMsgFragment).commitAllowingStateLoss();
        } else {
            circleShowFragment(ft, priMsgFragment);
        }
    }

    /**
     * 显示 赞
     *
     * @param ft
     */
    private void showPraise(FragmentTransaction ft, Bundle b) {
        // Created on first request and recorded in fragmentList so later switches hide it.
        // Arguments are set only before the first add, so later calls ignore b.
        if (praiseFragment == null) {
            praiseFragment = new PraiseFragment();
            fragmentList.add(praiseFragment);
        }
        if (!praiseFragment.isAdded()) {
            praiseFragment.setArguments(b);
            // Only the feed is hidden here, since sub-pages open from the feed; add makes the new
            // fragment visible without an explicit show.
            ft.hide(actionFragment).add(R.id.fragment_container, praiseFragment).commitAllowingStateLoss();
        } else {
            circleShowFragment(ft, praiseFragment);
        }

    }

    /**
     * 显示被嘲讽
     *
     * @param ft
     */
    private void showScorn(FragmentTransaction ft, Bundle b) {
        // Same pattern as showPraise: created and listed once, arguments bound only on first add.
        if (scornFragment == null) {
            scornFragment = new ScornFragment();
            fragmentList.add(scornFragment);
        }
        if (!scornFragment.isAdded()) {
            scornFragment.setArguments(b);
            ft.hide(actionFragment).add(R.id.fragment_container, scornFragment).commitAllowingStateLoss();
        } else {
            circleShowFragment(ft, scornFragment);
        }
    }

    /**
     * 显示喜欢
     *
     * @param ft
     */
    private void showLove(FragmentTransaction ft, Bundle b) {
        // Same pattern as showPraise for the love sub-page.
        if (loveFragment == null) {
            loveFragment = new LoveFragment();
            fragmentList.add(loveFragment);
        }
        if (!loveFragment.isAdded()) {
            loveFragment.setArguments(b);
            ft.hide(actionFragment).add(R.id.fragment_container, loveFragment).commitAllowingStateLoss();
        } else {
            circleShowFragment(ft, loveFragment);
        }
    }


    /**
     * Hides each fragment in fragmentList and then shows f, so f ends up the only visible one
     * among them. Committing with state loss allowed lets a switch after state saving proceed
     * without throwing.
     */
    private void circleShowFragment(FragmentTransaction ft, Fragment f) {
        for (int i = 0; i < fragmentList.size(); i++) {
            ft.hide(fragmentList.get(i));
        }
        ft.show(f).commitAllowingStateLoss();
    }

    /**
     * Opens the chat screen for this person. The radio group has already moved to private messages
     * while the container still shows the old tab, so when the fragment was never added a message
     * restores the old tab 1.5 seconds later. Example: from the comment tab (tempPosition 0),
     * tapping private messages launches the chat, then child 0 is rechecked, which fires
     * onCheckedChanged and shows the comment fragment again.
     */
    private void jump() {
        Intent intent = new Intent(this, System_messageActivity.class);
        intent.putExtra("jumpFlag", "FriendsHomeActivity");//表明是好友跳转的
        intent.putExtra("mobile", phone);
        intent.putExtra("msg_name", name);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);

        if (!priMsgFragment.isAdded()) {
            Message msg = handler.obtainMessage();
            msg.arg1 = tempPosition;
            handler.sendMessageDelayed(msg, 1500);
        }
    }

    /**
     * arg1 0 rechecks the comment tab and 1 the feed; any other value does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
                    break;
                case 1:
                    ((RadioButton) mRadioGroup.getChildAt(1)).setChecked(true);
                    break;
            }
        }
    };

    /**
     * Looks up whether a message session with this mobile exists, posting with the app token; the
     * answer only sets flag.
     */
    private void getSessionInfo(String mobile) {
        HttpClientUtil http = new HttpClientUtil(this);
        AddParams p = AddParams.getInstance();
        RequestParams rp = p.addFrendHomePageParams(mobile);
        http.postWithHeaderAndParams("messages/session/get_by_friend", MyApplication.token, rp, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset before JSON parsing.
                String json = new String(responseBody);
                JSONObject object = JSONObject.parseObject(json);
                String code = object.getString("code");
                if ("10000".equals(code)) {
                    if (object.getJSONObject("result") != null) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    flag = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                flag = false;
            }
        });
    }

    /**
     * 接收 commentFragment 发布帖子消息
     */
    @Override
    public void transferMsg(boolean flag, final String content) {
        // true arms submit in orange; the click listener captures this call's content, and each
        // call replaces it. false greys it and makes it unclickable. The photo is read from the
        // application at click time, not here.
        if (flag) {
            submit.setTextColor(Color.parseColor("#FF6633"));
            submit.setBackgroundColor(Color.parseColor("#ffffff"));
            submit.setClickable(true);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mycontent = content;
                    imageBmp = MyApplication.getApplication().photoBitmap;
                    releaseComment(content, MyApplication.getApplication().photoBitmap);
                }
            });
        } else {
            submit.setTextColor(Color.parseColor("#888888"));
            submit.setBackgroundColor(Color.parseColor("#dddddd"));
            submit.setClickable(false);
        }
    }

    @Override
    public void sendMsg(String msg) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Set before checking msg, so it is set for every message, "finish" included.
        Msg = "child";
        if ("praise".equals(msg)) {
            showPraise(ft, setData());
        } else if ("scorn".equals(msg)) {
            showScorn(ft, setData());
        } else if ("love".equals(msg)) {
            showLove(ft, setData());
        } else if ("finish".equals(msg)) {

            // Closing broadcasts the current name as "action.title" so registered receivers show
            // the latest name, then leaves with the slide-out animation.
            Intent intent = new Intent();
            intent.setAction("action.title");
            intent.putExtra("name", name);
            sendBroadcast(intent);

            ScreenManager.allActivityList.remove(this);
            finish();
            overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
        }
    }

    /**
     * Arguments for a sub-page: the person's name and mobile.
     */
    private Bundle setData() {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("mobile", phone);
        return b;
    }

    //发帖 dialog
    public void dialog(String feedId) {
        // Shows a wait dialog; after 2000 ms it is dismissed, the home screen is refreshed and
        // started, and ScreenManager.jumpActivity opens HomeMainActivity. feedId is not read.
        final WaitDialog dialog = WaitDialog.getInstance().setContext(PersonActivity.this);
        dialog.showDialog();
        Handler handler = new Handler();
        Runnable upRunnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismisssDialog();
                sendUpdateHomeMsg();
                ScreenManager.jumpActivity(PersonActivity.this, HomeMainActivity.class);
            }
        };
        handler.postDelayed(upRunnable, 2000);//执行推迟2000毫秒
    }

    /**
     * 更新首页
     */
    private void sendUpdateHomeMsg() {
        // The intent's action and extras are broadcast as "action.refreshHome" without the
        // component, and the intent is also started, so an existing
        // home screen refreshes and is brought forward with "jump" = "firstPage".
        Intent intent = new Intent(this, HomeMainActivity.class);
        intent.putExtra("jump", "firstPage");
        intent.setAction("action.refreshHome");
        sendBroadcast(new Intent(intent).setComponent(null));
        startActivity(intent);
        ScreenManager.allActivityList.remove(this);
        finish();
        overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                // From a sub-page, back returns to the feed instead of leaving.
                if (Msg.equals("child")) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Msg = "";
                    showActionFragment(ft);
                } else {
                    // Leaving asks for confirmation when the comment fragment's view exists and
                    // either its image preview is visible or its text is not blank.
                    if (commentFragment != null && commentFragment.lookImage != null && (commentFragment.lookImage.getVisibility() == View.VISIBLE || !StringUtil.isNullOrEmpty(commentFragment.mCommentText.getText().toString().trim()))) {
                        new GiveUpHintDialog(PersonActivity.this).showDialog();
                    } else {
                        ScreenManager.allActivityList.remove(this);
                        finish();
                        overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
                    }
                }
                break;
            case R.id.random_head_iv:
                // The dialog receives the head view and may change its image.
                new AnonymousHeadDialog(this, anonymousHead).show();
                break;
            case R.id.screen_touch:
                // Tapping the background hides the keyboard.
                InputMethodUtil.hideKeyBoard(this);
                break;
        }
    }

    /**
     * 发布评论
     *
     * @param content
     * @param mImageBitmap
     */
    private void releaseComment(final String content, final Bitmap mImageBitmap) {
        // Disabled while posting. A network failure and every code other than 10000 re-enable it;
        // it stays disabled after success.
        submit.setEnabled(false);
        HttpClientUtil http = new HttpClientUtil(this);
        AddParams p = AddParams.getInstance();

        // A non-null bitmap means the post carries an image; its byte data comes from
        // MyApplication.bitmapByte, not from the bitmap.
        boolean isUploadImage = false;
        if (mImageBitmap != null) {
            isUploadImage = true;
            bitmap = mImageBitmap;
        }
        RequestParams rp;
        if (isUploadImage) {
            // With an image, the shared bytes and the bitmap's pixel size go into the request;
            // without one, null bytes and 0 × 0.
            rp = p.addSendMessageParams("0", null, phone, content, "0", isUploadImage, MyApplication.bitmapByte, bitmap.getWidth(), bitmap.getHeight());
        } else {
            rp = p.addSendMessageParams("0", null, phone, content, "0", isUploadImage, null, 0, 0);
        }
        http.postWithHeaderAndParams("feeds/create", MyApplication.token, rp, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                submit.setEnabled(true);
                ShowToast.showToastMsg(getApplicationContext(), "网络连接失败,请检查网络");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                JSONObject object = JSONObject.parseObject(json);
                String code = object.getString("code");
                // 10000 is success. 20102 opens RelationshipActivity with request 23 and 20103
                // opens RenameDialog with request 14; onActivityResult resends the saved post when
                // those return. Any other code shows the server's message.
                if ("10000".equals(code)) {
                    submit.setEnabled(false);
                    MyApplication.isRefreshHome = true;
                    ShowToast.showToastMsg(getApplicationContext(), "发表成功");

                    // Shared image bytes are cleared so a later post does not send them again.
                    if (MyApplication.bitmapByte != null) {
                        MyApplication.bitmapByte = null;
                    }
                    dialog(object.getString("result"));
                } else if ("20102".equals(code)) {//非好友关系跳转至设置关系界面
                    submit.setEnabled(true);
                    ScreenManager.jumpActivityForResultWithNameAndMobile(PersonActivity.this, RelationshipActivity.class, phone, name, 23);
                } else if ("20103".equals(code)) {
                    submit.setEnabled(true);
                    new RenameDialog(PersonActivity.this, phone, name, 14).showDialog();
                } else {
                    submit.setEnabled(true);
                    ShowToast.showToastMsg(getApplicationContext(), object.getString("message"));
                }
            }
        });
    }

    /**
     * 返回键调用
     */
    @Override
    public void onBackPressed() {
        // Same decisions as the back button in onClick.
        if (Msg.equals("child")) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Msg = "";
            showActionFragment(ft);
        } else {
            if (commentFragment != null && commentFragment.lookImage != null && (commentFragment.lookImage.getVisibility() == View.VISIBLE || !StringUtil.isNullOrEmpty(commentFragment.mCommentText.getText().toString().trim()))) {
                new GiveUpHintDialog(PersonActivity.this).showDialog();
            } else {
                ScreenManager.allActivityList.remove(this);
                finish();
                overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
            }
        }
    }

    /**
     * 接收重新完成关系的请求
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 23 resends only on RESULT_OK; request 14 resends on any result code as long as
        // data is present, first taking the new name. Nothing is resent when the saved text is
        // empty and no image was kept. Example: text "hi" gets 20102, the relationship screen
        // returns OK, and releaseComment("hi", imageBmp) runs again.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            if (!mycontent.isEmpty() || imageBmp != null) {
                releaseComment(mycontent, imageBmp);
            }
        } else if (requestCode == 14 && data != null) {
            name = data.getStringExtra("name");
            personName.setText(name);
            if (!mycontent.isEmpty() || imageBmp != null) {
                releaseComment(mycontent, imageBmp);
            }
        } else if (requestCode == 11) {
            // 赞赏、暗恋、掐的改名对话框结果回到本Activity，交给发起的Fragment重新提交
            praiseFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 12) {
            // Request 12 goes to the love sub-page, which started the rename flow.
            loveFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 13) {
            // Request 13 goes to the scorn sub-page.
            scornFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown unregisters the receiver, cancels this context's pending requests and recycles
        // the shared photo and imageBmp; recycleBitmap also drops the shared image bytes.
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        HttpClientUtil.getInstance().cancelRequests(PersonActivity.this, true);
        recycleBitmap(MyApplication.getApplication().photoBitmap);
        recycleBitmap(imageBmp);
    }

    /**
     * 清空内存 photoBitmap, imageBmp 的bitmap
     *
     * @param bitmap
     */
    private void recycleBitmap(Bitmap bitmap) {
        // Recycling is skipped for null or already recycled bitmaps, so calling it twice on the
        // same bitmap is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle(); // 回收图片所占的内存
        }
        if (MyApplication.bitmapByte != null) {
            MyApplication.bitmapByte = null;
        }
    }

    @Override
    protected void onResume() {
        // Paired with onPause for the analytics session timing; onPause reports before calling
        // super.
        super.onResume();
        //友盟计时统计
        MobclickAgent.onResume(PersonActivity.this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(PersonActivity.this);
        super.onPause();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji keyboard edits go to the comment fragment's text field, so they only apply while
        // that fragment has its view.
        EmojiconsFragment.backspace(commentFragment.mCommentText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentFragment.mCommentText, emojicon);
    }


}
