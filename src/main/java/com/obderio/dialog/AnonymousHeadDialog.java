/*
 * Lets the user pick an anonymous avatar from 61 face images laid out on three swipeable grid
 * pages. The choice is shown in the given ImageView and posted to the server. show builds the
 * pages, tab indicators and dialog once, then reuses them on later calls. A tap dismisses the
 * picker, resolves the image through FaceUtil, updates the view and starts the upload. The
 * response handler saves the face index to MyApplication.ownerInfo when the server returns code
 * "10000".
 */
package com.obderio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.FaceUtil;
import com.obderio.view.WrapContentViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AnonymousHeadDialog implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private WrapContentViewPager viewPager;
    private View[] mEmojiTabs;
    /**
     * -1 means no tab is selected yet, so the first onPageSelected(0) has no earlier tab to clear.
     */
    private int mEmojiTabLastSelectedIndex = -1;
    private List<View> pagerViews = new ArrayList<View>();
    private Dialog dialog;
    private int resId;
    /**
     * Set just before each request and read on success. A second upload started before the first
     * response arrives replaces it.
     */
    private int pendingFaceIndex;
    private Context c;
    private ImageView random_head_iv;
    public AnonymousHeadDialog(Context c,ImageView random_head_iv) {
        this.c = c;
        this.random_head_iv=random_head_iv;
    }

    /**
     * One grid per page. The count of 3 matches list1 to list3, getCount and the three tabs.
     */
    private GridLayout[] gridLayouts = new GridLayout[3];
    private WaitDialog waitDialog;
    /**
     * Page 0 holds 24 faces. Its first entry, face0, is the random choice and gets a wider cell.
     */
    private int[] list1 = new int[]{R.drawable.face0, R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4, R.drawable.face5,
            R.drawable.face6, R.drawable.face7, R.drawable.face8, R.drawable.face9, R.drawable.face10, R.drawable.face11,
            R.drawable.face12, R.drawable.face13, R.drawable.face14, R.drawable.face15, R.drawable.face16, R.drawable.face17,
            R.drawable.face18, R.drawable.face19, R.drawable.face20, R.drawable.face21, R.drawable.face22, R.drawable.face23
    };


    private int[] list2 = new int[]{R.drawable.face24, R.drawable.face25, R.drawable.face26, R.drawable.face27, R.drawable.face28, R.drawable.face29,
            R.drawable.face30, R.drawable.face31, R.drawable.face32, R.drawable.face33, R.drawable.face34, R.drawable.face35,
            R.drawable.face36, R.drawable.face37, R.drawable.face38, R.drawable.face39, R.drawable.face40, R.drawable.face41,
            R.drawable.face42, R.drawable.face43, R.drawable.face44, R.drawable.face45, R.drawable.face46, R.drawable.face47,
            R.drawable.face48
    };

    private int[] list3 = new int[]{R.drawable.face49, R.drawable.face50, R.drawable.face51, R.drawable.face52, R.drawable.face53, R.drawable.face54,
            R.drawable.face55, R.drawable.face56, R.drawable.face57, R.drawable.face58, R.drawable.face59, R.drawable.face60
    };

    /**
     * Filled once in show with the three page arrays, indexed by page number.
     */
    private List<int[]> list = new ArrayList<int[]>();

    public void show() {
        if (dialog == null) {
            View v = LayoutInflater.from(c).inflate(R.layout.anonymous_head, null);

            viewPager = (WrapContentViewPager) v.findViewById(R.id.anonymous_pager);
            viewPager.setOnPageChangeListener(this);

            if (list.size() == 0) {
                list.add(list1);
                list.add(list2);
                list.add(list3);
            }

            for (int i = 0; i < 3; i++) {
                gridLayouts[i] = new GridLayout(c);

                ViewPager.LayoutParams params = new ViewPager.LayoutParams();// viewPager的参数
                params.gravity = Gravity.CENTER_HORIZONTAL;
                gridLayouts[i].setLayoutParams(params);
                // A 5x5 grid gives 25 cells. Page 0 fills them with 24 images because face0 spans
                // two columns. Page 1 fills all 25, and page 2 uses 12.
                gridLayouts[i].setColumnCount(5);
                gridLayouts[i].setRowCount(5);

                if (i == 0) {
                    for (int j = 0; j < list.get(i).length; j++) {
                        ImageView button = new ImageView(c);
                        // Only j==0 matters here, since i is already 0 in this branch.
                        if (i == 0 && j == 0) {
                            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                            param.setMargins(ScreenManager.convertDpToPixel(18, c), ScreenManager.convertDpToPixel(15, c), 0, 0);
                            param.width = (ScreenManager.convertDpToPixel(78, c));// 设置大小
                            param.height = (ScreenManager.convertDpToPixel(30, c));
                            param.columnSpec = GridLayout.spec(0, 2); // 占两列
                            button.setLayoutParams(param);
                            // The tag carries the drawable id that onClick reads back.
                            button.setTag(list.get(0)[0]);
                            // face0 is set as the background rather than the image, so it fills
                            // the whole 78x30 dp cell with no padding.
                            button.setBackgroundResource(list.get(0)[0]);
                            button.setOnClickListener(this);
                            gridLayouts[i].addView(button);
                        } else {
                            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                            param.setMargins(ScreenManager.convertDpToPixel(18, c), ScreenManager.convertDpToPixel(15, c), 0, 0);
                            param.width = (ScreenManager.convertDpToPixel(30, c));
                            param.height = (ScreenManager.convertDpToPixel(30, c));
                            int padding = ScreenManager.convertDpToPixel(4, c);
                            button.setPadding(padding, padding, padding, padding);
                            button.setLayoutParams(param);
                            button.setBackgroundResource(R.drawable.grid_item_back);
                            button.setImageResource(list.get(i)[j]);
                            button.setTag(list.get(i)[j]);
                            button.setOnClickListener(this);
                            gridLayouts[i].addView(button);
                        }
                    }

                } else {
                    for (int j = 0; j < list.get(i).length; j++) {
                        ImageView button = new ImageView(c);
                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.setMargins(ScreenManager.convertDpToPixel(18, c), ScreenManager.convertDpToPixel(15, c), 0, 0);// 设置间距
                        param.width = (ScreenManager.convertDpToPixel(30, c));// 设置大小
                        param.height = (ScreenManager.convertDpToPixel(30, c));
                        int padding = ScreenManager.convertDpToPixel(4, c);
                        button.setPadding(padding, padding, padding, padding);
                        button.setLayoutParams(param);
                        button.setBackgroundResource(R.drawable.grid_item_back);
                        button.setImageResource(list.get(i)[j]);
                        button.setTag(list.get(i)[j]);
                        button.setOnClickListener(this);
                        gridLayouts[i].addView(button);
                    }
                }
                pagerViews.add(gridLayouts[i]);
            }

            // 底下的三个页面标签
            mEmojiTabs = new View[3];
            mEmojiTabs[0] = v.findViewById(R.id.tab_0);
            mEmojiTabs[1] = v.findViewById(R.id.tab_1);
            mEmojiTabs[2] = v.findViewById(R.id.tab_2);

            viewPager.setAdapter(new ViewPagerAdapter());
            // Called directly so tab 0 is marked when the picker first opens.
            this.onPageSelected(0);

            dialog = new Dialog(c, R.style.dialog);
            dialog.setCancelable(true);
            dialog.setContentView(v);
            Window dialogWindow = dialog.getWindow();// 对话框的属性窗口
            WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.width = ScreenManager.convertDpToPixel(264, c);
            dialog.setCanceledOnTouchOutside(true);// 点击空白处，对话框就会关闭
            dialogWindow.setAttributes(windowParams);
        }
        // On later calls the existing dialog is simply shown again if it is hidden.
        if (!dialog.isShowing()) { // 判断dialog是否已经显示
            dialog.show();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mEmojiTabLastSelectedIndex == position) {
            return;
        }
        switch (position) {
            case 0:
            case 1:
            case 2:
                // Skips clearing the previous tab when the index is still -1.
                if (mEmojiTabLastSelectedIndex >= 0 && mEmojiTabLastSelectedIndex < mEmojiTabs.length) {
                    mEmojiTabs[mEmojiTabLastSelectedIndex].setSelected(false);
                }
                mEmojiTabs[position].setSelected(true);
                mEmojiTabLastSelectedIndex = position;
                break;
        }
    }


    @Override
    public void onClick(View view) {
         // The picker closes on any tap, before the upload starts.
         dialog.dismiss();

        setResId((Integer) view.getTag());
        // Choosing face0 sets resId to -1 and shows the random_head image. That -1 is what
        // uploadAnonymousAvatar later passes to FaceUtil.getIntDataFromResId.
        if(resId==R.drawable.face0){
            resId=-1;
            random_head_iv.setImageResource(R.drawable.random_head);
        }else{
            // Maps the tapped drawable to its index, then back to the resource FaceUtil returns
            // for that index. The view shows that resource.
            int faceIndex= FaceUtil.getIntDataFromResId(resId);
             resId= FaceUtil.getResources(faceIndex);
            random_head_iv.setImageResource(resId);
        }
         uploadAnonymousAvatar();
    }

    private void setResId(int resId) {
        this.resId = resId;
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed at 3 pages, matching pagerViews.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pagerViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // container is the same pager as viewPager, so adding the view to the field works.
            viewPager.addView(pagerViews.get(position));
            return pagerViews.get(position);
        }
    }

    private void uploadAnonymousAvatar() {
        waitDialog = WaitDialog.getInstance().setContext(c);
        waitDialog.showDialog();
        HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(c);
        AddParams params = AddParams.getInstance();
        // resId is the value onClick left: -1 for random, otherwise the resource FaceUtil
        // returned.
        int faceIndex=FaceUtil.getIntDataFromResId(resId);
        pendingFaceIndex = faceIndex;
        RequestParams rp = params.setAnonymousAvatar(faceIndex);
        // The request is asynchronous. asyncHttpResponseHandler below receives the result.
        http.postWithHeaderAndParams("users/set_anonymous_avatar", MyApplication.token, rp, asyncHttpResponseHandler);
    }

    AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
            // Only the string code "10000" counts as success. Any other code shows the server's
            // "message" field.
            if ("10000".equals(jsonObject.getString("code"))) {
                // Owner info changes only after the server accepts the new avatar.
                MyApplication.ownerInfo.setAnonymousAvatar(pendingFaceIndex);
                ShowToast.showToastMsg(c, "匿名头像设置成功");
            } else {
                ShowToast.showToastMsg(c, jsonObject.getString("message"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {

            ShowToast.showToastMsg(c, "匿名头像设置失败");
        }

        @Override
        public void onFinish() {
            // onFinish follows both success and failure, so the wait dialog closes either way.
            waitDialog.dismisssDialog();
        }

    };
}
