/*
 * Screen for writing a comment: text entry with a toggleable emoji panel, attaching a picture from
 * the camera or gallery through a crop step, viewing or deleting the attached picture, and
 * appending text chosen in LookOtherActivity. The attached picture is read from MyApplication's
 * shared photoBitmap, not held by the fragment. Every text change is reported to the host through
 * CallbackListener, so the host must implement it. Results from each started activity come back
 * through onActivityResult, keyed by the request codes below.
 */
package com.obderio.actionBar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.activity.CropImageActivity;
import com.obderio.activity.LookOtherActivity;
import com.obderio.activity.PictureGuideActivity;
import com.obderio.application.MyApplication;
import com.obderio.constant.Constant;
import com.obderio.emoji.EmojiEditText;
import com.obderio.toast.ShowToast;
import com.obderio.util.BitmapUtil;
import com.obderio.util.ExressionPanelUtil;
import com.obderio.util.ImageSize;
import com.obderio.util.InputMethodUtil;
import com.obderio.util.StringUtil;

import java.io.File;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CommentFragment extends Fragment implements View.OnClickListener{
	private ImageView uploadImage;
	public EmojiEditText mCommentText;
	private TextView lookOtherComment;
	private CallbackListener listener;
	public ImageView lookImage;
	/**
	 * Opens the picture viewer; that result is matched on PICTURE_RESULT (5), not on RESULT_OK.
	 */
	private static final int REQUEST_CODE = 1;
	private static final int PICTURE_RESULT = 5;
	private static final  int SELECT_PIC = 18;
	/**
	 * Used when SDK_INT is 19 or higher; its result path is resolved with BitmapUtil.getPath
	 * instead of selectImage.
	 */
	private static final int SELECT_PIC_KITKAT = 19;
	/**
	 * Matches the platform value of Activity.RESULT_OK (-1), which every branch except the
	 * viewer's checks for.
	 */
	public static final int RESULT_OK = -1;
	private static final int REQUEST_CODE2 = 112;
	private static final int REQUEST_CODE3 = 6;
	private static final int PICTURE_CROP = 7;
	private RelativeLayout parent_rl_layout;
	public ImageView expression_bottom;//表情按钮
	private View parent;
	private RelativeLayout super_parent;
	private FrameLayout layout;
	/**
	 * File URI the camera writes to; it is saved and restored with the instance state so that the
	 * camera result can still be found if the activity is recreated meanwhile.
	 */
	private Uri imageUri = null;
	/**
	 * True while the emoji panel is shown; it decides whether the emoji button shows or hides the
	 * panel and which icon it displays.
	 */
	private boolean isClick = false;

	public interface CallbackListener {
		public void transferMsg(boolean bool,String msg);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement CallbackListener, or this cast throws when the fragment
		// attaches.
		listener = (CallbackListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera URI that onSaveInstanceState stored.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		parent = inflater.inflate(R.layout.comment1, container, false);

		findView(parent);
		// The panel is added once per view creation; showPressionPanel and hidePressionPanel later
		// toggle it inside layout.
		ExressionPanelUtil.getInstance().addPressionPanel(getActivity());
		
		setListener();
		
		ImageSize.initImage(getActivity(), lookImage);
		mCommentText.setHint(getResources().getString(R.string.edittext_hint));//设置hint
		
		return parent;

	}
	
	private void findView(View v){
		mCommentText = (EmojiEditText) v.findViewById(R.id.Review);
		// Adds 9 pixels of extra spacing between lines and keeps the normal line-height multiplier
		// of 1.0.
		mCommentText.setLineSpacing(9, 1.0f);//设置行间距
		mCommentText.setFocusableInTouchMode(true);
		mCommentText.setFocusable(true);
		uploadImage = (ImageView) v.findViewById(R.id.Folder);
		lookOtherComment = (TextView) v.findViewById(R.id.What);
		lookImage = (ImageView) v.findViewById(R.id.image_upload);
		expression_bottom = (ImageView) v.findViewById(R.id.expression_bottom);
		layout = (FrameLayout) v.findViewById(R.id.containers_fragment);
		parent_rl_layout = (RelativeLayout) v.findViewById(R.id.sv_parent_comment);
		super_parent = (RelativeLayout) v.findViewById(R.id.super_comment);
	}
	
	
	/**
	 * Every clickable view routes to onClick, and the text watcher reports input to the host.
	 */
	private void setListener(){
		uploadImage.setOnClickListener(this);
		lookOtherComment.setOnClickListener(this);
		parent_rl_layout.setOnClickListener(this);
		lookImage.setOnClickListener(this);
		expression_bottom.setOnClickListener(this);
		super_parent.setOnClickListener(this);
		mCommentText.setOnClickListener(this);
		mCommentText.addTextChangedListener(mTextWatcher);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.What:
			Intent look = new Intent(getActivity(), LookOtherActivity.class);
			startActivityForResult(look, REQUEST_CODE3);
			break;

		case R.id.Folder:
			showChoicePicture();
			break;
	
		// Toggle: with isClick false, a tap shows the panel, switches the icon to input_panel and
		// sets isClick true; the next tap hides the panel, toggles the soft keyboard, restores the
		// icon and sets isClick false.
		case R.id.expression_bottom:
			mCommentText.requestFocus();
			mCommentText.setFocusable(true);	
			if (isClick) {
				ExressionPanelUtil.getInstance().hidePressionPanel(getActivity(), layout);
				InputMethodUtil.hideOrShowSoftInput(getActivity());			
				expression_bottom.setImageResource(R.drawable.expression_bottom);
				isClick = false;
			} else {	
			    // 加载表情面板
				ExressionPanelUtil.getInstance().showPressionPanel(getActivity(), layout);
				expression_bottom.setImageResource(R.drawable.input_panel);//切换表情按钮图片			
				isClick = true;
			}		
			break;
			
		case R.id.Review://点击输入框时隐藏表情面板，表情按钮恢复为表情图片
			ExressionPanelUtil.getInstance().hidePressionPanel(getActivity(),layout);
			if(isClick){
				expression_bottom.setImageResource(R.drawable.expression_bottom);
				isClick = false;
			}
			break;
			
		// Tapping the background hides both the emoji panel and the keyboard and resets the
		// toggle, whatever state it was in.
		case R.id.super_comment:
		case R.id.sv_parent_comment:
			ExressionPanelUtil.getInstance().hidePressionPanel(getActivity(), layout);
			InputMethodUtil.hideKeyBoard(getActivity());
			expression_bottom.setImageResource(R.drawable.expression_bottom);
			isClick = false;
			break;
		case R.id.image_upload://点击上传的图片，可进入图片详情page，
			// The viewer opens only while a non-recycled shared bitmap exists; a delete in the
			// viewer returns to the REQUEST_CODE branch.
			if(MyApplication.getApplication().photoBitmap != null && !(MyApplication.getApplication().photoBitmap.isRecycled())){
				Intent intent = new Intent(getActivity(), PictureGuideActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}else{
				ShowToast.showToastMsg(getActivity(), "图片不存在");
			}
			break;
		// take_picture and local_photo live in the chooser dialog's layout, and reach this switch
		// because showChoicePicture sets this fragment as their listener.
		case R.id.take_picture:
			takePhoto();
			if(dialog != null){
				dialog.dismiss();
			}
			break;
		case R.id.local_photo:	
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/jpeg");		
	        // From SDK 19 on, the picked URI needs different path resolution, so a separate
	        // request code marks which branch handles the result.
	        if (Build.VERSION.SDK_INT >= 19) {
	            startActivityForResult(intent, SELECT_PIC_KITKAT);
	        } else {
	            startActivityForResult(intent, SELECT_PIC);
	        }	
			if(dialog != null){
				dialog.dismiss();
			}
			break;
	
		}
	}
	/**
	 * One dialog is kept and reused, but its content view is inflated again and its size
	 * recomputed on every call.
	 */
	private Dialog dialog;
	private void showChoicePicture(){	
		if(dialog == null){
			dialog = new Dialog(getActivity(), R.style.dialog);
		}
		dialog.setCancelable(true);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.take_photo, null);
		TextView take_picture = (TextView) view.findViewById(R.id.take_picture);
		TextView local_photo = (TextView) view.findViewById(R.id.local_photo);
		take_picture.setOnClickListener(this);
		local_photo.setOnClickListener(this);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();  
		WindowManager manager = getActivity().getWindowManager();    
		Display d = manager.getDefaultDisplay(); //为获取屏幕宽、高    
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值  
		// Example: on a 1920 by 1080 portrait screen, height = (int)(1920*0.22) = 422 and width =
		// (int)(1080*0.85) = 918.
		p.height = (int) (d.getHeight()*0.22);  //高度设置为屏幕的0.22      
		p.width = (int) (d.getWidth() * 0.85); //宽度设置为屏幕的0.85   
		dialog.setCanceledOnTouchOutside(true);
		dialogWindow.setAttributes(p);
		// Skips show() when the dialog is already visible.
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	/**
	 * Creates the camera folder if it is missing, names the file by the current milliseconds, and
	 * stores its URI in imageUri; the result arrives under REQUEST_CODE2.
	 */
	private void takePhoto(){

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		//指定调用相机拍照后照片的储存路径 
		File dirFile = new File(Constant.imageCamare);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		
		File file = new File(dirFile, System.currentTimeMillis()+".jpg");
		imageUri = Uri.fromFile(file);
		//指定一个路径对应的ImageUri标识符，而并不是一个具体的路径，在指定之前你要先创建好这个路径，然后通过下面代码将这个Uri标识符传给MediaStore.EXTRA_OUTPUT，这样你拍下的照片就会以这个ImageUri标识符所对应的路径存储在你指定的目录当中。
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUEST_CODE2);
		getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_from_left);

	}
	/**
	 * Clears MyApplication.bitmapByte even when b is null or already recycled.
	 */
	private void recycleBitmap(Bitmap b){
		if(b != null && !b.isRecycled() ){
			b.recycle();
		}
		if(MyApplication.bitmapByte != null ){
			MyApplication.bitmapByte = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 浏览图片 返回数据
		if (requestCode == REQUEST_CODE && resultCode ==PICTURE_RESULT) {				
			
			if (data != null) {
				String msg = data.getStringExtra("msg");
				if (msg.equals("delete")) {
					// 删除位图资源
					recycleBitmap(MyApplication.getApplication().photoBitmap);
					lookImage.setVisibility(View.GONE);
				}
			}	
			
		}else if(requestCode == REQUEST_CODE2 && resultCode == RESULT_OK){
			//拍照返回
			try{
				String path = imageUri.getPath();
				if(!StringUtil.isNullOrEmpty(path)){
					Intent intent = new Intent(getActivity(), CropImageActivity.class);
					intent.putExtra("path", imageUri.getPath());
					startActivityForResult(intent, PICTURE_CROP);
				}else{
					ShowToast.showToastMsg(getActivity(), "获取图片失败");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(requestCode == PICTURE_CROP && resultCode == RESULT_OK){
			//图片裁剪返回结果
			if(MyApplication.getApplication().photoBitmap != null&& !(MyApplication.getApplication().photoBitmap.isRecycled())){
				lookImage.setVisibility(View.VISIBLE);
				lookImage.setImageBitmap(MyApplication.getApplication().photoBitmap);
			}else{
				lookImage.setVisibility(View.GONE);
			}
		}else if(requestCode == REQUEST_CODE3 && resultCode == RESULT_OK){
			//回填other
			if(data != null){
				String other = data.getStringExtra("other");
					mCommentText.getText().append(other);
			}
		}else if(requestCode == SELECT_PIC && resultCode == RESULT_OK){
			if(data != null){
				Uri uri = data.getData();
				String path = BitmapUtil.selectImage(getActivity(), uri);
				if(!StringUtil.isNullOrEmpty(path)){
					Intent intent = new Intent(getActivity(), CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, PICTURE_CROP);
				}else{
					ShowToast.showToastMsg(getActivity(), "获取图片失败");
				}
			}
		}else if(requestCode == SELECT_PIC_KITKAT && resultCode == RESULT_OK){
			if(data != null){
				Uri uri = data.getData();
				String path = BitmapUtil.getPath(getActivity(), uri);
				if(!StringUtil.isNullOrEmpty(path)){
					Intent intent = new Intent(getActivity(), CropImageActivity.class);
					intent.putExtra("path", path);	
					startActivityForResult(intent, PICTURE_CROP);
				}else{
					ShowToast.showToastMsg(getActivity(), "获取图片失败");
				}
			}		
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommentFragment");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus is requested again each time the fragment resumes, so input is ready after
		// returning from the camera, gallery or viewer.
		mCommentText.requestFocus();
		mCommentText.setFocusable(true);
		MobclickAgent.onPageStart("CommentFragment");
		MobclickAgent.onResume(getActivity());
	}
	
	/**
	 * edittext编辑文字改变监听
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		// Text that is whitespace-only counts as empty; for example "  " switches back to 14 sp
		// and the hint, while "a" switches to 16 sp.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!mCommentText.getText().toString().trim().equals("")){
				mCommentText.setTextSize(16);//要输入的时候，字体就变大了
			}else{
				mCommentText.setHint(getResources().getString(R.string.edittext_hint));
				mCommentText.setTextSize(14);//如果edittext为空了，设置hint，字体变小
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {	
			if(mCommentText.getText().toString().trim().length() > 0){
				mCommentText.setTextColor(Color.parseColor("#333333"));
				listener.transferMsg(true,mCommentText.getText().toString().trim());
			}else{
				listener.transferMsg(false,"");
				mCommentText.setTextColor(Color.parseColor("#000000"));
			}
		}
	};

}
