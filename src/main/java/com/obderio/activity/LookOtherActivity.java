/*
 * Shows four groups of canned phrases, two picked at random from each, and returns the one the
 * user taps. initData fills four two-slot arrays, and changeNew passes them to the FilterView
 * widgets through setTag. The next button rerolls the picks, while close finishes without setting
 * a result. Tapping an item puts its text in the "other" extra, sets RESULT_OK and finishes, first
 * removing the activity from ScreenManager.allActivityList just as close does.
 */
package com.obderio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obderio.R;
import com.obderio.screen.ScreenManager;
import com.obderio.view.FilterView;

public class LookOtherActivity extends BaseActivitys {
	private FilterView tagPraise;
	private FilterView tagPour;
	private FilterView tagAsk;
	private FilterView tagGossip;
	private ImageView next;
	private ImageView close;

	/**
	 * Phrase pools; only their lengths and entries are used, as the ranges for the random picks in
	 * initData.
	 */
	String[] praise = new String[]{
			"多愁善感","高端大气上档次","千杯不醉","疯癫一世妖娆一时","帅得惊动党中央","能把任何衣服都穿成紧身衣",
			"思想品德不及格","吃货中的战斗机、饭桶中的轰炸机","软软的软妹子","暴力女汉子","烧得一手好菜","重度脑残患者",
			"长得很抽象","闷骚文艺青年","二逼青年欢乐多","韬光养晦,深藏不露啊!","个性开朗,爱憎分明,值得深交","你有一颗难得的赤子之心",
			"非常非常非常的够义气!","你总在默默地关心着朋友","胸襟开阔,为人十分大气","凡事不计较,性格够爽快","你的温柔足以融化天地",
			"诚恳务实,总是冲在第一线","你的善良打动了每一个人","喜欢一些奇怪的东西",
	};

	String[] pour = new String[]{
			"能不能对下属好点？","开会的时候能不能不抽烟？","下次加班能不能请我吃饭？","别再用你那油油的手来摸我的屏幕…","我干活的时候别老站我后面！！","你这让我很为难啊…",
			"能不能每天按时好好吃饭好好睡觉？","低调点吧,你身边的那些个都不是省油的灯…","滥交朋友是非多,少年你要学会自我保护","都这么久了…该还钱了吧！","你什么时候才能够学会宽容别人?!",
			"太铺张了你! 哪天没钱了你怎么办?","老板,该加工资啦啦啦啦!","不改变工作方式,下次的报告你还是过不了…","额滴神啊…换做是谁也会被你气跑的啊!",
			"别总是打断别人说话,那很不礼貌","你这个样子你爹妈很担心你知道不？",
	};

	String[] gossip = new String[]{
			"刚刚买了新房子","最近失恋，请姑娘们多多关注","小时候被他妈打跪下来过","最近在减肥，而且越减越肥","自称170，实际你懂的","追的人排成长队",
			"最近新交了女友，很幸福","考个驾照被关了4次","就这个礼拜，已经摔了3跤了！","他有一个充气娃娃","承包了整个鱼塘，给鱼喂的是茶叶蛋！","一天转8条鸡汤到朋友圈",
	};

	String[] ask = new String[]{
			"说真的，你初恋到底几岁？","打算什么时候换车？现在这辆可以扔了！","打算什么时候生猴子？","你知道有个人默默地喜欢了你8年吗？","你脖子后面那条疤有什么来历不？很吓人!",
			"喜欢什么样的男生？肌肉型的会吓坏你不？","平时都有什么特别爱好？一个关心你的人..","有一天你会为了面包放弃爱情吗？","为何总是沉默寡言?因为身边的人太无趣？",
			"还是打算出国？没考虑过留下发展？ ","男神你最近在读什么书？给小女推荐几本啊","阿姨我可以做你女儿的男朋友吗？"
	};

