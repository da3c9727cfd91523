/*
 * Serializable pairing of an answer string with the ChoiceOption array it refers to. QuestionInfo
 * holds one of these as a question's option data.
 */
package com.calledor.lms.client.entity.exam;

import android.enhance.wzlong.utils.ArrayElement;

import java.io.Serializable;

public class ChoiceOptionAnswer implements Serializable{

	private static final long serialVersionUID = 1L;
	private String choiceAnswer;
	@ArrayElement(type=ChoiceOption.class)
	private ChoiceOption[] choiceOptionList;
	
	public ChoiceOptionAnswer() {}
	/**
	 * Stores both references exactly as given, with no copy or null check. The no-arg constructor
	 * leaves both null.
	 */
	public ChoiceOptionAnswer(String choiceAnswer,ChoiceOption[] choiceOptionList) {
		this.choiceAnswer = choiceAnswer;
		this.choiceOptionList = choiceOptionList;
	}
	
	
	public String getChoiceAnswer() {
		return choiceAnswer;
	}

	public void setChoiceAnswer(String choiceAnswer) {
		this.choiceAnswer = choiceAnswer;
	}

	public ChoiceOption[] getChoiceOptionList() {
		return choiceOptionList;
	}
	public void setChoiceOptionList(ChoiceOption[] choiceOptionList) {
		this.choiceOptionList = choiceOptionList;
	}
	
	
}
