/*
 * Holds a learner's attendance record for one activity: enrollment id, rating and comment,
 * learning notes, a status, the final score, the last attempt date and a credential-view flag. The
 * class is a plain bean with getters and setters. CourseLearnInfo pairs it with an
 * ActivityDetailInfo.
 */
package com.calledor.lms.client.entity.course;

import android.enhance.wzlong.dao.IdEntity;

import com.calledor.lms.client.entity.CodeNamePair;

public class ActivityAttendance extends IdEntity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These status codes are not used anywhere in this class; attendanceStatus is a CodeNamePair,
	 * not one of these Strings.
	 */
	public static final String ATTE_STATUS_P = "P";				// 进行中
	public static final String ATTE_STATUS_C = "C";				// 完成
	public static final String ATTE_STATUS_PROGRESS = "PROGRESS";// 通过
	public static final String ATTE_STATUS_F = "F";				// 未通过
	public static final String ATTE_STATUS_I = "I";				// 未出席
	public static final String ATTE_STATUS_NOTSTART = "NOTSTART";// 未开始
	
	private long enrollid;
	private int commentscore;
	private String commenttext;
	private String learnnotestext;
	/**
	 * This is a separate field, not computed from learnnotestext, so setting the notes does not
	 * update it; callers must keep the two in step.
	 */
	private int learnnotestextLength;
	private CodeNamePair attendanceStatus;
	/**
	 * Despite the Str suffix, the field and both of its accessors use a float.
	 */
	private float finalScoreStr;
	private String lastAttemptDateStr;
	private boolean allowViewCredentials;

	public long getEnrollid() {
		return enrollid;
	}
	public void setEnrollid(long enrollid) {
		this.enrollid = enrollid;
	}
	public int getCommentscore() {
		return commentscore;
	}
	public void setCommentscore(int commentscore) {
		this.commentscore = commentscore;
	}
	public String getCommenttext() {
		return commenttext;
	}
	public void setCommenttext(String commenttext) {
		this.commenttext = commenttext;
	}
	public String getLearnnotestext() {
		return learnnotestext;
	}
	public void setLearnnotestext(String learnnotestext) {
		this.learnnotestext = learnnotestext;
	}
	public int getLearnnotestextLength() {
		return learnnotestextLength;
	}
	public void setLearnnotestextLength(int learnnotestextLength) {
		this.learnnotestextLength = learnnotestextLength;
	}
	public CodeNamePair getAttendanceStatus() {
		return attendanceStatus;
	}
	public void setAttendanceStatus(CodeNamePair attendanceStatus) {
		this.attendanceStatus = attendanceStatus;
	}
	public float getFinalScoreStr() {
		return finalScoreStr;
	}
	public void setFinalScoreStr(float finalScoreStr) {
		this.finalScoreStr = finalScoreStr;
	}
	public String getLastAttemptDateStr() {
		return lastAttemptDateStr;
	}
	public void setLastAttemptDateStr(String lastAttemptDateStr) {
		this.lastAttemptDateStr = lastAttemptDateStr;
	}
	public boolean isAllowViewCredentials() {
		return allowViewCredentials;
	}
	public void setAllowViewCredentials(boolean allowViewCredentials) {
		this.allowViewCredentials = allowViewCredentials;
	}
}
