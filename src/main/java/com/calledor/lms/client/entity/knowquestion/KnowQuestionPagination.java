package com.calledor.lms.client.entity.knowquestion;

import android.enhance.wzlong.utils.ArrayElement;

/**
 * One page of knowledge questions: total counts every match, rows holds this page.
 */
public class KnowQuestionPagination {

	private long total;
	@ArrayElement(type = KnowQuestionInfo.class)
	private KnowQuestionInfo[] rows;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public KnowQuestionInfo[] getRows() {
		return rows;
	}

	public void setRows(KnowQuestionInfo[] rows) {
		this.rows = rows;
	}
}
