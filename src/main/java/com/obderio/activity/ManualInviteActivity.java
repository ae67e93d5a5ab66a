/*
 * Shows the user's contacts, minus the user's own number, sorted under letter headings with a side
 * bar that jumps to a letter, and posts the checked contacts' mobiles as invitations for a feed.
 * initData copies and labels the contacts, initViews sorts them and hands them to the adapter, and
 * the adapter's selection map (list position to checked flag) drives the submit button's state and
 * the request body. A success code shows a dialog for 1.5 seconds before the activity closes. A
 * rename result re-sorts the list and carries each contact's checked state to its new position.
 */
package com.obderio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obderio.R;
import com.obderio.adapter.InviteFrendsAdapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.ListUtil;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.PinYin;
import com.obderio.util.StringUtil;
import com.obderio.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class ManualInviteActivity extends BaseActivitys implements
		View.OnClickListener {
	private ImageView  home;
	private ListView sortListView;
	private Button submit;
	public int countNum=0;
	private SideBar sideBar;
	private TextView dialog;
	private InviteFrendsAdapter adapter;
	private HttpClientUtil http;
	/**
	 * Contacts shown by the adapter; the keys of the adapter's selection map are positions in this
	 * list, so any reordering must also remap those keys.
	 */
	private LinkedList<ContactBean> inviteList;
	/**
	 * Used only as the Comparator passed to Collections.sort, so ContactBean doubles as its own
	 * comparator.
	 */
	private ContactBean pinyinComparator;
	private String feedId;
	private static final int ALTER_NAME_CODE=11;
	public static HashMap<String,String> map_KEY_CITY;
	/**
	 * Picks the endpoint suffix on submit and whether success returns to the home screen.
	 */
	private String from = "";
	private final String inviteShuo = "invite";
	private final String inviteComplain = "invite_support_complain";
	/**
	 * Kept in a field so the delayed runnable after a successful post can dismiss it.
	 */
	private Dialog inviteSuccessFullDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manual_invite);
		ScreenManager.addToManager(this);
		// The order matters: initData fills inviteList before initViews sorts it.
		findView();//找控件
		initData();//初始化数据
		initViews();//界面显示
	}
	

	@SuppressWarnings("deprecation")
	private void initViews() {
		// Starts in the same grey look the callback uses when nothing is checked.
		submit.setTextColor(Color.parseColor("#888888"));
		submit.setBackgroundColor(Color.parseColor("#dddddd"));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Maps the touched letter to its first list position; -1 means no contact has that
				// letter, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		// 根据a-z进行排序源数据
		Collections.sort(inviteList, pinyinComparator);
		adapter = new InviteFrendsAdapter(ManualInviteActivity.this, callback, inviteList);
		sortListView.setAdapter(adapter);
	}
	private void findView() {
		submit = (Button)findViewById(R.id.Submit);
		home = (ImageView) findViewById(R.id.home);
		pinyinComparator = new ContactBean(0);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		submit.setOnClickListener(this);
		home.setOnClickListener(this);
	}
	private void initData() {
		feedId = getIntent().getStringExtra("feedId");
		from = getIntent().getStringExtra("from");
		// Two separate copies: matches are removed from inviteList while tempList is walked
		// unchanged, so the loop index stays valid.
		inviteList = (LinkedList<ContactBean>)ListUtil.deepCopy(MyApplication.contactList);
		LinkedList<ContactBean> tempList = (LinkedList<ContactBean>)ListUtil.deepCopy(MyApplication.contactList);
		String mobile = MyApplication.phoneNumber;
		if(StringUtil.isNullOrEmpty(mobile)){
			mobile =LocalFileUtil.getInstance().readUserMobile();
		}
		// 已移除的条目数，用于校正inviteList中的下标
		int removedCount = 0;
		for(int i= 0;i<tempList.size();i++){
			ContactBean entity = tempList.get(i);
			if(entity.getMobile().equals(mobile)){
				// Example: if the user's own number is at positions 2 and 5 of tempList, this
				// removes index 2 and then 5-1=4, which is the second match after the first
				// removal shifted the list.
				inviteList.remove(i - removedCount);
				removedCount++;
			}
		}
		// Sort letter is the upper-cased first character of the name's pinyin, e.g. "li" gives
		// "L"; an empty pinyin or a non A-Z first character such as a digit gives "#".
		for(int i=0;i<inviteList.size();i++){
			String str = PinYin.getPinYin(inviteList.get(i).getName());
			if(!StringUtil.isNullOrEmpty(str)){
				String sortString = str.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					inviteList.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					inviteList.get(i).setSortLetters("#");
				}
			}else{
				inviteList.get(i).setSortLetters("#");
			}
		}
	}
	/**
	 * The adapter passes its whole selection map; the button is styled and made clickable only
	 * when at least one value is true, so unchecking the last contact greys it again.
	 */
	private InviteFrendsAdapter.CheckBoxIsCheckedCallBack callback = new InviteFrendsAdapter.CheckBoxIsCheckedCallBack(){
		@SuppressWarnings("deprecation")
		@Override
		public void ischeck(HashMap<Integer, Boolean> isSelected) {
			boolean isHaveSelected = false;
			Set<Map.Entry<Integer, Boolean>> set = isSelected.entrySet();  
		    Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
		    for(;iterator.hasNext();){
		    	Map.Entry<Integer, Boolean> mapentry = iterator.next();  
		        if(mapentry.getValue()){
		        	isHaveSelected = true;
		        	break;
		        }
		    }
			if(isHaveSelected){
				submit.setTextColor(Color.parseColor("#FF6633"));
				submit.setBackgroundColor(Color.parseColor("#ffffff"));
				submit.setClickable(true);
			}else{
				submit.setTextColor(Color.parseColor("#888888"));
				submit.setBackgroundColor(Color.parseColor("#dddddd"));
				submit.setClickable(false);
			}
		}
	};
	
	/**
	 * Collects the mobile at every checked position into {"friends":[...]}, e.g. {0:true, 3:false,
	 * 4:true} sends the mobiles at positions 0 and 4, in the map's iteration order.
	 */
	private String getAllFriendPhoneArray(LinkedList<ContactBean> contactList){
		ArrayList<String> list = new ArrayList<String>();
		Set<Map.Entry<Integer, Boolean>> set = adapter.getIsSelected().entrySet();  
	    Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
	    JSONObject obj = new JSONObject();
	    for(;iterator.hasNext();){
	    	Map.Entry<Integer, Boolean> mapentry = iterator.next();  
	        if(mapentry.getValue()){
	        	list.add(contactList.get(mapentry.getKey()).getMobile());
	        }
	    }
	    obj.put("friends", JSONArray.toJSON(list));
		return obj.toString();
	}

	private void submitcInvitation(String postStr) {
	    // The wait dialog is dismissed on failure and again in onFinish.
	    final WaitDialog dialog = WaitDialog.getInstance().setContext(ManualInviteActivity.this);
	    dialog.showDialog();
		http = new HttpClientUtil(this);
		// The path becomes "feeds/invite?feedId=…" or "feeds/invite_support_complain?feedId=…",
		// with the token as header and the selected mobiles as body.
		http.postWithHeaderAndParams("feeds/"+postStr+"?feedId="+feedId, MyApplication.token,
				  getAllFriendPhoneArray(inviteList), new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,	Throwable arg3) {
						ShowToast.showToastMsg(getApplicationContext(), "网络连接失败");
					    dialog.dismisssDialog();
					}
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String str = new String(arg2);
						JSONObject obj = JSONObject.parseObject(str);
						String code = obj.getString("code");
						// Only "10000" counts as success; any other code shows the server's
						// message text and leaves the screen open.
						if("10000".equals(code)) {
							inviteSuccessFull();
							// After 1500 ms the runnable closes the dialog; when opened from
							// System_alerts_Activity it also opens the home screen and asks it to
							// refresh before this activity finishes.
							Handler handler = new Handler();
							Runnable runnable = new Runnable(){
								@Override
								public void run() {
									if (inviteSuccessFullDialog != null) {
										inviteSuccessFullDialog.dismiss();
									}
									if (from.equals("System_alerts_Activity")) {
										ScreenManager.jumpActivity(ManualInviteActivity.this, HomeMainActivity.class);
										sendUpdateHomeMsg();
									}
									Finish();
								}
							};
							handler.postDelayed(runnable, 1500);
						}else{
							ShowToast.showToastMsg(getApplicationContext(), obj.getString("message"));
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
						dialog.dismisssDialog();
					}
		});
	}
	/**
	 * Broadcasts "action.refreshHome" to any receiver registered for that action.
	 */
	private void sendUpdateHomeMsg() {
        Intent i = new Intent();
        i.setAction("action.refreshHome");
        sendBroadcast(i);
    }
	/**
	 * Sizes the dialog by screen fractions, e.g. a 1080x1920 portrait screen gives height
	 * 1920*0.15625=300 and width 1080*0.278=300.
	 */
	public void inviteSuccessFull() {
        View view = LayoutInflater.from(getApplication()).inflate(R.layout.invite_success,null);
        inviteSuccessFullDialog = new Dialog(this, R.style.dialog);
        inviteSuccessFullDialog.setCancelable(true);
        inviteSuccessFullDialog.setContentView(view);

        Window dialogWindow = inviteSuccessFullDialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.15625); // 高度设置为屏幕的0.15625
        p.width = (int) (d.getWidth() * 0.278); // 宽度设置为屏幕的0.278

        // Touching outside does not close it, though the back key can, since it is cancelable.
        inviteSuccessFullDialog.setCanceledOnTouchOutside(false);
        dialogWindow.setAttributes(p);
        inviteSuccessFullDialog.show();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			Finish();
			break;
		case R.id.Submit:
			// The button is clickable before the callback first runs, so this check still blocks a
			// submit with nothing checked; a "from" value other than the two handled sends
			// nothing.
			if(inviteList!=null&&adapter.getIsSelected().containsValue(true)){
				if (from.equals("System_alerts_Activity")) {
					submitcInvitation(inviteShuo);
				} else if(from.equals("ComplainActivity")){
					submitcInvitation(inviteComplain);
				}
			}else{
				ShowToast.showToastMsg(ManualInviteActivity.this, "至少邀请一个好友");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Removes this activity from ScreenManager's list before finishing, with the slide-out
	 * animation; used by home, back and after a successful invite.
	 */
	private void Finish() {
		ScreenManager.allActivityList.remove(this);
		this.finish();
		this.overridePendingTransition(R.anim.push_out_to_right,
				R.anim.push_in_to_left);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Result of a rename: the new name can change its sort letter, so the list is re-sorted
		// and the selection remapped.
		case ALTER_NAME_CODE:
			if(resultCode == RESULT_OK && data!=null){
				int position = data.getIntExtra("position", -1);
				if(position != -1){
					inviteList.get(position).setName(data.getStringExtra("name"));
					// Keyed by object identity so each bean's pre-sort position is found even when
					// two contacts are equal in content.
					IdentityHashMap<ContactBean, Integer> oldPos = new IdentityHashMap<ContactBean, Integer>();
					int k = 0;
					for(ContactBean b : inviteList){
						oldPos.put(b, k++);
					}
					Collections.sort(inviteList, pinyinComparator);
					// The adapter's own map is cleared and refilled in place, so the adapter sees
					// the new keys; e.g. a checked contact moving from position 2 to 0 becomes
					// entry 0=true.
					HashMap<Integer, Boolean> isSelected = adapter.getIsSelected();
					HashMap<Integer, Boolean> oldSelected = new HashMap<Integer, Boolean>(isSelected);
					isSelected.clear();
					int j = 0;
					for(ContactBean b : inviteList){
						Boolean v = oldSelected.get(oldPos.get(b));
						// Positions with no earlier entry stay absent rather than being stored as
						// false.
						if(v != null){
							isSelected.put(j, v);
						}
						j++;
					}
					adapter.contactList = inviteList;
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		Finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		inviteList = null;
		System.gc();
	}

}
