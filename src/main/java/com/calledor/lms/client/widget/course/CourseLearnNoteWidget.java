/*
 * Lets the user edit and submit the learning note of a course activity attendance. layout()
 * inflates course_learn_note and, when course info is present, registers this object as text
 * watcher and click listener and loads the stored note into the editor. A "length/1000" counter is
 * kept current after each edit. The commit button sends the trimmed text with the attendance id
 * through the communication layer while a progress dialog is shown; on success the cached
 * attendance note and length are updated, and on every outcome the dialog is closed.
 */
package com.calledor.lms.client.widget.course;

import android.annotation.SuppressLint;
import android.enhance.wzlong.utils.StringUtil;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.course.CourseLearnInfo;
import com.calledor.lms.client.widget.ViewController;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class CourseLearnNoteWidget extends LinearLayout implements
		View.OnClickListener, TextWatcher {
	private ViewController viewController;
	private CourseLearnInfo courseLearnInfo;
	private TextView learnNoteLengthText;
	private EditText learnNoteEditText;
	private ImageButton commitBtn;
	private DataDownloadDialog dataDownloadDialog;

	public CourseLearnNoteWidget(ViewController viewController,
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
				.inflate(R.layout.course_learn_note, this, true);
		// Without course info no listeners are registered, so neither the commit button nor the
		// counter reacts to input.
		if (courseLearnInfo != null) {
			learnNoteLengthText = (TextView) findViewById(R.id.learnNoteLengthTextId);
			learnNoteEditText = (EditText) findViewById(R.id.learnNoteEditTextId);
			// Registered before the stored note is set below, so that setText fires
			// afterTextChanged and the counter is rewritten from the loaded text.
			learnNoteEditText.addTextChangedListener(this);
			commitBtn = (ImageButton) findViewById(R.id.commitBtnId);
			commitBtn.setOnClickListener(this);

			int noteTextLength = courseLearnInfo.getActivityAttendance()
					.getLearnnotestextLength();
			// Initial counter text; the afterTextChanged call triggered by the setText below
			// replaces it straight away.
			learnNoteLengthText.setText(new StringBuffer(noteTextLength)
					.append("/").append(1000)
					.toString());

			String noteText = StringUtil.getOutOfNull(courseLearnInfo
					.getActivityAttendance().getLearnnotestext());
			learnNoteEditText.setText(noteText);

			// Focus goes to the editor and the cursor is placed after the last character of the
			// loaded note.
			learnNoteEditText.requestFocus();
			learnNoteEditText.setSelection(noteText.length());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == commitBtn) {
			// Trimmed so that whitespace-only input counts as empty and is rejected with a toast
			// instead of being sent.
			String noteText = learnNoteEditText.getText().toString().trim();
			if (StringUtil.isEmpty(noteText)) {
				Toast.makeText(viewController.getLearnMateActivity(),
						R.string.inputNotePlease, Toast.LENGTH_SHORT).show();
			} else {
				// A new submit starts only when no progress dialog is showing, so repeated taps
				// during a pending save do not send duplicate requests.
				if (dataDownloadDialog == null
						|| !dataDownloadDialog.isShowing()) {
					dataDownloadDialog = new DataDownloadDialog(viewController
							.getLearnMateActivity(), true);
					dataDownloadDialog.setMessage(R.string.dataSubmiting,
							new String[0]);
					dataDownloadDialog.show();
					// The dialog holds the task returned by saveCourseLearnNote, which receives
					// the callback, the attendance id and the trimmed note.
					dataDownloadDialog
							.addAsyncTask(viewController.getICommunication()
									.saveCourseLearnNote(
											new MyCallBack<String>() {

												@Override
												public void onCall(String obj) {
													if (dataDownloadDialog != null
															&& dataDownloadDialog
																	.isShowing()) {
														dataDownloadDialog
																.cancel();
													}
													// The cached attendance values change only on
													// success, so reopening with the same
													// CourseLearnInfo shows the saved text. The stored
													// length is that of the trimmed text: "  hi " stores
													// 2.
													courseLearnInfo
															.getActivityAttendance()
															.setLearnnotestextLength(
																	noteText
																			.length());
													courseLearnInfo
															.getActivityAttendance()
															.setLearnnotestext(
																	noteText);

													Toast
															.makeText(
																	viewController
																			.getLearnMateActivity(),
																	R.string.learnNoteCommited,
																	Toast.LENGTH_SHORT)
															.show();
												}

												// On error or cancel the dialog is closed and
												// handling is left to MyCallBack's default; the
												// cached note keeps its old value.
												@Override
												public void onError(
														Throwable ex) {
													if (dataDownloadDialog != null
															&& dataDownloadDialog
																	.isShowing()) {
														dataDownloadDialog
																.cancel();
													}
													super.onError(ex);
												}

												@Override
												public void onCanceled(
														String entityName) {
													if (dataDownloadDialog != null
															&& dataDownloadDialog
																	.isShowing()) {
														dataDownloadDialog
																.cancel();
													}
													super.onCanceled(entityName);
												}

											},
											courseLearnInfo
													.getActivityAttendance()
													.getId(), noteText));
				}

			}

		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	// Recomputes the counter from the editor's full untrimmed text after every change: a note of
	// 57 characters shows "57/1000".
	@Override
	public void afterTextChanged(Editable s) {
		learnNoteLengthText.setText(new StringBuilder(String.valueOf(
				learnNoteEditText.getText().toString().length())).append("/")
				.append(1000).toString());
	}

}
