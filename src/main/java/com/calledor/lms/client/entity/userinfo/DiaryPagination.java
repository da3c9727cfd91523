package com.calledor.lms.client.entity.userinfo;

import android.enhance.wzlong.utils.ArrayElement;

/**
 * One page of diaries: total counts every match, rows holds this page.
 */
public class DiaryPagination {

	private long total;
	@ArrayElement(type = Diary.class)
	private Diary[] rows;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public Diary[] getRows() {
		return rows;
	}

	public void setRows(Diary[] rows) {
		this.rows = rows;
	}
}
