/*
 * Lets the user type a question description and carries it to the category-picking step. onCreate
 * styles the top-right button as the "next step" action. onClick either hides the keyboard and
 * closes the screen, or trims the text and, when it is not empty, starts
 * ChoiceQuesCategoryActivity with the text under QUESTION_CONTENT_EXTRA.
 */
package com.calledor.lms.client.activity.knowquestion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.dialog.ShowText;

/**
 * 提问题并编辑问题描述界面
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class AskQuestionEditActivity extends LearnMateActivity implements View.OnClickListener {

	// Intent extra key; ChoiceQuesCategoryActivity reads the trimmed question text back with this
	// same key in its onCreate.
	public static final String QUESTION_CONTENT_EXTRA = "QUESTION_CONTENT_EXTRA";
	private TextView headTextView;
	private Button rightTopBtn;
	private EditText questionContentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question_edit);

		headTextView = (TextView) this.findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.descYourQuestion);

		this.findViewById(R.id.getBackBtnId).setOnClickListener(this);

		rightTopBtn = (Button) this.findViewById(R.id.rightTopBtnId);
		ViewProcessUtil.setTextColor(rightTopBtn, R.color.white);
		rightTopBtn.setText(R.string.nextStep);
		rightTopBtn.setPadding(0, 0, 0, 0);
		rightTopBtn.setBackgroundResource(R.drawable.orange_btn);
		// The cast requires the button's parent in ask_question_edit to be a RelativeLayout; the
		// sizes from getWidth match the identical button on the category screen.
		RelativeLayout.LayoutParams rightTopParams = (RelativeLayout.LayoutParams) rightTopBtn.getLayoutParams();
		rightTopParams.width = this.getWidth(69);
		rightTopParams.height = this.getWidth(32);
		rightTopParams.rightMargin = this.getWidth(6);
		rightTopBtn.setLayoutParams(rightTopParams);
		rightTopBtn.setOnClickListener(this);

		questionContentEditText = (EditText) findViewById(R.id.questionContentEditTextId);

	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.getBackBtnId) {
			this.hiddenKeyboard();
			this.finish();
		} else if (vId == R.id.rightTopBtnId) {
			// Trimming means input made only of whitespace counts as empty, so it gets the prompt
			// toast instead of moving on.
			String questionContent = questionContentEditText.getText().toString().trim();
			if (StringUtil.isEmpty(questionContent)) {
				ShowText.showToast(R.string.descYourQuestion);
			} else {
				Intent mIntent = new Intent(this, ChoiceQuesCategoryActivity.class);
				// This screen is not finished, so it stays below the category screen. CLEAR_TOP
				// means that if a category screen is already in the task, it and everything above
				// it are cleared rather than a second copy being stacked.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra(QUESTION_CONTENT_EXTRA, questionContent);
				this.startActivity(mIntent);
			}
		}
	}

}
