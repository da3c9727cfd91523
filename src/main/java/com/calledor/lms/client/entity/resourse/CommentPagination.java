package com.calledor.lms.client.entity.resourse;

import android.enhance.wzlong.utils.ArrayElement;

/**
 * One page of resource comments: total counts every match, rows holds this page.
 */
public class CommentPagination {

	private long total;
	@ArrayElement(type = CommentInfo.class)
	private CommentInfo[] rows;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public CommentInfo[] getRows() {
		return rows;
	}

	public void setRows(CommentInfo[] rows) {
		this.rows = rows;
	}
}
