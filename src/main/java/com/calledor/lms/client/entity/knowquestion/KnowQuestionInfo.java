/*
 * A knowledge question as it appears in a list: its text, author, status, creation date, number of
 * answers and the categories it belongs to. Each field is filled from the server's JSON, and
 * KnowQuestionPagination holds a page of these in its rows.
 */
package com.calledor.lms.client.entity.knowquestion;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.ArrayElement;

import com.calledor.lms.client.entity.Category;

/**
 * Knowledge question as listed.
 */
public class KnowQuestionInfo extends IdEntity {

	private static final long serialVersionUID = 1L;

	private String text;
	private long userid;
	private String username;
	private String userimg;
	/**
	 * A plain string rather than an enum, so any value the server sends is stored as it is.
	 */
	private String knowstatus;	// PENDING 待解决, SOLVED 已解决
	private String knowCreateDate;
	/**
	 * The server's count; this class holds no answers it could be worked out from.
	 */
	private int answercount;
	@ArrayElement(type = Category.class)
	private Category[] category;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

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

	public String getKnowstatus() {
		return knowstatus;
	}

	public void setKnowstatus(String knowstatus) {
		this.knowstatus = knowstatus;
	}

	public String getKnowCreateDate() {
		return knowCreateDate;
	}

	public void setKnowCreateDate(String knowCreateDate) {
		this.knowCreateDate = knowCreateDate;
	}

	public int getAnswercount() {
		return answercount;
	}

	public void setAnswercount(int answercount) {
		this.answercount = answercount;
	}

	public Category[] getCategory() {
		return category;
	}

	public void setCategory(Category[] category) {
		this.category = category;
	}
}
