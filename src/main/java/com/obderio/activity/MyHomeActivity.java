/*
 * Shows a user's home timeline in a pull-to-refresh list under a header of profile counts and
 * avatar, and lets the user replace the avatar by camera or gallery, then a crop screen, then an
 * upload. onCreate finds the views, attaches listeners and calls initData. initData picks the
 * phone number from the "bean" extra or the app's own number, sets the header background and sends
 * the first "init" request. Every timeline request goes through loadData, and firstPageJsonParser
 * uses the flag field to replace or append to totalList. Avatar changes chain through
 * onActivityResult into uploadPhoto, which writes the new url into contactBean,
 * MyApplication.contactList and the application context.
 */
package com.obderio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.obderio.R;
import com.obderio.adapter.GroupAdapter;
import com.obderio.adapter.MyHomeAdapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.constant.Constant;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.BitmapUtil;
import com.obderio.util.ChoiceRelation;
import com.obderio.util.ImageByMobileOrCreateTime;
import com.obderio.util.JsonParserUtil;
import com.obderio.util.ListViewScrollToTopUtil;
import com.obderio.util.StringUtil;
import com.obderio.view.PullImageListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyHomeActivity extends BaseActivitys implements AdapterView.OnItemClickListener, View.OnClickListener, PullImageListView.OnLoadMoreListener, PullImageListView.OnRefreshListener  {

	private PopupWindow popupWindow;
	/**
	 * Menu labels for the popup, paired by index with the icons in draw; showWindow loops over
	 * Sort.length, so draw needs at least as many entries.
	 */
	private static String[] Sort = new String[] { "换头像","实名说说" };
	private View view;
	private TextView phoneNumber,down_data,heart_data,appreciation_data,relation,attention_data;
	private ImageView headimage,back,headerBackground,rotateImage,tvtitle;
	/**用于判断第一次加载*/
	private Boolean isFirst = true;
	private PullImageListView list_item; 
	private MyHomeAdapter myHomeAdapter;
	/**
	 * The adapter is built on this same list, so adding to or clearing it changes what the list
	 * shows once the adapter is notified.
	 */
	private List<FirstPageDataBean> totalList = new ArrayList<FirstPageDataBean>();
	/**
	 * Page size sent as the request limit; firstPageJsonParser also compares the list size against
	 * it to decide whether load-more stays on.
	 */
	private int loadCount = 15;
	private String since_Id = "0";
	private View headerView;
	private AsyncHttpResponseHandler handler;
	/**
	 * Holds "init", "refresh" or "loadMore" for the response being handled; the handlers and the
	 * parser branch on it.
	 */
	private String flag;
	private RelativeLayout bg_title;
	private static int[] draw = new int[] { R.drawable.head_the,R.drawable.edit_msg};
	private Dialog dialog = null;
	private RelativeLayout display,input_box;
	private ContactBean contactBean;
	private ImageLoader imageLoader;
	/**
	 * Index into MyApplication.contactList that uploadPhoto updates after a new avatar; it comes
	 * from the "position" extra and defaults to 0.
	 */
	private int position = 0;
	private EditText inputEditText;
	/**
	 * List index of the item opened in the detail screen, kept so that result 23 can replace that
	 * same entry.
	 */
	private int tempPosition;
	/**
	 * Number whose timeline is loaded; the profile response or readOwnerInfo may overwrite it
	 * later.
	 */
	private String mobile;
	private LinearLayout loading;
	private AnimationDrawable centerLoadingAnim;
	private static final int PICTURE_CROP = 6;// 裁剪图
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output Uri so that a recreated activity can still find the photo
		// when request 111 returns.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		// A window feature request must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		setContentView(R.layout.home_page);
		ScreenManager.addToManager(this);
		// findView must run first because setListener and initData use the views it looks up.
		findView();
		setListener();
		initData();
	}

	
	private void initData() {
		// The spinner stays visible until the first response of either kind hides it.
		loading.setVisibility(View.VISIBLE);
		// The spinner's background has to be an AnimationDrawable, or this cast fails.
		centerLoadingAnim = (AnimationDrawable)rotateImage.getBackground();
		centerLoadingAnim.start();
		imageLoader = ImageLoader.getInstance();
		// Shared by every timeline request; loadData's wrapper sets flag before calling into it.
		handler = new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				// On a failed "refresh" the toast and the end of the refresh wait one second. A
				// failed "init" shows no toast. Any other flag is treated as load-more.
				if("refresh".equals(flag) || "init".equals(flag)){
					if ("refresh".equals(flag) ) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ShowToast.showToastMsg(MyHomeActivity.this, "获取最新数据失败");
								list_item.onRefreshComplete();
							}

						}, 1000);
					}

				}else {
					ShowToast.showToastMsg(MyHomeActivity.this, "获取更多数据失败");
					list_item.onLoadMoreComplete();
				}
				
				// If the first load fails with nothing loaded, the adapter and header are still
				// built, so the page shows the profile with an empty list.
				if(totalList.size() == 0 && isFirst ){
					notifyDataChanged();
				}
				list_item.changeEndViewByState();
				loading.setVisibility(View.GONE);
				centerLoadingAnim.stop();
			}
			

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				// Only a code of "10000" reaches the parser. Any other code shows the server's
				// message and ends the active refresh or load-more gesture.
				JSONObject object = JSONObject.parseObject(new String(responseBody)); 
				 if("10000".equals(object.getString("code"))){
					isFirst = false;
					firstPageJsonParser(object, flag);
				}else {
					ShowToast.showToastMsg(getApplicationContext(),object.getString("message"));
					if ("refresh".equals(flag)) {
						list_item.onRefreshComplete();
					} else if ("loadMore".equals(flag)) {
						list_item.onLoadMoreComplete();
					}
				}
				loading.setVisibility(View.GONE);
				centerLoadingAnim.stop();
			}

		};
		Intent i = getIntent();
		position = i.getIntExtra("position", 0);
		from =i.getStringExtra("from");
		contactBean = (ContactBean) i.getSerializableExtra("bean");
		// A contact with a number shows that person's timeline. Otherwise the app's own number is
		// used and the owner's profile is taken from cache, the network or the local table.
		if(contactBean != null && !StringUtil.isNullOrEmpty(contactBean.getMobile())){
			mobile = contactBean.getMobile();
		}else {
			mobile = MyApplication.phoneNumber;
			getMyOwnerInfo();
		}
		if(mobile != null) {
			phoneNumber.setText(mobile);
		}
		initBackground(mobile);
		// The first page starts at skip "0" with loadCount items.
		loadData(since_Id,loadCount,"init",mobile);
	}

	private void findView() {
		// The header is inflated without a parent and found through headerView. The other views
		// belong to the activity layout.
		headerView = LayoutInflater.from(this).inflate(R.layout.person_info_listviewheader, null);
		phoneNumber = (TextView) headerView.findViewById(R.id.Telephone);
		heart_data = (TextView) headerView.findViewById(R.id.heart_data);
		appreciation_data = (TextView) headerView.findViewById(R.id.appreciation_data);
		display = (RelativeLayout) headerView.findViewById(R.id.Display);
		relation = (TextView) headerView.findViewById(R.id.tv_relation);
		down_data = (TextView) headerView.findViewById(R.id.down_data);
		headimage = (ImageView) headerView.findViewById(R.id.Head);
		attention_data = (TextView) headerView.findViewById(R.id.attention_data);
		headerBackground = (ImageView) headerView.findViewById(R.id.person_info_listViewHead);
		loading = (LinearLayout) findViewById(R.id.ll_nodata);
		rotateImage = (ImageView) loading.findViewById(R.id.iv_nodata_refresh);
		list_item = (PullImageListView) findViewById(R.id.person_info_listView_home);
		tvtitle = (ImageView) findViewById(R.id.More_top);
		input_box = (RelativeLayout) findViewById(R.id.relative_bottom);
		back = (ImageView) findViewById(R.id.back);
		inputEditText = (EditText) findViewById(R.id.Anonymous);
		bg_title = (RelativeLayout) findViewById(R.id.bg_title);
		// The header takes list position 0, which is why onItemClick subtracts one.
		list_item.addHeaderView(headerView); 
		// 滚动置顶
		ListViewScrollToTopUtil.scrollToTop(bg_title, list_item);
	}
	public void setListener() {
		back.setOnClickListener(this);
		inputEditText.setOnClickListener(this);
		list_item.setOnItemClickListener(this);
		list_item.setOnLoadListener(this);
		list_item.setOnRefreshListener(this);
		input_box.setOnClickListener(this);
		tvtitle.setOnClickListener(this);
		headimage.setOnClickListener(this);
		display.setOnClickListener(this);

		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Text is drawn at size 16 once it has non-blank content and falls back to 14 when
				// empty or whitespace only.
				if (!inputEditText.getText().toString().trim().equals("")) {
					inputEditText.setTextSize(16);
				} else {
					inputEditText.setTextSize(14);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	/**
	 * 设置头部背景
	 */
	private void initBackground(String mobile) {
		// An 11-character number picks one of ten backgrounds by its last digit, for example
		// "13800138005" gives head5. Other lengths get head0. A null or empty number, or an
		// 11-character one ending in a non-digit, leaves the image unchanged.
		if(!StringUtil.isNullOrEmpty(mobile)){
			if(mobile.length()==11){
				String endNum = mobile.substring(mobile.length()-1);
				if(endNum.equals("0")){
					headerBackground.setImageResource(R.drawable.head0);
				}else if(endNum.equals("1")){
					headerBackground.setImageResource(R.drawable.head1);
				}else if(endNum.equals("2")){
					headerBackground.setImageResource(R.drawable.head2);
				}else if(endNum.equals("3")){
					headerBackground.setImageResource(R.drawable.head3);
				}else if(endNum.equals("4")){
					headerBackground.setImageResource(R.drawable.head4);
				}else if(endNum.equals("5")){
					headerBackground.setImageResource(R.drawable.head5);
				}else if(endNum.equals("6")){
					headerBackground.setImageResource(R.drawable.head6);
				}else if(endNum.equals("7")){
					headerBackground.setImageResource(R.drawable.head7);
				}else if(endNum.equals("8")){
					headerBackground.setImageResource(R.drawable.head8);
				}else if(endNum.equals("9")){
					headerBackground.setImageResource(R.drawable.head9);
				}
			}else {
				headerBackground.setImageResource(R.drawable.head0);
			}
		}
	}

	/**
	 * 更多按钮
	 */
	private void showWindow(View parent) {
		// The popup and its list are built on the first call and reused after that.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list, null);
			ListView lv_group = (ListView) view.findViewById(R.id.lvGroup);
			lv_group.setOnItemClickListener(this);
			List<Map<String, Object>> Items = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < Sort.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("Found", draw[i]);
				item.put("groupItem", Sort[i]);
				Items.add(item);
			}
			GroupAdapter Adapter = new GroupAdapter(Items, this);
			lv_group.setAdapter(Adapter);
			
			// This listener replaces the activity set on lv_group above, so menu taps are handled
			// here: index 0 opens the avatar dialog and index 1 opens Leave_messageActivity, each
			// after dismissing the popup.
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					switch (arg2) {
					case 0:
						popupWindow.dismiss();
						changeHead();
						break;
					case 1:
						popupWindow.dismiss();
						ScreenManager.jumpActivity(MyHomeActivity.this, Leave_messageActivity.class);
						break;
					}
				}
			});
			// Width is half the screen width. The starting height of 500 is replaced by
			// WRAP_CONTENT on the next line.
			popupWindow = new PopupWindow(view, MyApplication.screenWidth / 2, 500);
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		}
		// Focus, outside touch and a background drawable together let a tap outside the popup
		// close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Centers the popup horizontally: with a 1080-pixel display and a 540-pixel popup, the
		// offset is 540 - 270 = 270 from the anchor's left edge.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, xPos, 0);
	}

	/***
	 * 更换头像
	 */
	private void changeHead() {
		// A fresh content view is inflated on each call, while the Dialog object is created once
		// and reused.
		View view = LayoutInflater.from(getApplication()).inflate(
				R.layout.photograph, null);
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog);
		}
		dialog.setCancelable(true);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// On a 1920 by 1080 display this gives a 422-pixel-high, 918-pixel-wide dialog.
		p.height = (int) (d.getHeight() * 0.22); // 高度设置为屏幕的0.22
		p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
		dialog.setCanceledOnTouchOutside(false);
		dialogWindow.setAttributes(p);
		dialog.show();
		TextView photograph = (TextView) view.findViewById(R.id.photograph);
		TextView Choice = (TextView) view.findViewById(R.id.Choice);
		Choice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setAction(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/jpeg");   
						// The request code records the API level because the two results resolve
						// the picked Uri differently: BitmapUtil.getPath for SELECT_PIC_KITKAT and
						// BitmapUtil.selectImage for SELECT_PIC.
						if (Build.VERSION.SDK_INT >= 19) {
							startActivityForResult(intent, SELECT_PIC_KITKAT);
						} else {
							startActivityForResult(intent, SELECT_PIC);
						}
					}
				});
		photograph.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							takePhoto();
						}
					});
		dialog.show();
	}
	/**
	 * Where the camera writes its photo. It is saved in onSaveInstanceState and read when request
	 * 111 returns.
	 */
	public Uri imageUri;
	private static final int SELECT_PIC = 18;//4.4以下的照片
	private static final int SELECT_PIC_KITKAT = 19;//4.4版本的照片

	/**
	 * 拍照
	 */
	private void takePhoto() {
		Intent intent = null;
		// The camera only starts when external storage is mounted. The target folder is created
		// when missing, and the file is named by the current millisecond time.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File filepath = new File(Constant.imageCamare);
			if (!filepath.exists()){
				filepath.mkdirs();
			}
			imageUri = Uri.fromFile(new File(filepath, System.currentTimeMillis() + ".jpg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// Request 111 is handled in onActivityResult, which passes imageUri's path to the crop
			// screen.
			startActivityForResult(intent, 111);
			overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
		} else {
			Toast.makeText(this, "确认SD卡已插入", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 请求数据
	 * 
	 * @param skip
	 *            跳过
	 * @param limit
	 *            限制
	 * @param flag
	 *            标识符
	 * @param phone
	 */
	private void loadData(String skip, int limit,String flag,String phone) {
		this.flag = flag;
		final String requestFlag = flag;
		HttpClientUtil http = new HttpClientUtil(this);
		AddParams p = AddParams.getInstance();
		// For "init" and "refresh" the skip is "0". For "loadMore" it is the last loaded item's
		// rank id.
		RequestParams rp = p.addMessageFileParams(skip, limit, phone);
		// The shared handler reads the flag field when the response arrives, so each response
		// first restores the flag of the request it answers.
		http.getWithheaderAndParams("feeds/home_timeline", MyApplication.token,
				rp, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyHomeActivity.this.flag = requestFlag;
						handler.onFailure(statusCode, headers, responseBody, error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MyHomeActivity.this.flag = requestFlag;
						handler.onSuccess(statusCode, headers, responseBody);
					}
				});
	}




	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Position 0 is the header, so tapping list position 3 opens totalList index 2. The result
		// comes back as request 23.
		if(position > 0 && totalList.size() != 0 && totalList != null){
			tempPosition = position-1;
			FirstPageDataBean bean = totalList.get(position-1);
			Intent intent = new Intent(this,Talk_about_Activity.class);
			intent.putExtra("bean", bean);
			startActivityForResult(intent,23);
			overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);
		}
	}

	private void firstPageJsonParser(JSONObject object,String flag){
		// A missing or empty "result" array goes to the else branch below.
		JSONArray jsonArray = object.getJSONArray("result");
		if(jsonArray != null && jsonArray.size() != 0 ){
			// On load-more the first element is skipped (see the loop below), so a one-element
			// page adds nothing and load-more is turned off.
			if(jsonArray.size() == 1 && "loadMore".equals(flag)){
				list_item.setCanLoadMore(false);
				list_item.onLoadMoreComplete();
			}else {
				// A load-more page is appended from index 1, so 15 returned elements add 14 items.
				// "init" and "refresh" clear the list and take every element from index 0.
				int i = 1;
				if ("refresh".equals(flag) || "init".equals(flag)) {
					i=0;
					totalList.clear();
				}
				for (int k = i; k < jsonArray.size(); k++) {
					JSONObject jsonObject = jsonArray.getJSONObject(k);
					totalList.add(JsonParserUtil.parserUserHomePageInfo(jsonObject));
				}
				list_item.setVisibility(View.VISIBLE);
				// "init" and "refresh" go through notifyDataChanged, which also rebuilds the
				// header. Load-more only notifies the existing adapter, which exists because
				// onLoadMore sends a request only when totalList has items.
				if("refresh".equals(flag) || "init".equals(flag) ){
					notifyDataChanged();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Load-more stays enabled only when a full page (loadCount items) came
							// back. This check and the refresh completion both run one second after
							// the data is shown.
							if(totalList.size()<loadCount){
								// For example, a refresh that returns 12 items turns load-more
								// off, since 12 < 15.
								list_item.setCanLoadMore(false);
							}
							list_item.onRefreshComplete();
						}

					}, 1000);
				}else {
					myHomeAdapter.notifyDataSetChanged();
					list_item.onLoadMoreComplete();
				}
				list_item.changeEndViewByState();
			}
		} else {
			if("init".equals(flag)){
				totalList.clear();
				notifyDataChanged();
				list_item.onLoadMoreComplete();
				list_item.changeEndViewByState();
			}else if("refresh".equals(flag) ){
				totalList.clear();
				notifyDataChanged();
				list_item.onLoadMoreComplete();
				list_item.changeEndViewByState();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						list_item.onRefreshComplete();
					}

				}, 1000);
			}

		}
	}
	private void notifyDataChanged() {
		
		// The adapter is created on the first call and updated in place after that. initHeader
		// reads contactBean and skips the header until contactBean is set.
		if(myHomeAdapter == null){
			myHomeAdapter = new MyHomeAdapter(totalList, this,list_item);
			list_item.setAdapter(myHomeAdapter);
		}else{
			myHomeAdapter.items = totalList;
			myHomeAdapter.notifyDataSetChanged();
		}
		initHeader();
		// Hands the header and its background image to the list on every call.
		list_item.setHeadView(headerView,headerBackground);
	}
	/**
	 * 获取列表头
	 */
	private void initHeader(){
		if (contactBean == null) {
			return;
		}
		// The app-wide url, which uploadPhoto sets after an upload, wins over the contact's own
		// url.
		String url = getMyApplicationContext().getUrl();
		if(StringUtil.isNullOrEmpty(url)){
			url = contactBean.getUrl();
		}
		appreciation_data.setText(contactBean.getAdmirationCount()+"");
		heart_data.setText(contactBean.getSecretLoveCount()+"");
		down_data.setText(contactBean.getDespiseCount()+"");
		String relations = ChoiceRelation.relationToDescribe(contactBean.getRelation(), "");
		// The relation text is shown in parentheses, and only when a description is returned.
		if(relations != null) {
			relation.setText("("+relations+")");
		}
		attention_data.setText(contactBean.getAttentionCount()+"");
		if (!StringUtil.isNullOrEmpty(url)) {
			// Remote avatars are decoded as RGB_565, cropped to a circle, cached on disk, and fall
			// back to the default small avatar while loading, for an empty url or on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.default_avatar_small)
					.showImageForEmptyUri(R.drawable.default_avatar_small)
					.showImageOnFail(R.drawable.default_avatar_small)
					.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).displayer(new CircleBitmapDisplayer(100))
					.build();
			imageLoader.displayImage(url, headimage, options);
		} else {
			// With no url at all, the avatar is drawn from the phone number.
			ImageByMobileOrCreateTime.loadHeadImageForMobile(headimage,mobile);
		}
	}
	 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK, such as a cancelled camera or picker, are ignored.
		if(resultCode == RESULT_OK){

			// The detail screen returns the edited item under "update", and it replaces the entry
			// at tempPosition.
			if (requestCode == 23) {
				if(data != null){
					FirstPageDataBean bean = (FirstPageDataBean) data.getSerializableExtra("update");
					totalList.remove(tempPosition);
					totalList.add(tempPosition, bean);
					if(myHomeAdapter != null){
						myHomeAdapter.items = totalList;
						myHomeAdapter.notifyDataSetChanged();
					}
				}
			} else if (requestCode == 111) {
				// After a camera shot the file path goes to CropImageActivity. A null Uri or empty
				// path shows a failure toast instead.
				try {
					if (imageUri != null && !StringUtil.isNullOrEmpty(imageUri.getPath())) {
						Intent intent = new Intent(MyHomeActivity.this, CropImageActivity.class);
						intent.putExtra("path", imageUri.getPath());
						startActivityForResult(intent, PICTURE_CROP);
					} else {
						ShowToast.showToastMsg(MyHomeActivity.this, "获取图片失败");
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}else if(requestCode == PICTURE_CROP){
				// The cropped image is read from MyApplication.photoBitmap and uploaded only if it
				// exists and has not been recycled.
				if (MyApplication.getApplication().photoBitmap != null && !MyApplication.getApplication().photoBitmap.isRecycled()) {
					setImage(MyApplication.getApplication().photoBitmap);
				}
			} else if (requestCode == SELECT_PIC) {
				// 如果图库返回不为空
				if (resultCode == RESULT_OK) {
					if (data != null) {
						Uri uri = data.getData();
						// Gallery results below API 19 resolve their path with
						// BitmapUtil.selectImage. An empty path shows a failure toast.
						String path = BitmapUtil.selectImage(this, uri);
						if (!StringUtil.isNullOrEmpty(path)) {
							Intent intent = new Intent(MyHomeActivity.this,
									CropImageActivity.class);
							intent.putExtra("path", path);
							startActivityForResult(intent, PICTURE_CROP);
						} else {
							ShowToast.showToastMsg(MyHomeActivity.this,
									"获取图片失败");
						}

					}
				}
			} else if (requestCode == SELECT_PIC_KITKAT) {
				// 如果图库返回不为空
				if (resultCode == RESULT_OK) {
					if (data != null) {
						Uri uri = data.getData();
						// API 19 and later results resolve their path with BitmapUtil.getPath
						// before cropping.
						String path = BitmapUtil.getPath(this, uri);
						if (!StringUtil.isNullOrEmpty(path)) {
							Intent intent = new Intent(MyHomeActivity.this,
									CropImageActivity.class);
							intent.putExtra("path", path);
							startActivityForResult(intent, PICTURE_CROP);
						} else {
							ShowToast.showToastMsg(MyHomeActivity.this,
									"获取图片失败");
						}

					}
				}
			}
		}
	}

	/**
	 * 设置图片
	 */
	private void setImage(Bitmap bigBitmap) {
		uploadPhoto(bigBitmap);
	}

	/**
	 * 上传图片
	 */
	private void uploadPhoto(final Bitmap bitmap) {
		HttpClientUtil http = new HttpClientUtil(this);
		AddParams p = AddParams.getInstance();
		// The upload body comes from MyApplication.bitmapByte. The bitmap supplies only its width,
		// its height and the round preview.
		RequestParams rp = p.addOwnerPhoto(
				MyApplication.bitmapByte, bitmap.getWidth(), bitmap.getHeight());
		http.postWithHeaderAndParams("users/set_avatar", MyApplication.token,
				rp, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ShowToast.showToastMsg(MyHomeActivity.this, "个人头像上传失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						JSONObject object = JSONObject.parseObject(new String(responseBody)); 
						 // On code "10000" the new file key and url go to contactBean, the
						 // contactList entry at position and the app-wide url, and isUpdateAvator
						 // is set.
						 if("10000".equals(object.getString("code"))){
							JSONObject object2 = object.getJSONObject("result");
							if (object2 != null) {
								String fileKey = object2.getString("file_key");
								String url = object2.getString("url");
								contactBean.setFileKey(fileKey);
								contactBean.setUrl(url);
								MyApplication.contactList.get(position).setFileKey(fileKey);
								MyApplication.contactList.get(position).setUrl(url);
								getMyApplicationContext().setUrl(url);
								MyApplication.isUpdateAvator = true;
								if (headimage != null) {
									// The round preview is made before the recycle on the next
									// line, because the bitmap passed in from setImage is that
									// same photoBitmap.
									headimage.setImageBitmap(BitmapUtil
											.toRoundBitmap(bitmap));
									recycleBitmap(MyApplication.getApplication().photoBitmap);
								}
							}
						}else {
							ShowToast.showToastMsg(getApplicationContext(),object.getString("message"));
						}
					}
				});
	}
	/**
	 * 获取自己的详细信息
	 */
	private void getMyOwnerInfo() {
		// A cached owner with a number is used directly. Otherwise the profile is fetched, and
		// both failure paths fall back to the local Owner table.
		if(MyApplication.ownerInfo != null && !StringUtil.isNullOrEmpty(MyApplication.ownerInfo.getMobile())) {
			contactBean = MyApplication.ownerInfo;
		}else{
			HttpClientUtil http = new HttpClientUtil(this);
			http.getWithheader("users/profile", MyApplication.token,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							contactBean = new ContactBean();
							readOwnerInfo(contactBean);
							// The header is rebuilt only if the adapter already exists. Otherwise
							// the first timeline response builds it and picks up contactBean then.
							if(myHomeAdapter != null) {
								notifyDataChanged();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							JSONObject objects = JSONObject.parseObject(new String(responseBody)); 
							 // The own profile is shown under the name "我". Missing counts come
							 // back as 0 from getIntValue, and the avatar fields are set only when
							 // an "avatar" object is present.
							 if("10000".equals(objects.getString("code"))){
								JSONObject object = objects.getJSONObject("result");
								contactBean = new ContactBean();
								contactBean.setMobile(object.getString("mobile"));
								mobile = object.getString("mobile");
								contactBean.setName("我");
								JSONObject profile = object.getJSONObject("profile");
								contactBean.setAdmirationCount(profile.getIntValue("admirationCount"));
								contactBean.setDespiseCount(profile.getIntValue("despiseCount"));
								contactBean.setSecretLoveCount(profile.getIntValue("secretLoveCount"));
								JSONObject avatar = profile.getJSONObject("avatar");
								if(avatar != null){
									contactBean.setFileKey(avatar.getString("file_key"));
									contactBean.setUrl(avatar.getString("url"));
								}
								contactBean.setGender(profile.getString("gender"));
								contactBean.setAttentionCount(profile.getIntValue("attention"));
								// The profile is cached here, so later visits skip the network
								// call.
								MyApplication.ownerInfo = contactBean;
								if(myHomeAdapter != null){
									notifyDataChanged();
								}
							}else {
								contactBean = new ContactBean();
								readOwnerInfo(contactBean);
								if(myHomeAdapter != null) {
									notifyDataChanged();
								}
							}
						
						}
					});
		}

	}
	/**
	 * 查询本地数据库
	 */
	private ContactBean readOwnerInfo(ContactBean myContactBean ){
		// Reads only the first row of Owner. The url is filled from the "fileKey" column.
		String sql = "select * from Owner";
		Cursor c = SQLiteDBHelperManager.getInstance(this).queryWithSql(sql, null);
		if(c != null){
			if(c.moveToFirst()){
				mobile = c.getString(c.getColumnIndex("mobile"));
				myContactBean.setMobile(mobile);
				myContactBean.setName(c.getString(c.getColumnIndex("name")));
				myContactBean.setUrl(c.getString(c.getColumnIndex("fileKey")));
				myContactBean.setRelation(c.getInt(c.getColumnIndex("relation")));
				myContactBean.setGender(c.getString(c.getColumnIndex("gender")));
				myContactBean.setAdmirationCount(c.getInt(c.getColumnIndex("admirationCount")));
				myContactBean.setDespiseCount(c.getInt(c.getColumnIndex("despiseCount")));
				myContactBean.setSecretLoveCount(c.getInt(c.getColumnIndex("secretLoveCount")));
				myContactBean.setAttentionCount(c.getInt(c.getColumnIndex("attentionCount")));
				myContactBean.setWeb(true);
				myContactBean.setAnonymousAvatar(c.getInt(c.getColumnIndex("anonymousAvatar")));
				// With no row, the bean stays empty and MyApplication.ownerInfo is left as it was.
				MyApplication.ownerInfo = myContactBean;
			}
			c.close();
		}
		return myContactBean;
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Load-more is turned back on because a refresh reloads from skip "0" and may return a
		// full page again.
		list_item.setCanLoadMore(true);
		loadData("0", loadCount,"refresh",mobile);
	}

	/**发送换头像Id*/
	private void sendAvatorMsg(){
		Intent intent = new Intent();
		// Sends a broadcast with this action and no extras.
		intent.setAction("action.avator");
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// The broadcast is sent only when the "from" extra is "MoreFragment". The activity
			// removes itself from ScreenManager's list before finishing.
			if(!StringUtil.isNullOrEmpty(from) && from.equals("MoreFragment")){
				sendAvatorMsg();
			}
			ScreenManager.allActivityList.remove(this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right,R.anim.push_in_to_left);
			break;
		case R.id.More_top:
			showWindow(view);
			break;
		case R.id.Anonymous:
			ScreenManager.jumpActivity(MyHomeActivity.this, Leave_messageActivity.class);
			break;
		case R.id.Head: // 头像
			// The viewer opens only when contactBean has a url, and it is given the app-wide url
			// as "filekey".
			if (contactBean != null && !StringUtil.isNullOrEmpty(contactBean.getUrl())) {
				Intent photo = new Intent(this, HeaderActivity.class);
				photo.putExtra("filekey", getMyApplicationContext().getUrl());
				startActivity(photo);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			break;
		case R.id.Display: // 展示页
			jumpActivity("我", mobile);  
			break;
		default:
			break;
		}
	}
	
	private void jumpActivity(String name ,String mobile){
		Intent intent = new Intent(this, ActionDetailActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("mobile", mobile);
		startActivity(intent);
		overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left); 
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		
		if (totalList.size() > 0 ) {
			// The next page starts from the rank id of the last loaded item. With an empty list
			// the gesture just ends.
			String since_Id = totalList.get(totalList.size() - 1).getRankId();
			loadData(since_Id, loadCount,"loadMore",mobile);
		}else {
			list_item.onLoadMoreComplete();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target across recreation; onCreate reads it back.
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the shared photo bitmap and its bytes, then cancels this context's HTTP requests
		// and pending image loads.
		recycleBitmap(MyApplication.getApplication().photoBitmap);
		HttpClientUtil.getInstance().cancelRequests(this, true);
		if (imageLoader != null && headimage != null){
			imageLoader.cancelDisplayTask(headimage);
		}
		if(myHomeAdapter != null ) {
			myHomeAdapter.cancelDisplayImg();
		}
	}
	/**
	 * 回收Bitmap
	 */
	private void recycleBitmap(Bitmap bitmap) {
		// The byte buffer is cleared even when the bitmap is null or already recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (MyApplication.bitmapByte != null) {
			MyApplication.bitmapByte = null;
		}
	}

}
