/*
 * Serializable contact record that also serves as its own Comparator. Only the comparing
 * instance's sortFlag matters: values 1, 2 and 3 put higher admiration, despise or attention
 * counts first, and ties or any other flag fall back to comparing the pinyin initials of the names
 * with a Chinese-locale Collator. So a list is sorted by passing a ContactBean built with the
 * wanted flag to the sort call, while the listed items supply the names and counts.
 */
package com.obderio.bean;

import com.obderio.util.PinYin;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 联系人Bean
 */
public class ContactBean implements Comparator<ContactBean>, Serializable {
	private static final long serialVersionUID = 1L; // 标示Serializable版本号 
    private String name; // 备注名优先，如果为空则显示用户昵称
    private String sortLetters; // 用于分类和排序的首字母
    private String mobile;
    private String fileKey;
    private int relation;
    private int anonymousAvatar;
    private String url;
    private boolean isTop;
    private String gender;
    private int admirationCount;
    private int despiseCount;
    private int attentionCount;
    private int secretLoveCount;
    /**
     * Read only from the comparator instance in compare; the sortFlag of the contacts being
     * compared is ignored.
     */
    private int sortFlag; // 判断要调用哪种Sort方法，默认是0首字母，1是崇拜，2是蔑视，3是关注
    private boolean isWeb;
    
    /**
     * Leaves sortFlag at 0, so a comparator made this way always orders by name initials.
     */
    public ContactBean() {}
    
    public ContactBean(int sortFlag) {
		this.sortFlag = sortFlag;
	}
    
    public boolean isWeb() {
		return isWeb;
	}

	public void setWeb(boolean isWeb) {
		this.isWeb = isWeb;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getName() {
		return name;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getAdmirationCount() {
		return admirationCount;
	}

	public void setAdmirationCount(int admirationCount) {
		this.admirationCount = admirationCount;
	}

	public int getDespiseCount() {
		return despiseCount;
	}

	public void setDespiseCount(int despiseCount) {
		this.despiseCount = despiseCount;
	}

	public int getSecretLoveCount() {
		return secretLoveCount;
	}

	public void setSecretLoveCount(int secretLoveCount) {
		this.secretLoveCount = secretLoveCount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getAttentionCount() {
		return attentionCount;
	}

	public void setAttentionCount(int attentionCount) {
		this.attentionCount = attentionCount;
	}

	public int getAnonymousAvatar() {
		return anonymousAvatar;
	}

	public void setAnonymousAvatar(int anonymousAvatar) {
		this.anonymousAvatar = anonymousAvatar;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSortFlag() {
		return sortFlag;
	}

	public void setSortFlag(int sortFlag) {
		this.sortFlag = sortFlag;
	}

	@Override
	public int compare(ContactBean contactBean1, ContactBean contactBean2) {
		// The starting -1 is never returned, because every branch below assigns result.
		int result = -1;
		if (sortFlag == 1) { // 崇拜排序
			// Descending order: admiration counts 5 and 3 give 5 - 3 = 2 > 0, so result is -1 and
			// the contact with 5 sorts first; equal counts fall through to the name comparison.
			if ((contactBean1.getAdmirationCount() - contactBean2.getAdmirationCount()) > 0)
				result = -1;
			else if ((contactBean1.getAdmirationCount() - contactBean2.getAdmirationCount()) < 0)
				result = 1;
			else 
				result = defaultSort(contactBean1, contactBean2);
		} else if (sortFlag == 2) { // 蔑视排序
			if ((contactBean1.getDespiseCount() - contactBean2.getDespiseCount()) > 0)
				result = -1;
			else if ((contactBean1.getDespiseCount() - contactBean2.getDespiseCount()) < 0)
				result = 1;
			else 
				result = defaultSort(contactBean1, contactBean2);
		} else if (sortFlag == 3) { // 关注排序
			// Same descending rule as the other flags, here on attention count: 4 against 9 gives
			// -5, so result is 1 and the contact with 9 comes first.
			if ((contactBean1.getAttentionCount() - contactBean2.getAttentionCount()) > 0)
				result = -1;
			else if ((contactBean1.getAttentionCount() - contactBean2.getAttentionCount()) < 0)
				result = 1;
			else
				result = defaultSort(contactBean1, contactBean2);
		} else // 首字母排序
			result = defaultSort(contactBean1, contactBean2);
		
		return result;
	}
	
	/**
	 * Converts each name to its pinyin initial letters with PinYin and compares those strings, not
	 * the raw names; equal initials give 0, so a stable sort keeps such contacts in their input
	 * order.
	 */
	private int defaultSort(ContactBean contactBean1, ContactBean contactBean2) {
		String sortStr1 = PinYin.getPinYinHeadChar(contactBean1.getName());
        String sortStr2 = PinYin.getPinYinHeadChar(contactBean2.getName());
        return Collator.getInstance(Locale.CHINESE).compare(sortStr1, sortStr2);
	}
}
