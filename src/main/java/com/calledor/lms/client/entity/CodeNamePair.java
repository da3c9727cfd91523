package com.calledor.lms.client.entity;

import java.io.Serializable;

/**
 * Status given as a code and its display name.
 */
public class CodeNamePair implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
