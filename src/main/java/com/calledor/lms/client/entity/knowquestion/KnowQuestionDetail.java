/*
 * Carries a knowledge question in detail: its text, author, status, creation date, categories, a
 * chosen best answer and the list of answers. Each field is reached through a matching getter and
 * setter, and the full constructor fills all of them at once without checks.
 */
package com.calledor.lms.client.entity.knowquestion;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.ArrayElement;

import com.calledor.lms.client.entity.Category;

public class KnowQuestionDetail extends IdEntity{

	private static final long serialVersionUID = 1L;
	private String text ;
	private long userid ;
	private String username;
	private String userimg;
	/**
	 * Kept as a free string, and no status values are defined or checked here.
	 */
	private String knowstatus;
	private String createdate;
	/**
	 * Set apart from answerlist, so it need not equal answerlist.length; a constructor call with
	 * answercount 5 and a two-element array keeps both as given.
	 */
	private int answercount ;
	@ArrayElement(type = Category.class)
	private Category[] category ;
	/**
	 * Held apart from answerlist, and nothing here requires the best answer to be non-null or to
	 * appear in that array.
	 */
	private KnowQuestionAnswer bestanswer;
	@ArrayElement(type = KnowQuestionAnswer.class)
	private KnowQuestionAnswer[] answerlist;
	
	public KnowQuestionDetail() {
		super();
	}

	/**
	 * Stores each argument unchecked; the category and answer arrays are kept by reference, not
	 * copied.
	 */
	public KnowQuestionDetail(String text, long userid, String username,
			String userimg, String knowstatus, String createdate,
			int answercount, Category[] category,
			KnowQuestionAnswer bestanswer, KnowQuestionAnswer[] answerlist) {
		super();
		this.text = text;
		this.userid = userid;
		this.username = username;
		this.userimg = userimg;
		this.knowstatus = knowstatus;
		this.createdate = createdate;
		this.answercount = answercount;
		this.category = category;
		this.bestanswer = bestanswer;
		this.answerlist = answerlist;
	}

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

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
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

	public KnowQuestionAnswer getBestanswer() {
		return bestanswer;
	}

	public void setBestanswer(KnowQuestionAnswer bestanswer) {
		this.bestanswer = bestanswer;
	}

	public KnowQuestionAnswer[] getAnswerlist() {
		return answerlist;
	}

	public void setAnswerlist(KnowQuestionAnswer[] answerlist) {
		this.answerlist = answerlist;
	}
	
}
