/*
 * Shows one contact's action lists as three tabs in a single container, chosen through a
 * RadioGroup. The contact's name and mobile come from the starting intent and are copied into a
 * tab's arguments when that tab's fragment is first created. Tabs are built lazily, added once and
 * recorded in fragmentList. On every switch, all recorded tabs are hidden and the chosen one is
 * shown in one transaction. Both the back view and system back remove the screen from
 * ScreenManager's list before finishing.
 */
package com.obderio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.actionBar.AppreciatesFragment;
import com.obderio.actionBar.ContemptFragment;
import com.obderio.actionBar.SecretLoveFragment;
import com.obderio.screen.ScreenManager;
import com.obderio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ActionDetailActivity extends FragmentActivity implements
        OnClickListener {

    /**
     * Used only for the first commit in init; each tab switch opens its own transaction.
     */
    private FragmentTransaction transaction;
    private AppreciatesFragment mAppreciatesFragment = null;
    private ContemptFragment mContemptFragment = null;
    private SecretLoveFragment mSecretLoveFragment = null;

    private RadioGroup action_group;

    private ImageView back;
    private String name;
    private TextView personName;
    private String phone;

    /**
     * Holds every fragment added to the container, in add order. circleShowFragment hides all of
     * them, so a fragment missing from this list would stay visible under another.
     */
    private List<Fragment> fragmentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_action);
        ScreenManager.addToManager(this);
        findView();
        setListener();
        init();
    }

    private void findView() {
        action_group = (RadioGroup) findViewById(R.id.action_group);
        personName = (TextView) findViewById(R.id.personName);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    public void init() {
        fragmentList = new ArrayList<Fragment>();

        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("mobile");

        transaction = getSupportFragmentManager().beginTransaction();
        // setListener already ran in onCreate, so if this check changes the selection,
        // onCheckedChanged runs now, before the block below. The null check there then keeps a
        // fragment the listener may have made from being created twice.
        RadioButton radioButton = (RadioButton) action_group.getChildAt(0);
        radioButton.setChecked(true);

        if (mAppreciatesFragment == null) {
            mAppreciatesFragment = new AppreciatesFragment();
            Bundle bundle1 = setData();
            mAppreciatesFragment.setArguments(bundle1);
            // Listed so later switches hide it; the first tab is added without a hide pass because
            // nothing else is in the container yet.
            fragmentList.add(mAppreciatesFragment);
            transaction.add(R.id.fragment_container, mAppreciatesFragment);
        }

        if (!StringUtil.isNullOrEmpty(name)) {
            personName.setText(name);
        }
        transaction.commit();
    }

    /**
     * Builds a new Bundle on each call; the show methods receive one every time but use it only
     * when they create their fragment.
     */
    private Bundle setData() {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("mobile", phone);
        return bundle;
    }

    public void setListener() {
        action_group
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        FragmentTransaction ft = getSupportFragmentManager()
                                .beginTransaction();
                        // Each case gets its own fresh transaction, which circleShowFragment
                        // commits.
                        switch (checkedId) {
                            case R.id.btn_appreciates:
                                showAppreciatesFragment(ft, setData());
                                break;
                            case R.id.btn_contempt:
                                showContemptFragment(ft, setData());
                                break;
                            case R.id.btn_secretLove:
                                showSecretLoveFragment(ft, setData());
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * The bundle applies only on first creation; later calls ignore it and reuse the existing
     * fragment.
     */
    private void showAppreciatesFragment(FragmentTransaction ft, Bundle bundle) {
        if (mAppreciatesFragment == null) {
            mAppreciatesFragment = new AppreciatesFragment();
            mAppreciatesFragment.setArguments(bundle);
        }
        // A first-time add hides the other tabs in the same transaction, just like switching to a
        // fragment that is already added.
        if (!mAppreciatesFragment.isAdded()) {
            fragmentList.add(mAppreciatesFragment);
            ft.add(R.id.fragment_container, mAppreciatesFragment);
            circleShowFragment(ft, mAppreciatesFragment);
        } else {
            circleShowFragment(ft, mAppreciatesFragment);
        }
    }

    private void showContemptFragment(FragmentTransaction ft, Bundle bundle) {
        if (mContemptFragment == null) {
            mContemptFragment = new ContemptFragment();
            mContemptFragment.setArguments(bundle);
        }
        if (!mContemptFragment.isAdded()) {
            fragmentList.add(mContemptFragment);
            ft.add(R.id.fragment_container, mContemptFragment);
            circleShowFragment(ft, mContemptFragment);
        } else {
            circleShowFragment(ft, mContemptFragment);
        }
    }

    private void showSecretLoveFragment(FragmentTransaction ft, Bundle bundle) {
        if (mSecretLoveFragment == null) {
            mSecretLoveFragment = new SecretLoveFragment();
            mSecretLoveFragment.setArguments(bundle);
        }
        if (!mSecretLoveFragment.isAdded()) {
            fragmentList.add(mSecretLoveFragment);
            ft.add(R.id.fragment_container, mSecretLoveFragment);
            circleShowFragment(ft, mSecretLoveFragment);
        } else {
            circleShowFragment(ft, mSecretLoveFragment);
        }
    }

    /**
     * Hides every fragment in fragmentList, including f, then shows f, and since the operations
     * run in order, f ends up visible. For example, with appreciates and contempt already added,
     * choosing secret love adds it, hides all three and shows it. commitAllowingStateLoss lets the
     * switch commit even after the activity's state has been saved.
     */
    private void circleShowFragment(FragmentTransaction ft, Fragment f) {
        for (Fragment element : fragmentList) {
            ft.hide(element);
        }
        ft.show(f).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
                ScreenManager.allActivityList.remove(this);
                finish();
                overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ScreenManager.allActivityList.remove(this);
        finish();
        overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only session tracking happens here; no page start or end is recorded for this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
