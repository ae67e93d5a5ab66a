/*
 * Shows one of three fragments for a chosen contact, picked by the "msgType" extra: 0 praise, 1
 * scorn, 2 love. initData reads the type, name and mobile from the intent, shows the name, and
 * sets the owner's anonymous avatar image. showWhatView then adds the matching fragment with a
 * bundle built by setData. Created fragments are kept in fields and in fragmentList. Results for
 * request codes 11 to 13 are forwarded to the matching fragment, and Umeng analytics is told of
 * each resume and pause.
 */
package com.obderio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.actionBar.LoveFragment;
import com.obderio.actionBar.PraiseFragment;
import com.obderio.actionBar.ScornFragment;
import com.obderio.application.MyApplication;
import com.obderio.dialog.AnonymousHeadDialog;
import com.obderio.screen.ScreenManager;
import com.obderio.util.FaceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 按类型显示赞赏、掐或暗恋的Fragment
 */
@SuppressLint("NewApi")
public class ActivitedFromActionsActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView anonymousHead;
    private ImageView back;
    private TextView nameTextView;

    private PraiseFragment praiseFragment;
    private ScornFragment scornFragment;
    private LoveFragment loveFragment;

    private String userMobile;
    private int msgType;
    /**
     * Every fragment created by the show methods, which circleShowFragment hides before showing
     * one.
     */
    private List<Fragment> fragmentList;
    private String userName;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activited_from_actions_activity);
        // findView must run before the listeners are set and before initData, since both use the
        // views it finds.
        ScreenManager.addToManager(this);
        findView();
        back.setOnClickListener(this);
        anonymousHead.setOnClickListener(this);
        initData();
        showWhatView();

    }

    private void findView() {
        back = (ImageView) findViewById(R.id.home);// 返回
        anonymousHead = (ImageView) findViewById(R.id.random_head_iv);// 匿名头像
        nameTextView = (TextView) findViewById(R.id.tv);

    }

    private void initData() {
        Intent i = getIntent();
        // -1 when the extra is missing; showWhatView then adds no fragment.
        msgType = i.getIntExtra("msgType", -1);
        userName = i.getStringExtra("name");
        userMobile = i.getStringExtra("mobile");
        fragmentList = new ArrayList<Fragment>();
        if (userName != null) {
            nameTextView.setText(userName);
        }
        // The image comes from the owner info held in MyApplication; FaceUtil maps its anonymous
        // avatar value to a drawable resource.
        anonymousHead.setImageResource(FaceUtil.getResources(MyApplication.ownerInfo.getAnonymousAvatar()));
    }

    /* 判断显示哪类Fragment */
    private void showWhatView() {
        // The transaction is opened for every type, but only types 0, 1 and 2 commit it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (msgType != -1) {
            if (msgType == 0) {
                showPraise(ft, setData());
            } else if (msgType == 1) {
                showScorn(ft, setData());
            } else if (msgType == 2) {
                showLove(ft, setData());
            }
        }
    }

    /* 往Fragment设置数据 */
    private Bundle setData() {
        Bundle b = new Bundle();
        b.putString("mobile", userMobile);
        b.putString("name", userName);
        // Each fragment receives the contact's mobile and name plus the "activited" key, all under
        // the same keys.
        b.putString("activited", "isActivited");
        return b;
    }

    /* 显示Praise */
    private void showPraise(FragmentTransaction ft, Bundle b) {
        // showWhatView runs once from onCreate on a new instance, so the field is still null on
        // that call and the add branch below is taken.
        if (praiseFragment == null) {
            praiseFragment = new PraiseFragment();
            fragmentList.add(praiseFragment);
        }
        if (!praiseFragment.isAdded()) {
            // Arguments are set before the add commit, since a fragment's arguments must be set
            // before it is attached.
            praiseFragment.setArguments(b);
            // commitAllowingStateLoss does not throw if the activity state has already been saved,
            // but the change may then be lost on restore.
            ft.add(R.id.fragment_container, praiseFragment).commitAllowingStateLoss();
        } else {
            circleShowFragment(ft, praiseFragment);
        }
    }

    /* 显示Love */
    private void showLove(FragmentTransaction ft, Bundle b) {
        // Same create-then-add pattern as showPraise, for the love fragment.
        if (loveFragment == null) {
            loveFragment = new LoveFragment();
            fragmentList.add(loveFragment);
        }
        if (!loveFragment.isAdded()) {
            loveFragment.setArguments(b);
            ft.add(R.id.fragment_container, loveFragment).commitAllowingStateLoss();
        } else {
            circleShowFragment(ft, loveFragment);
        }
    }

    /* 显示Scorn */
    private void showScorn(FragmentTransaction ft, Bundle b) {
        // Same create-then-add pattern as showPraise, for the scorn fragment.
        if (scornFragment == null) {
            scornFragment = new ScornFragment();
            fragmentList.add(scornFragment);
        }
        if (!scornFragment.isAdded()) {
            scornFragment.setArguments(b);
            ft.add(R.id.fragment_container, scornFragment).commitAllowingStateLoss();
        } else {
            circleShowFragment(ft, scornFragment);
        }
    }

    /* 循环把其他Fragment隐藏，只显示当前操作中的Fragment */
    private void circleShowFragment(FragmentTransaction ft, Fragment f) {
        // Hiding every fragment in the list, then showing f, leaves f as the only visible one.
        for (Fragment fr : fragmentList) {
            ft.hide(fr);
        }
        ft.show(f).commitAllowingStateLoss();
        if (!scornFragment.isAdded()) {
            ft.add(R.id.fragment_container, scornFragment).commitAllowingStateLoss();
        } else {
            circleShowFragment(ft, scornFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // The slide animation is set after the default back handling finishes the activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_out_to_right,
                R.anim.push_in_to_left);
    }

    /* 改名对话框(RenameDialog)的结果回到本Activity，交给发起的Fragment重新提交 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 11, 12 and 13 go to the praise, love and scorn fragments respectively.
        if (requestCode == 11) {
            praiseFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 12) {
            loveFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 13) {
            scornFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onResume() {
        super.onResume();
        // Paired with onPause so analytics sees each visible session of this activity.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.home:// 点击返回
                // Leaves the ScreenManager list before finishing, matching addToManager in
                // onCreate.
                ScreenManager.allActivityList.remove(this);
                this.finish();
                break;

            case R.id.random_head_iv:
                // The dialog is given the avatar ImageView itself rather than an image value.
                AnonymousHeadDialog AnonymousHeadDialog = new AnonymousHeadDialog(
                        ActivitedFromActionsActivity.this, anonymousHead);
                AnonymousHeadDialog.show();
                break;

            default:
                break;
        }

    }
}
