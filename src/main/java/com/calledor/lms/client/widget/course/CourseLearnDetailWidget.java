/*
 * Fills a vertical detail panel for one learning activity from the ActivityDetailInfo inside a
 * CourseLearnInfo. The constructor takes its context from the ViewController's activity and runs
 * layout() at once. layout() inflates activity_detail_content into this view and, only when course
 * info was given, looks up each child view and writes into it the credit score, the catalog and
 * knowledge names, the publish window, the objective and the description. Training details are
 * written and shown only for activities of type "CLASS", and the enrollment status block is always
 * hidden.
 */
package com.calledor.lms.client.widget.course;

import android.annotation.SuppressLint;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.entity.course.ActivityDetailInfo;
import com.calledor.lms.client.entity.course.CourseLearnInfo;
import com.calledor.lms.client.widget.ViewController;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class CourseLearnDetailWidget extends LinearLayout {
	private ViewController viewController;
	private CourseLearnInfo courseLearnInfo;
	private TextView creditpointTextView;
	private TextView activityCatalogText;
	private TextView knowledgeTextView;
	private TextView publishDeadlineTextView;
	private RelativeLayout enrollStatusLayout;
	private LinearLayout trainInfoLayout;
	private TextView trainDurationTextView;
	private TextView trainTeacherTextView;
	private TextView trainPlaceTextView;
	private TextView trainDeadlineTextView;
	private TextView enrollCountTextView;
	private TextView activityObjectiveTextView;
	private TextView activitySummaryTextView;

	// The ViewController must be non-null, because its activity is read before any field is set;
	// courseLearnInfo may be null, in which case only the bare layout is inflated.
	public CourseLearnDetailWidget(ViewController viewController,
			CourseLearnInfo courseLearnInfo) {
		super(viewController.getLearnMateActivity());
		this.viewController = viewController;
		this.courseLearnInfo = courseLearnInfo;
		layout();
	}

	private void layout() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater
				.from(viewController.getLearnMateActivity())
				.inflate(R.layout.activity_detail_content, this, true);
		// Without course info every view field stays null and the inflated layout keeps whatever
		// its resource defines.
		if (courseLearnInfo != null) {
			creditpointTextView = (TextView) findViewById(R.id.creditpointTextViewId);
			activityCatalogText = (TextView) findViewById(R.id.activityCatalogTextId);
			knowledgeTextView = (TextView) findViewById(R.id.knowledgeTextViewId);
			publishDeadlineTextView = (TextView) findViewById(R.id.publishDeadlineTextViewId);
			// The publish window and the enroll count are the two values drawn in the sure_btn
			// color.
			ViewProcessUtil.setTextColor(publishDeadlineTextView,
					R.color.sure_btn);
			enrollStatusLayout = (RelativeLayout) findViewById(R.id.enrollStatusLayoutId);
			trainInfoLayout = (LinearLayout) findViewById(R.id.trainInfoLayoutId);
			trainDurationTextView = (TextView) findViewById(R.id.trainDurationTextViewId);
			trainTeacherTextView = (TextView) findViewById(R.id.trainTeacherTextViewId);
			trainPlaceTextView = (TextView) findViewById(R.id.trainPlaceTextViewId);
			trainDeadlineTextView = (TextView) findViewById(R.id.trainDeadlineTextViewId);
			enrollCountTextView = (TextView) findViewById(R.id.enrollCountTextViewId);
			ViewProcessUtil.setTextColor(enrollCountTextView, R.color.sure_btn);
			activityObjectiveTextView = (TextView) findViewById(R.id.activityObjectiveTextViewId);
			activitySummaryTextView = (TextView) findViewById(R.id.activitySummaryTextViewId);

			ActivityDetailInfo activityDetailInfo = courseLearnInfo
					.getActivityInfo();

			creditpointTextView.setText(String.valueOf(activityDetailInfo
					.getScore()));
			activityCatalogText.setText(StringUtil
					.replaceNullToHg(activityDetailInfo.getCatnamelst()));
			knowledgeTextView.setText(StringUtil
					.replaceNullToHg(activityDetailInfo.getKnowledgenamelst()));
			// The publish window has four cases. No start and no end gives the noLimit text. Only
			// an end gives the "to" string with that end date. Only a start gives from_to with the
			// start date and the noLimit text as its end. Both dates give from_to with both.
			if (StringUtil.isEmpty(activityDetailInfo.getStartDateStr())
					&& StringUtil
							.isEmpty(activityDetailInfo.getEndDateStr())) {
				publishDeadlineTextView
						.setText(R.string.noLimit);
			} else if (StringUtil.isEmpty(activityDetailInfo
					.getStartDateStr())) {
				publishDeadlineTextView.setText(StringUtil
						.getText(R.string.to,
								new String[] { activityDetailInfo
										.getEndDateStr() }));
			} else if (StringUtil
					.isEmpty(activityDetailInfo.getEndDateStr())) {
				publishDeadlineTextView.setText(StringUtil
						.getText(R.string.from_to,
								new String[] {
										activityDetailInfo.getStartDateStr(),
										StringUtil.getText(
												R.string.noLimit,new String[0]) }));
			} else {
				publishDeadlineTextView.setText(StringUtil
						.getText(R.string.from_to, new String[] {
								activityDetailInfo.getStartDateStr(),
								activityDetailInfo.getEndDateStr() }));
			}

			// Hidden for every activity shown in this panel, and nothing below makes it visible
			// again.
			enrollStatusLayout.setVisibility(View.GONE);

			// Training views are filled only for CLASS activities; for other types they keep their
			// layout defaults and are hidden by the visibility switch after this block.
			if ("CLASS".equals(activityDetailInfo.getType())) {
				// Duration is the credit-hour number followed directly by the credithours text,
				// with no separator added here: 2 becomes "2" plus that text.
				trainDurationTextView.setText(new StringBuilder(String
						.valueOf(activityDetailInfo.getCredithours()))
						.append(StringUtil.getText(R.string.credithours,new String[0]))
						.toString());
				trainTeacherTextView
						.setText(StringUtil.replaceNullToHg(activityDetailInfo
								.getTeachernamelst()));
				trainPlaceTextView
						.setText(StringUtil
								.replaceNullToHg(activityDetailInfo.getPlace()));
				// A missing training start or end is shown as "-", so the from_to string always
				// gets two values.
				trainDeadlineTextView
						.setText(StringUtil
								.getText(R.string.from_to,
										new String[] {
												StringUtil
														.isEmpty(activityDetailInfo
																.getTrainingStartDateStr()) ? "-"
														: activityDetailInfo
																.getTrainingStartDateStr(),
												StringUtil
														.isEmpty(activityDetailInfo
																.getTrainingEndDateStr()) ? "-"
														: activityDetailInfo
																.getTrainingEndDateStr() }));
				// A max capacity of 0 means no cap and shows noLimit; otherwise a capacity of 30
				// with 12 remaining fills enrollCountDetail with "30" and "12".
				enrollCountTextView
						.setText(activityDetailInfo.getMaxcapacity() == 0 ? StringUtil
								.getText(R.string.noLimit,new String[0])
								: StringUtil
										.getText(
												R.string.enrollCountDetail,
												new String[] {
														String.valueOf(activityDetailInfo
																.getMaxcapacity()),
														String.valueOf(activityDetailInfo
																.getRemainNumber()) }));
			}

			trainInfoLayout.setVisibility("CLASS".equals(activityDetailInfo
					.getType()) ? View.VISIBLE : View.GONE);

			// An empty objective or description falls back to the noObjective or noDescription
			// string.
			activityObjectiveTextView
					.setText(StringUtil.isEmpty(activityDetailInfo.getObjective()) ? StringUtil.getText(R.string.noObjective,new String[0])
							: activityDetailInfo.getObjective());
			activitySummaryTextView
					.setText(StringUtil.isEmpty(activityDetailInfo.getDescription()) ? StringUtil
							.getText(R.string.noDescription,new String[0])
							: activityDetailInfo.getDescription());
		}
	}
}
