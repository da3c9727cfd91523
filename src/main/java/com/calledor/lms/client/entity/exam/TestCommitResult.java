/*
 * Bean for the reply to saving or handing in test answers: a message, the test start time in
 * milliseconds and the id of the answer record.
 */
package com.calledor.lms.client.entity.exam;

/**
 * Result of saving or handing in test answers.
 */
public class TestCommitResult {

	private String msg;
	private long startTime;	// 开始考试时间，单位毫秒
	private long actatthisid;	// 作答记录id

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getActatthisid() {
		return actatthisid;
	}

	public void setActatthisid(long actatthisid) {
		this.actatthisid = actatthisid;
	}
}
