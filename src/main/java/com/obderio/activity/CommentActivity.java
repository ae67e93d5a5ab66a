/*
 * Lets the user write a comment about a contact passed in by name and mobile, optionally with a
 * cropped photo and emoji, and post it to the server. onCreate builds the views and listeners,
 * then initData reads the intent extras that pick the hint text and the feed type sent. The photo
 * lives in shared application state: picker and camera results go through CropImageActivity, and
 * once cropping returns OK the preview shows MyApplication's photoBitmap. Whether that preview is
 * visible decides whether submitComment attaches MyApplication.bitmapByte. Server error codes lead
 * to a relationship screen or a rename dialog, and their results come back through
 * onActivityResult to resubmit.
 */
package com.obderio.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.obderio.bean.UserConfig;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.ActivitedSuccessfulDialog;
import com.obderio.dialog.AnonymousHeadDialog;
import com.obderio.dialog.ChoiceImageDialog;
import com.obderio.dialog.GiveUpHintDialog;
import com.obderio.dialog.OtherCommentExampleDialog;
import com.obderio.dialog.RenameDialog;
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
import com.obderio.util.FaceUtil;
import com.obderio.util.ImageSize;
import com.obderio.util.InputMethodUtil;
import com.obderio.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 评论界面
 *
 */
public class CommentActivity extends FragmentActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener{
	private ImageView home_iv,lookImage,anonymousHead;
	private EmojiEditText mCommentText;  //评论内容
	private TextView otherComment,nameTextView;//其他人点评提示
	private Button submit,delete; //完成按钮,删除
	private ImageView uploadImage;//上传图片
	private ImageView lookimageBigBack;//查看大图界面的返回
	/**
	 * Not kept in step with the preview; submitComment sets it from the preview's visibility just
	 * before building the request.
	 */
	private boolean isUploadImage;//是否上传图片
	private RelativeLayout lookLayout; //查看大图的布局
	private WaitDialog dialog; //提示信息
	/**
	 * Request codes matched in onActivityResult. A result for REQUEST_CODE2 goes to cropping,
	 * REQUEST_CODE3 and the rename code 15 trigger a resubmit, and REQUEST_CODE4 comes from
	 * PictureGuideActivity.
	 */
	private static final int REQUEST_CODE2 = 2;
	private static final int REQUEST_CODE3 = 3;
	private static final int REQUEST_CODE4 = 4;
	/**
	 * Not a request code but the result code PictureGuideActivity is expected to return for
	 * REQUEST_CODE4.
	 */
	private static final int PICTURE_RESULT = 5;
	private static final int PICTURE_CROP = 6;
	private ChoiceImageDialog choiceImageDialog;
	private String name;//关系户名字
	private String mobile;//关系户手机
	/**
	 * Defaults to -1 when the intent has no "msgType", which matches no case in setHint or
	 * msgTypeToFeedType.
	 */
	private int msgType;
	private SQLiteDBHelperManager sqlite;
	private Timer timer;//定时器
	private FrameLayout layout;//表情布局
	private ImageView expression_bottom;
	/**
	 * True while the emoji panel is shown. It decides both what the emoji button does next and
	 * which icon it shows.
	 */
	private boolean isClick = false;
	/**
	 * Gallery results; 18 resolves the Uri with BitmapUtil.selectImage and 19 with
	 * BitmapUtil.getPath, and both then go to cropping.
	 */
	private static final int SELECT_PIC =18;
	private static final int SELECT_PIC_KITKAT = 19;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.comment);
	    // The activity is registered in the ScreenManager list here, so the leave paths in onClick
	    // and onBackPressed remove it before finishing.
	    ScreenManager.addToManager(this);//添加到activityList中
	    ExressionPanelUtil.getInstance().addPressionPanel(this);
	    sqlite  = SQLiteDBHelperManager.getInstance(this);
	    // findView must come before setListener and initData, because both dereference the views
	    // it looks up.
	    findView();	    
	    setListener();
	    initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findView()
	{
		submit = (Button) findViewById(R.id.Submit);
		nameTextView = (TextView) findViewById(R.id.tv);
		mCommentText = (EmojiEditText) findViewById(R.id.Review);
		mCommentText.setLineSpacing(9.0f, 1.0f);
		// The watcher is attached here, but the submit button only gets a click listener once
		// afterTextChanged sees non-blank text.
		mCommentText.addTextChangedListener(mTextWatcher);
		otherComment = (TextView) findViewById(R.id.What);
		lookImage = (ImageView) findViewById(R.id.image_upload);
		uploadImage = (ImageView) findViewById(R.id.Folder);
		home_iv = (ImageView) findViewById(R.id.home);
		lookLayout = (RelativeLayout) findViewById(R.id.rl_look_image);
		expression_bottom = (ImageView) findViewById(R.id.expression_bottom);
		layout = (FrameLayout) findViewById(R.id.containers_fragment);
		lookimageBigBack = (ImageView) findViewById(R.id.look_back);
		delete = (Button) findViewById(R.id.look_delete);
		anonymousHead = (ImageView) findViewById(R.id.random_head_iv);
	}
	
	private void setListener()
	{
		home_iv.setOnClickListener(this);
		delete.setOnClickListener(this);
		lookimageBigBack.setOnClickListener(this);
		mCommentText.setOnClickListener(this);
		uploadImage.setOnClickListener(this);
		expression_bottom.setOnClickListener(this);
		otherComment.setOnClickListener(this);
		lookImage.setOnClickListener(this);
		anonymousHead.setOnClickListener(this);
	}
	
	private void initData()
	{
		name = getIntent().getStringExtra("name");//获取姓名
		mobile = getIntent().getStringExtra("mobile");//获取手机
		// The -1 fallback leaves the layout's own hint and sends a null feed type.
		msgType = getIntent().getIntExtra("msgType", -1);
		setHint(msgType,name);//设置提示语
		if(name != null)
		{
			nameTextView.setText(name);
		}
		// Reads the anonymous avatar from the global owner info, so MyApplication.ownerInfo must
		// already be set when this screen opens.
		anonymousHead.setImageResource(FaceUtil.getResources(MyApplication.ownerInfo.getAnonymousAvatar()));
		ImageSize.initImage(this,lookImage);
		// Starts the button in its grey, inactive look; afterTextChanged switches to white and
		// orange once text exists.
		submit.setBackgroundColor(Color.parseColor("#dddddd"));
		submit.setTextColor(Color.parseColor("#888888"));
	}
	
	/**
	 * 提交评论
	 */
	private void submitComment(){
		// Disabled before the request so a second tap cannot post twice. Failure and every code
		// other than 10000 enable it again; success leaves it disabled until the activity leaves.
		submit.setEnabled(false);
		dialog = WaitDialog.getInstance().setContext(CommentActivity.this);
		dialog.showDialog();//显示提示信息
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(CommentActivity.this);
		AddParams addParams = AddParams.getInstance();
		// The visible preview is the only signal that a photo is attached. Deleting it hides the
		// preview, so the next submit is sent without the image.
		if(lookImage.getVisibility() == View.VISIBLE)
		{
			isUploadImage = true;
		}
		else
		{
			isUploadImage = false;
		}
		RequestParams params = null; 
		if(isUploadImage)
		{
			// With a photo, the shared byte array goes along with the bitmap's own size; a 600x400
			// crop sends 600 and 400. Without one, the same call gets null bytes and 0x0.
			params = addParams.addSendMessageParams("0",msgTypeToFeedType(msgType), mobile, 
					mCommentText.getText().toString().trim(),"0",isUploadImage, MyApplication.bitmapByte,
	                MyApplication.getApplication().photoBitmap.getWidth(),
	                MyApplication.getApplication().photoBitmap.getHeight());
		}
		else
		{
			params = addParams.addSendMessageParams("0",msgTypeToFeedType(msgType), mobile, 
					mCommentText.getText().toString().trim(),"0",isUploadImage, null,0,0);
		}
		
		http.postWithHeaderAndParams("feeds/create", MyApplication.token, params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				submit.setEnabled(true);
				ShowToast.showToastMsg(getApplicationContext(), "网络连接失败,请检查网络");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.i("result", result);
				// The code is compared as a string, so a numeric "code" field still matches
				// "10000" once fastjson converts it with getString.
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(result);
				String code = json.getString("code");
				if("10000".equals(code))//评论完成
				{
					submit.setEnabled(false);
					if(MyApplication.userConfigBean == null)
					{
						// A missing config gets a fresh UserConfig, so the grade increment below
						// starts from that object's default.
						MyApplication.userConfigBean = new UserConfig();
					}
					MyApplication.userConfigBean.setUserGrade(MyApplication.userConfigBean.getUserGrade()+1);
					MyApplication.userConfigBean.setIsActivited(1);//已完成用户激活
					ContentValues values = new ContentValues();
					values.put("userGrade", MyApplication.userConfigBean.getUserGrade());
					values.put("isActivited", 1);
					// Passes no selection, so the grade and activation flag go to the UserConfig
					// table as a whole and not to one keyed row.
					sqlite.update("UserConfig", values, null, null);
					final ActivitedSuccessfulDialog successfulDialog = new ActivitedSuccessfulDialog(CommentActivity.this);
					successfulDialog.showActivitedSuccessfulView();//提示激活成功 
					// After 1500 ms the task closes the success dialog, stops its own timer and
					// jumps to the home screen, so the user sees confirmation before leaving.
					TimerTask task = new TimerTask(){
						public void run() {
						    successfulDialog.dismissDialog();
						    timer.cancel();
						    ScreenManager.jumpActivity(CommentActivity.this, HomeMainActivity.class);
						}};
				    timer = new Timer();
					timer.schedule(task, 1500);
				}
				else if("20102".equals(code))//不是朋友关系
				{
					submit.setEnabled(true);
					ShowToast.showToastMsg(getApplicationContext(), json.getString("message"));
					// Goes to RelationshipActivity with REQUEST_CODE3; an OK result there
					// resubmits the same text and photo through onActivityResult.
					ScreenManager.jumpActivityForResultWithNameAndMobile(CommentActivity.this, RelationshipActivity.class, mobile, name, REQUEST_CODE3);
				}
				else if("20103".equals(code))//姓名不匹配
				{
					submit.setEnabled(true);
					// 15 is the request code the rename result arrives with; onActivityResult
					// resubmits for it whatever the result code.
					RenameDialog renameDialog = new RenameDialog(CommentActivity.this, mobile, name,15);
					renameDialog.showDialog();
				}
				else
				{
					submit.setEnabled(true);
					ShowToast.showToastMsg(getApplicationContext(), json.getString("message"));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either outcome, so the wait dialog closes on success, error
				// codes and network failure alike.
				dialog.dismisssDialog();
			}});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE2 && resultCode == RESULT_OK){
			//拍照完后对图片进行裁剪
			try {
				// imageUri comes from the ChoiceImageDialog created by the last Folder tap; the
				// try block turns any failure reading its path into the same toast.
				if(!StringUtil.isNullOrEmpty(choiceImageDialog.imageUri.getPath()))
				{
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", choiceImageDialog.imageUri.getPath());
					startActivityForResult(intent, PICTURE_CROP);
				}
				else
				{
					ShowToast.showToastMsg(this, "获取图片失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowToast.showToastMsg(this, "获取图片失败");
			}
		}
		// This chain is separate from the camera check above, so a camera result can start
		// cropping and still fall through here without a match.
		if (requestCode == PICTURE_CROP && resultCode == RESULT_OK) {
			// The preview appears only if the shared bitmap is still live. A recycled or missing
			// bitmap hides it, which also drops the photo from the next submit.
			if(MyApplication.getApplication().photoBitmap != null && !MyApplication.getApplication().photoBitmap.isRecycled())
			{
				lookImage.setVisibility(View.VISIBLE);
				lookImage.setImageBitmap(MyApplication.getApplication().photoBitmap);
			}
			else
			{
				lookImage.setVisibility(View.GONE);
			}
		}
		else if (requestCode == REQUEST_CODE3 && resultCode == RESULT_OK) {
			submitComment();
		}
		else if(requestCode == REQUEST_CODE4 && resultCode == PICTURE_RESULT)
		{
			// Only the "delete" message frees the image: the shared bitmap is recycled, the byte
			// array is cleared and the preview is hidden.
			if(data != null && data.getStringExtra("msg").equals("delete"))
			{
				recycleBitmap(MyApplication.getApplication().photoBitmap);
				lookImage.setVisibility(View.GONE);
				return ;
			}
		}
		else if(requestCode == 15)//姓名修改后提交
		{
			submitComment();
		}
		else if(requestCode == SELECT_PIC && resultCode == RESULT_OK)
		{
			if (data != null) {
				Uri uri = data.getData();
				String path = BitmapUtil.selectImage(this, uri);
				if (!StringUtil.isNullOrEmpty(path)) {
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, PICTURE_CROP);
				}
				else
				{
					ShowToast.showToastMsg(this, "获取图片失败");
				}
			}
		}
		else if(requestCode == SELECT_PIC_KITKAT && resultCode == RESULT_OK)
		{
			if (data != null) {
				Uri uri = data.getData();
				String path = BitmapUtil.getPath(this, uri);
				if (!StringUtil.isNullOrEmpty(path)) {
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, PICTURE_CROP);
				}
				else
				{
					ShowToast.showToastMsg(this, "获取图片失败");
				}
			}
		}
	}
	
	/**
	 * 设置提示语
	 * 选择评论类型
	 * @param msgType 消息类型
	 * @param name 关系户姓名
	 */
	private void setHint(int msgType, String name)
	{
		// Types 3 to 8 each get a hint, and most quote the contact's name. Type 7 uses no name,
		// and any other value keeps the existing hint.
		switch(msgType)
		{
			case 3:
				mCommentText.setHint("点评一下\""+name+"\"最大的优点…");
				break;
			case 4:
				mCommentText.setHint("对\""+name+"\"留下一句真诚的勉励…");
				break;
			case 5:
				mCommentText.setHint("对\""+name+"\"留下一句发自肺腑的忠告…");
				break;
			case 6:
				mCommentText.setHint("对\""+name+"\"提一个你最想问的问题…");
				break;
			case 7:
				mCommentText.setHint("写下你的愧疚，消除内心的疙瘩…");
				break;
			case 8:
				mCommentText.setHint("写下\""+name+"\"的星座并用一句话形容Ta…");
				break;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) 
		{
			case R.id.home:
				// Shows the give-up dialog when a photo preview or non-blank text would be lost.
				// Otherwise the activity leaves directly; onBackPressed repeats this logic.
				if(lookImage.getVisibility() == View.VISIBLE || !StringUtil.isNullOrEmpty(mCommentText.getText().toString().trim()))
				{	
					GiveUpHintDialog hintDialog = new GiveUpHintDialog(this);
					hintDialog.showDialog();//显示对话框
				}
				else
				{
					ScreenManager.allActivityList.remove(this);
					this.finish();
					overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
				}
				break;
				
			case R.id.Folder:
				//上传图片
				choiceImageDialog = new ChoiceImageDialog(this);
				choiceImageDialog.showChoicePicture();
				break;
			case R.id.expression_bottom:
				//显示表情面板
				mCommentText.requestFocus();
				mCommentText.setFocusable(true);
				// The same button toggles the panel. Closing it also calls the soft-input toggle
				// so the keyboard comes back, and the icon swaps to match the state.
				if(isClick)
				{
					//有表情面板时就显示表情
					ExressionPanelUtil.getInstance().hidePressionPanel(this,layout);
					InputMethodUtil.hideOrShowSoftInput(this);
					expression_bottom.setImageResource(R.drawable.expression_bottom);
					isClick = false;
				}
				else
				{
					//显示表情面板,否则隐藏表情面板
					ExressionPanelUtil.getInstance().showPressionPanel(this,layout);
					expression_bottom.setImageResource(R.drawable.input_panel);
					isClick = true;
				}
				break;
				
			case R.id.What:
			    // The dialog gets the edit box and the message type, so the examples it shows can
			    // depend on the type and it can write into the text.
			    OtherCommentExampleDialog exampleDialog = new OtherCommentExampleDialog(this,msgType,mCommentText);
				exampleDialog.showDialog();
				break;
				
			case R.id.image_upload:
				//显示图片界面
				if(MyApplication.getApplication().photoBitmap != null && !MyApplication.getApplication().photoBitmap.isRecycled())
				{
					Intent intent = new Intent(this,PictureGuideActivity.class);
					startActivityForResult(intent, REQUEST_CODE4);
				}
				else
				{
					ShowToast.showToastMsg(this, "图片不存在");
				}
				break;
			case R.id.look_back:
				lookLayout.setVisibility(View.GONE);
			    break;
			case R.id.random_head_iv:
				AnonymousHeadDialog anonymousHeadDialog = new AnonymousHeadDialog(this,anonymousHead);
				anonymousHeadDialog.show();
				break;
			case R.id.Review:
				//点击输入框时隐藏表情面板
				ExressionPanelUtil.getInstance().hidePressionPanel(this,layout);
				if(isClick)
				{
					expression_bottom.setImageResource(R.drawable.expression_bottom);
					isClick = false;
				}
				break;
			case R.id.sv_parent:
			case R.id.super_comment:
				// Hides both the panel and the keyboard and resets the toggle without checking the
				// current state.
				ExressionPanelUtil.getInstance().hidePressionPanel(this,layout);
				InputMethodUtil.hideKeyBoard(this);
				expression_bottom.setImageResource(R.drawable.expression_bottom);
				isClick = false;
				break;
			case R.id.look_delete:
				//删除图片 
				lookLayout.setVisibility(View.GONE);
				lookImage.setVisibility(View.GONE);
				break;
		}		
	}
	
	@Override
	public void onBackPressed() {
		if(lookImage.getVisibility() == View.VISIBLE || !StringUtil.isNullOrEmpty(mCommentText.getText().toString().trim()))
		{	
			GiveUpHintDialog hintDialog = new GiveUpHintDialog(this);
			hintDialog.showDialog();//显示对话框
		}
		else
		{
			ScreenManager.allActivityList.remove(this);
			this.finish();
			overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
		}
	}

    /**
     * 根据输入内容调整字号和完成按钮状态
     */

    TextWatcher mTextWatcher =  new TextWatcher() {
    	 
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trims before checking, so text made only of spaces keeps the smaller 14 size and the
            // inactive button.
            if(!mCommentText.getText().toString().trim().equals("")){
            	mCommentText.setTextSize(16);
            } else {
            	mCommentText.setTextSize(14);
            }
        }
 
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
 
        @Override
        public void afterTextChanged(Editable s) {
        	// Runs after every edit; each non-blank edit replaces the submit listener with an
        	// equal one that calls submitComment.
        	if (mCommentText.getText().toString().trim().length() > 0) {
        		submit.setBackgroundColor(Color.parseColor("#ffffff"));
        		submit.setTextColor(Color.parseColor("#ff6633"));
        		submit.setClickable(true);
        		submit.setOnClickListener(new View.OnClickListener(){
        			@Override
				    public void onClick(View v) {
        				submitComment();//提交评论
				    }
				  }); 
			} else {
				submit.setBackgroundColor(Color.parseColor("#dddddd"));
				submit.setTextColor(Color.parseColor("#888888"));
				submit.setClickable(false);
				submit.setFocusable(false);
			}
        }
    };
    
    /**
     * 释放图片
     * @param bitmap
     */
    private void recycleBitmap(Bitmap bitmap)
    {
    	// A bitmap that is null or already recycled is skipped, so calling this twice, as in
    	// delete then onDestroy, causes no error.
    	if(bitmap!=null && !bitmap.isRecycled())
    	{
    		bitmap.recycle();
    	}
    	if(MyApplication.bitmapByte != null)
    	{
    		MyApplication.bitmapByte = null;
    	}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the shared photo when the screen goes away, so the next comment screen starts
		// without an image.
		recycleBitmap(MyApplication.getApplication().photoBitmap);
	}

	/**
	 * 消息类型转换为反馈类型
	 * @param msgType
	 * @return
	 */
	private String msgTypeToFeedType(int msgType)
    {
    	// 3, 4, 5, 6 and 8 map to "111" to "115"; type 7 and any other value return null, and that
    	// null is what submitComment sends.
    	String type=null;
    	switch(msgType)
        {
        	case 3:
        		type="111";
        		break;
        	case 4:
        		type="112";
        		break;
        	case 5:
        		type="113";
        		break;
        	case 6:
        		type="114";
        		break;
        	case 8:
        		type="115";
        		break;
        	case 7:
        		break;
        }
    	return type;
    }

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Emoji panel callbacks edit mCommentText directly, so the text watcher still updates size
		// and button state for emoji input.
		EmojiconsFragment.backspace(mCommentText);
	}
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(mCommentText, emojicon);
	}
}
