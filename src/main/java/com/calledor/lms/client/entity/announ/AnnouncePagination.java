package com.calledor.lms.client.entity.announ;

import android.enhance.wzlong.utils.ArrayElement;

/**
 * One page of announcements: total counts every match, rows holds this page.
 */
public class AnnouncePagination {

	private long total;
	@ArrayElement(type = Announcement.class)
	private Announcement[] rows;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public Announcement[] getRows() {
		return rows;
	}

	public void setRows(Announcement[] rows) {
		this.rows = rows;
	}
}
