package com.calledor.lms.client.entity;

import android.enhance.wzlong.dao.IdEntity;

/**
 * Result of a save, delete or other operation; id is the entity the operation created, if any.
 */
public class ResponseResult extends IdEntity {

	private static final long serialVersionUID = 1L;

	private boolean succeed;
	private String msg;
	private String url;

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
