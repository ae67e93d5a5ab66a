/*
 * Builds a two-button share sheet that sends a webpage message through IWXAPI, either to the
 * timeline scene or to the chat session scene. The constructor fills share_title, share_content
 * and url from a FirstPageDataBean through shareData, or sets fixed app texts through shareMore
 * when the bean is null, and keeps a bitmap for the thumbnail. showDialog builds the Dialog on its
 * first call and reuses it afterwards. Each button dismisses the dialog and calls shareWx, which
 * sets the page link, texts and thumbnail and sends the request.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obderio.R;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.util.ChoiceRelation;
import com.obderio.util.BitmapUtil;
import com.obderio.util.StringUtil;

public class ShareDialog {
	private Context mContext;
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	private Dialog dialog;
	private String share_title = "";
	private String share_content = "";
	private String url = "";

	/**
	 * Used for the thumbnail only when url is non-empty and this bitmap is non-null; otherwise the
	 * app icon is used.
	 */
	private Bitmap shareBmp = null;

	private FirstPageDataBean bean = null;

	public ShareDialog(Context context, FirstPageDataBean bean, Bitmap bm) {
		this.mContext = context;
		this.bean = bean;

		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");

		// With a null bean url stays empty, so shareWx always falls back to the app icon
		// thumbnail.
		if (bean != null)
			shareData(bean);
		else
			shareMore();
		shareBmp = bm;
	}

	private void shareMore() {
		share_title = "友言—朋友间的匿名说说";
		share_content = "友言可能是人与人之间最轻松的沟通方式！来，卸下枷锁，更痛快地表达自己！";
	}

	public void showDialog() {
		// The view and Dialog are built only once per instance; later calls just show the existing
		// dialog again.
		if (dialog == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.share_item_dialog, null);

			LinearLayout circle = (LinearLayout) view.findViewById(R.id.btn_circle);
			circle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					shareWx(url, true);
				}

			});

			LinearLayout weixin = (LinearLayout) view.findViewById(R.id.btn_weixin);
			weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					shareWx(url, false);
				}
			});

			dialog = new android.app.Dialog(mContext, R.style.dialog);
			dialog.setCancelable(true);
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			WindowManager m = ((Activity) mContext).getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的85%

			// Unlike the other dialogs in this package, a touch outside closes this one.
			dialog.setCanceledOnTouchOutside(true);
			dialogWindow.setAttributes(p);

		}
		if (!dialog.isShowing())
			dialog.show();
	}

	private void shareWx(String url, Boolean isFriendCircle) {
		WXWebpageObject webpage = new WXWebpageObject();
		String pageUrl = "http://www.app.example/d";
		// The bean's id is appended as query parameter I; without a bean the bare page address is
		// shared.
		if (bean != null)
			webpage.webpageUrl = pageUrl + "?I=" + bean.getId();
		else
			webpage.webpageUrl = pageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = share_title;
		msg.description = share_content;
		// An empty url or a missing bitmap falls back to R.drawable.icon; otherwise shareBmp is
		// scaled to a 150 by 150 thumbnail.
		if (StringUtil.isNullOrEmpty(url)) {
			Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.icon);
			msg.thumbData = BitmapUtil.bitmapToByteArray(thumb);
		} else {
			if (shareBmp == null) {
				Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.icon);
				msg.thumbData = BitmapUtil.bitmapToByteArray(thumb);
			} else {
				// Scales to an exact square, so a bitmap that is not square is stretched rather
				// than cropped.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBmp, THUMB_SIZE,
						THUMB_SIZE, true);
				msg.thumbData = BitmapUtil.bitmapToByteArray(thumbBmp); // 设置缩略图
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// The circle button passes true for the timeline scene; the weixin button passes false for
		// a chat session.
		req.scene = isFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Prefixes the type to the current time in milliseconds, so requests made in different
		// milliseconds get distinct transaction ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	/**
	 * feedType selects the title template: "10" uses the publisher's name only when real-name
	 * (otherwise a fixed anonymous label) with a vote variant, "11" builds the relation with an
	 * empty gender, and "20", "21" and "30" put gender plus relation before the target name. Any
	 * other feedType leaves share_title at its initial empty string.
	 */
	private void shareData(FirstPageDataBean bean) {
		String feedType = bean.getFeedType();
		String targetName = bean.getTargetName();
		int relation = bean.getPubRelation();
		String sex = bean.getPubGender();
		boolean isVote = bean.getIsVote();
		boolean isRealName = bean.isRealName();
		String gender = ChoiceRelation.sexToDescribe(sex);
		// The gender description followed by the relation description computed for that same
		// gender.
		String relate = gender + ChoiceRelation.relationToDescribe(relation, gender);
		if ("10".equals(feedType)) {
			String name;
			if (isRealName)
				name = bean.getPubName();
			else
				name = "神秘人";

			if (isVote)
				share_title = name + "发起了一个投票";
			else
				share_title = name + "对大家说";
		} else if ("11".equals(feedType)) {
			share_title = "某" + ChoiceRelation.relationToDescribe(relation, "") + "对"
					+ targetName + "说";
		} else if ("20".equals(feedType)) {
			share_title = "某" + relate + "赞了" + targetName;
		} else if ("21".equals(feedType)) {
			share_title = "某" + relate + "掐了" + targetName + "一下";
		} else if ("30".equals(feedType)) {
			share_title = "某" + relate + "暗恋" + targetName;
		}
		// Types "20", "21" and "30" show the target's praise, pinch or secret-love count; every
		// other type shares the bean's own content.
		if ("20".equals(feedType)) {
			share_content = "\"" + targetName + "\"共计收到赞赏"
					+ bean.getAdmirationCount() + "次!";
		} else if ("21".equals(feedType)) {
			share_content = "\"" + targetName + "\"共计被掐了" + bean.getDespiseCount()
					+ "次!";

		} else if ("30".equals(feedType)) {
			share_content = "\"" + targetName + "\"当前正被" + bean.getSecretLoveCount()
					+ "人暗恋中!";
		} else {
			share_content = bean.getContent();
		}
		url = bean.getUrl();
	}
}
