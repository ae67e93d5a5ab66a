/*
 * Screen for composing a post: text with emoji, one optional photo and a vote checkbox. The photo
 * is taken by camera (REQUEST_CODE2) or picked from the gallery (SELECT_PIC or SELECT_PIC_KITKAT),
 * then sent to CropImageActivity (PICTURE_CROP). After cropping, it is read back from the shared
 * MyApplication.photoBitmap and MyApplication.bitmapByte, and previewed in lookImage. Tapping the
 * preview opens PictureGuideActivity (REQUEST_CODE), which can delete it. The text watcher enables
 * the publish button, and sendMsg posts to "feeds/create". Code 10000 returns to the home screen
 * after one second; code 20104 opens RenameActivity and resends when that returns through
 * SET_NAME.
 */
package com.obderio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.constant.Constant;
import com.obderio.dialog.ChangeToVoteDialog;
import com.obderio.dialog.GiveUpHintDialog;
import com.obderio.dialog.WaitDialog;
import com.obderio.emoji.EmojiEditText;
import com.obderio.emoji.EmojiconGridFragment;
import com.obderio.emoji.EmojiconsFragment;
import com.obderio.emojiicon.emoji.Emojicon;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.BitmapUtil;
import com.obderio.util.ExressionPanelUtil;
import com.obderio.util.ImageSize;
import com.obderio.util.InputMethodUtil;
import com.obderio.util.StringUtil;

import java.io.File;

import org.apache.http.Header;

