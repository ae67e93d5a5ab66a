/*
 * A profile screen: it shows the user's phone number and round avatar and opens other screens from
 * its rows. It also runs the avatar change flow. changeHead offers camera or gallery,
 * onActivityResult sends the chosen file path to CropImageActivity, and on the crop's return
 * uploadPhoto posts the bitmap bytes held in MyApplication. A successful upload stores the new URL
 * app-wide and shows the cropped bitmap. A receiver registered in initData and unregistered in
 * onDestroy reloads the avatar from the application-level URL whenever an "action.avator"
 * broadcast arrives.
 */
package com.obderio.actionBar;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.activity.AboutActivity;
import com.obderio.activity.Account_securityActivity;
import com.obderio.activity.Attention_Activity;
import com.obderio.activity.CropImageActivity;
import com.obderio.activity.MyHomeActivity;
import com.obderio.activity.RemindActivity;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.constant.Constant;
import com.obderio.dialog.ClearHintDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.BitmapUtil;
import com.obderio.util.OwnerUtil;
import com.obderio.util.StringUtil;

import java.io.File;

import org.apache.http.Header;

public class MoreFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout mMyFavorite, mCountSafe, mMyUyan, mMessageSetting, mAbout, clear;
	private TextView mobile;
	/**
	 * dialogView is inflated again on every changeHead call, while the dialog itself is created
	 * once and reused.
	 */
	private View view, dialogView;//透明拍照的view
	private Dialog dialog = null;
	/**
	 * Camera output target: set by takePhoto, read back for request 111 in onActivityResult, and
	 * kept in the saved instance state so a fragment recreated while the camera app is open can
	 * still find the photo.
	 */
	public Uri imageUri;
	
	/**
	 * Shared by every avatar load, so it must be built in onCreate before initData or the receiver
	 * use it.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Gallery picks use 18 before KitKat and 19 from KitKat on, so onActivityResult can pick the
	 * matching path resolver; 6 marks the return from CropImageActivity.
	 */
	private final static int SELECT_PIC = 18;
    private static final int SELECT_PIC_KITKAT = 19;
    public static String home;
    private final static int PICTURE_CROP = 6;
    private ImageView myPhoto;
    public ImageView attentionredCircle;
    private RelativeLayout resetHead;
    /**
     * Either the cached MyApplication.ownerInfo or whatever OwnerUtil.getMyOwnerInfo returns; it
     * is what the rl_myUyan row passes to MyHomeActivity.
     */
    private ContactBean myContactBean;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent data) {  
	        String action = data.getAction();  
	        // An empty application URL leaves the current image in place.
	        if(action.equals("action.avator")){
	        	String url = getMyApplicationContext().getUrl();
				if(!StringUtil.isNullOrEmpty(url)){
					imageLoader.displayImage(url, myPhoto, options);
				}
	        }
	    }  
	}; 
	/**
	 * Restores the pending camera URI and builds the avatar options. RGB_565 uses 2 bytes per
	 * pixel instead of 4, EXACTLY scales to the view size, and the default avatar covers loading,
	 * empty-URI and failure cases.
	 */
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.showImageOnLoading(R.drawable.default_avatar) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_avatar)
		.cacheOnDisk(true).displayer(new CircleBitmapDisplayer(100)).build();
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		// findViewById has to run first, because initData and setOnlistener both use the fields it
		// fills.
		view = inflater.inflate(R.layout.more, container, false);
		findViewById(view);
		initData();
		setOnlistener();
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-null URI is saved, so onCreate restores nothing when no photo was pending.
		if (imageUri != null) {
			outState.putParcelable("imageUri", imageUri);
		}
	}
	@Override
	public void onPause() {
		//友盟
		MobclickAgent.onPageEnd("MoreFragment");
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		//友盟
		MobclickAgent.onPageStart("MoreFragment"); //统计页面
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	private void findViewById(View view) {
		mMyFavorite = (RelativeLayout) view.findViewById(R.id.rl_my_favorite);
		mCountSafe = (RelativeLayout) view.findViewById(R.id.rl_count_safe);
		mMyUyan = (RelativeLayout) view.findViewById(R.id.rl_myUyan);
		clear = (RelativeLayout) view.findViewById(R.id.rl_clear);
		mMessageSetting = (RelativeLayout) view.findViewById(R.id.rl_msg_setting);
		mAbout = (RelativeLayout) view.findViewById(R.id.rl_about);
		mobile = (TextView) view.findViewById(R.id.my_phone);
		mobile.setText(MyApplication.phoneNumber);
		myPhoto = (ImageView) view.findViewById(R.id.myPhoto);
		attentionredCircle = (ImageView) view.findViewById(R.id.iv_attentionRedCircle);
		resetHead = (RelativeLayout) view.findViewById(R.id.rl_head);
	}

	private void initData(){
		IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("action.avator");  
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        // The red dot is made visible only when MyApplication.commentMap has entries; otherwise
        // its layout state is left unchanged.
        if(MyApplication.commentMap != null && MyApplication.commentMap.size() > 0)
			attentionredCircle.setVisibility(View.VISIBLE);
		// Cached owner info counts as usable only when it has a non-empty mobile, and then its
		// avatar loads at once. Otherwise OwnerUtil is given the handler, whose message triggers
		// the load later.
		if(MyApplication.ownerInfo != null 
				&& !StringUtil.isNullOrEmpty(MyApplication.ownerInfo.getMobile())){
			myContactBean = MyApplication.ownerInfo;
			imageLoader.displayImage(myContactBean.getUrl(), myPhoto, options);
		}else{
			myContactBean = new OwnerUtil(getActivity(),handler).getMyOwnerInfo();
		}
	}
	/**
	 * Any message reloads the avatar from myContactBean's URL, so myContactBean must already be
	 * set by initData when the message arrives.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			imageLoader.displayImage(myContactBean.getUrl(), myPhoto, options);
		};
	};
	public MyApplication getMyApplicationContext() {  
        return (MyApplication) getActivity().getApplicationContext();  
    } 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initData.
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_my_favorite:
			ScreenManager.jumpActivity(getActivity(), Attention_Activity.class);
			break;
		case R.id.rl_count_safe:
			ScreenManager.jumpActivity(getActivity(), Account_securityActivity.class);
			break;
		case R.id.rl_myUyan:
		    Intent intent = new Intent(getActivity(), MyHomeActivity.class);
		    // The application-level avatar URL, when non-empty, overrides the bean's own URL, so
		    // MyHomeActivity sees an avatar that was just uploaded.
		    if(myContactBean != null){
		    	String url = getMyApplicationContext().getUrl();
				if(!StringUtil.isNullOrEmpty(url)){
					myContactBean.setUrl(url);
				}
		    }
		    intent.putExtra("bean", myContactBean);
		    intent.putExtra("from", "MoreFragment");
		    startActivity(intent);
		    getActivity().overridePendingTransition(R.anim.push_in_from_right,
				R.anim.push_out_from_left);
			break;
		case R.id.rl_msg_setting:
			ScreenManager.jumpActivity(getActivity(), RemindActivity.class);
			break;
		case R.id.rl_about:
			ScreenManager.jumpActivity(getActivity(), AboutActivity.class);
			break;
		case R.id.rl_clear:
			new ClearHintDialog(getActivity()).showDialog();
			break;
		case R.id.rl_head:
			this.changeHead();
			break;
		default:
			break;
		}
	}

	private void setOnlistener() {
		mMyFavorite.setOnClickListener(this);
		mCountSafe.setOnClickListener(this);
		mMyUyan.setOnClickListener(this);
		clear.setOnClickListener(this);
		mMessageSetting.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		resetHead.setOnClickListener(this);
	}
	
	/**
	 * Builds the camera/gallery chooser. Its window is sized from the default display: 85% of the
	 * width and 22% of the height, so on a 1080x1920 screen it is 918 x 422 after int truncation
	 * of 422.4.
	 */
	private void changeHead(){
		dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.photograph, null);
		if (dialog == null) {
			dialog=new Dialog(getActivity(), R.style.dialog);
		}
		dialog.setCancelable(true);
		dialog.setContentView(dialogView);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用 
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.22); // 高度设置为屏幕的0.22 
		p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85 
		dialog.setCanceledOnTouchOutside(true);
		dialogWindow.setAttributes(p);
		dialog.show();
		TextView photograph = (TextView) dialogView.findViewById(R.id.photograph);
		TextView Choice = (TextView) dialogView.findViewById(R.id.Choice);
		Choice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Results from request 19 are resolved with BitmapUtil.getPath, and results from
				// request 18 with BitmapUtil.selectImage.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
             // 适配Build.VERSION_CODES.KITKAT及之后版本
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			    	startActivityForResult(intent, SELECT_PIC_KITKAT); 
			    } else { 
			    	startActivityForResult(intent, SELECT_PIC); 
			    }
			}
		});
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				takePhoto();
			}
		});
		dialog.show();
	}
	/**
	 * 拍照
	 */
	private void takePhoto() {
		// Requires mounted external storage; otherwise only a long toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 	
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Constant.imageCamare);
			if (!file.exists()) {
				file.mkdirs();// 创建文件夹
			}
			// Each capture gets a new file named by the current millisecond count plus ".jpg"
			// inside Constant.imageCamare.
			imageUri = Uri.fromFile(new File(file, System.currentTimeMillis()+ ".jpg"));
			// 指定照片保存路径（SD卡）
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, 111);
		} else {
			Toast.makeText(getActivity(), "确认SD卡已插入", 1).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result: the saved file path goes to CropImageActivity under request 6. If
		// imageUri is null, the exception is caught and only printed.
		if(requestCode == 111 && resultCode == getActivity().RESULT_OK){	
			try {
				if(!StringUtil.isNullOrEmpty(imageUri.getPath())){
					Intent intent0 = new Intent(getActivity(), CropImageActivity.class);
	                intent0.putExtra("path", imageUri.getPath());
	                startActivityForResult(intent0, 6);
				}else{
					ShowToast.showToastMsg(getActivity(), "获取图片失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode == PICTURE_CROP){
			if(MyApplication.getApplication().photoBitmap != null 
					&& !MyApplication.getApplication().photoBitmap.isRecycled()){
				uploadPhoto(MyApplication.getApplication().photoBitmap);
			}
		}else if (requestCode == SELECT_PIC && resultCode == getActivity().RESULT_OK) { 
			if (data != null) { 
				Uri uri = data.getData(); 
				String url = BitmapUtil.selectImage(getActivity(), uri);
				if(!StringUtil.isNullOrEmpty(url)){
					Intent intent0 = new Intent(getActivity(), CropImageActivity.class);
	                intent0.putExtra("path", url);
	                startActivityForResult(intent0, PICTURE_CROP);
				}else{
					ShowToast.showToastMsg(getActivity(), "获取图片失败");
				}
			} 
		}else if(requestCode == SELECT_PIC_KITKAT && resultCode == getActivity().RESULT_OK){
			if (data != null) { 
				Uri uri = data.getData(); 
				// From KitKat on, the returned URI is turned into a file path with
				// BitmapUtil.getPath. An empty result shows the failure toast instead of cropping.
				String url = BitmapUtil.getPath(getActivity(), uri);
				if(!StringUtil.isNullOrEmpty(url)){
					Intent intent0 = new Intent(getActivity(), CropImageActivity.class);
	                intent0.putExtra("path", url);
	                startActivityForResult(intent0, PICTURE_CROP);
				}else{
					ShowToast.showToastMsg(getActivity(), "获取图片失败");
				}	
			}
		}
	}
	
	
	/**
	 * Does nothing unless the bitmap is usable and MyApplication.bitmapByte is non-empty. The
	 * bytes are posted with the bitmap's width and height to "users/set_avatar" using
	 * MyApplication.token.
	 */
	private void uploadPhoto(final Bitmap bitmaps){
		if(bitmaps != null && !bitmaps.isRecycled() && MyApplication.bitmapByte != null && MyApplication.bitmapByte.length != 0){
			HttpClientUtil http =HttpClientUtil.getHttpClientInstance().setContext(getActivity());
			AddParams addParams=AddParams.getInstance();
			RequestParams rp = addParams.addOwnerPhoto(MyApplication.bitmapByte,bitmaps.getWidth(),bitmaps.getHeight());
		   	http.postWithHeaderAndParams("users/set_avatar", MyApplication.token, rp,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ShowToast.showToastMsg(getActivity(), "个人头像上传失败");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String jsonString = new String(responseBody);
							JSONObject json = JSONObject.parseObject(jsonString);
							String resultCode = json.getString("code");
							String resultMsg = json.getString("message");
							// Only code "10000" is treated as success. A missing "result" object
							// ends silently, and any other code shows the server's message.
							if ("10000".equals(resultCode)) {
								JSONObject jResultObj = json.getJSONObject("result");
								//头像地址
								if(jResultObj == null){
									return;
								}
								String avatorUrl = jResultObj.getString("url");
								// The new URL goes into ownerInfo, the application URL read by the
								// receiver and onClick, and the isUpdateAvator flag.
								MyApplication.ownerInfo.setUrl(avatorUrl);
								MyApplication.getApplication().setUrl(avatorUrl);
								MyApplication.isUpdateAvator = true;
								if(myPhoto != null && bitmaps!=null && !bitmaps.isRecycled()){
									// Shows a round version of the local cropped bitmap instead of
									// downloading the URL, and only then frees the shared bitmap
									// and bytes.
									myPhoto.setImageBitmap(BitmapUtil.toRoundBitmap(bitmaps));
									recycleBitmap(MyApplication.getApplication().photoBitmap);
								}	
							}else{
								ShowToast.showToastMsg(getActivity(), resultMsg);
							}
						}
					});
		}		
	}
	/**
	 * Recycles the bitmap and drops MyApplication.bitmapByte, so the next upload needs freshly
	 * cropped data.
	 */
	private void recycleBitmap(Bitmap bitmap){
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		if(MyApplication.bitmapByte != null){
			MyApplication.bitmapByte = null;
		}
	}
}
