package com.calledor.lms.client.entity.resourse;

import android.enhance.wzlong.utils.ArrayElement;

/**
 * One page of resources: total counts every match, rows holds this page.
 */
public class ResoursePagination {

	private long total;
	@ArrayElement(type = ResourseInfo.class)
	private ResourseInfo[] rows;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public ResourseInfo[] getRows() {
		return rows;
	}

	public void setRows(ResourseInfo[] rows) {
		this.rows = rows;
	}
}
