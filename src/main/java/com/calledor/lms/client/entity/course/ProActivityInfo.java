/*
 * Holds one requirement of a course (a required or elective item, or an exam) with its learner
 * status, score, attempt date and whether it may be entered; all access goes through plain getters
 * and setters.
 */
package com.calledor.lms.client.entity.course;

import android.enhance.wzlong.dao.IdEntity;

/**
 * 课程要求实体
 */
public class ProActivityInfo extends IdEntity{

	private static final long serialVersionUID = 1L;

	//子项方式 (1:必修; 2:选修; 3:考试)
	public static final int CHILD_MODE_REQUIRED = 1; //必修
	public static final int CHILD_MODE_ELECTIVE = 2; //选修
	public static final int CHILD_MODE_EXAM = 3; //考试
	
	private String name;	//名称
	private String type; 		//种类
	private String typename; 	//类型名称
	/**
	 * Stores the status as display text rather than a code, so any comparison needs those exact
	 * strings.
	 */
	private String staus; 		//('已完成', '未开始', '进行中'),
	private float score; 		//考试分数
	private String attemptdate; //尝试时间
	/**
	 * Holds one of the CHILD_MODE_* values; unset it reads 0, which is none of them.
	 */
	private int childmode; 		//1,2,3  (1:必修; 2:选修; 3:考试)
	private boolean allowEnter; //是否允许进入
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String getStaus() {
		return staus;
	}
	public void setStaus(String staus) {
		this.staus = staus;
	}
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public String getAttemptdate() {
		return attemptdate;
	}
	public void setAttemptdate(String attemptdate) {
		this.attemptdate = attemptdate;
	}
	public int getChildmode() {
		return childmode;
	}
	public void setChildmode(int childmode) {
		this.childmode = childmode;
	}
	
	public boolean isAllowEnter() {
		return allowEnter;
	}
	public void setAllowEnter(boolean allowEnter) {
		this.allowEnter = allowEnter;
	}	
}
