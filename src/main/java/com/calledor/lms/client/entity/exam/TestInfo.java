/*
 * Id-bearing set of rules for one exam run. It covers the overall and per-question time limits,
 * the remaining time, display-ready name, date and scores, and whether moving to the next question
 * sends the answer. It also covers how answers are committed, how questions and options are
 * generated, and whether answers are locked for surveys. The commit and generate modes are plain
 * ints paired with the constant groups defined beside them.
 */
package com.calledor.lms.client.entity.exam;

import android.enhance.wzlong.dao.IdEntity;

public class TestInfo extends IdEntity {

	private static final long serialVersionUID = 1L;

	// 考试限时
	private int answerTime;

	public int getAnswerTime() {
		return answerTime;
	}

	private int remainingTime; // 剩余考试时间

	public int getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(int remainingTime) {
		this.remainingTime = remainingTime;
	}

	public void setAnswerTime(int answerTime) {
		this.answerTime = answerTime;
	}

	private String userName; // 用户姓名

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	private String formatDate; // 显示用的日期

	public String getFormatDate() {
		return formatDate;
	}

	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}

	/**
	 * These are display copies kept apart from the passingscore and finalscore in TestAttInfo.
	 * Nothing here keeps them in step.
	 */
	private float formatPassingscore; // 显示用的及格分数
	private float formatScore; // 显示用的最终总分

	public float getFormatPassingscore() {
		return formatPassingscore;
	}

	public void setFormatPassingscore(float formatPassingscore) {
		this.formatPassingscore = formatPassingscore;
	}

	public float getFormatScore() {
		return formatScore;
	}

	public void setFormatScore(float formatScore) {
		this.formatScore = formatScore;
	}

	private boolean answernextque; // 应答下一题即可送答案到服务端
	private int answerquetime; // 每题作答限时，0为无限制

	public boolean isAnswernextque() {
		return answernextque;
	}

	public void setAnswernextque(boolean answernextque) {
		this.answernextque = answernextque;
	}

	public int getAnswerquetime() {
		return answerquetime;
	}

	public void setAnswerquetime(int answerquetime) {
		this.answerquetime = answerquetime;
	}

	// 考试提交模式常量
	public static final int COMMIT_MODE_ALL_TEST = 0; /* 提交所有题目 */
	public static final int COMMIT_MODE_EVERY_QUESTION = 1; /* 每答一道题提交 */
	public static final int COMMIT_MODE_EVERY_CATEGORY = 2; /* 每个大项提交 */
	public static final int COMMIT_MODE_SPECIFIED_TIME = 3; /* 指定时间间隔提交 */

	/**
	 * Meant to hold one of the COMMIT_MODE_* values, but the setter accepts any int. Before it is
	 * set, it is 0, which equals COMMIT_MODE_ALL_TEST.
	 */
	private int commitmode; /*
							 * 0，提交整份答案即全部题目；1，一题一提交；2，每个大项一提交；3，指定时间间隔
							 */

	public int getCommitmode() {
		return commitmode;
	}

	public void setCommitmode(int commitmode) {
		this.commitmode = commitmode;
	}

	// 大项出题模式常量
	public static final int GENE_MODE_FIXED = 1; /* 固定 */
	public static final int GENE_MODE_QUESTION_FIXED = 2; /* 出题固定 */
	public static final int GENE_MODE_OPTION_FIXED = 3; /* 选项固定 */
	public static final int GENE_MODE_NO_FIXED = 4; /* 不固定 */

	/**
	 * Meant to hold one of the GENE_MODE_* values from 1 to 4. Before it is set, it is 0, which
	 * matches no constant.
	 */
	private int generatemode; /*
							 * 1，固定；2，出题固定，选项不固定；3，选项固定，出题不固定；4，都不固定
							 */
	public int getGeneratemode() {
		return generatemode;
	}

	public void setGeneratemode(int generatemode) {
		this.generatemode = generatemode;
	}

	private boolean surveyind; /* 问卷独有，不允许修改答案 */

	public boolean isSurveyind() {
		return surveyind;
	}

	public void setSurveyind(boolean surveyind) {
		this.surveyind = surveyind;
	}

}
