/*
 * A resource ready to be opened: its name, a type string, the main, image and PDF addresses, the
 * id that comments attach to, whether download is allowed and whether the user has collected it.
 */
package com.calledor.lms.client.entity.resourse;

import android.enhance.wzlong.dao.IdEntity;

/**
 * Resource as played; the urls come DES-encrypted from the server.
 */
public class Resource extends IdEntity {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Free text, not an enum; a value outside the listed ones is stored as sent.
	 */
	private String type;	// VIDEO, AUDIO, OFFICE, PDF, IMAGE, FLASH, WEBFILE, AICC, SCORM...
	/**
	 * Holds the text exactly as sent; nothing in this class decrypts it.
	 */
	private String url;
	private String imageUrl;
	private String pdfUrl;
	private long commentId;	// 评论对象id
	/**
	 * An int flag rather than a boolean, following the server's 1 and 0.
	 */
	private int allowdownload;	// 1 可以下载, 0 不可以
	private boolean hasCollected;	// 是否已收藏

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

	public int getAllowdownload() {
		return allowdownload;
	}

	public void setAllowdownload(int allowdownload) {
		this.allowdownload = allowdownload;
	}

	public boolean isHasCollected() {
		return hasCollected;
	}

	public void setHasCollected(boolean hasCollected) {
		this.hasCollected = hasCollected;
	}
}
