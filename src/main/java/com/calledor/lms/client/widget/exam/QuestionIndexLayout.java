/*
 * Shows a "current/total" counter and a grid of numbered question cells, each styled as current,
 * answered or unanswered. A tap on a cell asks the OnQuestionIndexChangedListener whether to
 * switch. If the listener returns true, or no listener is set, the old and new cells are restyled
 * and the counter updates. The adapter keeps one TextView per position, so the restyling done
 * through getView reaches the cells on screen. Clicks on the count button are passed to the
 * listener stored by the overridden setOnClickListener.
 */
package com.calledor.lms.client.widget.exam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.entity.exam.QuestionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"ResourceAsColor", "UseSparseArrays"})
public class QuestionIndexLayout extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener{
	// Returning false vetoes the switch, leaving the cell styles, counter and currentIndex
	// unchanged.
	public interface OnQuestionIndexChangedListener{
		/**
		 * 试题跳转
		 * @param newQuestionIndex 要跳转到试题的索引
		 * @return true表示试题切换
		 */
		boolean onQuestionIndexChanged(int newQuestionIndex);
	}

	private Context context;
	private LayoutInflater layoutInflater;
	// Receives only clicks on the count button, because setOnClickListener stores it here instead
	// of registering it on this layout.
	private OnClickListener onClickListener;
	private GridView questionIndexGridView ;
	private TextView questionCountTextView_2 ;
	private List<QuestionInfo> questionInfoList ;
	private QuestionIndexAdapter questionIndexAdapter ;
	// Zero-based index of the highlighted question; the counter shows it plus one.
	private int currentIndex ;
	private OnQuestionIndexChangedListener onQuestionIndexChangedListener;

	public QuestionIndexLayout(Context context, List<QuestionInfo> questionInfoList, boolean surveyind, int currentIndex) {
		super(context);
		this.questionInfoList = questionInfoList;
		this.currentIndex = currentIndex;
		layout(context);
	}

	private void layout(Context context){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);

		LinearLayout contentLayout = (LinearLayout) layoutInflater.inflate(R.layout.question_index_layout, this, true);
		contentLayout.findViewById(R.id.questionCountBtnId_2).setOnClickListener(this);

		questionCountTextView_2 = (TextView) contentLayout.findViewById(R.id.questionCountTextViewId_2);
		// For example, currentIndex 0 with 20 questions shows "1/20".
		questionCountTextView_2.setText(new StringBuilder(String.valueOf(currentIndex + 1)).append("/").append(questionInfoList.size()).toString());

		questionIndexGridView = (GridView)findViewById(R.id.questionIndexGridViewId);
		questionIndexGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		questionIndexGridView.setOnItemClickListener(this);

		questionIndexAdapter = new QuestionIndexAdapter();
		questionIndexGridView.setAdapter(questionIndexAdapter);
	}

    @Override
	public void setOnClickListener(OnClickListener l) {
    	this.onClickListener = l;
	}

    public void setOnQuestionIndexChangedListener(OnQuestionIndexChangedListener onQuestionIndexChangedListener) {
		this.onQuestionIndexChangedListener = onQuestionIndexChangedListener;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.questionCountBtnId_2 : {
			onClickListener.onClick(v);
			break ;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Defaults to true so that, with no listener, every tap switches.
		boolean success = true ;
		if(onQuestionIndexChangedListener != null){
			success = onQuestionIndexChangedListener.onQuestionIndexChanged(position);
		}

		if(success){
			// Calling getView with a null convertView returns the cached cell for that position,
			// so restyling it changes the cell on screen. The previous cell returns to the
			// answered or normal style.
			TextView oldItemTextView = (TextView)questionIndexAdapter.getView(currentIndex, null, null);
			ViewProcessUtil.setTextColor(oldItemTextView, questionIndexAdapter.getItem(currentIndex).isAnswered() ? R.color.white : R.color.hint_2);
			oldItemTextView.setBackgroundResource(questionIndexAdapter.getItem(currentIndex).isAnswered() ? R.drawable.question_index_answered : R.drawable.question_index_normal);

			TextView newItemTextView = (TextView)questionIndexAdapter.getView(position, null, null);
			ViewProcessUtil.setTextColor(newItemTextView, R.color.hint_2);
			newItemTextView.setBackgroundResource(R.drawable.question_index_currented);

			questionCountTextView_2.setText(new StringBuilder(String.valueOf(position + 1)).append("/").append(questionInfoList.size()).toString());
			// Updated last because the old cell was looked up through the previous index.
			currentIndex = position ;
		}
	}

	private final class QuestionIndexAdapter extends BaseAdapter{
		/**
		 * Maps each position to the TextView built for it the first time, so the grid's recycled
		 * views are never reused.
		 */
		private final Map<Integer, View> itemViewMap = new HashMap<Integer, View>();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView questionIndexImageView = (TextView)itemViewMap.get(position);
			if(questionIndexImageView == null){
				QuestionInfo questionInfo = getItem(position);

				questionIndexImageView = new TextView(context);
				questionIndexImageView.setLayoutParams(new AbsListView.LayoutParams(BaseApplication.getWidth(35), BaseApplication.getWidth(35)));
				// Text is hint_2 for the current or unanswered cell and white for an answered cell
				// that is not current.
				ViewProcessUtil.setTextColor(questionIndexImageView, (position == currentIndex || !questionInfo.isAnswered()) ? R.color.hint_2 : R.color.white);
				ViewProcessUtil.setTextSizeByDip(questionIndexImageView, R.dimen.font_size_12);
				questionIndexImageView.setText(String.valueOf(position + 1));
				questionIndexImageView.setGravity(Gravity.CENTER);
				if(position == currentIndex){
					questionIndexImageView.setBackgroundResource(R.drawable.question_index_currented);
				}else if(questionInfo.isAnswered()){
					questionIndexImageView.setBackgroundResource(R.drawable.question_index_answered);
				}else{
					questionIndexImageView.setBackgroundResource(R.drawable.question_index_normal);
				}

				itemViewMap.put(position, questionIndexImageView);
			}
			return questionIndexImageView;
		}

		@Override
		public int getCount() {
			// A null list yields an empty grid.
			return (questionInfoList == null ? 0 : questionInfoList.size());
		}

		@Override
		public QuestionInfo getItem(int position) {
			// Returns null when the list is null or empty.
			return ListUtil.isEmpty(questionInfoList) ? null : questionInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			QuestionInfo questionInfo = getItem(position);
			// Returns 0 when there is no question at the position.
			return questionInfo == null ? 0 : questionInfo.getId();
		}
	}
}
