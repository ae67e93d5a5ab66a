/*
 * Shows the feeds the user follows in a pull-to-refresh list and lets the user select and unfollow
 * them. onCreate binds the views, starts the loading animation and requests "feeds/follows". The
 * reply is parsed into totalList and sorted, with items whose ids are keys in
 * MyApplication.commentMap placed first, and then the adapter is built once. Selection lives in
 * the adapter's index-keyed isSelected map: the static flag and the adapter's ShowViewListener
 * callbacks drive the select-all button and the bottom delete bar. Tapping a row clears its
 * new-comment marker and opens the detail screen with request code 25, and a returned bean
 * replaces that row.
 */
package com.obderio.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.adapter.Attention_Adapter;
import com.obderio.adapter.Attention_Adapter.ShowViewListener;
import com.obderio.application.MyApplication;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.ListViewScrollToTopUtil;
import com.obderio.util.StringUtil;
import com.obderio.view.PullImageListView;
import com.obderio.view.PullImageListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 关注（我关注的）界面
 */
public class Attention_Activity extends BaseActivitys implements OnClickListener, OnItemClickListener, OnRefreshListener {

    /**
     * Backing list for the rows: the same object is passed to the adapter's constructor, and a
     * refresh clears and refills it in place rather than replacing it.
     */
    private ArrayList<FirstPageDataBean>    totalList;
    private PullImageListView                      list_item;
    private LinearLayout                    no_dynamic; // 没有关注时提示用户

