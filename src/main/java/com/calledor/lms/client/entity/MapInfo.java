package com.calledor.lms.client.entity;

/**
 * One key and value pair, such as the session cookie name and its value.
 */
public class MapInfo {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
