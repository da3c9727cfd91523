package com.calledor.lms.client.entity.userinfo;

import android.enhance.wzlong.utils.ArrayElement;

/**
 * One page of friends: total counts every match, rows holds this page.
 */
public class FriendPaginationInfo {

	private long total;
	@ArrayElement(type = Friend.class)
	private Friend[] rows;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public Friend[] getRows() {
		return rows;
	}

	public void setRows(Friend[] rows) {
		this.rows = rows;
	}
}
