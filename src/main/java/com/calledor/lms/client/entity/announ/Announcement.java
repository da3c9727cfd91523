/*
 * Holds one announcement as plain text values: title, content, a last-modified date kept as a
 * String, and a url. Unlike CacheInfo it has no Table or Column annotations, so only the base
 * IdEntity type ties it to the dao package.
 */
package com.calledor.lms.client.entity.announ;

import android.enhance.wzlong.dao.IdEntity;

public class Announcement extends IdEntity {
	
	private static final long serialVersionUID = 1L;
	
	private String annTitle;
	
	private String annContent;
	
	private String annModifieddate;
	
	private String url;
	
	public Announcement(){
		
	}

	/**
	 * Stores the four values as given, with no null checks or date parsing.
	 */
	public Announcement(String annTitle, String annContent, String annModifieddate, String url) {
		this.annTitle = annTitle;
		this.annContent = annContent;
		this.annModifieddate = annModifieddate;
		this.url = url;
	}

	public String getAnnTitle() {
		return annTitle;
	}

	public void setAnnTitle(String annTitle) {
		this.annTitle = annTitle;
	}

	public String getAnnContent() {
		return annContent;
	}

	public void setAnnContent(String annContent) {
		this.annContent = annContent;
	}

	public String getAnnModifieddate() {
		return annModifieddate;
	}

	public void setAnnModifieddate(String annModifieddate) {
		this.annModifieddate = annModifieddate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
