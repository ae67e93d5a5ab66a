/*
 * Image editing screen. It loads the bitmap named by the "image-path" extra into a GPUImageView
 * sized to the screen width at 16:9. Choices in the filter radio group go through
 * FilterHelper.selectFilter, whose callback ends in applyFilter. Captions are edited in
 * CaptionActivity under request code 1 and shown in two text views. When onImageProcessed receives
 * the name "save", the checkboxes decide whether a caption box, plain captions or nothing is drawn
 * onto the bitmap. A successful save broadcasts the picture path on "action.dapian" and closes the
 * screen.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.dialog.ExitDialog;
import com.obderio.helper.ActivityHelper;
import com.obderio.filter.FilterHelper;
import com.obderio.filter.FilterManager;
import com.obderio.filter.gpuimage.GPUImageFilter;
import com.obderio.filter.gpuimage.GPUImageView;
import com.obderio.filter.gpuimage.OnImageProcessedListener;
import com.obderio.filter.gpuimage.OnSaveFinishedListener;
import com.obderio.util.BitmapLoader;
import com.obderio.util.StringUtils;

public class VideoActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, OnImageProcessedListener,
		OnSaveFinishedListener {
	/**
	 * Bridges FilterHelper's selection callback to applyFilter, so a chosen filter reaches the
	 * preview.
	 */
	private class FilterCallback implements FilterHelper.CallBack {

		@Override
		public void onFilterSelected(GPUImageFilter filter) {
			applyFilter(filter);
		}
	}

	String chineseCaption;
	LinearLayout captionLayout;
	TextView chineseText;
	TextView englishText;
	String englishCaption;
	HorizontalScrollView filterScroll;
	GPUImageView gpuImageView;
	RadioGroup modeGroup;
	RadioGroup filterGroup;
	ImageView imageView;
	FilterManager fm;
	RelativeLayout mergeLayout;
	CheckBox textCheckBox;
	CheckBox textPanelCheck;
	View subtitlePanel;
	View subtitleAltPanel;
	TextView titleText;
	/**
	 * Bitmap being edited. Each processed image replaces it, and onDestroy recycles it.
	 */
	Bitmap sourceBitmap = null;
	Bitmap backupSBitmap = null;
	RadioButton filterModeRadio;
	RadioButton mergeModeRadio;
	FilterCallback filterCallback;
	/**
	 * Last filter given to gpuImageView. applyFilter compares classes against it so that the same
	 * kind of filter is not installed again.
	 */
	private GPUImageFilter currentFilter;
	private ImageView exitButton;
	Button saveButton;
	SeekBar adjustSeekBar1;
	SeekBar adjustSeekBar2;

	private void resetFilter() {
		backupSBitmap = null;
		fm.clear();
	}

	final void applyFilter(GPUImageFilter gpuImageFilter) {
		// The current filter is kept when the argument is null or has the same class. For example,
		// a second instance of one filter class only re-renders. Otherwise, including the first
		// call when currentFilter is still null, the new filter is installed. A render is
		// requested in both cases.
		if (currentFilter != null
				&& (gpuImageFilter == null || currentFilter.getClass().equals(
						gpuImageFilter.getClass()))) {
		} else {
			currentFilter = gpuImageFilter;
			gpuImageView.setFilter(currentFilter);
		}
		gpuImageView.requestRender();
	}

	@Override
	public final void onImageProcessed(String fileName, Bitmap image) {
		// Every processed image becomes the source, whatever its name. Only the name "save" goes
		// on to draw captions.
		sourceBitmap = image;
		fm.setBitmap(image);
		if ("save".equals(fileName)) {
			Bitmap aux = fm.getBitmap();
			// A non-null result from fm.getBitmap() replaces the image just received.
			if (aux != null) {
				sourceBitmap = aux;
			}
			// A missing or recycled bitmap cannot be drawn on, so the save stops here with no
			// feedback.
			if (sourceBitmap == null || sourceBitmap.isRecycled()) {
				return;
			}
			// The font sizes come from the on-screen caption views and are in pixels.
			float fontSize1 = chineseText.getTextSize();
			float fontSize2 = englishText.getTextSize();
			// The caption box takes precedence over plain captions. If both captions are empty,
			// the plain branch draws nothing and the image is saved as it is.
			if (textPanelCheck.isChecked()) {
				// The plain caption checkbox doubles as the left-or-right flag for the box layout.
				boolean leftOrRight = textCheckBox.isChecked();
				sourceBitmap = fm.drawCaptionBox(sourceBitmap, chineseCaption,
						englishCaption, leftOrRight, fontSize1, fontSize2);
			} else if (textCheckBox.isChecked()
					&& !(StringUtils.isEmpty(chineseCaption)
					&& StringUtils.isEmpty(englishCaption))) {
				// Here the English caption is passed first, the reverse of the order in the
				// drawCaptionBox call.
				sourceBitmap = fm.drawCaption(sourceBitmap, englishCaption,
						chineseCaption, fontSize1, fontSize2);
			}
			// This folder and file name must match the path that onSaveFinished builds for its
			// broadcast.
			gpuImageView.a("GpuImage", "gpuimg.jpg",
					this, sourceBitmap);
		}
	}

	@Override
	public final void onSaveFinished(boolean saved) {
		// A failed save leaves the screen open and shows no message.
		if (saved) {
			// 保存成功
			String fileName = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					+ "/GpuImage/gpuimg.jpg";
			Intent intent = new Intent();
			intent.putExtra("dapian", fileName);
			// Receivers registered for "action.dapian" get the path in the "dapian" extra.
			intent.setAction("action.dapian");
			sendBroadcast(intent);
			finish();
			overridePendingTransition(R.anim.alpha_from,
					R.anim.alpha_to);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 is the caption editor opened from the caption layout.
			case 1:
				if (intent != null) {
					chineseCaption = intent.getStringExtra("chinese");
					englishCaption = intent.getStringExtra("foreign");
					// Each non-empty caption is shown, and its partner view is hidden when the
					// partner is empty. For example, a Chinese caption with an empty foreign one
					// shows only the Chinese view. When both come back empty, neither block runs
					// and the views are left as they were.
					if (!StringUtils.isEmpty(chineseCaption)) {
						chineseText.setText(chineseCaption);
						chineseText.setVisibility(View.VISIBLE);
						if (StringUtils.isEmpty(englishCaption)) {
							englishText.setVisibility(View.GONE);
						} else {
							englishText.setVisibility(View.VISIBLE);
						}
					}
					if (!StringUtils.isEmpty(englishCaption)) {
						englishText.setText(englishCaption);
						englishText.setVisibility(View.VISIBLE);
						if (StringUtils.isEmpty(chineseCaption)) {
							chineseText.setVisibility(View.GONE);
						} else {
							chineseText.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit dialog instead of closing, just as the exit control does in onClick.
		new ExitDialog(this).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
		CheckBox check = (CheckBox) checkBox;
		// The caption box checkbox shows or hides both subtitle panels together. The plain caption
		// checkbox toggles the caption layout.
		if (check == textPanelCheck) {
			if (checked) {
				subtitlePanel.setVisibility(View.VISIBLE);
				subtitleAltPanel.setVisibility(View.VISIBLE);
			} else {
				subtitlePanel.setVisibility(View.GONE);
				subtitleAltPanel.setVisibility(View.GONE);
			}
		} else if (check == textCheckBox) {
			if (checked) {
				captionLayout.setVisibility(View.VISIBLE);
			} else {
				captionLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The mode group and filterGroup share this listener. The two mode ids are tested first,
		// and any other id is handled only when it comes from filterGroup.
		if (checkedId == R.id.radio_filter) {
			filterScroll.setVisibility(View.VISIBLE);
			mergeLayout.setVisibility(View.GONE);
		} else if (checkedId == R.id.radio_merge) {
			filterScroll.setVisibility(View.GONE);
			mergeLayout.setVisibility(View.VISIBLE);
			gpuImageView.a(this, "merge");
		} else if (group == filterGroup) {
			View radioButton = findViewById(checkedId);
			// Scrolls so the chosen filter lands where child 2 starts: x is the chosen child's
			// left edge minus child 2's left edge. Children 0 and 1 start from 0, so x goes
			// negative, and the scroll view clamps that to 0. For example, a child at 500 with
			// child 2 at 200 scrolls to 300. The group needs at least three children.
			int radioId = group.indexOfChild(radioButton);
			int x = 0;
			if (radioId > 1) {
				x = ((RadioButton) filterGroup.getChildAt(radioId)).getLeft();
			}
			x -= ((RadioButton) filterGroup.getChildAt(2)).getLeft();
			filterScroll.smoothScrollTo(x, 0);
			// Filter state is cleared before the new selection is applied. The callback is created
			// once and reused, and the child index selects the filter.
			resetFilter();
			if (filterCallback == null) {
				filterCallback = new FilterCallback();
			}
			FilterHelper.selectFilter(this, filterCallback, radioId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131034276:
			new ExitDialog(this).show();
			break;
		case R.id.cb_save:
			gpuImageView.a(this, "save");
			break;
		case R.id.layout_caption: {
			Intent intent = new Intent(this, CaptionActivity.class);
			// The current captions go to the editor so it can start from them. Its result comes
			// back with request code 1.
			intent.putExtra("cn", chineseCaption);
			intent.putExtra("en", englishCaption);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.activity_open_enter,
					R.anim.activity_close_exit);
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filter_demo);
		ActivityHelper.init(this);
		subtitlePanel = findViewById(R.id.subtitle_panel);
		subtitleAltPanel = findViewById(R.id.subtitle_pane_alt);
		textCheckBox = (CheckBox) findViewById(R.id.cbxTxt);
		textPanelCheck = (CheckBox) findViewById(R.id.cbxTxtBox);
		filterModeRadio = (RadioButton) findViewById(2131034293);
		mergeModeRadio = (RadioButton) findViewById(R.id.radio_filter);
		modeGroup = (RadioGroup) findViewById(R.id.radio_group);
		filterGroup = (RadioGroup) findViewById(R.id.filter_group);
		filterScroll = (HorizontalScrollView) findViewById(R.id.filter_scroller);
		mergeLayout = (RelativeLayout) findViewById(R.id.layout_merge);
		captionLayout = (LinearLayout) findViewById(R.id.layout_caption);
		chineseText = (TextView) findViewById(R.id.text_chinese);
		englishText = (TextView) findViewById(R.id.text_english);
		gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
		imageView = (ImageView) findViewById(R.id.preview);
		imageView.setVisibility(View.GONE);
		adjustSeekBar1 = (SeekBar) findViewById(R.id.seekbar1);
		adjustSeekBar2 = (SeekBar) findViewById(R.id.seekbar2);
		saveButton = (Button) findViewById(R.id.cb_save);
		exitButton = (ImageView) findViewById(2131034276);
		titleText = (TextView) findViewById(R.id.title_text);
		// The boxes are checked before their listeners are attached below, so this initial state
		// does not run onCheckedChanged.
		filterModeRadio.setChecked(true);
		mergeModeRadio.setChecked(true);
		textCheckBox.setChecked(true);
		textPanelCheck.setChecked(true);
		exitButton.setOnClickListener(this);
		modeGroup.setOnCheckedChangeListener(this);
		filterGroup.setOnCheckedChangeListener(this);
		textPanelCheck.setOnCheckedChangeListener(this);
		textCheckBox.setOnCheckedChangeListener(this);
		captionLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		adjustSeekBar1.setOnSeekBarChangeListener(new SeekBarListener(this));
		adjustSeekBar2.setOnSeekBarChangeListener(new SeekBarListener(this));
		Intent intent = getIntent();
		fm = new FilterManager(this);
		FilterHelper.init();
		int left = getResources().getDisplayMetrics().widthPixels;
		// Multiplying before dividing keeps precision. For example, a width of 1080 gives
		// 9*1080/16 = 607 after integer division.
		int height = 9 * left / 16;
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				left, height);
		gpuImageView.setLayoutParams(frameLayoutParams);
		imageView.setLayoutParams(frameLayoutParams);
		gpuImageView.invalidate();
		imageView.invalidate();
		if (intent != null) {
			// MyApplication.screenWidth is passed as a loading bound. When loading returns null,
			// no image is set on the view.
			sourceBitmap = BitmapLoader.loadBitmap(this,
					intent.getStringExtra("image-path"), MyApplication.screenWidth, 0);
			if (sourceBitmap != null) {
				gpuImageView.setImage(sourceBitmap);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears filter state and recycles the source bitmap. After this, sourceBitmap must not be
		// drawn.
		resetFilter();
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
	}
}
