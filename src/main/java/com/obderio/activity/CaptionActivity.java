/*
 * Lets the user write a Chinese caption and a foreign-language version, by typing, by machine
 * translation or by choosing a template, and returns both texts to the caller. On creation it
 * prefills the fields from the intent and requests the template list; CaptionHandler stores the
 * parsed templates in captions and shows the first category. Category buttons refilter that list
 * by tag and scroll the bar. Language buttons send the Chinese text for translation, and
 * ResponseHandler writes the first translated line into the foreign field. Submitting or picking a
 * template ends the activity with RESULT_OK.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.adapter.CaptionListAdapter;
import com.obderio.bean.Caption;
import com.obderio.net.TranslateRequest;
import com.obderio.net.TranslationApi;
import com.obderio.toast.ToastUtil;
import com.obderio.util.StringUtils;
import com.obderio.view.GroupCheckListener;
import com.obderio.view.MyRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CaptionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, GroupCheckListener {

	EditText chineseContent;
	EditText foreignContent;

	MyRadioGroup language;

	Button submit;
	ImageView close;
	ImageView clearChinese;
	ImageView clearForeign;

	HorizontalScrollView hbar;
	ListView list;
	RadioGroup category;

	/**
	 * All templates loaded from the server; null until the list request succeeds. The adapter
	 * shows a filtered subset of them.
	 */
	List captions;

	CaptionListAdapter adapter;

	/**
	 * Created on the first translation and reused for later ones.
	 */
	ResponseHandler handler;

	/**
	 * Sends both fields back as the "chinese" and "foreign" extras with RESULT_OK, then closes. An
	 * empty field is returned as an empty string.
	 */
	private void returnResult() {
		String chineseText = this.chineseContent.getText().toString();
		String foreignText = this.foreignContent.getText().toString();

		Intent data = new Intent();
		data.putExtra("chinese", chineseText);
		data.putExtra("foreign", foreignText);
		this.setResult(RESULT_OK, data);

		finish();
	}

	/**
	 * Posts the text as form parameters with source language zh and the given target code.
	 * ResponseHandler handles the reply asynchronously, so the foreign field changes later, not
	 * when this returns.
	 */
	private void translate(String fromContent, String lang) {
		TranslationApi translater = TranslationApi.getInstance().attach(this);

		TranslateRequest request = TranslateRequest.newInstance();

		request.params = new RequestParams();
		request.params.setContentEncoding("utf-8");

		request.params.put("client_id", "YOUR_BAIDU_CLIENT_ID");
		request.params.put("q", fromContent);
		request.params.put("from", "zh");
		request.params.put("to", lang);

		if (this.handler == null)
			this.handler = new ResponseHandler(this);
		translater.post("http://openapi.baidu.com/public/2.0/bmt/translate",
				request.params, this.handler);    // 百度翻译
	}

	/**
	 * Returns the templates whose tag equals text exactly, in load order. Before the list has
	 * loaded, the result is empty; text must not be null.
	 */
	final List filterCaptions(String text) {
		List result = new ArrayList();

		if (this.captions == null) {
			return result;
		}

		for (int i = 0; i < this.captions.size(); i++) {
			Caption caption = (Caption) this.captions.get(i);
			if (text.equals(caption.getTag())) {
				result.add(caption);
			}
		}

		return result;
	}

	/**
	 * Without Chinese text there is nothing to translate, so the language choice is undone.
	 * Otherwise the checked id picks the target code, and an id not listed sends nothing.
	 */
	@Override
	public final void onGroupChecked(MyRadioGroup group, int checkedId) {
		String content = this.chineseContent.getText().toString();
		if (StringUtils.isEmpty(content)) {
			if (group == null || checkedId < 0)
				return;
			group.clearCheck();
		} else {
			switch (checkedId) {
			case R.id.caption_eng:
				this.translate(content, "en");
				break;
			case R.id.caption_frn:
				this.translate(content, "fra");
				break;
			case R.id.caption_jap:
				this.translate(content, "jp");
				break;
			case R.id.caption_kor:
				this.translate(content, "kor");
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A negative id means the group was cleared.
		if (group == null || checkedId < 0)
			return;

		List result = this.filterCaptions("表白");
		// Category changes do nothing until the template list has loaded and the adapter exists.
		if (adapter != null) {
			RadioButton button = null;
			int index = group.indexOfChild(this.findViewById(checkedId));

			int offset = 0;

			// The bar scrolls so the checked button lines up where the third button sits. Example
			// with left edges 0, 100, 200 and 300: index 3 scrolls to 300 - 200 = 100. Indexes 0
			// and 1 use offset 0, which gives -200, and the scroll view limits that to its start.
			if (index > 1) {
				button = (RadioButton) category.getChildAt(index);
				offset = button.getLeft();
			}

			button = (RadioButton) category.getChildAt(2);
			int baseline = button.getLeft();
			hbar.smoothScrollTo(offset - baseline, 0);

			// The index follows the buttons' order in the group, and each index maps to one tag.
			// An index past 7 leaves the current list on screen.
			switch (index) {
			case 0:
				this.adapter.setCaptions(this.filterCaptions("表白"));
				break;
			case 1:
				this.adapter.setCaptions(this.filterCaptions("怀念"));
				break;
			case 2:
				this.adapter.setCaptions(this.filterCaptions("关心"));
				break;
			case 3:
				this.adapter.setCaptions(this.filterCaptions("调侃"));
				break;
			case 4:
				this.adapter.setCaptions(this.filterCaptions("评价"));
				break;
			case 5:
				this.adapter.setCaptions(this.filterCaptions("鼓励"));
				break;
			case 6:
				this.adapter.setCaptions(this.filterCaptions("自白"));
				break;
			case 7:
				this.adapter.setCaptions(this.filterCaptions("提问"));
				break;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.caputure_cancel:
			finish();
			break;
		case R.id.caption_submit:
			returnResult();
			break;
		case R.id.chinese_clear:
			chineseContent.setText("");
			break;
		case R.id.foreign_clear:
			foreignContent.setText("");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.caption_post);

		chineseContent = (EditText) findViewById(R.id.chinese_content);
		foreignContent = (EditText) findViewById(R.id.foregin_content);
		language = (MyRadioGroup) findViewById(R.id.caption_language);
		submit = (Button) findViewById(R.id.caption_submit);
		close = (ImageView) findViewById(R.id.caputure_cancel);
		clearChinese = (ImageView) findViewById(R.id.chinese_clear);
		clearForeign = (ImageView) findViewById(R.id.foreign_clear);

		hbar = (HorizontalScrollView) findViewById(R.id.h_scrollerbar);
		list = (ListView) findViewById(R.id.listview);
		category = (RadioGroup) findViewById(R.id.caption_category);
		// Checked before the listener is attached, so the first category is selected without a
		// callback. CaptionHandler shows that same category once the data arrives.
		RadioButton mRadioButton = (RadioButton) this.category.getChildAt(0);
		mRadioButton.setChecked(true);

		this.language.setOnCheckedChangeListener(this);
		this.category.setOnCheckedChangeListener(this);
		this.close.setOnClickListener(this);
		this.submit.setOnClickListener(this);
		this.clearChinese.setOnClickListener(this);
		this.clearForeign.setOnClickListener(this);
		this.list.setOnItemClickListener(this);

		Intent initValue = this.getIntent();

		String cn = initValue.getStringExtra("cn");
		String en = initValue.getStringExtra("en");

		if (!StringUtils.isEmpty(cn)) {
			chineseContent.setText(cn);
			// Places the cursor after the prefilled text.
			Spannable content = this.chineseContent.getText();
			Selection.setSelection(content, cn.length());
		}

		if (!StringUtils.isEmpty(en)) {
			foreignContent.setText(en);
		}

		// The list request runs asynchronously, so captions and adapter stay null until
		// CaptionHandler succeeds.
		TranslationApi finder = TranslationApi.getInstance().attach(this);
		finder.get("feeds/movie_caption/list", new CaptionHandler(this));   // 获取模板列表
	}

	/**
	 * Picking a template overwrites both fields and returns them at once.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Caption caption = (Caption) this.adapter.getCaptions().get(position);
		this.chineseContent.setText("" + caption.getChinese());
		this.foreignContent.setText("" + caption.getEnglish());
		returnResult();
	}

	static class CaptionHandler extends AsyncHttpResponseHandler {
	
		final CaptionActivity activity;
	
		CaptionHandler(CaptionActivity activity){
			super();
			this.activity = activity;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			ToastUtil.show(this.activity, "字幕样例列表加载失败");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			JSONObject json = JSONObject.parseObject(result);
			String code = json.getString("code");
			// Only code "10000" counts as success; any other code leaves the list unchanged. When
			// result is missing, captions keeps its previous value and the adapter is still built
			// from it.
			if ("10000".equals(code)) {
				JSONArray dataList = json.getJSONArray("result");
				if (dataList != null) {
					activity.captions = new ArrayList();
					for (int i = 0; i < dataList.size(); i++) {
						JSONObject data = dataList.getJSONObject(i);
						Caption caption = new Caption(data.getString("cn"), data
								.getString("en"), data.getString("tag"));
						activity.captions.add(caption);
					}
				}
				// The adapter starts on the first category's tag, matching the button checked in
				// onCreate.
				activity.adapter = new CaptionListAdapter(this.activity, activity
						.filterCaptions("表白"));
				activity.list.setAdapter(activity.adapter);
			}
		}

	}

	static class ResponseHandler extends AsyncHttpResponseHandler {
		final CaptionActivity activity;
		ResponseHandler(CaptionActivity activity){
			super();
			this.activity = activity;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			ToastUtil.show(this.activity, "网络请求失败，请重试");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// 百度翻译
			String result = new String(responseBody);
			JSONObject json = JSONObject.parseObject(result);
			// Only the first entry of trans_result is used, and its dst text replaces the foreign
			// field. A missing or empty array changes nothing.
			JSONArray dataList = json.getJSONArray("trans_result");
			if (dataList != null && dataList.size() > 0) {
				JSONObject data = dataList.getJSONObject(0);
				String foreign = data.getString("dst");
				if (this.activity.foreignContent != null) {
					this.activity.foreignContent.setText(foreign);
				}
			}
		}
	}

}
