/*
 * Shows the user's friend list with a four-way sort popup, a pinyin prefix search and entry points
 * for adding friends and viewing new local contacts. After the activity is created, it starts a
 * loading animation and asks FriendsUtil for contacts. The success callback runs init, which puts
 * the owner entry in front when it is missing, starts a sort in the saved mode and queries the
 * local database for new contacts. Each sort works on a copy of MyApplication.contactList in a
 * worker thread and orders it as owner, pinned contacts, then the rest. It then copies the result
 * back into the shared list on the main thread, where SortListHandler refreshes the adapter and
 * reopens an AtomicBoolean gate. Typing in the search field switches the view between the friend
 * list, a result list and a no-result label, and activity results merge or add a contact and sort
 * again in the saved mode.
 */
package com.obderio.actionBar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.activity.AddFrendActivity;
import com.obderio.activity.Add_LookFriendsActivity;
import com.obderio.activity.HomeMainActivity;
import com.obderio.adapter.FriendFragmentAdapter;
import com.obderio.adapter.SortListViewAdapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.util.FrendsFragmentState;
import com.obderio.util.FriendsUtil;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.NetWorkUtil;
import com.obderio.util.OwnerUtil;
import com.obderio.util.PinYin;
import com.obderio.util.StringUtil;
import com.obderio.view.FlingListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class FriendsFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener
{
    /**
     * Rows for the sort popup, built once in showTopWindow; each map holds a gray icon under
     * "Found" and a label under "groupItem" and is handed to SortListViewAdapter.
     */
    private List<Map<String, Object>> Items;
    private ListView sortListView;
    private PopupWindow popupWindow;
    /**
     * Content view of the sort popup; the layout that onCreateView returns is a separate local
     * variable.
     */
    private View view;
    private FriendFragmentAdapter friendAdapter;
    /**
     * Replaced by a new adapter on every non-empty query; it wraps searchContactList, which is the
     * same list object each time.
     */
    private FriendFragmentAdapter searchAdapter;
    private SortListViewAdapter groupAdapter;

    /**
     * Taken from getActivity in onCreate; SortListHandler uses it when it creates the friend
     * adapter for the first sort result.
     */
    Context mContext = null;

    private ImageView tvtitle;
    public FlingListView friendListView;
    /**
     * Popup labels indexed by menu position 0 to 3. The same index selects the icon in
     * sortDrawable and sortDrawableWhite, the branch in onItemClick and the mode in sortByTag, so
     * the three arrays must keep the same length and order.
     */
    private static String[] Sort = new String[]
    { "谁最受关注", "谁最受欢迎", "谁被掐最多", "按名称排序"};

    private static int[] sortDrawable = new int[]
    { R.drawable.most_attention_gray, R.drawable.most_popular_gray, R.drawable.most_unpopular_gray,
            R.drawable.default_sort_gray};
    /**
     * White icon shown on the title button for the selected mode; updateTopPopupWindow indexes it
     * with the clicked position.
     */
    private static int[] sortDrawableWhite = new int[]
    { R.drawable.most_attention_white, R.drawable.most_popular_white,
            R.drawable.most_unpopular_white, R.drawable.default_sort_white};

    // 找朋友 操作bar
    private RelativeLayout frend_title;
    private ImageView iv_close;
    private ImageView addFrend;
    private RelativeLayout lookupNewFrend;
    private ImageView bottomClose;

    // 自动补全搜索
    public AutoCompleteTextView autoCompleteTextView;
    /**
     * Its background must be an AnimationDrawable, since findView casts it to drive the centre
     * loading animation.
     */
    private ImageView loadingWait;
    private AnimationDrawable centerLoadingAnim;
    /**
     * Public so another screen can hand back an edited name; onResume reads "name" and
     * "listPosition" from it once and then sets it to null.
     */
    public Bundle bundle;
    private LinearLayout loading;

    public FlingListView searchListView;
    /**
     * Reused result list for the search: searchContact clears and refills this one instance, and
     * the search adapter is built over it.
     */
    private LinkedList<ContactBean> searchContactList;
    public TextView cancelSearchText = null;
    private TextView noResultTextView = null;
    /**
     * Must be the handler passed to the sort methods, because only its handleMessage reopens the
     * sort gate.
     */
    public SortListHandler sortListHandler;

    /**
     * Request code for the new-friends screen; the add-friend screen uses the literal 24 instead.
     */
    private static final int BOTTOM_ADD_FRIEND = 321;
    /**
     * Local contacts with isWeb=0, filled by queryNewFriend, sent to the new-friends screen and
     * replaced by the list that screen returns.
     */
    private ArrayList<ContactBean> newList;
    private SQLiteDBHelperManager sqlite;

    /**
     * Saved sort mode, equal to the last clicked popup position. Values 0, 1 and 2 pick the three
     * count-based sorts, and any other value falls through to defaultSort in sortByTag; it starts
     * at 0.
     */
    public int updateListViewForSortFlag = 0;
    /**
     * Makes the first onResume skip the news fetch, since the initial load comes from
     * onActivityCreated.
     */
    private boolean isFirstLoad = true;
    private MyHandler myHandler;
    /**
     * True while no sort is in flight; defaultSort describes how the four sorts use it.
     */
    private AtomicBoolean atomicBoolean = new AtomicBoolean(true);

    /**
     * Set by onActivityResult when a friend was added. Android delivers results before onResume,
     * so the next onResume skips its refresh because the result handler already started a sort,
     * and then clears the flag.
     */
    private boolean isAddFriend = false;

    /**
     * Lets init run only once per fragment instance; onCreate sets it true again.
     */
    private boolean isInit = true;

    // 查询autocomplete的匹配人信息
    TextWatcher textWatcher = new TextWatcher()
    {

        // Uses the larger font whenever the trimmed text is non-empty, so text of only spaces
        // keeps size 14.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (!autoCompleteTextView.getText().toString().trim().equals(""))
            {
                autoCompleteTextView.setTextSize(16);
            }
            else
            {
                autoCompleteTextView.setTextSize(14);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Looked up in the activity rather than in this fragment's layout, and only on first
            // use.
            if (noResultTextView == null)
            {
                noResultTextView = (TextView) getActivity().findViewById(R.id.tv_noData);
            }
            // The check is on the untrimmed text, so a query of spaces still searches here even
            // though the font rule above treats it as empty.
            if ((s.toString() != null && !"".equals(s.toString())))
            {
                if (cancelSearchText.getVisibility() == View.GONE)
                {
                    cancelSearchText.setVisibility(View.VISIBLE);
                }

                // Closes any hint popup the friend adapter has open before the friend list is
                // hidden.
                dissMissPop();

                // Each keystroke filters the full MyApplication.contactList from scratch, not the
                // previous result.
                LinkedList<ContactBean> contactList = searchContact(s.toString(),
                        MyApplication.contactList);
                friendListView.setVisibility(View.GONE);
                if (contactList != null && contactList.size() != 0)
                {
                    noResultTextView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    // The returned list and searchContactList are the same object, so the new
                    // adapter shows exactly these results.
                    searchAdapter = new FriendFragmentAdapter(getActivity(), searchContactList,
                            FriendsFragment.this);
                    searchListView.setAdapter(searchAdapter);
                }
                else
                {
                    searchListView.setVisibility(View.GONE);
                    noResultTextView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Cleared text restores the friend list and hides both search views.
                cancelSearchText.setVisibility(View.GONE);
                searchListView.setVisibility(View.GONE);
                noResultTextView.setVisibility(View.GONE);
                friendListView.setVisibility(View.VISIBLE);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isInit = true;
        // Both handlers are created here on the main thread, so their messages and posted
        // runnables run there too.
        sortListHandler = new SortListHandler();
        myHandler = new MyHandler();
        mContext = getActivity();

        // Fetches the owner's info only when the network is up and the stored owner has no mobile;
        // judgeIsContainOwner's first test depends on that mobile.
        if (NetWorkUtil.isNetworkConnected(mContext)
                && StringUtil.isNullOrEmpty(MyApplication.ownerInfo.getMobile()))
        {
            new OwnerUtil(mContext, null).getMyOwnerInfo();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.my_friend, container, false);

        // Kept for queryNewFriend, which fetches it again if it is still null.
        sqlite = SQLiteDBHelperManager.getInstance(getActivity());
        // 初始化找朋友的View
        findView(view);

        // FrendsFragmentState.flag is a one-shot request: the find-friends bar shows for this one
        // view creation, and the flag is then reset.
        if (FrendsFragmentState.flag)
        {
            frend_title.setVisibility(View.VISIBLE);
            FrendsFragmentState.flag = false;
        }
        else
        {
            frend_title.setVisibility(View.GONE);
        }

        // 初始化监听
        setListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // 开始加载动画并获取联系人
        centerLoadingAnim.start();

        // Only a successful fetch calls back into init. On failure no sort is started here, so the
        // loading animation runs until some later sort result reaches SortListHandler, the only
        // place that stops it.
        FriendsUtil.getInstance().setListener(new ListenerNewDynamic(), getActivity())
                .getAllContactFromNet(false, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Skipped once after an add-friend result, because onActivityResult already started a
        // sort.
        if (isAddFriend == false)
        {
            if (bundle != null)
            {
                // 接收编辑后的名字，然后显示
                String name = bundle.getString("name");
                // Bundle.getInt returns 0 for a missing key, so only an explicit -1 skips the
                // rename; the position indexes MyApplication.contactList directly.
                int position = bundle.getInt("listPosition");
                if (name != null && position != -1)
                {
                    MyApplication.contactList.get(position).setName(name);
                    friendAdapter.contactList = MyApplication.contactList;
                    friendAdapter.notifyDataSetChanged();
                }
                bundle = null;
            }
            // While a sort is running this branch is skipped, and isNeedRefreshFriendList stays
            // set, because it is cleared only inside, so the refresh waits for a later resume.
            if (friendAdapter != null && atomicBoolean.get())
            {
                friendAdapter.contactList = MyApplication.contactList;
                if (MyApplication.isNeedRefreshFriendList)
                {
                    MyApplication.isNeedRefreshFriendList = false;
                    sortByTag(updateListViewForSortFlag, friendAdapter.contactList, null, sortListHandler);
                }
            }
            // From the second resume on, asks the host activity for each friend's latest news. The
            // results reach MyHandler, whose non-111 branch refreshes the adapter; the host must
            // be a HomeMainActivity for the cast.
            if (!isFirstLoad)
            {
                ((HomeMainActivity) getActivity()).friendsUtil.getFriendLastNews(
                        MyApplication.contactList, myHandler);
            }
            isFirstLoad = false;
        }
        isAddFriend = false;
        // Runs on every resume, including the one that skipped the refresh.
        if (friendAdapter != null)
        {
            friendAdapter.flag = false;
            friendAdapter.isGO = true;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Calls hideSearchView on the search adapter when pausing, as onHiddenChanged does when
        // the fragment is hidden.
        if (searchAdapter != null)

        {
            searchAdapter.hideSearchView();
        }
    }

    /**
     * 判断contactList 联系人是否包含自己
     *
     * @return
     */
    public boolean judgeIsContainOwner(LinkedList<ContactBean> contactList)
    {
        // Returns true if the owner object is found by equality, which is tried only when the
        // owner has a mobile, or if any entry's mobile equals MyApplication.phoneNumber; entries
        // with a null mobile are skipped.
        boolean isContains = false;
        String mobile = MyApplication.ownerInfo.getMobile();
        if (!StringUtil.isNullOrEmpty(mobile))
        {
            if (contactList.contains(MyApplication.ownerInfo))
            {
                isContains = true;
            }
        }
        // 如果第一种方法判断没有包含自己,就遍历列表判断列表里有没有自己的手机号
        if (!isContains)
        {
            // Loads the phone number from local storage the first time it is needed and keeps it
            // in MyApplication for later calls, including the removeFirst helper.
            if (StringUtil.isNullOrEmpty(MyApplication.phoneNumber))
            {
                MyApplication.phoneNumber = LocalFileUtil.getInstance().setContext(getActivity())
                        .readUserMobile();
            }
            for (ContactBean contactBean : contactList)
            {
                if (contactBean.getMobile() != null)
                {
                    if (contactBean.getMobile().equals(MyApplication.phoneNumber))
                    {
                        isContains = true;
                        break;
                    }
                }
            }
        }
        return isContains;

    }

    // 找到当前的View
    private void findView(View view)
    {
        // Must run before setListener and before onActivityCreated starts centerLoadingAnim, since
        // both use the views found here.
        tvtitle = (ImageView) view.findViewById(R.id.Friend_popupwindow);
        friendListView = (FlingListView) view.findViewById(R.id.lv_my_friend);
        frend_title = (RelativeLayout) view.findViewById(R.id.frend_title);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        addFrend = (ImageView) view.findViewById(R.id.add_Friend);
        lookupNewFrend = (RelativeLayout) view.findViewById(R.id.rl_lookup_newfrend);
        bottomClose = (ImageView) view.findViewById(R.id.iv_imageclose);
        autoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);
        searchListView = (FlingListView) view.findViewById(R.id.lv_searchContact);
        cancelSearchText = (TextView) view.findViewById(R.id.auto_cancel);
        loading = (LinearLayout) view.findViewById(R.id.friend_empty_view);
        loadingWait = (ImageView) view.findViewById(R.id.friend_nodata_refresh);
        centerLoadingAnim = (AnimationDrawable) loadingWait.getBackground();
        // The list shows the loading layout whenever its adapter is missing or empty, so the
        // layout serves as the waiting screen until the first sort result binds an adapter.
        friendListView.setEmptyView(loading);
    }

    private void setListener()
    {
        addFrend.setOnClickListener(this);
        lookupNewFrend.setOnClickListener(this);
        bottomClose.setOnClickListener(this);
        tvtitle.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        cancelSearchText.setOnClickListener(this);
        autoCompleteTextView.addTextChangedListener(textWatcher);

        changeDefaultFastScrollImage();
    }

    // PopupWindow排序的方法
    private void showTopWindow(View parent)
    {

        // The popup, its row data and its content view are built on the first open and reused
        // afterwards.
        if (popupWindow == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.group_list, null);

            sortListView = (ListView) view.findViewById(R.id.lvGroup);
            sortListView.setOnItemClickListener(this);
            Items = new ArrayList<Map<String, Object>>();
            // Pairs each gray icon with the label at the same index; the loop length comes from
            // sortDrawable, so Sort needs at least as many entries.
            for (int i = 0; i < sortDrawable.length; i++)
            {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("Found", sortDrawable[i]);
                item.put("groupItem", Sort[i]);
                Items.add(item);
            }
            // 创建一个PopuWidow对象
            popupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // Width is half of MyApplication.screenWidth; for example, 1080 px gives 540 px.
            popupWindow.setWidth(MyApplication.screenWidth / 2);
        }

        // The adapter is created on the first open, and later opens only notify it.
        if (groupAdapter == null)
        {
            groupAdapter = new SortListViewAdapter(Items, getActivity(), this);
            sortListView.setAdapter(groupAdapter);
        }
        else
        {
            groupAdapter.notifyDataSetChanged();
        }

        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置显示在中心下
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);

        // Offset that centres the popup on the display: with a 1080 px display and a 540 px popup,
        // xPos = 540 - 270 = 270. showAsDropDown applies it relative to the anchor's left edge.
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
        popupWindow.showAsDropDown(parent, xPos, 0);
    }

    /**
     * 朋友顶部的Popup排序listview监听事件
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The clicked position becomes the saved mode that later re-sorts in onResume,
        // onActivityResult and init reuse.
        updateListViewForSortFlag = position;
        // 选择后确定选择的背景
        updateTopPopupWindow(position);
        // Positions map to the sort methods in the order of the Sort labels. Each call re-sorts
        // MyApplication.contactList through a worker thread and is dropped if another sort is
        // already running.
        switch (position)
        {
        case 0:
            mostAttentionSort(MyApplication.contactList, sortListHandler, null);
            break;
        case 1:
            mostPopularSort(MyApplication.contactList, sortListHandler, null);
            break;
        case 2:
            mostUnPoppularSort(MyApplication.contactList, sortListHandler, null);
            break;
        case 3:
            defaultSort(MyApplication.contactList, sortListHandler, null);
            break;
        }
        // Dismissed right away; the list refresh arrives later through SortListHandler.
        popupWindow.dismiss();
    }

    private void updateTopPopupWindow(int position)
    {

        // position must be 0 to 3, the length of sortDrawableWhite.
        tvtitle.setImageResource(sortDrawableWhite[position]);
    }

    private void addData(final LinkedList<ContactBean> contactList, final ContactBean bean)
    {
        // A null bean adds nothing, so the sort only reorders the existing entries.
        if (bean != null)
        {
            contactList.add(bean);
        }
    }

    /** Puts a sort's result into the shown list on the main thread, then has the handler refresh the view. */
    private void showSorted(final LinkedList<ContactBean> shownList, final LinkedList<ContactBean> contactList,
            final Handler handler)
    {
        // Because the work is posted to the handler's own main thread, the worker thread never
        // touches shownList, which the adapter may be reading.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Replaces the contents rather than the reference because shownList is normally
                // MyApplication.contactList, the same object the friend adapter holds.
                shownList.clear();
                shownList.addAll(contactList);
                // handleMessage is called directly inside this runnable rather than sent, so the
                // list swap, the adapter refresh and the gate reset happen in one main-thread
                // step.
                handler.handleMessage(handler.obtainMessage(1));
            }
        }, 100);
    }

    /**
     * 排序方法模块：默认排序
     *
     * @param shownList
     * @param handler
     * @param bean
     */
    public void defaultSort(final LinkedList<ContactBean> shownList, final Handler handler,
            final ContactBean bean)
    {

        // Sorts are gated by this flag. It is cleared when the worker thread is started and set
        // again only by SortListHandler after the result is posted. A request made while the flag
        // is already false is dropped, not queued. The same gate guards all four sort methods.
        if (atomicBoolean.compareAndSet(true, false))
        {
            // The worker sorts this copy, so the shown list stays untouched until showSorted.
            final LinkedList<ContactBean> contactList = new LinkedList<ContactBean>(shownList);
            new Thread()
            {
                @Override
                public void run()
                {
                    // Drops the head entry, expected to be the owner, which the last step puts
                    // back at index 0. LinkedList.removeFirst throws on an empty list, so the
                    // shown list needs at least one entry.
                    contactList.removeFirst();
                    // Pinned contacts are removed by equality so they are not sorted with the
                    // rest; they go back in front after the sort.
                    contactList.removeAll(MyApplication.topContactList);
                    // An added friend joins the copy before sorting, so it lands in its sorted
                    // position.
                    addData(contactList, bean);
                    // Sets the JDK property that selects the legacy merge sort, which does not
                    // throw the contract-violation error that TimSort can raise for an
                    // inconsistent comparator.
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    // This is mode 0 for menu position 3, while menu position 0 uses mode 3 in
                    // mostAttentionSort, so mode numbers and menu positions differ.
                    Collections.sort(contactList, new ContactBean(0));
                    // Result order is owner, pinned, sorted rest. For example, shown [owner, P, C,
                    // B] with pinned [P] becomes [P, C, B], then [C, B], then [B, C] if the
                    // comparator puts B first, then [P, B, C] and finally [owner, P, B, C].
                    contactList.addAll(0, MyApplication.topContactList);
                    contactList.add(0, MyApplication.ownerInfo);
                    // The copy is sorted off the main thread, and showSorted puts it into the shown
                    // list 100 ms later on the main thread, just before the UI refresh and the
                    // reopening of the gate.
                    showSorted(shownList, contactList, handler);
                }
            }.start();
        }
    }

    /**
     * 排序方法模块：谁最受欢迎
     *
     * @param shownList
     * @param handler
     * @param bean
     */
    public void mostPopularSort(final LinkedList<ContactBean> shownList, final Handler handler,
            final ContactBean bean)
    {

        // Same steps as defaultSort; only the comparator mode passed to ContactBean differs.
        if (atomicBoolean.compareAndSet(true, false))
        {
            final LinkedList<ContactBean> contactList = new LinkedList<ContactBean>(shownList);
            new Thread()
            {
                @Override
                public void run()
                {
                    contactList.removeFirst();
                    contactList.removeAll(MyApplication.topContactList);
                    addData(contactList, bean);
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    Collections.sort(contactList, new ContactBean(1));
                    contactList.addAll(0, MyApplication.topContactList);
                    contactList.add(0, MyApplication.ownerInfo);
                    showSorted(shownList, contactList, handler);
                }
            }.start();
        }
    }

    /**
     * 排序方法模块：谁被掐最多
     *
     * @param shownList
     * @param handler
     * @param bean
     */
    public void mostUnPoppularSort(final LinkedList<ContactBean> shownList,
            final Handler handler, final ContactBean bean)
    {
        // Same steps as mostPopularSort, with ContactBean(2) as the comparator.
        if (atomicBoolean.compareAndSet(true, false))
        {
            final LinkedList<ContactBean> contactList = new LinkedList<ContactBean>(shownList);
            new Thread()
            {
                @Override
                public void run()
                {
                    contactList.removeFirst();
                    contactList.removeAll(MyApplication.topContactList);
                    addData(contactList, bean);
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    Collections.sort(contactList, new ContactBean(2));
                    contactList.addAll(0, MyApplication.topContactList);
                    contactList.add(0, MyApplication.ownerInfo);
                    showSorted(shownList, contactList, handler);
                }
            }.start();
        }
    }

    /**
     * 排序方法模块：谁最受关注
     *
     * @param shownList
     * @param handler
     * @param bean
     */
    public void mostAttentionSort(final LinkedList<ContactBean> shownList,
            final SortListHandler handler, final ContactBean bean)
    {
        // Unlike the other three sorts, this one removes the owner by phone number instead of by
        // position and removes pinned contacts by mobile when equality cannot find them all. It
        // also retries a failed sort and adds the owner only when no owner is found afterwards.
        if (atomicBoolean.compareAndSet(true, false))
        {
            final LinkedList<ContactBean> contactList = new LinkedList<ContactBean>(shownList);
            new Thread()
            {
                @Override
                public void run()
                {
                    // If MyApplication.phoneNumber is still null, nothing matches, so the owner
                    // entry stays in the copy and is sorted with the rest; the later check then
                    // finds it and does not add a second copy.
                    removeFirst(contactList);
                    // Removal by equality is used only when every pinned entry is present;
                    // otherwise pinned contacts are matched by mobile.
                    if (contactList.containsAll(MyApplication.topContactList))
                    {
                        contactList.removeAll(MyApplication.topContactList);
                    }
                    else
                    {
                        removeTopContact(contactList, MyApplication.topContactList);
                    }
                    addData(contactList, bean);
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    // One retry: if the second attempt also throws, the error is printed and the
                    // list continues in whatever order it reached.
                    try
                    {
                        Collections.sort(contactList, new ContactBean(3));
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            Collections.sort(contactList, new ContactBean(3));
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    // Pinned contacts go in front of the sorted rest, and then the owner, if
                    // missing, goes in front of them.
                    contactList.addAll(0, MyApplication.topContactList);
                    // This checks the list being sorted, so it sees it after the owner was removed
                    // above.
                    boolean isContains = judgeIsContainOwner(contactList);
                    if (!isContains)
                    {
                        contactList.add(0, MyApplication.ownerInfo);
                    }
                    showSorted(shownList, contactList, handler);
                }
            }.start();
        }
    }

    // 搜索功能查找联系人的机制
    private LinkedList<ContactBean> searchContact(String atuo, LinkedList<ContactBean> contactList)
    {
        // Returns null for empty input and otherwise the shared searchContactList, which may be
        // empty; afterTextChanged treats both as no result.
        if (!TextUtils.isEmpty(atuo))
        {
            if (searchContactList == null)
            {
                searchContactList = new LinkedList<ContactBean>();
            }
            else
            {
                searchContactList.clear();
            }
            // 输入内容转换为拼音来进行搜索
            String inputContact = PinYin.getPinYin(atuo);
            for (ContactBean contactBean : contactList)
            {
                // 联系人名字转换为拼音，按前缀匹配
                String originContact = PinYin.getPinYin(contactBean.getName());
                // Matching is by prefix only, so a query that matches the middle of a name finds
                // nothing.
                if (originContact.startsWith(inputContact))
                {
                    searchContactList.add(contactBean);
                }
            }
            return searchContactList;
        }
        else
        {
            return null;
        }
    }

    /**
     * Unlike LinkedList.removeFirst, removes every entry carrying the owner's phone number,
     * wherever it sits.
     */
    private void removeFirst(LinkedList<ContactBean> contactList)
    {
        // Entries with no mobile are skipped. The loop removes each entry whose mobile equals
        // MyApplication.phoneNumber.
        if (contactList != null && contactList.size() != 0)
        {
            for (int i = 0; i < contactList.size(); i++)
            {
                if (contactList.get(i).getMobile() != null
                        && contactList.get(i).getMobile().equals(MyApplication.phoneNumber))
                {
                    // Decrements i after removing so the element that shifted into slot i is
                    // checked too; for [X, me, me, Y] both copies go, leaving [X, Y].
                    contactList.remove(i--);
                }
            }
        }
    }

    /**
     * @param contactList
     *            移除Fragment里显示的置顶联系人
     * @param topContactList
     */
    private void removeTopContact(LinkedList<ContactBean> contactList,
            LinkedList<ContactBean> topContactList)
    {
        // Matches pinned contacts by mobile and removes only the first entry per pinned contact; a
        // null or empty pinned list leaves the list as it is.
        if (contactList != null && topContactList != null && topContactList.size() != 0)
        {
            for (int j = 0; j < topContactList.size(); j++)
            {
                String mobile = topContactList.get(j).getMobile();
                for (int i = 0; i < contactList.size(); i++)
                {
                    // Each pinned contact needs a non-null mobile, since equals is called on it.
                    if (mobile.equals(contactList.get(i).getMobile()))
                    {
                        contactList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_close:
            frend_title.setVisibility(View.GONE);
            break;
        case R.id.add_Friend:
            Intent intent = new Intent(getActivity(), AddFrendActivity.class);
            // Code 24 is handled by the first branch of onActivityResult.
            startActivityForResult(intent, 24);
            getActivity()
                    .overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
            break;
        // 朋友页面的Popup模块
        case R.id.Friend_popupwindow:
            // A mode of -1 is read as 0 before the popup opens.
            if (updateListViewForSortFlag == -1)
            {
                updateListViewForSortFlag = 0;
            }
            showTopWindow(v);
            break;

        // 取消模糊查找
        case R.id.auto_cancel:
            // Clearing the text also fires the watcher's empty branch, which hides the same views.
            autoCompleteTextView.setText("");
            cancelSearchText.setVisibility(View.GONE);
            searchListView.setVisibility(View.GONE);
            friendListView.setVisibility(View.VISIBLE);
            if (friendAdapter != null)
            {
                friendAdapter.notifyDataSetChanged();
            }
            break;

        // 新的朋友
        case R.id.rl_lookup_newfrend:
            Intent newFriend = new Intent(getActivity(), Add_LookFriendsActivity.class);
            // newList holds whatever queryNewFriend or the last result from that screen left, and
            // is null if neither has run.
            newFriend.putExtra("newList", newList);
            startActivityForResult(newFriend, BOTTOM_ADD_FRIEND);
            getActivity().overridePendingTransition(R.anim.push_in_from_right,
                    R.anim.push_out_from_left);
            break;
        case R.id.iv_imageclose:
            // Hides the new-friends banner until showNewContactNumber shows it again.
            lookupNewFrend.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A contact returned under "bean" is merged into the entry with the same mobile, or added
        // through the sort if there is none.
        if (requestCode == 24 && resultCode == Activity.RESULT_OK)
        {

            if (data != null)
            {
                // 如果此人已经在我的朋友中存在，进行更新，若不存在就添加后显示
                isAddFriend = true;
                ContactBean bean = (ContactBean) data.getSerializableExtra("bean");
                if (bean != null)
                {
                    boolean isHave = false;
                    // Entries with a null mobile never match, and the first match wins.
                    for (ContactBean tempBean : MyApplication.contactList)
                    {
                        if (tempBean.getMobile() != null
                                && tempBean.getMobile().equals(bean.getMobile()))
                        {
                            isHave = true;
                            setBeanToOtherBean(tempBean, bean);
                            break;
                        }
                    }
                    // Both paths re-sort with the saved mode; only the second passes the bean, so
                    // addData puts it into the sorted copy.
                    if (isHave)
                    {
                        sortByTag(updateListViewForSortFlag, MyApplication.contactList, null,
                                sortListHandler);
                    }
                    else
                    {
                        sortByTag(updateListViewForSortFlag, MyApplication.contactList, bean,
                                sortListHandler);
                    }
                }
            }
        }
        else if (requestCode == BOTTOM_ADD_FRIEND && resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                isAddFriend = true;
                // The re-sort starts before the returned list is read, and it only reorders the
                // existing contacts.
                sortByTag(updateListViewForSortFlag, MyApplication.contactList, null,
                        sortListHandler);
                // A null extra keeps the previous newList; showNewContactNumber also ignores null,
                // so the banner is unchanged.
                ArrayList<ContactBean> contactList = (ArrayList<ContactBean>) data
                        .getSerializableExtra("newList");
                if (contactList != null)
                {
                    newList = contactList;
                }
                showNewContactNumber(contactList);
            }
        }
        else if (requestCode == 101 && resultCode == Activity.RESULT_OK)
        {
            // Result code 101 only rebinds and redraws the adapter, without sorting.
            if (friendAdapter != null)
            {
                friendAdapter.contactList = MyApplication.contactList;
                friendAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 控制显示顺序的方法
     *
     * @param tag
     * @param contactList
     * @param bean
     */
    private void sortByTag(int tag, LinkedList<ContactBean> contactList, ContactBean bean,
            SortListHandler handler)
    {

        // Tags 0 to 2 pick the count-based sorts, and every other value, including 3 and -1, uses
        // defaultSort.
        if (tag == 0)
        {
            mostAttentionSort(contactList, handler, bean);
        }
        else if (tag == 1)
        {
            mostPopularSort(contactList, handler, bean);
        }
        else if (tag == 2)
        {
            mostUnPoppularSort(contactList, handler, bean);
        }
        else
        {
            defaultSort(contactList, handler, bean);
        }
    }

    private void setBeanToOtherBean(ContactBean tempBean, ContactBean bean)
    {
        // Copies the name every time and each count only when it is positive, so an incoming zero
        // keeps the old value: existing attention 5 with incoming 0 stays 5, while incoming 7
        // makes it 7.
        tempBean.setName(bean.getName());
        if (bean.getAdmirationCount() > 0)
        {
            tempBean.setAdmirationCount(bean.getAdmirationCount());
        }
        if (bean.getAttentionCount() > 0)
        {
            tempBean.setAttentionCount(bean.getAttentionCount());
        }
        if (bean.getDespiseCount() > 0)
        {
            tempBean.setDespiseCount(bean.getDespiseCount());
        }
    }

    // 显示新朋友数量，大于0时显示提示栏
    private void showNewContactNumber(ArrayList<ContactBean> newContactList)
    {
        // A null list changes nothing, and an empty one hides the banner.
        if (newContactList != null)
        {
            if (newContactList.size() > 0)
            {
                lookupNewFrend.setVisibility(View.VISIBLE);
                TextView newFriend = (TextView) lookupNewFrend.findViewById(R.id.new_frend);
                // For 3 new contacts the banner reads "有3位新朋友可以添加".
                newFriend.setText("有" + newContactList.size() + "位新朋友可以添加");
            }
            else
            {
                lookupNewFrend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 查询本地库中isWeb=0的联系人
     */
    private void queryNewFriend()
    {
        if (sqlite == null)
        {
            sqlite = SQLiteDBHelperManager.getInstance(getActivity());
        }
        // Contacts flagged isWeb=0 in the local Contacts table are the candidates for the
        // new-friends banner.
        String sql = "select name,mobile from Contacts where isWeb=0";
        Cursor cursor = sqlite.queryWithSql(sql, null);
        // The list object is kept and refilled, so existing references see the new rows.
        if (newList == null)
        {
            newList = new ArrayList<ContactBean>();
        }
        else
        {
            newList.clear();
        }

        // A null cursor leaves newList empty, but the banner message is still sent and then hides
        // the banner.
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                ContactBean bean = new ContactBean();
                bean.setName(cursor.getString(cursor.getColumnIndex("name")));// 获取系统user名
                bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));// 获取mobile

                newList.add(bean);
            }
            cursor.close();
        }
        // 延迟显示新朋友数量
        myHandler.sendEmptyMessageDelayed(111, 1500);
    }

    /**
     * Handles what 111 by updating the new-friends banner from newList. Any other message points
     * the friend adapter at MyApplication.contactList, creating the adapter if no sort has done so
     * yet.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 111)
            {
                // 显示新朋友数量
                showNewContactNumber(newList);
            }
            else
            {
                if (friendAdapter == null)
                {
                    friendAdapter = new FriendFragmentAdapter(getActivity(),
                            MyApplication.contactList, FriendsFragment.this);
                    friendListView.setAdapter(friendAdapter);
                }
                else
                {
                    friendAdapter.contactList = MyApplication.contactList;
                    // 刷新朋友最新动态
                    friendAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Receives each sort result after showSorted has swapped the list; it runs on the main thread
     * because onCreate creates it there.
     */
    @SuppressLint("HandlerLeak")
    public class SortListHandler extends Handler
    {
        /**
         * Private constructor, so only this fragment can create it.
         */
        private SortListHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The loading animation is stopped on the first result, and the field is nulled so
            // later results skip this step.
            if (centerLoadingAnim != null && centerLoadingAnim.isRunning())
            {
                centerLoadingAnim.stop();
                centerLoadingAnim = null;
            }
            // The first result creates the adapter over MyApplication.contactList, which replaces
            // the empty view; later results only notify it.
            if (friendAdapter != null)
            {
                friendAdapter.notifyDataSetChanged();
            }
            else
            {
                friendAdapter = new FriendFragmentAdapter(mContext, MyApplication.contactList,
                        FriendsFragment.this);
                friendListView.setAdapter(friendAdapter);
            }
            // Reopens the sort gate last, after the refresh, so a new sort cannot start before
            // this one is shown.
            atomicBoolean.set(true);
        }
    }

    // 改变快速滚动条的图片
    @SuppressLint("NewApi")
    @SuppressWarnings("unused")
    private void changeDefaultFastScrollImage()
    {
        // 仅在 android 4.4 以下执行
        if (MyApplication.SYSTEM_OS_VERSION < Build.VERSION_CODES.KITKAT)
        {
            // Reads AbsListView's private mFastScroller, then that object's mThumbDrawable field,
            // and replaces it with the app's thumb drawable. Any failure, such as a missing field
            // or a null scroller when fast scroll is off, is caught and printed, and the default
            // thumb stays.
            try
            {
                Field mFastScroller = AbsListView.class.getDeclaredField("mFastScroller");
                mFastScroller.setAccessible(true);
                Object obj1 = mFastScroller.get(friendListView);

                mFastScroller = mFastScroller.getType().getDeclaredField("mThumbDrawable");

                mFastScroller.setAccessible(true);
                Drawable mThumbDrawable = (Drawable) mFastScroller.get(obj1);
                // 设置自定义的图片
                Drawable drawable = getResources().getDrawable(R.drawable.fast_scroll_thumb);
                mFastScroller.set(obj1, drawable);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Popups are closed only when the fragment is hidden, not when it is shown again.
        if (hidden)
        {
            // 隐藏时关闭弹窗
            dissMissPop();
            if (searchAdapter != null)
            {
                searchAdapter.hideSearchView();
            }
        }
    }

    private void dissMissPop()
    {
        // Only a showing popup is dismissed, and the adapter's reference to it is then cleared.
        if (friendAdapter != null
                && friendAdapter.friendHintPopupWindow != null
                && friendAdapter.friendHintPopupWindow.isShowing())
        {
            friendAdapter.friendHintPopupWindow.dismiss();
            friendAdapter.friendHintPopupWindow = null;
        }
    }

    /**
     * 在获取到通讯录信息后刷新页面并查询本地数据库
     */
    private class ListenerNewDynamic implements FriendsUtil.GetDataOver
    {

        @Override
        public void getDataOver(boolean isSuccess)
        {
            if (isSuccess)
            {
                init();
            }
        }
    }

    /**
     * 先检查contactList里是否包含自己的信息，如果不包含就添加自己的信息，
     * 然后根据updateListViewForSortFlag对联系人进行排序显示
     */
    private void init()
    {
        // Runs once per fragment instance, even if FriendsUtil calls back again.
        if (isInit)
        {
            isInit = false;
            // The owner is added only when the list has more than one entry and
            // judgeIsContainOwner finds no owner, so a list of 0 or 1 entries gets no owner entry
            // before the sort.
            if (MyApplication.contactList.size() > 1)
            {
                boolean isContains = judgeIsContainOwner(MyApplication.contactList);
                if (!isContains)
                {
                    MyApplication.contactList.addFirst(MyApplication.ownerInfo);
                }
            }
            // 根据updateListViewForSortFlag对朋友排序
            sortByTag(updateListViewForSortFlag, MyApplication.contactList, null, sortListHandler);
            // 查询新的朋友，在本地，如果有新的朋友，得到一个新的朋友List
            queryNewFriend();
        }
    }

    @Override
    public void onDestroy()
    {
        // The hint popup is dismissed before the superclass call, so its window does not outlive
        // the fragment.
        dissMissPop();
        super.onDestroy();
    }
}
