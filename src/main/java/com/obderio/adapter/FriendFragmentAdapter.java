/*
 * Binds the friends list: each row shows a contact's name, number, avatar, latest feed status and,
 * depending on the fragment's sort mode, a count badge. A left fling on a row slides in its action
 * area, with rename, pin, call and delete for a friend or a casual-talk entry for the user's own
 * row, and curDel_btn remembers that open area so the next touch or action closes it first. Pin
 * and delete post to the server through HttpClientUtil, and their response handlers update the
 * Contacts table, the shared lists in MyApplication and this adapter's list, then refresh. A hint
 * popup anchored on the first row's badge explains the current sort count until the user closes
 * it, which is saved in the UserConfig table.
 */
package com.obderio.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obderio.R;
import com.obderio.actionBar.FriendsFragment;
import com.obderio.activity.CasualTalkActivity;
import com.obderio.activity.FriendsHomeActivity;
import com.obderio.activity.MyHomeActivity;
import com.obderio.activity.RenameActivity;
import com.obderio.activity.Talk_about_Activity;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.emoji.EmojiTextView;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;
import com.obderio.util.ImageByMobileOrCreateTime;
import com.obderio.util.ListUtil;
import com.obderio.util.StringUtil;
import com.obderio.util.UserProfileUtil;

import java.util.LinkedList;

import org.apache.http.Header;

public class FriendFragmentAdapter extends BaseAdapter {

	/**
	 * Position of the row whose pin button was tapped last; cancelTop reads it when it builds the
	 * next response handler.
	 */
	private int listPosition;
	/**
	 * Rows shown by the list; every click and gesture callback indexes into it by position, so it
	 * must match what is on screen.
	 */
	public LinkedList<ContactBean> contactList;
	private Context context;
	/**
	 * The action area that is slid open now, or null when none is open.
	 */
	private RelativeLayout curDel_btn;
	private FriendsFragment fragment;
	private DeleteHandler deleteHandler;

	/**
	 * Count badge of the row last bound at position 0; the hint popup is anchored to it.
	 */
	private TextView firstOrderTextView;
	/**
	 * Null whenever no hint is showing; addPopupWindow creates it and each dismissal clears it
	 * again.
	 */
	public PopupWindow friendHintPopupWindow;
	private TextView type;
	private ImageView close;
	private HttpClientUtil http;
	private ShowPopHandler handler;

