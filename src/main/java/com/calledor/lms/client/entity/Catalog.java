package com.calledor.lms.client.entity;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.ArrayElement;

/**
 * Catalog tree node (course, exam, resource or question catalogs); children holds the second level.
 */
public class Catalog extends IdEntity {

	private static final long serialVersionUID = 1L;

	private String text;	// 名称
	private long pid;	// 父目录id, 0 为一级目录
	@ArrayElement(type = Catalog.class)
	private Catalog[] children;	// 子目录

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public Catalog[] getChildren() {
		return children;
	}

	public void setChildren(Catalog[] children) {
		this.children = children;
	}
}
