/*
 * Id-bearing model of a single exam question: type code, score, text, correct answer, answer
 * statistics, and the data needed to render an answer input. Three groups of string constants map
 * each type code to an answer-key prefix and a UI input-key prefix, and "R" and "W" mark
 * true-or-false answers. The back-link to the owning CategoryQuestion and the answered flag are
 * client-side extras marked @NullField. setAnsweredByAnswerText derives the answered flag from a
 * raw answer string, and it overwrites any value set through setAnswered.
 */
package com.calledor.lms.client.entity.exam;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.ArrayElement;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.NullField;
import android.enhance.wzlong.utils.StringUtil;

public class QuestionInfo extends IdEntity {

	private static final long serialVersionUID = 1L;

	// 题目类型编码
	public static final char SINGLE_SELECT = 'S';// 单选
	public static final char MULTI_SELECT = 'M';// 多选
	public static final char FILL_BLANK = 'F'; // 填空
	public static final char JURGE_W_R = 'J';// 判断对错
	public static final char WORD_QUESTION = 'Q';// 问答
	public static final char NO_FIXED_SELECT = 'N';// 非固定选项

	// 组装到答案数据中的键前缀
	public static final String SINGLE_SELECT_ANSWER = "sin_que_";
	public static final String MULTI_SELECT_ANSWER = "multi_que_";
	public static final String FILL_BLANK_ANSWER = "fill_que_";
	public static final String JURGE_ANSWER = "jurge_que_";
	public static final String WORD_ANSWER = "word_que_";
	public static final String NO_FIXED_SELECT_ANSWER = "unmu_que_";

	// 来自界面的输入键前缀
	public static final String SINGLE_SELECT_INPUT = "singleSelectInput";
	public static final String MULTI_SELECT_INPUT = "multiSelectInput";
	public static final String FILL_BLANK_INPUT = "fillBlankInput";
	public static final String JURGE_INPUT = "jurgeInput";
	public static final String WORD_INPUT = "wordInput";
	public static final String NO_FIXED_SELECT_INPUT = "unmuSelectInput";

	// 题目答案标识
	public static final String JURGE_RIGHT = "R";
	public static final String JURGE_WRONG = "W";

	/**
	 * Meant to hold one of the type code constants above. Nothing here enforces that.
	 */
	private char qtypecode;
	private float score;

	// 所属大项的关联
	@NullField
	private CategoryQuestion categoryQuestion;
	@NullField
	private String categoryIndexCode;

	public char getQtypecode() {
		return qtypecode;
	}

	public void setQtypecode(char qtypecode) {
		this.qtypecode = qtypecode;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private String answer;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	private double correctpersent;

	public double getCorrectpersent() {
		return correctpersent;
	}

	public void setCorrectpersent(double correctpersent) {
		this.correctpersent = correctpersent;
	}

	private boolean correctindicator;

	public boolean isCorrectindicator() {
		return correctindicator;
	}

	public void setCorrectindicator(boolean correctindicator) {
		this.correctindicator = correctindicator;
	}

	private float finalscore;

	public float getFinalscore() {
		return finalscore;
	}

	public void setFinalscore(float finalscore) {
		this.finalscore = finalscore;
	}

	private String answertext;

	public String getAnswertext() {
		return answertext;
	}

	public void setAnswertext(String answertext) {
		this.answertext = answertext;
	}
	
	//移动端扩展属性
	@NullField
	private boolean answered; //是否作答

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}
	
	//根据答案字符串（普通文本或JSON字符串数组）设置该题的已答标识
	public void setAnsweredByAnswerText(String answerText,boolean isTesting){
		// Sets answered to true only while testing and only when the answer has content. A plain
		// string counts if it is non-empty, and a JSON array counts if at least one element is
		// non-empty. For example, ["", "B"] gives true, ["", ""] gives false, " abc " gives true,
		// and any input with isTesting false gives false.
		if(isTesting && !StringUtil.isEmpty(answerText)){
			answerText = answerText.trim();
			// An empty JSON array is settled here, before any parsing.
			if("[]".equals(answerText)){
				this.answered = false;
			}else if(answerText.startsWith("[") && answerText.endsWith("]")){
				try {
					String[] answerContents = JsonUtil.jsonToArray(answerText, String.class);
					// The flag is reset first, so an array whose elements are all empty, or a null
					// parse result, leaves it false. The loop stops at the first non-empty
					// element.
					this.answered = false;
					if(answerContents != null && answerContents.length > 0){
						for(String answerContent : answerContents){
							if(!StringUtil.isEmpty(answerContent)){
								this.answered = true;
								break;
							}
						}
					}
				} catch (Exception e) {
					// Bracketed text that fails to parse as a String array counts as unanswered,
					// not as plain text.
					this.answered = false;
				}
			}else{
				// This check runs on the trimmed text, not on the raw argument.
				this.answered = !StringUtil.isEmpty(answerText);
			}
		}else{
			this.answered = false;
		}
	}
	
	private ChoiceOptionAnswer choiceOption;// 选项数据
	@ArrayElement(type = String.class)
	private String[] fillBlankOptionList;// 填空答案列表
	private int answerRows; // 问答题输入框的行数

	public ChoiceOptionAnswer getChoiceOption() {
		return choiceOption;
	}

	public void setChoiceOption(ChoiceOptionAnswer choiceOption) {
		this.choiceOption = choiceOption;
	}

	public String[] getFillBlankOptionList() {
		return fillBlankOptionList;
	}

	public void setFillBlankOptionList(String[] fillBlankOptionList) {
		this.fillBlankOptionList = fillBlankOptionList;
	}

	public int getAnswerRows() {
		return answerRows;
	}

	public void setAnswerRows(int answerRows) {
		this.answerRows = answerRows;
	}

	public CategoryQuestion getCategoryQuestion() {
		return categoryQuestion;
	}

	public void setCategoryQuestion(CategoryQuestion categoryQuestion) {
		this.categoryQuestion = categoryQuestion;
	}

	public String getCategoryIndexCode() {
		return categoryIndexCode;
	}

	public void setCategoryIndexCode(String categoryIndexCode) {
		this.categoryIndexCode = categoryIndexCode;
	}

}