    private TextView                        cancelAttention, topCancelAndSelectAll;
    /**
     * True while the top button offers select-all (全选), false while it offers cancel (取消); being
     * static it is shared by every instance of this activity, and loadData's parameter of the same
     * name hides it.
     */
    private static boolean                  flag         = true;
    private LinearLayout                    linear; // 底部删除按钮布局
    private Attention_Adapter               attentionAdapter;                      // 适配器
    private ShowViewListener                myShowViewListener;
    private ImageView                       back;
    /**
     * List index of the last tapped row (header excluded), kept so onActivityResult can replace
     * that row.
     */
    private int                             tempPosition;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private SQLiteDBHelperManager           sqliteHelper;
    private LinearLayout                    loading;
    private ImageView                       rotateImage;
    /**
     * Created on first need and reused for every reset of isHaveNewComment in onItemClick.
     */
    private ContentValues                   values;
    private AnimationDrawable                    centerLoadingAnim;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before initData, which uses loading and rotateImage;
        // myShowViewListener from initView is read only when the reply reaches
        // firstPageJsonParser, after onCreate has returned.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attention);
        // Registers this screen with ScreenManager; the back button removes it from
        // ScreenManager.allActivityList before finishing.
        ScreenManager.addToManager(Attention_Activity.this);
        sqliteHelper = SQLiteDBHelperManager.getInstance(Attention_Activity.this);
        findView();
        initData();
        initView();
        setListener();
    }

    private void findView() {
        loading = (LinearLayout)findViewById(R.id.ll_nodata);
        rotateImage = (ImageView)loading.findViewById(R.id.iv_nodata_refresh);
        list_item = (PullImageListView)findViewById(R.id.lv);
        // 列表头部：下拉伸缩的头部图片，位置0
        View header = LayoutInflater.from(this).inflate(R.layout.lv_header, null);
        list_item.addHeaderView(header, null, false);
        list_item.setHeadView(header, (ImageView) header.findViewById(R.id.lvHeaderArrowIv));
        linear = (LinearLayout)findViewById(R.id.linear);
        cancelAttention = (TextView)findViewById(R.id.Remove_all);
        no_dynamic = (LinearLayout)findViewById(R.id.No_dynamic);
        topCancelAndSelectAll = (TextView)findViewById(R.id.Cancel);
        back = (ImageView)findViewById(R.id.back);
        RelativeLayout top = (RelativeLayout)findViewById(R.id.rl_myAttention);
        ListViewScrollToTopUtil.scrollToTop(top, list_item);
    }

    private void initData() {
        loading.setVisibility(View.VISIBLE);
        // The cast requires the refresh image's background to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        centerLoadingAnim = (AnimationDrawable)rotateImage.getBackground();
        centerLoadingAnim.start();
        loadData("init");
    }

    private void initView() {
        myShowViewListener = new ShowViewListener() {

            @Override
            public void showView() {
                // Compares the adapter's countNum with the row count; when they match, the button
                // switches to cancel mode so the next tap unchecks everything.
                if (attentionAdapter.countNum == totalList.size()) {
                    topCancelAndSelectAll.setText("取消");
                    flag = false;
                }
                showBottomDeleteView();
            }

            @Override
            public void hideView() {
                // Counts checked entries by reading keys 0 to size-1 of the selection map; the bar
                // is hidden and select-all restored only when the count reaches zero.
                int j = 0;
                for (int i = 0; i < attentionAdapter.getIsSelected().size(); i++) {
                    if (attentionAdapter.getIsSelected().get(i)) {
                        j++;
                    }
                }
                if (j == 0) {
                    hideBottomDeleteView();
                    topCancelAndSelectAll.setText("全选");
                    flag = true;
                }
            }
        };
    }

    private void setListener() {
        // This activity handles clicks for back, select-all and remove, plus row taps and
        // pull-to-refresh.
        topCancelAndSelectAll.setOnClickListener(this);
        back.setOnClickListener(this);
        cancelAttention.setOnClickListener(this);
        list_item.setOnItemClickListener(this);
        list_item.setOnRefreshListener(this);
    }

    /**
     * 显示底部的删除布局，同时给带有删除按钮的listview中的item加上动画效果
     */
    private void showBottomDeleteView() {
        // The visibility check keeps repeated calls from re-running the show step; with a delay of
        // 0 every child of the bar starts its animation at the same moment.
        if (linear.getVisibility() == View.GONE) {
            linear.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(Attention_Activity.this, R.anim.bottom_to_top);
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
            controller.setDelay(0f);
            linear.setLayoutAnimation(controller);
        }
    }

    /**
     * 隐藏底部的删除布局，同时给带有删除按钮的listview中的item加上动画效果
     */
    private void hideBottomDeleteView() {
        // Mirrors showBottomDeleteView: acts only when the bar is visible, so extra hide calls do
        // nothing.
        if (linear.getVisibility() == View.VISIBLE) {
            linear.setVisibility(View.GONE);

            Animation animaton = AnimationUtils.loadAnimation(Attention_Activity.this, R.anim.top_to_bottom);

            LayoutAnimationController controller = new LayoutAnimationController(animaton);
            controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
            controller.setDelay(0f);
            linear.setLayoutAnimation(controller);
        }
    }

    // 数据改变
    private void dataChanged() {
        attentionAdapter.notifyDataSetChanged();
    }

    // 请求服务端关注的数据
    private void loadData(final String flag) {
        // Only "init" and "refresh" are passed here; for either, the list is created if absent,
        // while any other value would leave it untouched and make the parser skip the first array
        // element.
        HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(Attention_Activity.this);
        if ("refresh".equals(flag) || "init".equals(flag)) {
            if (totalList == null) {
                totalList = new ArrayList<FirstPageDataBean>();
            }
        }
        // GET request carrying MyApplication.token; the outcome is reported only through the
        // handler below.
        http.getWithheader("feeds/follows", MyApplication.token, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request always hides the loading view; init and refresh also show a
                // toast, and refresh must end the pull state or the header stays stuck open.
                loading.setVisibility(View.GONE);
                centerLoadingAnim.stop();
                if ("refresh".equals(flag) || "init".equals(flag)) {
                    ShowToast.showToastMsg(Attention_Activity.this, "获取最新数据失败");
                    if ("refresh".equals(flag)) {
                        list_item.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset before fastjson parses it.
                String json = new String(responseBody);
                JSONObject jsonObject = JSONObject.parseObject(json);
                loading.setVisibility(View.GONE);
                centerLoadingAnim.stop();
                // Only code "10000" counts as success. Any other code shows the server's message
                // and leaves the list untouched; a refresh also ends the pull-to-refresh state.
                if ("10000".equals(jsonObject.getString("code"))) {
                    firstPageJsonParser(jsonObject, flag);
                } else {
                    ShowToast.showToastMsg(getApplicationContext(), jsonObject.getString("message"));
                    if ("refresh".equals(flag)) {
                        list_item.onRefreshComplete();
                    }
                }
            }
        });
    }

    // 解析json数据
    private void firstPageJsonParser(JSONObject jsonObject, String flag) {
        // Refresh clears the list in place so the adapter keeps pointing at the same object; init
        // appends to the list that loadData created.
        JSONArray jsonarray = jsonObject.getJSONArray("result");
        if ("refresh".equals(flag)) {
            if (totalList == null) {
                totalList = new ArrayList<FirstPageDataBean>();
            } else {
                totalList.clear();
            }
        }

        // 索引值，初始加载和刷新时从0开始，其他情况跳过第一个
        int i = 1;
        if ("refresh".equals(flag) || "init".equals(flag)) {
            i = 0;
        }
        for (; i < jsonarray.size(); i++) {
            JSONObject json = jsonarray.getJSONObject(i);
            FirstPageDataBean bean = JsonParserUtil.parserSingleMsgInfo(json);
            totalList.add(bean);
        }
        // A list of zero or one items needs no ordering.
        if (totalList.size() > 1) {
            sortList(totalList);
        }
        loading.setVisibility(View.GONE);
        if(centerLoadingAnim.isRunning()) {
            centerLoadingAnim.stop();
        }
        // An empty result swaps the list for the no_dynamic hint.
        if (totalList.size() == 0) {
            list_item.setVisibility(View.GONE);
            no_dynamic.setVisibility(View.VISIBLE);
            list_item.onRefreshComplete();
        } else {
            no_dynamic.setVisibility(View.GONE);
            list_item.setVisibility(View.VISIBLE);
            if ("refresh".equals(flag) || "init".equals(flag)) {
                // Refresh reuses an existing adapter. The adapter is built once, with the
                // filled list.
                if ("refresh".equals(flag) && attentionAdapter != null) {
                    // Rows beyond those of the first load start unchecked too.
                    for (int k = 0; k < totalList.size(); k++) {
                        // Only missing keys are added as false; keys already present keep their
                        // values. Example: 3 rows at first load give keys 0 to 2, and a refresh
                        // returning 5 rows adds keys 3 and 4.
                        if (!attentionAdapter.getIsSelected().containsKey(k)) {
                            attentionAdapter.getIsSelected().put(k, false);
                        }
                    }
                    attentionAdapter.notifyDataSetChanged();
                }
                if (attentionAdapter == null) {
                    // Built with myShowViewListener so the adapter can call back into showView and
                    // hideView as rows are checked.
                    attentionAdapter = new Attention_Adapter(totalList, Attention_Activity.this, myShowViewListener, sqliteHelper, list_item);
                    list_item.setAdapter(attentionAdapter);
                }
                list_item.onRefreshComplete();
            }
        }
    }

    private void sortList(ArrayList<FirstPageDataBean> totalList) {
        // Items whose id matches a commentMap key are pulled into topList; a bean with a null id
        // never matches, because equals is called on the key.
        ArrayList<FirstPageDataBean> topList = new ArrayList<FirstPageDataBean>();
        for (FirstPageDataBean bean : totalList) {
            for (Map.Entry<String, Integer> entry : MyApplication.commentMap.entrySet()) {
                if (entry.getKey().equals(bean.getId())) {
                    topList.add(bean);
                    break;
                }
            }
        }
        if (topList.size() > 0) {
            Collections.sort(topList, new FirstPageDataBean(true));
            // Example: totalList [A, B, C] with only B's id in commentMap gives topList [B]; B is
            // removed, A and C are sorted, and B is inserted at index 0, giving [B, A, C] or [B,
            // C, A] as the comparator decides.
            if (totalList.containsAll(topList)) {
                totalList.removeAll(topList);
            } else {
                // Fallback that removes by id instead of by equals.
                removeTopList(totalList, topList);
            }
            Collections.sort(totalList, new FirstPageDataBean(true));
            totalList.addAll(0, topList);
        } else {
            Collections.sort(totalList, new FirstPageDataBean(true));
        }
    }

    // 按id从totalList中移除topList中的消息，每个id只移除第一个匹配项
    private void removeTopList(ArrayList<FirstPageDataBean> totalList, ArrayList<FirstPageDataBean> topList) {
        // For each top item, removes the first totalList entry with the same id; the break after
        // remove stops the inner loop before a shifted index is read.
        for (int i = 0; i < topList.size(); i++) {
            for (int j = 0; j < totalList.size(); j++) {
                String topId = topList.get(i).getId();
                if (topId != null && topId.equals(totalList.get(j).getId())) {
                    totalList.remove(j);
                    break;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        loadData("refresh");
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // Subtracting 1 turns the list position, which counts the header at 0, into an index in
        // totalList.
        tempPosition = position - 1;
        FirstPageDataBean bean = totalList.get(position - 1);
        Intent intent = new Intent(Attention_Activity.this, Talk_about_Activity.class);
        intent.putExtra("bean", bean);
        // Hides the row's red dot at once, without waiting for the adapter to rebind the view.
        ImageView iv = (ImageView)view.findViewById(R.id.iv_itemRedCircle);
        if (iv != null) {
            if (iv.getVisibility() == View.VISIBLE) {
                iv.setVisibility(View.GONE);
                attentionAdapter.notifyDataSetChanged();
            }
        }
        if (MyApplication.commentMap.size() > 0) {
            MyApplication.commentMap.remove(bean.getId());
        }
        // If any Comment row for this feed still has isHaveNewComment = 1, every row for that feed
        // is set to 0, so the marker stays cleared after the list is rebuilt.
        Cursor cursor = sqliteHelper.query("Comment", null, "feedId=? and isHaveNewComment=?", new String[] { bean.getId(), "1" }, null, null);
        if (cursor.moveToFirst()) {
            if (values == null) {
                values = new ContentValues();
            }
            values.put("isHaveNewComment", 0);
            sqliteHelper.update("Comment", values, "feedId=?", new String[] { bean.getId() });
        }
        cursor.close();
        // Request code 25 is the one onActivityResult checks before replacing the row.
        startActivityForResult(intent, 25);
        overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ScreenManager.allActivityList.remove(Attention_Activity.this);
                finish();
                overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
                break;
            case R.id.Cancel: {
                // attentionAdapter is created only when a response has items, so an empty
                // list returns here before the adapter is used.
                if (totalList == null || totalList.size() == 0) {
                    return;
                }
                // First tap checks indices 0 to size-1 and shows the bar; the next tap unchecks
                // them all and hides it.
                if (flag && totalList.size() > 0) {
                    topCancelAndSelectAll.setText("取消");
                    showBottomDeleteView();
                    for (int i = 0; i < totalList.size(); i++) {
                        attentionAdapter.getIsSelected().put(i, true);
                    }
                    flag = false;
                } else {
                    topCancelAndSelectAll.setText("全选");
                    hideBottomDeleteView();
                    for (int i = 0; i < totalList.size(); i++) {
                        attentionAdapter.getIsSelected().put(i, false);
                    }
                    flag = true;
                }
                dataChanged();
            }
                break;
            case R.id.Remove_all:
                // The button is reset right after the request is sent, before any reply, so it
                // reads select-all even when unfollowing fails.
                cancelAttention();
                topCancelAndSelectAll.setText("全选");
                flag = true;
                break;
        }
    }

    // 取消选中的关注，成功后从列表中移除
    public void cancelAttention() {
        HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(Attention_Activity.this);
        AddParams p = AddParams.getInstance();
        // Collects the ids of checked rows, using each map key as an index into totalList.
        HashMap<Integer, Boolean> map = attentionAdapter.getIsSelected();
        Iterator<Map.Entry<Integer, Boolean>> iterator = map.entrySet().iterator();
        List<String> list = new ArrayList<String>();
        String cancel = null;
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iterator.next();
            if (entry.getValue()) {
                list.add(totalList.get(entry.getKey()).getId());
            }
        }
        // Joins the ids with commas: ids 12 and 34 give "[12, 34]", the brackets are cut off and
        // spaces removed, leaving "12,34"; an empty selection gives "".
        cancel = list.toString().substring(1, list.toString().lastIndexOf("]")).replaceAll(" ", "");

        RequestParams rp = p.addCancelAttentionParams(cancel);
        http.postWithHeaderAndParams("feeds/remove_follows", MyApplication.token, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println("取消关注失败...");
                ShowToast.showToastMsg(Attention_Activity.this, "取消关注失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                JSONObject jsonObject = JSONObject.parseObject(json);
                if ("10000".equals(jsonObject.getString("code"))) {
                    // Walks from the highest index down, so removing a row never shifts a row not
                    // yet visited.
                    int temp = attentionAdapter.getCount();
                    for (int i = temp - 1; i >= 0; i--) {
                        if (attentionAdapter.getIsSelected().get(i)) {
                            String id = totalList.get(i).getId();
                            if (!StringUtil.isNullOrEmpty(id)) {
                                // Clears the new-comment marker in the Comment table for each
                                // unfollowed feed that has an id.
                                ContentValues cv = new ContentValues();
                                cv.put("isHaveNewComment", 0);
                                sqliteHelper.update("Comment", cv, "feedId=?", new String[] { id });
                            }
                            totalList.remove(i);
                        }
                    }
                    // After removal the old indices no longer match the items, so every
                    // index in the selection map is reset to unselected.
                    for (Integer key : attentionAdapter.getIsSelected().keySet()) {
                        attentionAdapter.getIsSelected().put(key, false);
                    }
                    dataChanged();
                    // Only the hint is toggled here; the list's own visibility is left as it was.
                    if (totalList.size() == 0) {
                        no_dynamic.setVisibility(View.VISIBLE);
                    } else {
                        no_dynamic.setVisibility(View.GONE);
                    }

                    hideBottomDeleteView();
                } else {
                    ShowToast.showToastMsg(getApplicationContext(), jsonObject.getString("message"));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaces the tapped row with the "update" bean from the detail screen; a null intent
        // leaves the list unchanged.
        if (requestCode == 25 && resultCode == RESULT_OK) {
            if (data != null) {
                FirstPageDataBean bean = (FirstPageDataBean)data.getSerializableExtra("update");
                totalList.remove(tempPosition);
                totalList.add(tempPosition, bean);
                attentionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
