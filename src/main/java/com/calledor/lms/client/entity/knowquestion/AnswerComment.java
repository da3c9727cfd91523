/*
 * Bean for one comment on an answer, with the comment's own id inherited from IdEntity, the
 * author's id, name and image, the creation date as text and the comment text.
 */
package com.calledor.lms.client.entity.knowquestion;

import android.enhance.wzlong.dao.IdEntity;

/**
 * Comment on an answer to a knowledge question.
 */
public class AnswerComment extends IdEntity {

	/**
	 * Redeclared so this subclass has its own serialization version, separate from IdEntity's.
	 */
	private static final long serialVersionUID = 1L;

	private long userid;
	private String username;
	private String userimg;
	private String createdate;
	private String commenttext;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCommenttext() {
		return commenttext;
	}

	public void setCommenttext(String commenttext) {
		this.commenttext = commenttext;
	}
}
