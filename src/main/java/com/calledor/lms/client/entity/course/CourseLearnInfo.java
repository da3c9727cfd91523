/*
 * Pairs one ActivityDetailInfo with the learner's ActivityAttendance so both can be passed around
 * as one value. Unlike the other classes here, it does not extend IdEntity. The constructor and
 * setters store the references as given, with no null checks, so either half may be null.
 */
package com.calledor.lms.client.entity.course;

/**
 * 课程学习信息
 */
public class CourseLearnInfo {

	private ActivityDetailInfo activityInfo;
	private ActivityAttendance activityAttendance;
	
	public CourseLearnInfo(){
		
	}
	
	public CourseLearnInfo(ActivityDetailInfo activityInfo, ActivityAttendance activityAttendance) {
		this.activityInfo = activityInfo;
		this.activityAttendance = activityAttendance;
	}
	public ActivityDetailInfo getActivityInfo() {
		return activityInfo;
	}
	public void setActivityInfo(ActivityDetailInfo activityInfo) {
		this.activityInfo = activityInfo;
	}
	public ActivityAttendance getActivityAttendance() {
		return activityAttendance;
	}
	public void setActivityAttendance(ActivityAttendance activityAttendance) {
		this.activityAttendance = activityAttendance;
	}
}
