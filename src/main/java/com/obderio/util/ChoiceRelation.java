/*
 * Maps a list position to a numeric relation code, a relation code to its Chinese label, and a sex
 * letter to its label.
 */
package com.obderio.util;

public class ChoiceRelation {
	
	private static int relation;
	
	/**
	 * Positions 3, 5 and any position above 8 have no case here.
	 */
	public static int getPublicRelation(int item){
		if(item == 0){//朋友
			relation = 10;
		}else if(item == 1){//老友
			relation = 11;
		}else if(item == 2){//亲友
			relation = 12;
		}else if(item == 4){//同事
			relation = 20;
		}else if(item == 6){//同学
			relation = 30;
		}else if(item == 7){//老师
			relation = 31;
		}else if(item == 8){//学生
			relation = 32;
		}
		return relation;
	}
	
	/**
	 * Code 21 has a label here but no position maps to it; an unknown code returns null.
	 */
	public static String relationToDescribe(int type,String sex){
		String pubRelation = null;
		if(type == 10){// 朋友
			if(StringUtil.isNullOrEmpty(sex)){
				pubRelation = "朋友";
			}else{
				pubRelation = "友";
			}
		}else if(type == 11){// 老友
			pubRelation = "老友";
		}else if(type == 12){// 亲友
			pubRelation = "亲友";
		}else if(type == 20){// 同事
			pubRelation = "同事";
		}else if(type == 21){// 业务伙伴
			pubRelation = "业务伙伴";
		}else if(type == 30){// 同学
			pubRelation = "同学";
		}else if(type == 31){// 老师
			pubRelation = "老师";
		}else if(type == 32){// 学生
			pubRelation = "学生";
		}
		return pubRelation;
	}
	
	public static String sexToDescribe(String sex){
		String sexStr = "";
		// Comparing from the literal means a null sex yields the empty string.
		if("m".equals(sex)){
			sexStr = "男";
		}else if("f".equals(sex)){
			sexStr = "女";
		}
		return sexStr;
	}
	

}
