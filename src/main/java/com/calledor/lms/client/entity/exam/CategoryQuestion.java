/*
 * Serializable holder for one group of questions that share a type. It pairs group-level data (id,
 * type code and text, scores, answered count) with the QuestionInfo array that makes up the group.
 * TestDetailReport holds an array of these groups, and each QuestionInfo can link back to its
 * group through its own categoryQuestion field. The setters do not check that the two sides of
 * that link agree.
 */
package com.calledor.lms.client.entity.exam;

import android.enhance.wzlong.utils.ArrayElement;

import java.io.Serializable;

public class CategoryQuestion implements Serializable {

	private static final long serialVersionUID = 1L;
	private long categoryId;
	/**
	 * Meant to be compared with the type code constants in QuestionInfo such as 'S' or 'M'.
	 * Nothing here checks it, so any char is accepted.
	 */
	private char questionTypeCode;
	private String questionTypeText;
	private boolean displaytitle;
	@ArrayElement(type = String.class)
	private String[] questionInputList;
	private int answeredNumber;
	private float finalScore;
	private float totalScore;
	/**
	 * The getter returns the stored array itself, so a caller that changes its elements changes
	 * this group.
	 */
	@ArrayElement(type = QuestionInfo.class)
	private QuestionInfo[] questionList;

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public char getQuestionTypeCode() {
		return questionTypeCode;
	}

	public void setQuestionTypeCode(char questionTypeCode) {
		this.questionTypeCode = questionTypeCode;
	}

	public String getQuestionTypeText() {
		return questionTypeText;
	}

	public void setQuestionTypeText(String questionTypeText) {
		this.questionTypeText = questionTypeText;
	}

	public boolean isDisplaytitle() {
		return displaytitle;
	}

	public void setDisplaytitle(boolean displaytitle) {
		this.displaytitle = displaytitle;
	}

	public String[] getQuestionInputList() {
		return questionInputList;
	}

	public void setQuestionInputList(String[] questionInputList) {
		this.questionInputList = questionInputList;
	}

	public int getAnsweredNumber() {
		return answeredNumber;
	}

	public void setAnsweredNumber(int answeredNumber) {
		this.answeredNumber = answeredNumber;
	}

	public float getFinalScore() {
		return finalScore;
	}

	public void setFinalScore(float finalScore) {
		this.finalScore = finalScore;
	}

	public float getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(float totalScore) {
		this.totalScore = totalScore;
	}

	public QuestionInfo[] getQuestionList() {
		return questionList;
	}

	public void setQuestionList(QuestionInfo[] questionList) {
		this.questionList = questionList;
	}

}
