/*
 * Id-bearing summary of one exam as a user sees it around an attempt. It holds the exam settings
 * (name, total and passing score, time limit in minutes, attempt limit, open window, description),
 * the user's attempt record (status, count, last date and score), and two permission flags.
 * ExamAnsweringInfo carries it next to the activity details. Each accessor is a plain field read
 * or write, and no value is derived from another.
 */
package com.calledor.lms.client.entity.exam;

import android.enhance.wzlong.dao.IdEntity;

import com.calledor.lms.client.entity.CodeNamePair;

public class TestAttInfo extends IdEntity {

	private static final long serialVersionUID = 1L;

	private String modulename;
	private float score;
	private float passingscore;
	private int time; // 单位分钟
	/**
	 * Nothing here compares maxattempts with attemptcount. Any limit check happens wherever both
	 * are read.
	 */
	private int maxattempts;
	/**
	 * The start and end dates are kept as strings, so any parsing, or any comparison with the
	 * current time, happens outside this class.
	 */
	private String modulestartdate;
	private String moduleenddate;
	private String description;

	/**
	 * The status arrives as a code-name pair rather than as a plain string or number.
	 */
	private CodeNamePair status;
	private int attemptcount; // 用户的考试次数
	private String attemptdate; // 当前最后一次考试日期
	private float finalscore; // 当前最后一次考试分数

	/**
	 * Both permission flags are stored values. This class does not derive them from the dates, the
	 * attempt counts or the status.
	 */
	private boolean allowEnter;
	private boolean allowCheckResult;

	public String getModulename() {
		return modulename;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getPassingscore() {
		return passingscore;
	}

	public void setPassingscore(float passingscore) {
		this.passingscore = passingscore;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getMaxattempts() {
		return maxattempts;
	}

	public void setMaxattempts(int maxattempts) {
		this.maxattempts = maxattempts;
	}

	public String getModulestartdate() {
		return modulestartdate;
	}

	public void setModulestartdate(String modulestartdate) {
		this.modulestartdate = modulestartdate;
	}

	public String getModuleenddate() {
		return moduleenddate;
	}

	public void setModuleenddate(String moduleenddate) {
		this.moduleenddate = moduleenddate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public CodeNamePair getStatus() {
		return status;
	}

	public void setStatus(CodeNamePair status) {
		this.status = status;
	}

	public int getAttemptcount() {
		return attemptcount;
	}

	public void setAttemptcount(int attemptcount) {
		this.attemptcount = attemptcount;
	}

	public String getAttemptdate() {
		return attemptdate;
	}

	public void setAttemptdate(String attemptdate) {
		this.attemptdate = attemptdate;
	}

	public float getFinalscore() {
		return finalscore;
	}

	public void setFinalscore(float finalscore) {
		this.finalscore = finalscore;
	}

	public boolean isAllowEnter() {
		return allowEnter;
	}

	public void setAllowEnter(boolean allowEnter) {
		this.allowEnter = allowEnter;
	}

	public boolean isAllowCheckResult() {
		return allowCheckResult;
	}

	public void setAllowCheckResult(boolean allowCheckResult) {
		this.allowCheckResult = allowCheckResult;
	}

	//移动端扩展属性
	private long attid; //课程活动主键
	/**
	 * A plain int with no constants defined for it, unlike the commit and generate modes in
	 * TestInfo.
	 */
	private int attemptmethod; //考试方式
	
	public long getAttid() {
		return attid;
	}

	public void setAttid(long attid) {
		this.attid = attid;
	}

	public int getAttemptmethod() {
		return attemptmethod;
	}

	public void setAttemptmethod(int attemptmethod) {
		this.attemptmethod = attemptmethod;
	}
	
}
