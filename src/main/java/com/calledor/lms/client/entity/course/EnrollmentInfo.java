/*
 * Bean for the server's reply to an enrollment request or its cancellation: whether it succeeded,
 * a message, the enrollment id and the status text.
 */
package com.calledor.lms.client.entity.course;

/**
 * Result of an enrollment or of its cancellation.
 */
public class EnrollmentInfo {

	private boolean success;
	private String msg;
	private long enrollid;	// 报名id
	private String status;	// APPROVING 审核中, APPROVED 已通过

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getEnrollid() {
		return enrollid;
	}

	public void setEnrollid(long enrollid) {
		this.enrollid = enrollid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
