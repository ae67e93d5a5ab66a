/*
 * Binds a list of contacts to rows with a check box and an alphabetical letter header, and tracks
 * which rows are checked in a map keyed by row position. Unchecking a row happens locally at once.
 * Checking a row first posts the contact's mobile to the server. The row is marked checked only if
 * the reply allows the name. After every change of the map, the whole map is passed to the
 * callback and the list is redrawn. Letter headers come from the SectionIndexer methods, which use
 * the first character of each contact's sort letters as the section number.
 */
package com.obderio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.dialog.CheckNameIsAllowDialog;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 邀请好友列表的adapter
 */
public class InviteFrendsAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    /**
     * Told of every change to the checked state and always given the whole map, not just the row
     * that changed.
     */
    private CheckBoxIsCheckedCallBack callback;
    public LinkedList<ContactBean> contactList;

    /**
     * Keys are row positions in contactList, not contact ids, so the map only lines up with the
     * list as long as the list keeps its order.
     */
    private HashMap<Integer, Boolean> isSelected;// 用来控制CheckBox的选中状况
    /**
     * Replaced with a fresh handler on every name check, so this initial instance is never used to
     * send a request.
     */
    private AsyncResponseHandler asyncResponseHandler;
    /**
     * Holds the wait dialog of the latest name check, which is the one that onFinish dismisses.
     */
    private WaitDialog dialog;

    @SuppressLint("UseSparseArrays")
	public InviteFrendsAdapter(Context context, CheckBoxIsCheckedCallBack callback, LinkedList<ContactBean> contactList) {

        this.context = context;
        this.callback = callback;
        this.contactList = contactList;
        this.asyncResponseHandler = new AsyncResponseHandler();

        // The map must exist before initData fills it, and contactList must be non-null here
        // because initData reads its size.
        isSelected = new HashMap<Integer, Boolean>();
        initData();
    }

    @Override
    public int getCount() {

        // A null or empty list both give 0 rows.
        return contactList != null && contactList.size() > 0 ? contactList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Returns null when the list is null or empty; otherwise the position must be in range.
        return contactList != null && contactList.size() > 0 ? contactList.get(position) : null;
    }

    private void initData() {

        // Every position present at construction starts unchecked, so getView can unbox the map
        // value for those rows without a null check.
        for (int i = 0; i < contactList.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row reuses the views cached in its tag instead of searching the layout again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.invite_frend_list_item, null);
            holder.firstAlphaTextView = (TextView) convertView.findViewById(R.id.tai_first_alpha);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_frend_name);
            holder.phoneTextView = (TextView) convertView.findViewById(R.id.tv_frend_phone);
            holder.cb_frend = (CheckBox) convertView.findViewById(R.id.cb_frend);
            holder.item_friend = (RelativeLayout) convertView.findViewById(R.id.item_friend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The listener is set again on each bind because it captures the final position, so a
        // recycled row acts on its current contact.
        holder.item_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A checked row is cleared locally at once; an unchecked row is not checked here
				// but waits for the server's reply.
				if (isSelected.get(position)) {

		            isSelected.put(position, false);
		            callback.ischeck(isSelected);
		            notifyDataSetChanged();

		        } else {
		            checkNameIsAllow(contactList.get(position).getMobile(), contactList.get(position).getName(), position);
		        }
			}
		});

        // Header rule, for example with sort letters "A", "A", "B": the sections are 65, 65 and
        // 66, getPositionForSection(65) is 0, so only row 0 and row 2 show a header.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {

            holder.firstAlphaTextView.setVisibility(View.VISIBLE);
            holder.firstAlphaTextView.setText(contactList.get(position).getSortLetters());
        } else {
            holder.firstAlphaTextView.setVisibility(View.GONE);
        }

        holder.nameTextView.setText(contactList.get(position).getName());
        holder.phoneTextView.setText(contactList.get(position).getMobile());
        // Re-applied on every bind so a recycled row does not keep the previous row's tick.
        holder.cb_frend.setChecked(getIsSelected().get(position));
        return convertView;

    }

    /**
     * 判断是否是字母开头
     */
    private boolean isAlphabet(String str) {

        if (str.charAt(0) <= 'Z' && str.charAt(0) >= 'A') {
            return true;
        }
        return false;
    }

    static class ViewHolder {

        public TextView firstAlphaTextView;
        public TextView nameTextView;
        public TextView phoneTextView;
        public CheckBox cb_frend;
        public RelativeLayout item_friend;
    }

    /**
     * 控制cb是否被选中
     */
    public HashMap<Integer, Boolean> getIsSelected() {

        return isSelected;
    }

    private void checkNameIsAllow(String mobile, String name, int position) {

        // The wait dialog stays up until onFinish of this request's handler dismisses it.
        dialog = WaitDialog.getInstance().setContext(context);
        dialog.showDialog();

        HttpClientUtil httpClientUtil = new HttpClientUtil(context);
        AddParams addParams = AddParams.getInstance();
        // Only the mobile number goes into the request parameters; the name is kept on the handler
        // for use if the name is refused.
        RequestParams params = addParams.addCheckFriendNameIsAllowParams(mobile);

        // Each request gets its own handler carrying its row's position, mobile and name, so a
        // late reply still updates the row that asked.
        asyncResponseHandler = new AsyncResponseHandler();
        asyncResponseHandler.position = position;
        asyncResponseHandler.mobile = mobile;
        asyncResponseHandler.name = name;

        // The session token from MyApplication is sent with the request as a header.
        httpClientUtil.postWithHeaderAndParams("friends/check_name", MyApplication.token, params, asyncResponseHandler);
    }

    /**
     * Applies the outcome of one name check to the row whose data it carries; each of its outcome
     * paths leaves the row either checked or unchecked and reports the map.
     */
    private class AsyncResponseHandler extends AsyncHttpResponseHandler {

        public int position;
        public String mobile;
        public String name;

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            // A failed request shows a short error toast and leaves the row unchecked.
            ShowToast.showToastMsg(context, "\u7f51\u7edc\u5f02\u5e38");

            isSelected.put(position, false);
            callback.ischeck(isSelected);
            notifyDataSetChanged();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
            // Both code and result must be read; result counts only when the code equals "10000".
            String code = jsonObject.getString("code");
            boolean result = jsonObject.getBooleanValue("result");
            // Outcomes: code "10000" with result true checks the row; code "10000" with result
            // false leaves it unchecked and opens the refusal dialog; any other code leaves it
            // unchecked and shows the server's message.
            if ("10000".equals(code)) {
                if (result) {
                    // 姓名可以被邀请
                    isSelected.put(position, true);
                    callback.ischeck(isSelected);
                } else {
                    // When the name is refused, a CheckNameIsAllowDialog is opened with this
                    // contact's name, mobile and position.
                    isSelected.put(position, false);
                    callback.ischeck(isSelected);
                    // 姓名不可以被邀请
                    new CheckNameIsAllowDialog(context , name , mobile , position).showDialog();
                }
            } else {
                isSelected.put(position, false);
                callback.ischeck(isSelected);
                ShowToast.showToastMsg(context, jsonObject.getString("message"));
            }
            // One redraw after any branch so the check box shows the new map value.
            notifyDataSetChanged();
        }

        @Override
        public void onFinish() {
            // Runs after success or failure, closing the wait dialog.
            dialog.dismisssDialog();
        }
    }

    /**
     * The map passed in is the adapter's own map, so changes made through it show in the adapter.
     */
    public interface CheckBoxIsCheckedCallBack {
        void ischeck(HashMap<Integer, Boolean> list);
    }

    @Override
    public Object[] getSections() {

        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

    	// Linear scan for the first row whose upper-cased first sort character equals the section
    	// number; returns -1 when no row has that letter.
    	int index = -1;
    	for (int i = 0; i < getCount(); i++)
        {
            String sortStr = ((ContactBean) contactList.get(i)).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getSectionForPosition(int pos) {
        // The section is the char code of the first sort character, not upper-cased here, so for
        // example "B" gives 66.
        String letters=contactList.get(pos).getSortLetters();
        return letters.charAt(0);
    }
	
}
