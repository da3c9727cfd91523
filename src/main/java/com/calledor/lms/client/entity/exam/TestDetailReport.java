/*
 * Serializable snapshot of one exam sitting, used both while answering and when showing results.
 * It holds keys that link it to the activity, the attempt history and the monitor record, plus the
 * start time, the resume position, the CategoryQuestion groups, grading details, paging position
 * and the TestInfo settings. The data nests from TestDetailReport to CategoryQuestion to
 * QuestionInfo to ChoiceOptionAnswer to ChoiceOption. Nothing here recomputes a count or page
 * value when the question arrays change.
 */
package com.calledor.lms.client.entity.exam;

import android.enhance.wzlong.utils.ArrayElement;

import java.io.Serializable;

public class TestDetailReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private long startTime; // 开始考试时间，单位毫秒
	private long actAttId; // 课程活动关联主键
	private long actatthisid; // 课程活动的作答记录主键
	private long monitorid; // 课程监控主键
	private long curAnsweredQueId; // 当前应答的题目主键，断点续答使用。练习模式时的上一题主键
	private String answeredQuestion; // 当前已经回答的题目，适用于练习模式

	/**
	 * Changes only through its setter. It is not counted from the questions' answered flags.
	 */
	private int answeredQueCnt;// 已作答的题目数量

	@ArrayElement(type = CategoryQuestion.class)
	private CategoryQuestion[] categoryQuestionList;

	/**
	 * The commit and assess times are strings, unlike startTime, which is a long in milliseconds.
	 */
	private String testCommitTime;// 考试提交时间
	private String assessor; // 批阅人
	private String assesstime; // 批阅时间
	private String myStatus;// 学员考试状态
	private float myScore;// 学员的最终分数
	/**
	 * currentPage and pageCount are independent ints. Nothing keeps currentPage within 1 to
	 * pageCount.
	 */
	private int currentPage;// 当前页数
	private int pageCount;// 总页数
	/**
	 * Timing, commit and generation rules for this sitting. The mode constants live in TestInfo.
	 */
	private TestInfo testInfo;
    /**
     * When this is false and the same flag is passed to QuestionInfo.setAnsweredByAnswerText,
     * every question comes out unanswered.
     */
    private boolean testing; // 是否处于考试过程中

	public TestInfo getTestInfo() {
		return testInfo;
	}

	public void setTestInfo(TestInfo testInfo) {
		this.testInfo = testInfo;
	}

	public CategoryQuestion[] getCategoryQuestionList() {
		return categoryQuestionList;
	}

	public void setCategoryQuestionList(
			CategoryQuestion[] categoryQuestionList) {
		this.categoryQuestionList = categoryQuestionList;
	}

	public boolean isTesting() {
		return testing;
	}

	public void setTesting(boolean testing) {
		this.testing = testing;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getActAttId() {
		return actAttId;
	}

	public void setActAttId(long actAttId) {
		this.actAttId = actAttId;
	}

	public long getActatthisid() {
		return actatthisid;
	}

	public void setActatthisid(long actatthisid) {
		this.actatthisid = actatthisid;
	}

	public long getMonitorid() {
		return monitorid;
	}

	public void setMonitorid(long monitorid) {
		this.monitorid = monitorid;
	}

	public long getCurAnsweredQueId() {
		return curAnsweredQueId;
	}

	public void setCurAnsweredQueId(long curAnsweredQueId) {
		this.curAnsweredQueId = curAnsweredQueId;
	}

	public String getAnsweredQuestion() {
		return answeredQuestion;
	}

	public void setAnsweredQuestion(String answeredQuestion) {
		this.answeredQuestion = answeredQuestion;
	}

	public int getAnsweredQueCnt() {
		return answeredQueCnt;
	}

	public void setAnsweredQueCnt(int answeredQueCnt) {
		this.answeredQueCnt = answeredQueCnt;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public float getMyScore() {
		return myScore;
	}

	public void setMyScore(float myScore) {
		this.myScore = myScore;
	}

	public String getMyStatus() {
		return myStatus;
	}

	public void setMyStatus(String myStatus) {
		this.myStatus = myStatus;
	}

	public String getTestCommitTime() {
		return testCommitTime;
	}

	public void setTestCommitTime(String testCommitTime) {
		this.testCommitTime = testCommitTime;
	}

	public String getAssessor() {
		return assessor;
	}

	public void setAssessor(String assessor) {
		this.assessor = assessor;
	}

	public String getAssesstime() {
		return assesstime;
	}

	public void setAssesstime(String assesstime) {
		this.assesstime = assesstime;
	}

}
