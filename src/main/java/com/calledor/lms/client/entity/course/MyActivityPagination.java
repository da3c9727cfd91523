package com.calledor.lms.client.entity.course;

import android.enhance.wzlong.utils.ArrayElement;

/**
 * One page of the user's activities: total counts every match, rows holds this page.
 */
public class MyActivityPagination {

	private long total;
	@ArrayElement(type = MyActivityInfo.class)
	private MyActivityInfo[] rows;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public MyActivityInfo[] getRows() {
		return rows;
	}

	public void setRows(MyActivityInfo[] rows) {
		this.rows = rows;
	}
}
