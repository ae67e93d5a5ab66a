/*
 * Reads every phone number from the device contacts in localized sort-key order and keeps the
 * mobile numbers other than the user's own. Each kept number that has no row marked deleted in the
 * local Contacts table is inserted there and collected. The collected contacts are left in the
 * shared static ciList and returned as a JSON object under "friends". That object is also posted
 * to the caller's Handler when one is given.
 */
package com.obderio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.db.SQLiteDBHelperManager;

import java.util.ArrayList;

public class SelectContactsUtil {

	/**
	 * Replaced by a new list on each call to getSearchResultContact, so it holds only the contacts
	 * added by the latest run.
	 */
	public static ArrayList<ContactBean> ciList;

	/**
	 * 以Handler方式通知获取结果
	 */
	public static JSONObject getSearchResultContact(Context context,
			Handler handler) {
		SQLiteDBHelperManager iSQLiteDBHelperManager = SQLiteDBHelperManager
				.getInstance(context);
		ContentResolver resolver = context.getContentResolver();
		// 获得所有的联系人
		Cursor cursor = resolver.query(
				Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.DISPLAY_NAME,
						Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID },
				null, null, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");

		ContactBean contactInfo = null;
		ciList = new ArrayList<ContactBean>();

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				StringBuffer buffer = new StringBuffer();
				// Columns 1 and 2 read below are DISPLAY_NAME and NUMBER, following the order of
				// the projection passed to the query.
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);

					TelephoneManageUtil mUtil = TelephoneManageUtil
							.getInstance(context);
					number = mUtil.filterUnNumber(number);// 过滤号码中的特殊字符

					if (mUtil.isMobileNO(number)// 是否为手机号码
							&& !number.equals(MyApplication.phoneNumber)) { // 过滤自己的号码
						if (number.equals(mUtil.filterName(name)))// 过滤名字为电话号码的名字
							name = "";

						// Only a row for this number with isMarkDelete=1 blocks the insert; an
						// empty result means the contact is inserted and reported.
						String sql = "select mobile,isMarkDelete from Contacts where mobile='"
								+ number + "' and isMarkDelete=1";
						Cursor cursors = null;
						cursors = iSQLiteDBHelperManager.queryWithSql(sql, null);
						contactInfo = new ContactBean();
						contactInfo.setMobile(number);
						contactInfo.setName(name);
						if (null != cursors) {
							if (!cursors.moveToFirst()) {
								// 转义名字中的单引号，避免拼接出错误的SQL
								String safeName = name == null ? null : name.replace("'", "''");
								buffer.delete(0, buffer.length());
								buffer.append(
										"insert or ignore into Contacts (isWeb,name,mobile,isMarkDelete) values(")
										.append(0).append(",'").append(safeName)
										.append("',").append("'").append(number)
										.append("',").append(0).append(")");
								try {
									iSQLiteDBHelperManager
											.insertWithSQL(buffer.toString());
									// A contact joins the list only after the insert call returns
									// without a SQLiteException.
									ciList.add(contactInfo);

								} catch (SQLiteException e) {
									e.printStackTrace();
								}
							}
							cursors.close();
						}
					}
				}
			}
			cursor.close();
		}

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("friends", JSON.toJSON(ciList));
		if (handler != null) {
			Message msg = handler.obtainMessage();
			// Receivers tell this result apart by what=1 and find the JSONObject in obj.
			msg.what = 1;
			msg.obj = jsonObject;
			handler.sendMessage(msg);
		}
		return jsonObject;
	}
}
