/*
 * An answer to a knowledge question as the client receives it: the author's id, name and image,
 * the text, a display date and whether it was picked as best, on top of the id kept in IdEntity.
 */
package com.calledor.lms.client.entity.knowquestion;

import android.enhance.wzlong.dao.IdEntity;

/**
 * Answer to a knowledge question.
 */
public class KnowQuestionAnswer extends IdEntity {

	private static final long serialVersionUID = 1L;

	private long userid;
	private String username;
	private String userimg;
	private String text;
	/**
	 * Kept as the string the server sends; nothing here parses or formats it.
	 */
	private String createDateFormat;
	/**
	 * Stays false unless the JSON sets it; JsonRulesTest reads true from a "bestAnswer" key.
	 */
	private boolean bestAnswer;	// 是否最佳答案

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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreateDateFormat() {
		return createDateFormat;
	}

	public void setCreateDateFormat(String createDateFormat) {
		this.createDateFormat = createDateFormat;
	}

	public boolean isBestAnswer() {
		return bestAnswer;
	}

	public void setBestAnswer(boolean bestAnswer) {
		this.bestAnswer = bestAnswer;
	}
}