	/**
	 * 用于存储修改过的
	 */
	String[] new_praise = new String[2];
	/**
	 * Like new_praise, each holds the current two picks; the same array objects are refilled on
	 * every reroll and handed to setTag again.
	 */
	String[] new_pour = new String[2];
	String[] new_gossip = new String[2];
	String[] new_ask = new String[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample);
		ScreenManager.addToManager(this);
		initTag();
	}

	private void initTag() {
		tagPraise = (FilterView) this.findViewById(R.id.tag_praise);
		tagPour = (FilterView) this.findViewById(R.id.tag_pour);
		tagAsk = (FilterView) this.findViewById(R.id.tag_ask);
		tagGossip = (FilterView) this.findViewById(R.id.tag_gossip);
		next = (ImageView) this.findViewById(R.id.next);
		close = (ImageView) this.findViewById(R.id.close);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				initData();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScreenManager.allActivityList.remove(LookOtherActivity.this);
				finish();
			}
		});
		// Fills the widgets once at setup so they have content before the first tap.
		initData();
		tagPraise.setOnItemClickListener(new FilterView.ItemClickListener() {
			@Override
			public void onItemClick(View v, String[] arg, int pos) {
				Intent intent = new Intent();
				// arg and pos come from FilterView, so the returned string is whatever entry that
				// widget reports at pos.
				intent.putExtra("other", arg[pos]);
				setResult(RESULT_OK, intent);
				ScreenManager.allActivityList.remove(LookOtherActivity.this);
				finish();
			}
		});
		tagPour.setOnItemClickListener(new FilterView.ItemClickListener() {
			@Override
			public void onItemClick(View v, String[] arg, int pos) {
				Intent intent = new Intent();
				intent.putExtra("other", arg[pos]);
				setResult(RESULT_OK, intent);
				ScreenManager.allActivityList.remove(LookOtherActivity.this);
				finish();
			}
		});
		tagAsk.setOnItemClickListener(new FilterView.ItemClickListener() {
			@Override
			public void onItemClick(View v, String[] arg, int pos) {
				Intent intent = new Intent();
				intent.putExtra("other", arg[pos]);
				setResult(RESULT_OK, intent);
				ScreenManager.allActivityList.remove(LookOtherActivity.this);
				finish();
			}
		});
		tagGossip.setOnItemClickListener(new FilterView.ItemClickListener() {
			@Override
			public void onItemClick(View v, String[] arg, int pos) {
				Intent intent = new Intent();
				intent.putExtra("other", arg[pos]);
				setResult(RESULT_OK, intent);
				ScreenManager.allActivityList.remove(LookOtherActivity.this);
				finish();
			}
		});
	}

	/**
	 * 功能 更改普通标签
	 */
	private void changeNew() {
		// Hands each group's two current picks to its FilterView.
		tagPraise.setTag(new_praise);
		tagPour.setTag(new_pour);
		tagAsk.setTag(new_ask);
		tagGossip.setTag(new_gossip);
	}

	/**
	 * 功能 初始化到不同的标签
	 */
	private void initData() {
		// With temp at -1 the first draw is always accepted, and the second is redrawn until it
		// differs, so both slots hold different phrases. For example, praise has 26 entries, so
		// draws fall in 0..25; if the first is 7, the second repeats while it is 7.
		int temp = -1;
		for (int i = 0; i < 2; i++) {
			int random;
			do {
				random = (int) (Math.random() * praise.length);
			} while (temp == random);
			temp = random;
			new_praise[i] = praise[temp];
		}
		// temp is reset per group so the previous group's index does not constrain this one.
		temp = -1;
		for (int i = 0; i < 2; i++) {
			int random;
			do {
				random = (int) (Math.random() * pour.length);
			} while (temp == random);
			temp = random;
			new_pour[i] = pour[temp];
		}
		temp = -1;
		for (int i = 0; i < 2; i++) {
			int random;
			do {
				random = (int) (Math.random() * gossip.length);
			} while (temp == random);
			temp = random;
			new_gossip[i] = gossip[temp];
		}
		temp = -1;
		for (int i = 0; i < 2; i++) {
			int random;
			do {
				random = (int) (Math.random() * ask.length);
			} while (temp == random);
			temp = random;
			new_ask[i] = ask[temp];
		}
		// Runs only after all four arrays are refilled, so each widget gets a complete pair.
		changeNew();
	}
}
