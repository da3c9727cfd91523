/*
 * Summary of one activity as it appears in a list: image, code, name, type, several dates kept as
 * Strings, score figures, category names, the current operation and the exercise flag. Its type
 * and operation codes are String constants compared with equals. getActivityOperateText turns an
 * operation code into a localized label through StringUtil.getText. equals treats two summaries as
 * the same when the inherited id, the code, the type and the exercise flag match. clone gives
 * callers a copy typed as ActivityInfo.
 */
package com.calledor.lms.client.entity.course;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.StringUtil;

import com.calledor.lms.client.R;

/**
 * Activity实体类
 */
public class ActivityInfo extends IdEntity implements Cloneable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Type codes for activityType; ALL sits beside the concrete types but is never checked in this
	 * class.
	 */
	public static final String ACTIVITY_TYPE_EXAM = "EXAM";
	public static final String ACTIVITY_TYPE_ONLINE = "ONLINE";
	public static final String ACTIVITY_TYPE_CLASS = "CLASS";
	public static final String ACTIVITY_TYPE_PROJECT = "PROJECT";
	public static final String ACTIVITY_TYPE_ALL = "ALL";
	
	/**
	 * Operation codes for the operate field. ENTER, LEARN and EXAM all map to the same "enter"
	 * label in getActivityOperateText, and NO has no branch, so it gets an empty label.
	 */
	public static final String ACTIVITY_OP_ENTER = "ENTER";
	public static final String ACTIVITY_OP_ENROLL = "ENROLL";	// 注册
	public static final String ACTIVITY_OP_REPEATENROLL = "REPEATENROLL";	// 报名
	public static final String ACTIVITY_OP_LEARN = "LEARN";	// 学习
	public static final String ACTIVITY_OP_EXAM = "EXAM";	// 考试
	public static final String ACTIVITY_OP_DEL = "DEL";	// 撤销
	public static final String ACTIVITY_OP_REVIEW = "REVIEW";
	
	public static final String ACTIVITY_OP_NO = "NO";
	
	private String activityImg;                                   
	private String activityCode;                                  
	private String activityName;                                  
	private String activityType;                                  
	private String typename;                                  
	private String activityModifieddate;                       
	private String activityPublishdate;                       
	private String activityStartdate;                       
	private String activityEnddate;                       
	private int score;                                  
	private int studycurrency;                                  
	private int enrollcount;                                  
	private int commentscore;                                 
	private String catname;                              
	private String knowname;                          
	private String operate;                          
	private boolean exerciseind;
	
	public String getActivityImg() {
		return activityImg;
	}
	public void setActivityImg(String activityImg) {
		this.activityImg = activityImg;
	}
	public String getActivityCode() {
		return activityCode;
	}
	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getActivityType() {
		return activityType;
	}
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public boolean isExerciseind() {
		return exerciseind;
	}
	public void setExerciseind(boolean exerciseind) {
		this.exerciseind = exerciseind;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String getActivityModifieddate() {
		return activityModifieddate;
	}
	public void setActivityModifieddate(String activityModifieddate) {
		this.activityModifieddate = activityModifieddate;
	}
	public String getActivityPublishdate() {
		return activityPublishdate;
	}
	public void setActivityPublishdate(String activityPublishdate) {
		this.activityPublishdate = activityPublishdate;
	}
	public String getActivityStartdate() {
		return activityStartdate;
	}
	public void setActivityStartdate(String activityStartdate) {
		this.activityStartdate = activityStartdate;
	}
	public String getActivityEnddate() {
		return activityEnddate;
	}
	public void setActivityEnddate(String activityEnddate) {
		this.activityEnddate = activityEnddate;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getStudycurrency() {
		return studycurrency;
	}
	public void setStudycurrency(int studycurrency) {
		this.studycurrency = studycurrency;
	}
	public int getEnrollcount() {
		return enrollcount;
	}
	public void setEnrollcount(int enrollcount) {
		this.enrollcount = enrollcount;
	}
	public int getCommentscore() {
		return commentscore;
	}
	public void setCommentscore(int commentscore) {
		this.commentscore = commentscore;
	}
	public String getCatname() {
		return catname;
	}
	public void setCatname(String catname) {
		this.catname = catname;
	}
	public String getKnowname() {
		return knowname;
	}
	public void setKnowname(String knowname) {
		this.knowname = knowname;
	}	
	public String getOperate() {
		return operate;
	}
	public void setOperate(String operate) {
		this.operate = operate;
	}
	
	/**
	 * Compares the inherited id with ==, the two strings through StringUtil.equals, and
	 * exerciseind. The name, dates and score values are ignored, so two summaries of the same
	 * activity with different counts are still equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == this){
			return true;
		}
		boolean isEqual = false;
		if(obj != null && obj instanceof ActivityInfo){
			ActivityInfo otherObj = (ActivityInfo)obj;
			isEqual = otherObj.id == id
					&& StringUtil.equals(otherObj.activityCode, activityCode)
					&& StringUtil.equals(otherObj.activityType, activityType)
					&& otherObj.exerciseind == exerciseind;
		}
		
		return isEqual;
	}
	/**
	 * Calls super.clone and narrows the result to ActivityInfo. Every field declared here is a
	 * String or a primitive, so a field-by-field copy shares nothing that can be changed in place.
	 */
	@Override
	public ActivityInfo clone() throws CloneNotSupportedException {
		return (ActivityInfo)super.clone();
	}
	
	/**
	 * 获取活动操作描述
	 */
	public static final String getActivityOperateText(String operate){
		if(ACTIVITY_OP_ENROLL.equals(operate)){
			return StringUtil.getText(R.string.operate_enroll);
		}else if(ACTIVITY_OP_REPEATENROLL.equals(operate)){
			return StringUtil.getText(R.string.operate_repeatenroll);
		}else if(ACTIVITY_OP_ENTER.equals(operate)){
			return StringUtil.getText(R.string.operate_enter);
		}else if(ACTIVITY_OP_LEARN.equals(operate)){
			return StringUtil.getText(R.string.operate_enter);
		}else if(ACTIVITY_OP_REVIEW.equals(operate)){
			return StringUtil.getText(R.string.operate_review);
		}else if(ACTIVITY_OP_DEL.equals(operate)){
			return StringUtil.getText(R.string.operate_del);
		}else if(ACTIVITY_OP_EXAM.equals(operate)){
			return StringUtil.getText(R.string.operate_enter);
		}else{
			return "";
		}
		
	}
}
