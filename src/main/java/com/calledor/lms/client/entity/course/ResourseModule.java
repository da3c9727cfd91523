/*
 * Bean for one playable resource module of a course, keyed by the inherited id: the access and
 * module ids, name, type text, three address strings, the comment target id, a session id and
 * whether download is allowed.
 */
package com.calledor.lms.client.entity.course;

import android.enhance.wzlong.dao.IdEntity;

/**
 * Resource module of a course as played; the urls come DES-encrypted from the server.
 */
public class ResourseModule extends IdEntity {

	/**
	 * Redeclared so this subclass has its own serialization version, separate from IdEntity's.
	 */
	private static final long serialVersionUID = 1L;

	private long actAttId;	// 课程活动访问id
	private long modId;	// 模块id
	private String name;
	private String type;	// VIDEO, AUDIO, OFFICE, PDF, IMAGE, FLASH, WEBFILE, AICC, SCORM...
	/**
	 * Kept exactly as received; this class neither decrypts nor checks it, and the same holds for
	 * imageUrl and pdfUrl.
	 */
	private String url;
	private String imageUrl;
	private String pdfUrl;
	private long commentId;	// 评论对象id
	private long session_id;
	/**
	 * false by default when the field is never set.
	 */
	private boolean allowdownload;

	public long getActAttId() {
		return actAttId;
	}

	public void setActAttId(long actAttId) {
		this.actAttId = actAttId;
	}

	public long getModId() {
		return modId;
	}

	public void setModId(long modId) {
		this.modId = modId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public long getSession_id() {
		return session_id;
	}

	public void setSession_id(long session_id) {
		this.session_id = session_id;
	}

	public boolean isAllowdownload() {
		return allowdownload;
	}

	public void setAllowdownload(boolean allowdownload) {
		this.allowdownload = allowdownload;
	}
}
