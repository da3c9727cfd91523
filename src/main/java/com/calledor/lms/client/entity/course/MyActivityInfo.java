/*
 * Holds one course as it appears in a learner's own list: the course's identity, picture and type,
 * how and when the learner was enrolled, and the learning outcome. It is a plain bean of private
 * fields with getters and setters and no checks. Unlike the other entities here it does not extend
 * IdEntity and keeps its own activityId as the key. The constants name the lower-case activity
 * status strings and the two enrollment methods.
 */
package com.calledor.lms.client.entity.course;

/**
 * 课程实体
 */
public class MyActivityInfo {
	/**
	 * status: 'ended','progress','pending','exercise'
	 */
	public static final String MY_ACTIVITY_STATUS_ENDED = "ended";
	/**
	 * enrollStatus and attStatus below use their own value sets, listed in their comments,
	 * separate from these four strings.
	 */
	public static final String MY_ACTIVITY_STATUS_PROGRESS = "progress";
	public static final String MY_ACTIVITY_STATUS_PENDING = "pending";
	public static final String MY_ACTIVITY_STATUS_EXERCISE = "exercise";
	
	/**
	 * enrollmethod: 1:自选; 2:必选
	 */
	public static final int ENROLL_METHOD_ELECTIVE = 1;
	/**
	 * Values for enrollMethod; a freshly built object holds 0, which matches neither constant
	 * until setEnrollMethod is called.
	 */
	public static final int ENROLL_METHOD_REQUIRED = 2;

	private long activityId; //课程ID，主键
	private String activityImg; //课程图片
	private long attId;		//附件ID
	private String activityName;//课程名字
	private String activityType;//课程类型
	private String activityTypeName;//课程类型
	private int enrollMethod;//报名方式 : 1:自选; 2:必选
	private String applyDate;//报名时间 (必选时为分配时间)
	private long enrollId;//报名ID (必选时为分配ID)
	private String enrollStatus;//报名状态pending:正在审核  enrolled已报名 ended 结束
	/**
	 * Like the other date fields, kept as the string received; no method here parses or compares
	 * dates.
	 */
	private String enrolledDate;//通过时间
	private String attStatus;//学习状态 ‘NOTATTEMPTED’,'FAILED','INCOMPLETE','COMPLETED'

	/**
	 * Outcome fields; finalScore defaults to 0.0 and the two dates to null, so an unfinished
	 * course reads as score 0 with no completeDate.
	 */
	private float finalScore;
	private String lastAttemptDate;
	private String completeDate;
	private String learnnotes; //学习说明
		
	public long getActivityId() {
		return activityId;
	}
	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}		
	public String getActivityImg() {
		return activityImg;
	}
	public void setActivityImg(String activityImg) {
		this.activityImg = activityImg;
	}

	public long getAttId() {
		return attId;
	}
	public void setAttId(long attId) {
		this.attId = attId;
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
	public String getActivityTypeName() {
		return activityTypeName;
	}
	public void setActivityTypeName(String activityTypeName) {
		this.activityTypeName = activityTypeName;
	}	
	public int getEnrollMethod() {
		return enrollMethod;
	}
	public void setEnrollMethod(int enrollMethod) {
		this.enrollMethod = enrollMethod;
	}
	public String getApplyDate() {
		return applyDate;
	}
	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}
	public long getEnrollId() {
		return enrollId;
	}
	public void setEnrollId(long enrollId) {
		this.enrollId = enrollId;
	}
	public String getEnrollStatus() {
		return enrollStatus;
	}
	public void setEnrollStatus(String enrollStatus) {
		this.enrollStatus = enrollStatus;
	}
	public String getEnrolledDate() {
		return enrolledDate;
	}
	public void setEnrolledDate(String enrolledDate) {
		this.enrolledDate = enrolledDate;
	}	
	public String getAttStatus() {
		return attStatus;
	}
	public void setAttStatus(String attStatus) {
		this.attStatus = attStatus;
	}
	public float getFinalScore() {
		return finalScore;
	}
	public void setFinalScore(float finalScore) {
		this.finalScore = finalScore;
	}
	public String getLastAttemptDate() {
		return lastAttemptDate;
	}
	public void setLastAttemptDate(String lastAttemptDate) {
		this.lastAttemptDate = lastAttemptDate;
	}
	public String getLearnnotes() {
		return learnnotes;
	}
	public void setLearnnotes(String learnnotes) {
		this.learnnotes = learnnotes;
	}

	public String getCompleteDate() {
		return completeDate;
	}
	public void setCompleteDate(String completeDate) {
		this.completeDate = completeDate;
	}
}
