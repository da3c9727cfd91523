/*
 * Serializable value for one selectable option of a choice question: an id, a label, a text and a
 * checked flag. The checked flag records whether the option is selected. ChoiceOptionAnswer groups
 * an array of these.
 */
package com.calledor.lms.client.entity.exam;

import java.io.Serializable;

public class ChoiceOption implements Serializable {

	private static final long serialVersionUID = 1L;
	private long chopId;
	private String chopLabel;
	private String chopText;
	private boolean checked;

	public long getChopId() {
		return chopId;
	}

	public void setChopId(long chopId) {
		this.chopId = chopId;
	}

	public String getChopLabel() {
		return chopLabel;
	}

	public void setChopLabel(String chopLabel) {
		this.chopLabel = chopLabel;
	}

	public String getChopText() {
		return chopText;
	}

	public void setChopText(String chopText) {
		this.chopText = chopText;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
