package com.calledor.lms.client.entity;

import java.io.Serializable;

/**
 * Category a resource or question belongs to.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
