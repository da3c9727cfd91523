/*
 * Holds one training session in a schedule: topic, teacher, place, start and end dates, the
 * current user's id, and the contact person as both id and name. It is a plain bean whose getters
 * and setters check nothing.
 */
package com.calledor.lms.client.entity.course;

import android.enhance.wzlong.dao.IdEntity;

/**
 * 培训日程
 */
public class TrainSchedule extends IdEntity{

	private static final long serialVersionUID = 1L;

	private String status; //状态 "已完成", "未开始", "进行中" 
	private String topic; //主题
	private long userid; //当前用户ID
	private String teacher;	//(讲师)
	/**
	 * contacterid and contacter are set separately, so nothing keeps the name in step with the id.
	 */
	private long contacterid; //联系人ID
	private String contacter; //联系人名字
	private String place; //地点
	/**
	 * Start and end dates are strings; nothing here checks that the end is not before the start.
	 */
	private String trainstartdate; //开始日期
	private String trainenddate; //结束日期
	
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public long getUserid() {
		return userid;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public String getTeacher() {
		return teacher;
	}
	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}
	public long getContacterid() {
		return contacterid;
	}
	public void setContacterid(long contacterid) {
		this.contacterid = contacterid;
	}
	public String getContacter() {
		return contacter;
	}
	public void setContacter(String contacter) {
		this.contacter = contacter;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getTrainstartdate() {
		return trainstartdate;
	}
	public void setTrainstartdate(String trainstartdate) {
		this.trainstartdate = trainstartdate;
	}
	public String getTrainenddate() {
		return trainenddate;
	}
	public void setTrainenddate(String trainenddate) {
		this.trainenddate = trainenddate;
	}
}