	public FriendFragmentAdapter(Context context, LinkedList<ContactBean> data, FriendsFragment fragment) {
		this.context = context;
		this.contactList = data;
		this.fragment = fragment;
		deleteHandler = new DeleteHandler();
		http = new HttpClientUtil(context);
		handler = new ShowPopHandler();
		listener = new FlingListener();
		detector = new GestureDetector(context, listener);
		Db = SQLiteDBHelperManager.getInstance(context);
		options=new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_avatar_rectangle)
				.showImageOnFail(R.drawable.default_avatar_rectangle)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		imageLoader= ImageLoader.getInstance();
		// Builds a first pin handler from the contact at listPosition 0 with isTop still -1; each
		// pin tap replaces it before posting.
		cancelTop();
		outAnimation = AnimationUtils.loadAnimation(context,R.anim.push_out_from_right);
		inAninmation=AnimationUtils.loadAnimation(context,R.anim.push_in_from_right);
	}
	
	

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than failing.
		return contactList == null ? 0 : contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so they change whenever rows move.
		return position;
	}

	public static final class HolderView {
		RelativeLayout list_item;
		RelativeLayout Conversation;
		ImageView headImage;
		ImageView Trends;
		TextView sortTextView;
		TextView nameTextview;
		TextView phone_number;
		EmojiTextView Dynamic;
		LinearLayout ll_Rename; // 重命名
		LinearLayout ll_Telephone;
		LinearLayout ll_Delete; // 删除
		LinearLayout ll_top;
		LinearLayout TelePhone;
		boolean is_top;
	}

	/**
	 * Holder of the row bound most recently; set() writes to it and the delete confirm button
	 * reads it.
	 */
	private HolderView holderview = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String url=contactList.get(position).getUrl();
		if (null == convertView) {
			holderview = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_frienditem, null);
			holderview.list_item = (RelativeLayout) convertView.findViewById(R.id.friend_list_item);
			holderview.phone_number = (TextView) convertView.findViewById(R.id.Phone_number);
			holderview.nameTextview = (TextView) convertView.findViewById(R.id.Full_name);
            holderview.nameTextview.setIncludeFontPadding(false);
			holderview.Trends = (ImageView) convertView.findViewById(R.id.Trends);
			holderview.headImage = (ImageView) convertView.findViewById(R.id.Head1);
			holderview.Conversation = (RelativeLayout) convertView.findViewById(R.id.Conversation);
			holderview.TelePhone = (LinearLayout) holderview.Conversation.findViewById(R.id.Telephone);
			holderview.sortTextView = (TextView) convertView.findViewById(R.id.tv_sort);
			holderview.Dynamic = (EmojiTextView) convertView.findViewById(R.id.Dynamic);

			holderview.ll_Delete = (LinearLayout) holderview.Conversation.findViewById(R.id.ll_Delete);  //删除
			holderview.ll_top = (LinearLayout) holderview.Conversation.findViewById(R.id.ll_Top);  //置顶
			holderview.ll_Rename = (LinearLayout) holderview.Conversation.findViewById(R.id.ll_Rename);  //重命名

			convertView.setTag(holderview);
		} else {
			// A recycled row keeps its holder in the view tag, so the lookups above run only once
			// per inflated view.
			holderview = (HolderView) convertView.getTag();
		}
		// Both branches set a color so a recycled row never keeps the tint of a pinned contact.
		if(contactList.get(position).isTop()){
			holderview.list_item.setBackgroundColor(Color.parseColor("#F8FCF1"));
		}else{
			holderview.list_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		
		//设置Dynamic 的tag值,为了在单机Dynamic 时,tag 值打开不同的对话页面
		holderview.Dynamic.setTag(position);
		//给item 项设置tag
		holderview.list_item.setTag(position);
		holderview.headImage.setTag(url);//防止乱序
		if(position == 0){//每次更新ListView的数据,第一项条目会显示小数字,为了动态显示该数字
			firstOrderTextView = holderview.sortTextView;
		}
		/*重命名*/
		holderview.ll_Rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name and number are read at click time from the position this row was bound
				// with.
				String name = contactList.get(position).getName();
				String phone = contactList.get(position).getMobile();
				// Any open action area is closed first so only one row's buttons stay visible.
				itemSlideOutAnimation(curDel_btn);
				curDel_btn = null;
				Intent intent = new Intent(context, RenameActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("mobile", phone);
				intent.putExtra("position", position);
				intent.putExtra("mark", "FriendFragment");
				((Activity) context).startActivityForResult(intent, 113);
				((Activity) context).overridePendingTransition(R.anim.push_in_from_right,
						R.anim.push_out_from_left);
			}
		});
		/*置顶*/
		holderview.ll_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemSlideOutAnimation(curDel_btn);
				curDel_btn = null;
				AddParams p = AddParams.getInstance();
                int is_top;
				// A pinned contact asks the server to unpin (0), any other contact asks to pin
				// (1).
				if(contactList.get(position).isTop()){
                     is_top = 0;
				}else{
                    is_top = 1;
				}
				// A fresh response handler keeps the contact and isTop of this tap, so each reply
				// applies to the contact that sent it.
				listPosition = position;
				isTop = is_top;
				// Must run after listPosition and isTop are set, because the new handler reads
				// both when it is created.
				cancelTop();
				RequestParams rp = p.addTopPasswordParams(contactList.get(position).getMobile(), isTop);
				http.postWithHeaderAndParams("friends/update_is_top", MyApplication.token, rp, cancelTopHandler);
			}
		});
		/*拨打电话*/
		holderview.TelePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemSlideOutAnimation(curDel_btn);
				curDel_btn = null;
				// The CALL action dials the stored number directly instead of opening the dialer.
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
						+ contactList.get(position).getMobile()));
				context.startActivity(phoneIntent);
				((Activity) context).overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
			}
		});

		holderview.Dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the position back from the tag set during binding rather than the captured
				// one.
				int position = Integer.parseInt(v.getTag().toString());
				Intent intent = new Intent(context, Talk_about_Activity.class);
				// The feed id comes from the home-page map entry stored under this contact's
				// mobile number.
				intent.putExtra("feedId", MyApplication.map.get(contactList.get(position).getMobile()).getId());
				intent.putExtra("jumpFlag", "FriendFragment");
				intent.putExtra("name", contactList.get(position).getName());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_in_from_right,
						R.anim.push_out_from_left);
			}
		});

		/* 删除 */
		holderview.ll_Delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemSlideOutAnimation(curDel_btn);
				curDel_btn = null;
				// Builds a new confirmation dialog on each tap; dialog is a field so DeleteHandler
				// can dismiss it after the reply.
				View view = LayoutInflater.from(context
						.getApplicationContext()).inflate(
						R.layout.friend_delete, null);
				dialog = new Dialog(context, R.style.dialog);
				TextView deleteTitle = (TextView) view
						.findViewById(R.id.delete_title);
				deleteTitle.setText("即将删除"
						+ contactList.get(position).getName());

				dialog.setCancelable(true);
				dialog.setContentView(view);
				Window dialogWindow = dialog.getWindow();
				WindowManager m = ((Activity) context).getWindowManager();
				Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
				WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
				p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				// Width is 85% of the display, so a 1080-pixel-wide screen gives a 918-pixel
				// dialog.
				p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
				// Only the buttons close the dialog; the back key still can, since it is
				// cancelable.
				dialog.setCanceledOnTouchOutside(false);
				dialogWindow.setAttributes(p);
				dialog.show();

				cancel = (Button) view.findViewById(R.id.Cancel);
				still = (Button) view.findViewById(R.id.Still);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				still.setOnClickListener(new View.OnClickListener() { // 确定

					@Override
					public void onClick(View v) {
						if (holderview.ll_Delete != null)
							delete(position);
					}
				});
			}
		});
		
		// A single gesture listener and detector serve every row, so each touch first tells the
		// listener which row and view it belongs to before the detector fires its callbacks.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listener.setPosition(position);
				listener.setView(v);
				return detector.onTouchEvent(event);
			}
		});
		
		holderview.nameTextview.setText(contactList.get(position).getName());
		holderview.phone_number.setText(contactList.get(position).getMobile());

		//同步首页数据
		if(MyApplication.map!=null&&MyApplication.map.size()>0){
			FirstPageDataBean bean=MyApplication.map.get((contactList.get(position).getMobile()));
			//如果获取到了第一页的数据
			if(bean != null){
				String feedType=bean.getFeedType();
				int isRead=bean.getIsRead();
				// Each known feedType code picks one status line; any other code leaves the text
				// as it was.
				if("11".equals(feedType)){
					holderview.Dynamic.setText("收到了新的说说");
				}else if("20".equals(feedType)){
					holderview.Dynamic.setText("收到一个赞赏");
				}else if("30".equals(feedType)){
					holderview.Dynamic.setText("正在被暗恋中");
				}else if("21".equals(feedType)){
					holderview.Dynamic.setText("被人捞了一下");
				}else if("40".equals(feedType)){
					holderview.Dynamic.setText("发布了实名说说");
				}
				// A read flag of 1 hides the unread dot; any other value shows it.
				if(isRead == 1){
					holderview.Trends.setVisibility(View.GONE);
				}else{
					holderview.Trends.setVisibility(View.VISIBLE);
				}
				holderview.Dynamic.setVisibility(View.VISIBLE);
			}else{
				holderview.Dynamic.setVisibility(View.GONE);
				holderview.Trends.setVisibility(View.GONE);
			}
		}
		// Sort mode 1 shows the admiration count, 2 the despise count, 0 the attention count; mode
		// 3 hides the badge.
		if(fragment.updateListViewForSortFlag != 3){
			if(fragment.updateListViewForSortFlag == 1){
				set(contactList.get(position).getAdmirationCount());
			} else if(fragment.updateListViewForSortFlag == 2){
				set(contactList.get(position).getDespiseCount());
			}else if(fragment.updateListViewForSortFlag == 0){
				set(contactList.get(position).getAttentionCount());
			}
			// Only binding row 0 while the friend list is visible schedules the hint 100 ms later;
			// binding any other row dismisses it.
			if(position == 0 && fragment.friendListView.getVisibility() == View.VISIBLE){
				handler.sendEmptyMessageDelayed(0,100L);
			}else{
				dismissPop();
			}
		}else{
			holderview.sortTextView.setVisibility(View.INVISIBLE);
			dismissPop();
		}
		//加载头像
		if(!StringUtil.isNullOrEmpty(url)){//网络url
			imageLoader.displayImage(url, holderview.headImage,options);
		}else{//通讯录头像/默认头像
			ImageByMobileOrCreateTime.loadHeadImage(holderview.headImage, contactList.get(position).getMobile(),null);
		}
		return convertView;
	}
    /*根据顺序设置文本内容*/
	private void set(int c){
		// A positive count is shown as text, e.g. 7 shows "7"; zero or less hides the badge but
		// keeps its space.
		if(c > 0){
			holderview.sortTextView.setVisibility(View.VISIBLE);
			holderview.sortTextView.setBackgroundResource(R.drawable.textview_sort_back_dark);
			holderview.sortTextView.setText(String.valueOf(c));
		}else{
			holderview.sortTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**置顶之后更新列表*/
	private void updateView(int viewIndex){
		// Moves the newly pinned row to index 1; rows at 0 and 1 are never moved, e.g. index 4 is
		// removed and inserted at 1, shifting old rows 1 to 3 down by one.
		if(viewIndex > 1){
			ContactBean bean = contactList.get(viewIndex);
			contactList.remove(viewIndex);
			contactList.add(1, bean);
		}
		notifyDataSetChanged();
	}
	/**取消置顶*/
	private void updateViewForCancelTop(int position){
		// Drops the contact from the global pinned list, then re-sorts the whole list with the
		// sort matching the current mode, handing the result to the fragment's sortListHandler.
		ContactBean cancelTopBean = contactList.get(position);
		MyApplication.topContactList.remove(cancelTopBean);
		//重新排序
		if(fragment.updateListViewForSortFlag == 0){
			fragment.mostAttentionSort(contactList,fragment.sortListHandler,null);
		}else if(fragment.updateListViewForSortFlag == 1){
			fragment.mostPopularSort(contactList,fragment.sortListHandler,null);
		}else if(fragment.updateListViewForSortFlag == 2){
			fragment.mostUnPoppularSort(contactList,fragment.sortListHandler,null);
		}else{
			fragment.defaultSort(contactList,fragment.sortListHandler,null);
		}
	}
	
	/**隐藏搜索页面,清空之前保持的数据*/
	public void hideSearchView(){
		// Only acts while search results are showing; after one second it clears the query and
		// swaps back to the friend list.
		if(fragment.searchListView.getVisibility() == View.VISIBLE){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					fragment.autoCompleteTextView.setText("");
					fragment.cancelSearchText.setVisibility(View.GONE);
					fragment.searchListView.setVisibility(View.GONE);
					fragment.friendListView.setVisibility(View.VISIBLE);
				}
			}, 1000);
		}
		}
	/**
	 * Each call replaces cancelTopHandler, which captures the contact at listPosition and the
	 * requested isTop at creation time.
	 */
	private void cancelTop() {
		cancelTopHandler = new AsyncHttpResponseHandler() {
			// The tapped contact is found again when the reply comes: an earlier reply may have moved it.
			private final ContactBean bean = contactList.get(FriendFragmentAdapter.this.listPosition);
			private final int isTop = FriendFragmentAdapter.this.isTop;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only a response code of "10000" counts as success; anything else shows the
				// server's message and changes nothing.
				JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
				// Gives -1 when the contact has left the list since the request was sent.
				int listPosition = contactList.indexOf(bean);

				if (("10000").equals(jsonObject.getString("code"))) {
					// The database row is updated by mobile even when the contact is no longer in
					// the list.
					updateDatabaseState(bean.getMobile(), isTop);
					if (listPosition < 0)
						return;
					// Pinning puts the contact first in the global pinned list and moves its row
					// up; unpinning re-sorts instead.
					if (isTop == 1) {
						contactList.get(listPosition).setTop(true);
						MyApplication.topContactList.add(0, contactList.get(listPosition));
						updateView(listPosition);
					} else {
						contactList.get(listPosition).setTop(false);
						updateViewForCancelTop(listPosition);
					}
				}else{
					ShowToast.showToastMsg(context, jsonObject.getString("message"));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On network failure only a toast is shown; the list and database keep their old
				// state.
				System.out.println("更新置顶状态失败");
				ShowToast.showToastMsg(context, "更新置顶状态失败");
			}
		};
	}
	
	private SQLiteDBHelperManager Db;


	private Button cancel;
	private Button still;
	private Dialog dialog;
	

	/**
	 * -1 until the first pin tap, then 0 (unpin) or 1 (pin) for the request being built.
	 */
	private int isTop = -1;
	/**
	 * Reused for every pin update and cleared before each use.
	 */
	private ContentValues isTopValues;
	/**
	 * Built once with the delete mark and reused for every deletion.
	 */
	private ContentValues isMarkDeleteValues;
	private AsyncHttpResponseHandler cancelTopHandler;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private FlingListener listener;
	private GestureDetector detector;

	private void updateDatabaseState(String mobile, int isTop) {
		// Clearing first ensures only the isTop column is written.
		if (isTopValues == null) {
			isTopValues = new ContentValues();
		} else {
			isTopValues.clear();
		}
		isTopValues.put("isTop", isTop);
		// Updates every Contacts row whose mobile matches; nothing happens if none does.
		Db.update("Contacts", isTopValues, "mobile=?", new String[] { mobile });
	}

	/**
	 * 删除好友的时候在数据库中标记该联系人已删除
	 */
	private void deleteDataBaseContacts(String mobile) {
		// Contacts are only marked as deleted in the table, not removed from it.
		if (isMarkDeleteValues == null) {
			isMarkDeleteValues = new ContentValues();
			isMarkDeleteValues.put("isMarkDelete", 1);
		}
		Db.update("Contacts", isMarkDeleteValues, "mobile=?", new String[] { mobile });
	}

	/* 删除数据 */
	private void delete(int position) {
		// The shared delete handler is given the number and position of this request before
		// posting, and uses them when the reply arrives.
		AddParams p = AddParams.getInstance();
		String mobile = contactList.get(position).getMobile();
		RequestParams rp = p.addFindPasswordParams(mobile);
		deleteHandler.setMobile(mobile);
		deleteHandler.setPosition(position);
		http.postWithHeaderAndParams("friends/remove", MyApplication.token, rp, deleteHandler);
	}

	/**
	 * 搜索页面显示时, 从全局联系人列表中移除被删除的好友
	 */
	@SuppressWarnings("unchecked")
	private void deleteOneFriend(String mobile) {
		// Only while search results are visible, finds the first entry with this mobile in the
		// list returned by ListUtil.deepCopy and removes that index from
		// MyApplication.contactList.
		if (fragment.searchListView.getVisibility() == View.VISIBLE) {
			LinkedList<ContactBean> list = (LinkedList<ContactBean>) ListUtil.deepCopy(MyApplication.contactList);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					String mo = list.get(i).getMobile();
					if (mobile.equals(mo)) {
						MyApplication.contactList.remove(i);
						return;
					}
				}
			}
		}
	}
	/**
	 * whatOrder is the sort mode; each mode's hint shows only while its saved flag is 0, and any
	 * other mode dismisses the hint.
	 */
	private void showPopupWindow(TextView view,int whatOrder){
		if (whatOrder == 1) {
			if(MyApplication.userConfigBean.getPraise_popupwindow_isclick() == 0){
				addPopupWindow(view,whatOrder);
			}else{
				dismissPop();
			}
		}else if(whatOrder == 2){
			if(MyApplication.userConfigBean.getScorn_popupwindow_isclick() == 0){
				addPopupWindow(view,whatOrder);
			}else{
				dismissPop();
			}
		}else if(whatOrder == 0){
			if(MyApplication.userConfigBean.getAttention_popupwindow_isclick() == 0){
				addPopupWindow(view,whatOrder);
			}else{
				dismissPop();
			}
		}else{
			dismissPop();
		}
	}
	private void dismissPop(){
		// Clears the field after dismissing so the next hint builds a fresh window.
		if(friendHintPopupWindow != null && friendHintPopupWindow.isShowing()){
			friendHintPopupWindow.dismiss();
			friendHintPopupWindow = null;
		}
	}
	private void addPopupWindow(TextView view,final int whatOrder){
		// The popup view is inflated once and reused until it is dismissed and the field is
		// cleared.
		if(friendHintPopupWindow == null){
			View child = LayoutInflater.from(context).inflate(R.layout.friend_popupwindow_hint,null);
			close = (ImageView) child.findViewById(R.id.friend_close_popupwindow);
			type = (TextView) child.findViewById(R.id.text_count);
			friendHintPopupWindow = new PopupWindow(child, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if(whatOrder == 1){
			type.setText("被赞赏的次数");
		}else if(whatOrder == 2){
			type.setText("被捞的次数");
		}else if(whatOrder == 0){
			type.setText("关注度");
		}
		// Closing the hint saves that mode's flag, so showPopupWindow will not show that mode's
		// hint again.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (whatOrder == 1) {
					updateUserConfigDb("praise_popupwindow_isclick");
				}else if(whatOrder == 2){
					updateUserConfigDb("scorn_popupwindow_isclick");
				}else if(whatOrder == 0){
					updateUserConfigDb("attention_popupwindow_isclick");
				}
				friendHintPopupWindow.dismiss();
				friendHintPopupWindow = null;
			}
		});
		// The popup is shown only while the fragment is visible.
		if(fragment!=null&&fragment.isVisible()&&friendHintPopupWindow != null){
			friendHintPopupWindow.showAsDropDown(view,0,0);
		}
	}
	
	/**
	 * Sets one hint flag to 1 both in memory and in the UserConfig table.
	 */
	private void updateUserConfigDb(String updateFlag) {
		// updateFlag 表示提示框
		ContentValues contentValues = new ContentValues();
		// 如果没有初始化, 初始化config信息
		if (MyApplication.userConfigBean == null) {
			// Ensures userConfigBean is loaded before the setters below use it.
			UserProfileUtil.getInstance().initUserConfig();
		}
		if ("praise_popupwindow_isclick".equals(updateFlag)) {
			contentValues.put("praise_popupwindow_isclick", 1);
			
			// 更新内存
			MyApplication.userConfigBean.setPraise_popupwindow_isclick(1);

		} else if ("scorn_popupwindow_isclick".equals(updateFlag)) {
			contentValues.put("scorn_popupwindow_isclick", 1);
			
			//更新内存
			MyApplication.userConfigBean.setScorn_popupwindow_isclick(1);
		} else if("attention_popupwindow_isclick".equals(updateFlag)){
			contentValues.put("attention_popupwindow_isclick", 1);
			
			//更新内存
			MyApplication.userConfigBean.setAttention_popupwindow_isclick(1);
		}
		// A null where clause updates every row of UserConfig; an unknown flag leaves
		// contentValues empty.
		Db.update("UserConfig", contentValues, null, null);
	}

	// 删除好友后更新列表数据
	private class DeleteHandler extends AsyncHttpResponseHandler {
		/**
		 * Mobile and position of the most recent delete request, set by delete().
		 */
		private String mMobile;
		private int mPosition;

		public void setPosition(int position) {
			mPosition = position;
		}

		public void setMobile(String mobile) {
			mMobile = mobile;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
			// On success the contact is marked deleted, its row removed, the dialog closed, the
			// search copy updated and the list refreshed.
			if (("10000").equals(jsonObject.getString("code"))) {
				ShowToast.showToastMsg(context, "删除成功");
				deleteDataBaseContacts(mMobile);
				// Removes by the stored position, so that position must still point at the deleted
				// contact.
				contactList.remove(mPosition);
				dialog.dismiss();
				deleteOneFriend(mMobile);
				notifyDataSetChanged();
			} else {
				ShowToast.showToastMsg(context, jsonObject.getString("message"));
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The dialog stays open on network failure so the user can retry or cancel.
			ShowToast.showToastMsg(context, "删除失败,请检查网络设置");
		}
	}

	/**
	 * Runs on the main thread the 100 ms delayed message sent while binding row 0.
	 */
	private class ShowPopHandler extends Handler{
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				// Shows the hint only if the list's first child is visible and a badge has been
				// captured.
				if(fragment.friendListView.getChildAt(0).getVisibility() == View.VISIBLE){
					if (firstOrderTextView != null) {
						showPopupWindow(firstOrderTextView,fragment.updateListViewForSortFlag);
					}
				}
			}
		}
	}
	
	/*滑动出*/
	private Animation outAnimation;
	/*滑入*/
	private Animation inAninmation;
	/*标记滑动状态(避免开始的点击事件不执行)*/
	public  Boolean flag = false;
	/*执行点击事件标志位(避免连续点击)*/
	public  Boolean isGO = true;
		
	/*设置数据*/
	public void setList(LinkedList<ContactBean> contactList){
		// Only swaps the reference; callers must call notifyDataSetChanged to redraw.
		this.contactList=contactList;
	}
	
	/*删除滑出时显示的按钮*/
	private void itemSlideOutAnimation(final RelativeLayout rl){
		if(rl!=null){
			// The view is hidden first and the slide-out animation then plays over it.
			rl.setVisibility(View.GONE);
			rl.startAnimation(outAnimation);
		}
	}
	
	/** Shows or hides the action buttons of a row; buttons hidden by the layout stay hidden. */
	private void showActionButtons(RelativeLayout rl, boolean show) {
		// Removes the casual-talk entry that a fling on the user's own row may have added.
		rl.removeView(rl.findViewWithTag("casualtalk"));
		for (int i = 0; i < rl.getChildCount(); i++) {
			View c = rl.getChildAt(i);
			// The R.id.Conversation tag marks children this method hid, so showing again restores
			// only those, while children hidden by the layout stay hidden.
			if (show && c.getTag(R.id.Conversation) != null) {
				c.setVisibility(View.VISIBLE);
				c.setTag(R.id.Conversation, null);
			} else if (!show && c.getVisibility() == View.VISIBLE) {
				c.setTag(R.id.Conversation, Boolean.TRUE);
				c.setVisibility(View.GONE);
			}
		}
	}

	/*列表项划过时出现删除按钮*/
	private void itemSlideInAnimation(RelativeLayout rl){
		if(rl!=null){
			// Made visible before animating so the slide-in can be seen.
			rl.setVisibility(View.VISIBLE);
			rl.startAnimation(inAninmation);
		}
	}
	
	
	/**
	 * Turns touches on a row into either a page open on tap or a slide-in of the action area on a
	 * left fling.
	 */
	class FlingListener implements GestureDetector.OnGestureListener {
		private int position;
		private View v;

		private void setView(View v){
			this.v=v;
		}
		
		private void setPosition(int position){
			this.position=position;
		}
		
		@Override
		public boolean onDown(MotionEvent e) { //当手指接触屏幕时被回调，是所有触屏动作的起始。
			// A touch while an action area is open closes it and sets flag, so the matching tap-up
			// does not open a page.
			if(curDel_btn!=null){
				flag = true;
				itemSlideOutAnimation(curDel_btn);
				curDel_btn = null;
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {//当手指离开屏幕时被回调
			// The tap that closed an action area only resets flag here.
			if(flag){
				flag = false;
			} else {
				// After opening a page, flag and isGO stay set, so the next tap only resets flag
				// and later taps do nothing until isGO is set true again.
				if(isGO && !flag){
					flag = true;
					isGO = false;
					//点击事件逻辑
					if(contactList.get(position).getMobile() != null && contactList.get(position).getMobile().equals(MyApplication.phoneNumber)){
						Intent intent = new Intent(context, MyHomeActivity.class);
						intent.putExtra("bean", contactList.get(position));
						intent.putExtra("position", position);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_in_from_right,
								R.anim.push_out_from_left);
					}else{
						Intent intent = new Intent(context, FriendsHomeActivity.class);
						intent.putExtra("bean", contactList.get(position));
						intent.putExtra("position", position);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_in_from_right,
								R.anim.push_out_from_left);
					}
					// Leaving from search results also resets the search view after a delay.
					hideSearchView();
				}
			}
			// Returning false leaves the tap unconsumed for the row's other handlers.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {//向左滑动时显示操作按钮

			// The touched view's tag is the HolderView set in getView.
			HolderView holder = (HolderView) v.getTag();
			// A left swipe longer than 100 pixels qualifies, e.g. a drag from x 400 to x 250
			// covers 150 and opens the area.
			if (holder.Conversation != null  && (e1.getX() - e2.getX()) > 100
					&& Math.abs(velocityX) > 5) {
				// The user's own row hides the friend buttons and adds a single casual-talk entry
				// instead.
				if(contactList.get(position).getMobile() != null && contactList.get(position).getMobile().equals(MyApplication.phoneNumber)){
					//横滑自己是休闲说界面
					showActionButtons(holder.Conversation, false);
					View v=LayoutInflater.from(context).inflate(R.layout.listitem_casualtalk, null);			
					v.setTag("casualtalk");
					v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
					holder.Conversation.addView(v);
					itemSlideInAnimation(holder.Conversation);
					curDel_btn=holder.Conversation;
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opening the casual-talk page also closes the area that held the
							// entry.
							Intent i=new Intent(context,CasualTalkActivity.class);
							context.startActivity(i);
							((Activity)context).overridePendingTransition(R.anim.push_in_from_right,R.anim.push_out_from_left);
							itemSlideOutAnimation(curDel_btn);
							curDel_btn=null;
						}
					});
				}else {
					//横滑好友列表
					showActionButtons(holder.Conversation, true);
					TextView topTextView = (TextView) (holder.Conversation.findViewById(R.id.Top));
					if (contactList.get(position).isTop()) {
						topTextView.setText("取消置顶");
					} else {
						topTextView.setText("置顶");
					}
					itemSlideInAnimation(holder.Conversation);
					//将滑出的按钮区域置为当前按钮
					curDel_btn = holder.Conversation;
				}
			}
			// Consumes every fling, whether or not it opened an area.
			return true;
		}}
}
