package com.calledor.lms.client.entity.userinfo;

import android.enhance.wzlong.utils.ArrayElement;

/**
 * One page of users: total counts every match, rows holds this page.
 */
public class UserPagination {

	private long total;
	@ArrayElement(type = User.class)
	private User[] rows;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public User[] getRows() {
		return rows;
	}

	public void setRows(User[] rows) {
		this.rows = rows;
	}
}
