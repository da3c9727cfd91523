package com.calledor.lms.client.entity.userinfo;

import android.enhance.wzlong.utils.ArrayElement;

/**
 * One page of notices: total counts every match, rows holds this page.
 */
public class MessagePagination {

	private long total;
	@ArrayElement(type = Message.class)
	private Message[] rows;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public Message[] getRows() {
		return rows;
	}

	public void setRows(Message[] rows) {
		this.rows = rows;
	}
}
