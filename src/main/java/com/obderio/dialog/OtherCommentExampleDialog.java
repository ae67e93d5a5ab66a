/*
 * Shows a full-window picker of canned message templates for one message type. When the user taps
 * a template, it is appended to the caller's EditText and the picker closes. The constructor only
 * stores the context, the type and the target field. Each showDialog call inflates a new layout,
 * fills the title and list through judgeMsgTypeToText, and shows a new Dialog. The Dialog,
 * template list and title view are fields shared by showDialog, the close listener and
 * onItemClick.
 */
package com.obderio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obderio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is itself the ListView's item-click listener, so taps are handled by onItemClick
 * against this instance's modelList.
 */
public class OtherCommentExampleDialog implements AdapterView.OnItemClickListener {
	private Dialog dialog;
	private Context context;
	private TextView msgTitle;
	private String msgTitleText;
	private ListView msgListView;
	// 消息类型
	private int msgType;
	// 模板内容
	private List<String> modelList;
	private EditText editText;
	private ImageView close;

	public OtherCommentExampleDialog(Context context, int msgType,
			EditText editText) {
		super();
		this.context = context;
		this.msgType = msgType;
		this.editText = editText;
	}

	public void showDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.othercomment_example, null);
		msgTitle = (TextView) view.findViewById(R.id.msg_type);
		msgListView = (ListView) view.findViewById(R.id.msg_listview);
		msgListView.setOnItemClickListener(this);
		close = (ImageView) view.findViewById(R.id.iv_close_example);
		// The listener reads the dialog field only when clicked, after it is assigned further
		// down, so it can be wired before the Dialog exists.
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Must run after msgTitle and msgListView are looked up, because it writes into both.
		judgeMsgTypeToText(msgType);
		dialog = new Dialog(context, R.style.dialog);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		Window dialogwindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogwindow
				.getAttributes();
		dialogwindow.setGravity(Gravity.CENTER);
		// -1 is the MATCH_PARENT value, so the dialog window fills the screen in both directions.
		lp.width = -1;
		lp.height = -1;
		dialogwindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Rebuilds modelList from scratch and picks a title and template set for types 3 to 8, then
	 * binds the list to the ListView. For any other type the list stays empty and no title text is
	 * assigned.
	 */
	private void judgeMsgTypeToText(int msgType) {

		modelList = new ArrayList<String>();
		if (msgType == 3) {
			msgTitleText = "夸奖";
			modelList.add("韬光养晦,深藏不露啊!");
			modelList.add("个性开朗,爱憎分明,值得深交");
			modelList.add("你有一颗难得的赤子之心");
			modelList.add("你总在默默地关心着朋友");
			modelList.add("胸襟开阔,为人十分大气!");
			modelList.add("凡事不计较,性格够爽快!");
			modelList.add("非常非常非常的够义气!");
			modelList.add("你的温柔足以融化天地!");
			modelList.add("诚恳务实,总是冲在第一线");
			modelList.add("你的善良打动了每一个人");

		} else if (msgType == 4) {
			msgTitleText = "勉励";
			modelList.add("别放弃!任何困难都只是暂时的!");
			modelList.add("输了就输了呗,你还有我们呢");
			modelList.add("失恋不要紧啊…别弯了就成!");
			modelList.add("别难过,那人自有报应……");
			modelList.add("怕什么!千金散尽还复来!重新开始又如何？");
			modelList.add("放心啦！兄弟们永远支持你~");
			modelList.add("领导,坚持住!胜利是属于我们的");
			modelList.add("你肯定能搞定那个家伙!");
			modelList.add("加油 X 9999999999999999…次");
			modelList.add("找工作没那么可怕!俺是过来人…");
		} else if (msgType == 5) {
			msgTitleText = "忠告";
			modelList.add("以后开会,能别再一根接一根烟的熏人了不?!");
			modelList.add("低调点吧,你身边的那些个都不是省油的灯…");
			modelList.add("滥交朋友是非多,少年你要学会自我保护");
			modelList.add("都这么久了…该还钱了吧!");
			modelList.add("你什么时候才能够学会宽容别人?!");
			modelList.add("太铺张了你! 哪天没钱了你怎么办?");
			modelList.add("不改变工作方式,下次的报告你还是过不了…");
			modelList.add("额滴神啊…换做是谁也会被你气跑的啊!");
			modelList.add("别总是打断别人说话,那很不礼貌");
		} else if (msgType == 6) {
			msgTitleText = "提问";
			modelList.add("说真的,你初恋到底是几岁啊?");
			modelList.add("你知道有个人默默地喜欢了你8年吗？");
			modelList.add("你脖子后面那条疤有什么来历不？很吓人!");
			modelList.add("喜欢什么样的男生？肌肉型的会吓坏你不？");
			modelList.add("怕什么!千金散尽还复来!重新开始又如何？");
			modelList.add("平时都有什么特别爱好？一个关心你的人..");
			modelList.add("有天你会为了面包放弃爱情吗？");
			modelList.add("为何总是沉默寡言?因为身边的人太无趣？");
			modelList.add("还是打算出国？没考虑过留下发展？");
			modelList.add("打算什么时候换车啊？现在这辆可以扔了!...");
			modelList.add("男神你最近在读什么书？给小女推荐几本啊");
		} else if (msgType == 7) {
			msgTitleText = "道歉";
			modelList.add("对不起，我不是故意的，原谅我好吗?");
			modelList.add("无意伤害你，真的很想与你和好如初");
			modelList.add("忘了你生日了，真是不好意思");
			modelList.add("爱是需要包容的，再给我一次机会吧！");
			modelList.add("我太八卦了，对不起，以后不会乱说了");
			modelList.add("原谅我，相信我，爱你不会变");
			modelList.add("怎样才能回到从前？怎样才能让你回到我身边？");
			modelList.add("不够勇气说出口，换种方式来渴求你的谅解…");
			modelList.add("昨天真不是故意的…以后还能玩耍吧？");
			modelList.add("感激你对我的好，但也只能这样了…");
		} else if (msgType == 8) {
			msgTitleText = "描述";
			modelList.add("水瓶座,就是喜欢胡搞瞎搞~");
			modelList.add("天蝎啊,你造你很吓人不?");
			modelList.add("水瓶男,理想主义可以当饭吃?");
			modelList.add("我认识的这个狮子女果然成了我的大姐大…");
			modelList.add("一个内外兼修的巨蟹女!");
			modelList.add("处女座的你,总是让人\"吐槽无力\"");
			modelList.add("双子座的魔头…天天都有新花样");
			modelList.add("一只典型的白羊,24小时打鸡血状态");
			modelList.add("完全不像天秤啊! 邋遢得直接能演丐帮9袋长老!");
		}
		msgTitle.setText(msgTitleText);
		// Each row inflates othercomment_example_item and places its string in the view with id
		// msg_type inside that row.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.othercomment_example_item, R.id.msg_type, modelList);
		msgListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The guard ignores taps when there are no templates. The adapter is backed by modelList,
		// so position indexes the same list that is shown; tapping the third row appends
		// modelList.get(2) to the end of the existing text, not at the cursor.
		if (modelList != null && modelList.size() > 0) {
			dialog.dismiss();
			editText.getText().append(modelList.get(position));
		}
	}
}
