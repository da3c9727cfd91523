/*
 * Carries a learning report for one resource module: its type and status, its final, highest and
 * lowest scores, and its attempt count, period and first and last dates. It can be built empty and
 * filled with setters, or filled at once through the nine-argument constructor. No method computes
 * or checks any value.
 */
package com.calledor.lms.client.entity.course;

/**
 * 资源模块学习报告
 */
public class ResModLearnReport {

	private String restype; //资源类型（文档、test）
	private String attStatus; //学习状态
	private float finalscore; //考试分数
	private float maxscore; //最高分数
	private float minscore; //最低分数
	/**
	 * Kept as a string, as are both attempt dates, so no arithmetic or ordering is done on them
	 * here.
	 */
	private String attemptperiod; //尝试时间
	private int attemptcount; //尝试次数
	private String firstattemptdate; //第一次尝试时间
	private String lastattemptdate; //最后一次尝试时间
	
	/**
	 * Leaves every field at its default: null strings, zero scores and a zero attempt count.
	 */
	public ResModLearnReport() {
		super();
	}
	/**
	 * Assigns each argument to the field of the same name; maxscore comes before minscore and both
	 * are float, so swapping them compiles without complaint and inverts the range.
	 */
	public ResModLearnReport(String restype, String attStatus, float finalscore,
			float maxscore, float minscore, String attemptperiod,
			int attemptcount, String firstattemptdate, String lastattemptdate) {
		super();
		this.restype = restype;
		this.attStatus = attStatus;
		this.finalscore = finalscore;
		this.maxscore = maxscore;
		this.minscore = minscore;
		this.attemptperiod = attemptperiod;
		this.attemptcount = attemptcount;
		this.firstattemptdate = firstattemptdate;
		this.lastattemptdate = lastattemptdate;
	}

	public String getRestype() {
		return restype;
	}

	public void setRestype(String restype) {
		this.restype = restype;
	}

	public String getAttStatus() {
		return attStatus;
	}

	public void setAttStatus(String attStatus) {
		this.attStatus = attStatus;
	}

	public float getFinalscore() {
		return finalscore;
	}

	public void setFinalscore(float finalscore) {
		this.finalscore = finalscore;
	}

	public float getMaxscore() {
		return maxscore;
	}

	public void setMaxscore(float maxscore) {
		this.maxscore = maxscore;
	}

	public float getMinscore() {
		return minscore;
	}

	public void setMinscore(float minscore) {
		this.minscore = minscore;
	}

	public String getAttemptperiod() {
		return attemptperiod;
	}

	public void setAttemptperiod(String attemptperiod) {
		this.attemptperiod = attemptperiod;
	}

	public int getAttemptcount() {
		return attemptcount;
	}

	public void setAttemptcount(int attemptcount) {
		this.attemptcount = attemptcount;
	}

	public String getFirstattemptdate() {
		return firstattemptdate;
	}

	public void setFirstattemptdate(String firstattemptdate) {
		this.firstattemptdate = firstattemptdate;
	}

	public String getLastattemptdate() {
		return lastattemptdate;
	}

	public void setLastattemptdate(String lastattemptdate) {
		this.lastattemptdate = lastattemptdate;
	}
}