public class Leave_messageActivity extends FragmentActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	private ImageView Delete,back,expression_bottom,photoImage,lookImage;
	private Button set_up_button;
	private EmojiEditText content;
	/**
	 * Request codes that onActivityResult uses to tell apart the gallery pick (per API level),
	 * camera shot, preview screen, rename screen and crop screen.
	 */
	private static final int SELECT_PIC = 18;
	private static final int SELECT_PIC_KITKAT = 19;
	private static final int REQUEST_CODE2 = 13;
	private static final int REQUEST_CODE = 12;
	private static final int SET_NAME=0x1; // 设置昵称
	private static final int PICTURE_CROP = 0x6; // 图片裁剪
	/**
	 * Recomputed on every sendMsg from the shared bitmap; it picks which of the two parameter sets
	 * is sent.
	 */
	private boolean isUploadImage;
	/**
	 * Set by takePhoto before the camera starts and saved in onSaveInstanceState, so the path is
	 * still known if the activity is recreated while the camera app is in front.
	 */
	public Uri imageUri; // 储存图片的绝对路径

	private RelativeLayout screen_touch,parent;
	private FrameLayout layout;
	private RelativeLayout rela_careful;
	private Dialog dialog;
	/**
	 * True while the emoji panel is shown; expression_bottom and Content_Edittext flip it,
	 * together with the icon.
	 */
	private boolean isClick = false;
	private TextView switchAnonymos;
	private CheckBox the_vote;
	private TextView vote_text;

	/**
	 * Follows the_vote with a 300 ms lag, because it is set inside the delayed runnable; vote_text
	 * reads it to decide which way to toggle the checkbox.
	 */
	private Boolean isVote=false;
	private ChangeToVoteDialog changeToVoteDialog;
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Trimmed, so whitespace-only text keeps the smaller size of 14.
			if (!content.getText().toString().trim().equals("")) {
				content.setTextSize(16);
			} else {
				content.setTextSize(14);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Untrimmed length, so a single space already gives the enabled publish look, unlike
			// the trimmed size check above. The click listener is attached again on every change.
			if (content.getText().toString().length() > 0) {
				content.setTextColor(Color.parseColor("#333333"));
				set_up_button.setTextColor(Color.parseColor("#FF6633"));
				set_up_button.setBackgroundColor(Color.parseColor("#ffffff"));
				set_up_button.setClickable(true);
				set_up_button.setOnClickListener(new View.OnClickListener() {  //发布按钮
					@Override
					public void onClick(View v) {
						sendMsg();

					}
				});
			} else {
				set_up_button.setTextColor(Color.parseColor("#888888"));
				set_up_button.setBackgroundColor(Color.parseColor("#dddddd"));
				set_up_button.setClickable(false);
				set_up_button.setFocusable(false);
				content.setTextColor(Color.parseColor("#000000"));
			}
		}

	};

	@Override
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);
		// Restores the camera output path saved in onSaveInstanceState.
		if (arg0 != null) {
			imageUri = arg0.getParcelable("imageUri");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.release_news);
		ScreenManager.addToManager(this);
		findView();
		ExressionPanelUtil.getInstance().addPressionPanel(Leave_messageActivity.this);
		changeToVoteDialog=new ChangeToVoteDialog(this);
		setListener();
		ImageSize.initImage(this,lookImage);

		// The watcher only runs on changes, so the disabled look for the initially empty text is
		// set here.
		set_up_button.setTextColor(Color.parseColor("#888888"));
		set_up_button.setBackgroundColor(Color.parseColor("#dddddd"));

	}

	private void findView() {
		rela_careful=(RelativeLayout) findViewById(R.id.rela_careful);
		Delete=(ImageView) findViewById(R.id.Delete);
		set_up_button = (Button) findViewById(R.id.set_up_button);
		content = (EmojiEditText) findViewById(R.id.Content_Edittext);
		content.setLineSpacing(9, 1);
		lookImage=(ImageView) findViewById(R.id.image_upload);
		photoImage=(ImageView) findViewById(R.id.Photo);
		back = (ImageView) findViewById(R.id.back);
		screen_touch = (RelativeLayout) findViewById(R.id.screen_touch);
		expression_bottom = (ImageView) findViewById(R.id.expression_bottom);
		layout = (FrameLayout) findViewById(R.id.containers_fragment);
		switchAnonymos = (TextView) findViewById(R.id.remind);
		parent=(RelativeLayout) findViewById(R.id.rl_Leave_parent);
		the_vote=(CheckBox) findViewById(R.id.the_vote);  //发起投票
		vote_text=(TextView) findViewById(R.id.vote_text);


	}

	private void setListener() {
		Delete.setOnClickListener(this);
		back.setOnClickListener(this);
		parent.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		switchAnonymos.setOnClickListener(this);
		expression_bottom.setOnClickListener(this);
		content.setOnClickListener(this);
		content.addTextChangedListener(mTextWatcher);
		vote_text.setOnClickListener(this);
		screen_touch.setOnClickListener(this);
		lookImage.setOnClickListener(this);
		the_vote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  //点击投票
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The keyboard is hidden first, and the vote state changes 300 ms later so the
				// vote dialog appears after the keyboard has gone.
				if (InputMethodUtil.isShow(Leave_messageActivity.this)) {
					InputMethodUtil.hideKeyBoard(Leave_messageActivity.this);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isChecked){
							isVote=true;
							changeToVoteDialog.showDialog();
						}else{
							isVote=false;
						}
					}
				},300);
			}
		});

	}


	private void sendMsg() {
		// Disabled to block double submission. It is enabled again only on network failure or an
		// unrecognised code. It stays disabled on 10000, and also on 20104, where the resend comes
		// from onActivityResult.
		set_up_button.setEnabled(false);
		final WaitDialog dialog=WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		HttpClientUtil http=HttpClientUtil.getHttpClientInstance().setContext(this);
		AddParams addParams=AddParams.getInstance();
		// A recycled bitmap counts as no photo; recycleBitmap recycles it without clearing the
		// reference, so this check is what hides it.
		if (MyApplication.getApplication().photoBitmap != null
				&& !MyApplication.getApplication().photoBitmap.isRecycled()){
			isUploadImage=true;
		}else {
			isUploadImage=false;
		}
		String is_vote = "";
		// The two branches cover both checkbox states, so is_vote always ends up "1" or "0".
		if (the_vote.isChecked() == true) {
			is_vote = "1";
		} else if (the_vote.isChecked() == false) {
			is_vote = "0";
		}
		RequestParams requestParams;
         // With a photo, the text is trimmed and sent with bitmapByte and the bitmap's size.
         // Without one, it is sent untrimmed. For example, "  hi " goes out as "hi" with a photo
         // and as "  hi " without.
         if(isUploadImage){
        	 requestParams=addParams.addSendMessageParams("1",null,null, content.getText().toString().trim(),is_vote,isUploadImage, MyApplication.bitmapByte, MyApplication.getApplication().photoBitmap.getWidth(), MyApplication.getApplication().photoBitmap.getHeight());
         }else {
        	 requestParams=addParams.addSendMessageParams("1", null, null, content.getText().toString(),is_vote,isUploadImage, null, 0, 0);
         }
        http.postWithHeaderAndParamsAndLoc("feeds/create", MyApplication.token,MyApplication.location, requestParams, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				set_up_button.setEnabled(true);
				ShowToast.showToastMsg(getApplicationContext(), "网络连接失败,请检查网络");	
			}
			@Override
			public void onFinish() {
				dialog.dismisssDialog();
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The whole body is parsed as a JSON object, and the outcome is chosen by its
				// "code" string.
				JSONObject object=JSONObject.parseObject(new String(arg2));
				if("10000".equals(object.getString("code"))){
					set_up_button.setEnabled(false);
					MyApplication.isRefreshHome=true;
					ShowToast.showToastMsg(getApplicationContext(), "发布成功");
					// The one-second delay leaves the success toast visible. The runnable then
					// opens the home screen, broadcasts the refresh through sendUpdateHomeMsg, and
					// finishes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ScreenManager.jumpActivity(Leave_messageActivity.this,HomeMainActivity.class);
							sendUpdateHomeMsg();
							ScreenManager.allActivityList.remove(Leave_messageActivity.this);
							finish();
							overridePendingTransition(
									R.anim.push_out_to_right,
									R.anim.push_in_to_left);
						}
					}, 1000);

					overridePendingTransition(
							R.anim.push_out_to_right,
							R.anim.push_in_to_left);
				}else if("20104".equals(object.getString("code"))){ //弹出确认实名制
					// The "flag" extra "shiming" is passed to RenameActivity; its RESULT_OK result
					// arrives under SET_NAME and calls sendMsg again.
					Intent intent=new Intent(Leave_messageActivity.this, RenameActivity.class);
					intent.putExtra("flag","shiming");
					startActivityForResult(intent, SET_NAME);
				}else{
					set_up_button.setEnabled(true);
					ShowToast.showToastMsg(getApplicationContext(), object.getString("message"));
				}
			}
		}, false);		
	}

	/**
	 * A copy of the intent without its component is broadcast as "action.refreshHome", so the home
	 * list's receiver gets it, and the intent is started as an activity, with "jump" set to "firstPage".
	 */
	private void sendUpdateHomeMsg() {
		Intent intent=new Intent(this,HomeMainActivity.class);
		intent.putExtra("jump","firstPage");
		intent.setAction("action.refreshHome");
		sendBroadcast(new Intent(intent).setComponent(null));
		startActivity(intent);
		ScreenManager.allActivityList.remove(Leave_messageActivity.this);
		finish();
		overridePendingTransition(
				R.anim.push_out_to_right,
				R.anim.push_in_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled pick, shot or crop leaves the
		// current photo as it was. PictureGuideActivity answers with its own result code.
		if (resultCode == RESULT_OK || requestCode == REQUEST_CODE) {
			// The camera wrote to imageUri through EXTRA_OUTPUT, so the returned intent is not
			// read; the file path goes straight to cropping.
			if (requestCode == REQUEST_CODE2) {
				// 直接进行裁剪
				try {
					if (imageUri != null && !StringUtil.isNullOrEmpty(imageUri.getPath())) {
						Intent intent=new Intent(this, CropImageActivity.class);
						intent.putExtra("path", imageUri.getPath());
						startActivityForResult(intent, PICTURE_CROP);
					} else {
						ShowToast.showToastMsg(this, "获取图片失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowToast.showToastMsg(this, "获取图片失败");
				}
			} else if (requestCode == PICTURE_CROP) {
				// The crop screen returns no data here; the preview depends only on whether the
				// shared bitmap is present and not recycled.
				if (MyApplication.getApplication().photoBitmap != null && !MyApplication.getApplication().photoBitmap.isRecycled()) {
					lookImage.setVisibility(View.VISIBLE);
					lookImage.setImageBitmap(MyApplication.getApplication().photoBitmap);

				} else {
					lookImage.setVisibility(View.GONE);
				}
			} else if (requestCode == REQUEST_CODE) {
				// Reached for any result code. The photo is dropped only when the "msg" extra
				// equals "delete".
				if (data != null && data.getStringExtra("msg").equals("delete")) {
					recycleBitmap(MyApplication.getApplication().photoBitmap);
					lookImage.setVisibility(View.GONE);
				}
			} else if (requestCode == SELECT_PIC && resultCode == RESULT_OK) { // 针对手机版本小于4.4

				if (data != null) {
					Uri uri = data.getData();
					// Below API 19 the returned URI is resolved with selectImage; the KitKat
					// branch uses getPath. An empty path shows the failure toast instead of
					// cropping.
					String imagePath = BitmapUtil.selectImage(this, uri);
					if (!StringUtil.isNullOrEmpty(imagePath)) {
						Intent intent=new Intent(this, CropImageActivity.class);
						intent.putExtra("path", imagePath);
						startActivityForResult(intent,PICTURE_CROP);
					} else {
						ShowToast.showToastMsg(this, "获取图片失败");
					}
				}
			} else if (requestCode == SELECT_PIC_KITKAT
					&& resultCode == RESULT_OK) { // 针对手机版本大于4.4的，进行获取的图片的裁剪
				if (data != null) {
					Uri uri = data.getData();
					String imagePath = BitmapUtil.getPath(this, uri);
					if (!StringUtil.isNullOrEmpty(imagePath)) {
						Intent intent=new Intent(this, CropImageActivity.class);
						intent.putExtra("path", imagePath);
						startActivityForResult(intent, PICTURE_CROP);
					} else {
						ShowToast.showToastMsg(this, "获取图片失败");
					}
				}
			} else if (requestCode == SET_NAME) {  //返回实名制
				sendMsg();
			}
		}
	}

	/**
	 * Clears both shared photo fields, the bitmap pixels and the upload bytes. It runs on preview
	 * delete, on the switch to the anonymous screen and in onDestroy.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if(MyApplication.bitmapByte!= null) {
			MyApplication.bitmapByte= null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				// RESULT_OK is set before the check, so the caller sees it whether or not the
				// give-up dialog is shown.
				setResult(RESULT_OK);
				if (lookImage.getVisibility() == View.VISIBLE
						|| !StringUtil.isNullOrEmpty(content.getText().toString()
						.trim())) {
					new GiveUpHintDialog(this).showDialog();
				} else {
					ScreenManager.allActivityList.remove(this);
					finish();
					overridePendingTransition(R.anim.push_out_to_right,
							R.anim.push_in_to_left);
				}
				break;
			// Tapping the background or the touch area closes both the keyboard and the emoji
			// panel.
			case R.id.rl_Leave_parent:
			case R.id.screen_touch:
				InputMethodUtil.hideKeyBoard(Leave_messageActivity.this);
				ExressionPanelUtil.getInstance().hidePressionPanel(this,layout);
				break;
			case R.id.expression_bottom:
				content.requestFocus();
				content.setFocusable(true);
				// When the panel is open, a second tap closes it and toggles the soft keyboard
				// back.
				if (isClick) {
					ExressionPanelUtil.getInstance().hidePressionPanel(this, layout);
					InputMethodUtil.hideOrShowSoftInput(Leave_messageActivity.this);
					expression_bottom.setImageResource(R.drawable.expression_bottom);
					isClick = false;
				} else {
					ExressionPanelUtil.getInstance().showPressionPanel(this, layout);
					expression_bottom.setImageResource(R.drawable.input_panel);
					isClick = true;
				}
				break;
			case R.id.image_upload:
				if (MyApplication.getApplication().photoBitmap != null
						&& !MyApplication.getApplication().photoBitmap.isRecycled()) {
					Intent intent=new Intent(this,PictureGuideActivity.class);
					startActivityForResult(intent, REQUEST_CODE);
				} else {
					ShowToast.showToastMsg(this, "图片不存在");

				}
				break;
			// Only hides the rela_careful layout; nothing is deleted.
			case R.id.Delete:
				rela_careful.setVisibility(View.GONE);
				break;
			// take_picture and local_photo live in the choice dialog's layout and reach this
			// switch because showChoicePicture registers this activity as their listener.
			case R.id.take_picture:
				takePhoto();
				if (dialog!=null) {
					dialog.dismiss();
				}
				break;
			case R.id.remind: //匿名发表状态
				// The photo is discarded before the activity switches to the anonymous posting
				// screen, so it is not carried over.
				recycleBitmap(MyApplication.getApplication().photoBitmap);
				lookImage.setVisibility(View.GONE);
				Intent anonymosIntent = new Intent(Leave_messageActivity.this,
						CasualTalkActivity.class);
				startActivity(anonymosIntent);
				ScreenManager.allActivityList.remove(this);
				finish();
				overridePendingTransition(R.anim.push_in_from_right,
						R.anim.push_out_from_left);
				break;
			case R.id.vote_text:   //发起投票
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					View decorView = getWindow().peekDecorView();
					if (null != decorView) {
						InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				// After 200 ms the checkbox is flipped against isVote, and that fires the checkbox
				// listener above, which updates isVote after another 300 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isVote) {
							the_vote.setChecked(false);
						} else {
							the_vote.setChecked(true);
						}
					}
				},200);
				break;
			case R.id.Photo:
				showChoicePicture();
				break;
			case R.id.Content_Edittext:
				ExressionPanelUtil.getInstance().hidePressionPanel(Leave_messageActivity.this, layout);
				if (isClick) {
					expression_bottom.setImageResource(R.drawable.expression_bottom);
					isClick = false;
				}
				break;

			case R.id.local_photo:
				// 根据API版本使用不同的请求码
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// Only JPEG images are offered by the picker.
				intent.setType("image/jpeg");
				if (Build.VERSION.SDK_INT >= 19) {
					startActivityForResult(intent, SELECT_PIC_KITKAT);
				} else {
					startActivityForResult(intent, SELECT_PIC);
				}
				if (dialog!=null) {
					dialog.dismiss();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The file name is the current time in milliseconds plus ".jpg" under Constant.imageCamare,
	 * which is created if missing. The camera saves there, and the REQUEST_CODE2 result reads
	 * imageUri back.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File dir = new File(Constant.imageCamare);
		if (!dir.exists())
			dir.mkdirs();

		imageUri = Uri.fromFile(new File(dir,
				System.currentTimeMillis() + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUEST_CODE2);
		overridePendingTransition(R.anim.push_in_from_right,
				R.anim.push_out_from_left);

	}

	/**
	 * One Dialog is reused, but its content view is inflated again on each call. It is sized from
	 * the display: on a 1080×1920 screen, the width is 1080 × 0.85 = 918 and the height is 1920 ×
	 * 0.22 = 422.4, truncated to 422.
	 */
	private void showChoicePicture() {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog);
		}
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.take_photo, null);
		TextView takePicture = (TextView) view.findViewById(R.id.take_picture);
		TextView localPicture = (TextView) view.findViewById(R.id.local_photo);
		takePicture.setOnClickListener(this);
		localPicture.setOnClickListener(this);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.22);
		p.width = (int) (d.getWidth() * 0.85);
		dialog.setCanceledOnTouchOutside(true);
		dialogWindow.setAttributes(p);
		// The dialog is shown only if it is not already on screen; a second tap while open just
		// refreshes its content.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the shared photo, so the next compose screen does not start with this one's
		// image.
		recycleBitmap(MyApplication.getApplication().photoBitmap);
		changeToVoteDialog=null;
		super.onDestroy();

	}

	/**
	 * Same rule as the back button in onClick: a visible preview or non-blank text asks for
	 * confirmation; otherwise the activity finishes directly.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		if (lookImage.getVisibility() == View.VISIBLE
				|| !StringUtil.isNullOrEmpty(content.getText().toString()
				.trim())) {
			new GiveUpHintDialog(this).showDialog();
		} else {
			ScreenManager.allActivityList.remove(this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right,
					R.anim.push_in_to_left);
		}

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Emoji panel callbacks; both edit the content field, so the text watcher runs as it does for
	 * typed text.
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(content);

	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(content, emojicon);
	}

}
