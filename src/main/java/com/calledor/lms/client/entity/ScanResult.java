/*
 * Bean for the fields read from a scanned QR code: a domain, the content, a title and a method
 * code telling how the content is used.
 */
package com.calledor.lms.client.entity;

/**
 * Content of a scanned QR code.
 */
public class ScanResult {

	private String domain;
	private String content;
	private int method;	// 1: 后台访问, 2: 网页打开
	private String title;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
