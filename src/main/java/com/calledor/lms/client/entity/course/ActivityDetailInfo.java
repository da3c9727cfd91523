/*
 * Carries the full detail of one activity: ratings, credit and currency values, capacity, place,
 * the training, run and enrollment periods, descriptive text and the current operation. It also
 * holds three nested arrays for modules, schedules and sub-activities. Each date appears twice, as
 * a long and as a display String, and nothing in the class derives one from the other. The
 * ArrayElement annotations record the element class of each array field.
 */
package com.calledor.lms.client.entity.course;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.ArrayElement;

public class ActivityDetailInfo extends IdEntity{

	private static final long serialVersionUID = 1L;
	private long actAttId;
	/**
	 * The count and the integer average rating use the same field names as CourseGrade, but this
	 * class holds its own copies.
	 */
	private int gradingCount;
	private int avgGrading;
	private int studycurrency;
	private int score;
	private int credithours;
	/**
	 * These are single Strings, not arrays, so a list of several names comes in as one piece of
	 * text.
	 */
	private String catnamelst;
	private String knowledgenamelst;
	private String teachernamelst;
	private String trainingStartDateStr;
	private String trainingEndDateStr;
	/**
	 * maxcapacity and remainNumber are independent ints; nothing here checks that the remaining
	 * number stays within capacity.
	 */
	private int maxcapacity;
	private int remainNumber;
	private String place;
	/**
	 * The long startdate and startDateStr are set separately, and the same holds for enddate,
	 * enrollstartdate and enrollenddate, so changing one form leaves the other stale.
	 */
	private long startdate;
	private String startDateStr;
	private long enddate;
	private String endDateStr;
	private long planid;
	private boolean openindicator;
	private long enrollstartdate;
	private String enrollStartDateStr;
	private long enrollenddate;
	private String enrollEndDateStr;
	/**
	 * enrollStatus is a free String with no check against any set of codes.
	 */
	private String enrollStatus;
	private boolean exerciseind;
	private String objective;
	private String description;
	/**
	 * The operate code can be passed to ActivityInfo.getActivityOperateText to get its label; an
	 * unknown code gives an empty string there.
	 */
	private String operate;
	/**
	 * Each array keeps null until its setter is called, so readers must handle a missing list as
	 * well as an empty one.
	 */
	@ArrayElement(type = CourseModule.class)
	private CourseModule[] moduleList;
	@ArrayElement(type = TrainSchedule.class)
	private TrainSchedule[] scheduleList;
	@ArrayElement(type = ProActivityInfo.class)
	private ProActivityInfo[] activityList;
	private String name;
	private String imgFullpath;
	/**
	 * The type is a plain String, so nothing limits it to the ACTIVITY_TYPE_ values in
	 * ActivityInfo; typename is a separate display value.
	 */
	private String type;
	private String typename;
	
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImgFullpath() {
		return imgFullpath;
	}
	public void setImgFullpath(String imgFullpath) {
		this.imgFullpath = imgFullpath;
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
	public long getActAttId() {
		return actAttId;
	}
	public void setActAttId(long actAttId) {
		this.actAttId = actAttId;
	}
	public int getGradingCount() {
		return gradingCount;
	}
	public void setGradingCount(int gradingCount) {
		this.gradingCount = gradingCount;
	}
	public int getAvgGrading() {
		return avgGrading;
	}
	public void setAvgGrading(int avgGrading) {
		this.avgGrading = avgGrading;
	}
	public int getStudycurrency() {
		return studycurrency;
	}
	public void setStudycurrency(int studycurrency) {
		this.studycurrency = studycurrency;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getCredithours() {
		return credithours;
	}
	public void setCredithours(int credithours) {
		this.credithours = credithours;
	}
	public String getCatnamelst() {
		return catnamelst;
	}
	public void setCatnamelst(String catnamelst) {
		this.catnamelst = catnamelst;
	}
	public String getKnowledgenamelst() {
		return knowledgenamelst;
	}
	public void setKnowledgenamelst(String knowledgenamelst) {
		this.knowledgenamelst = knowledgenamelst;
	}
	public String getTeachernamelst() {
		return teachernamelst;
	}
	public void setTeachernamelst(String teachernamelst) {
		this.teachernamelst = teachernamelst;
	}
	public String getTrainingStartDateStr() {
		return trainingStartDateStr;
	}
	public void setTrainingStartDateStr(String trainingStartDateStr) {
		this.trainingStartDateStr = trainingStartDateStr;
	}
	public String getTrainingEndDateStr() {
		return trainingEndDateStr;
	}
	public void setTrainingEndDateStr(String trainingEndDateStr) {
		this.trainingEndDateStr = trainingEndDateStr;
	}
	public int getMaxcapacity() {
		return maxcapacity;
	}
	public void setMaxcapacity(int maxcapacity) {
		this.maxcapacity = maxcapacity;
	}
	public int getRemainNumber() {
		return remainNumber;
	}
	public void setRemainNumber(int remainNumber) {
		this.remainNumber = remainNumber;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public long getStartdate() {
		return startdate;
	}
	public void setStartdate(long startdate) {
		this.startdate = startdate;
	}
	public String getStartDateStr() {
		return startDateStr;
	}
	public void setStartDateStr(String startDateStr) {
		this.startDateStr = startDateStr;
	}
	public long getEnddate() {
		return enddate;
	}
	public void setEnddate(long enddate) {
		this.enddate = enddate;
	}
	public String getEndDateStr() {
		return endDateStr;
	}
	public void setEndDateStr(String endDateStr) {
		this.endDateStr = endDateStr;
	}
	public long getPlanid() {
		return planid;
	}
	public void setPlanid(long planid) {
		this.planid = planid;
	}
	public boolean isOpenindicator() {
		return openindicator;
	}
	public void setOpenindicator(boolean openindicator) {
		this.openindicator = openindicator;
	}
	public long getEnrollstartdate() {
		return enrollstartdate;
	}
	public void setEnrollstartdate(long enrollstartdate) {
		this.enrollstartdate = enrollstartdate;
	}
	public String getEnrollStartDateStr() {
		return enrollStartDateStr;
	}
	public void setEnrollStartDateStr(String enrollStartDateStr) {
		this.enrollStartDateStr = enrollStartDateStr;
	}
	public long getEnrollenddate() {
		return enrollenddate;
	}
	public void setEnrollenddate(long enrollenddate) {
		this.enrollenddate = enrollenddate;
	}
	public String getEnrollEndDateStr() {
		return enrollEndDateStr;
	}
	public void setEnrollEndDateStr(String enrollEndDateStr) {
		this.enrollEndDateStr = enrollEndDateStr;
	}
	public String getEnrollStatus() {
		return enrollStatus;
	}
	public void setEnrollStatus(String enrollStatus) {
		this.enrollStatus = enrollStatus;
	}
	public boolean isExerciseind() {
		return exerciseind;
	}
	public void setExerciseind(boolean exerciseind) {
		this.exerciseind = exerciseind;
	}
	public String getObjective() {
		return objective;
	}
	public void setObjective(String objective) {
		this.objective = objective;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getOperate() {
		return operate;
	}
	public void setOperate(String operate) {
		this.operate = operate;
	}
	/**
	 * Returns the stored array itself, not a copy, so a caller that writes into it changes this
	 * object; the same holds for the schedule and activity arrays.
	 */
	public CourseModule[] getModuleList() {
		return moduleList;
	}
	public void setModuleList(CourseModule[] moduleList) {
		this.moduleList = moduleList;
	}
	public TrainSchedule[] getScheduleList() {
		return scheduleList;
	}
	public void setScheduleList(TrainSchedule[] scheduleList) {
		this.scheduleList = scheduleList;
	}
	public ProActivityInfo[] getActivityList() {
		return activityList;
	}
	public void setActivityList(ProActivityInfo[] activityList) {
		this.activityList = activityList;
	}
}
