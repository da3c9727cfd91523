package com.calledor.lms.client.entity.course;

import android.enhance.wzlong.utils.ArrayElement;

/**
 * One page of activities (courses, classes, exams): total counts every match, rows holds this page.
 */
public class ActivityPagination {

	private long total;
	@ArrayElement(type = ActivityInfo.class)
	private ActivityInfo[] rows;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public ActivityInfo[] getRows() {
		return rows;
	}

	public void setRows(ActivityInfo[] rows) {
		this.rows = rows;
	}
}
