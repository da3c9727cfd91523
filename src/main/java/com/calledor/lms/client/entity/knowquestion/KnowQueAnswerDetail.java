/*
 * Holds one knowledge question with its answers and the author's details, as a plain data carrier
 * with a getter and setter per field. The question sits in its own field and the answers in an
 * array of the same KnowQueAskAnswer type, so one class describes both sides of the thread. The
 * constructor and setters store what they are given with no checks, so any field may be null or
 * empty.
 */
package com.calledor.lms.client.entity.knowquestion;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.ArrayElement;

public class KnowQueAnswerDetail extends IdEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * These are String values for boptype and toptype, but both fields are plain Strings, and
	 * nothing in this class checks them against these constants or against NONE.
	 */
	public static final String BOP_TYPE_ASK = "ask";
	public static final String BOP_TYPE_ANS = "ans";
	public static final String TOP_TYPE_SET = "set";
	public static final String NONE = "none";
	private String text;
	private long userid;
	private String username;
	private String userimg;
	private String createdate;
	/**
	 * Only changed through the constructor or setCorrectind, and stays false when the no-argument
	 * constructor is used.
	 */
	private boolean correctind;
	private String toptype;
	private String boptype;
	private KnowQueAskAnswer question;
	/**
	 * The annotation's type attribute names KnowQueAskAnswer as the element class of answerlist.
	 */
	@ArrayElement(type = KnowQueAskAnswer.class)
	private KnowQueAskAnswer[] answerlist;

	public KnowQueAnswerDetail() {
		super();
	}

	/**
	 * Assigns each argument to its field as it is; the array is kept by reference, so later
	 * changes to it by the caller show through getAnswerlist.
	 */
	public KnowQueAnswerDetail(String text, long userid, String username,
			String userimg, String createdate, boolean correctind,
			String toptype, String boptype, KnowQueAskAnswer question,
			KnowQueAskAnswer[] answerlist) {
		super();
		this.text = text;
		this.userid = userid;
		this.username = username;
		this.userimg = userimg;
		this.createdate = createdate;
		this.correctind = correctind;
		this.toptype = toptype;
		this.boptype = boptype;
		this.question = question;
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

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public boolean isCorrectind() {
		return correctind;
	}

	public void setCorrectind(boolean correctind) {
		this.correctind = correctind;
	}

	public String getToptype() {
		return toptype;
	}

	public void setToptype(String toptype) {
		this.toptype = toptype;
	}

	public String getBoptype() {
		return boptype;
	}

	public void setBoptype(String boptype) {
		this.boptype = boptype;
	}

	public KnowQueAskAnswer getQuestion() {
		return question;
	}

	public void setQuestion(KnowQueAskAnswer question) {
		this.question = question;
	}

	public KnowQueAskAnswer[] getAnswerlist() {
		return answerlist;
	}

	public void setAnswerlist(KnowQueAskAnswer[] answerlist) {
		this.answerlist = answerlist;
	}

}
