/*
 * Shows one question and either an input box for answering it or, when an answer id is given, the
 * threaded conversation under that answer, all fetched from the server. onCreate reads the two ids
 * from the intent and calls loadKnowQueAnswerDetail, whose callback fills the header and question
 * and inflates one dialogue row per message. Avatars download into userHeadPhotoMap keyed by user
 * id, and ImgViewSettingRunnable polls that map through mHandler until a file path or the "none"
 * marker appears. Bubble backgrounds are painted after layout by ViewBackgroundSettingRunnable,
 * using getAnswerBitmapDrawable with each view's measured size. Submitting an answer, a follow-up
 * or a best-answer adoption reloads through the same method.
 */
package com.calledor.lms.client.activity.knowquestion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.AdvancedScrollView;
import android.enhance.wzlong.widget.KeyboardStateListenerWidget;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.Constants;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.knowquestion.KnowQueAnswerDetail;
import com.calledor.lms.client.entity.knowquestion.KnowQueAskAnswer;
import com.calledor.lms.client.entity.userinfo.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知不问答问答列表页面
 */
@SuppressLint({"NewApi", "ResourceAsColor", "InflateParams", "UseSparseArrays"})
public class QuesAnswerDetailsActivity extends LearnMateActivity
	implements View.OnClickListener, KeyboardStateListenerWidget.OnKeyboardStateChangedListener,
	AdvancedScrollView.OnScrollItemClickListener, AdvancedScrollView.OnScrollItemLongClickListener {
	// Intent extra keys read in onCreate; a missing extra yields 0 for both ids.
	public static final String QUESTION_ID = "QUESTION_ID";
	public static final String QUESTION_ANSWER_ID = "QUESTION_ANSWER_ID";
	private TextView headTextView;
	private AdvancedScrollView advancedScrollView;
	// Height of anserContentLayout, captured on the first keyboard event after the layout has been
	// measured; 0 means it is not known yet.
	private int anserContentHeight;
	
	private TextView questionTimeText;
	private TextView knowQuestionTextView;
	
	private ImageView userHeadPortraitImageView;
	private LinearLayout questionAnswerListLayout;
	private LinearLayout askOrAnswerLayout;
	private EditText askOrAnswerEditText;
	private ImageButton askOrAnswerBtn;
	private Button rightTopBtn;//置顶、最佳回复按钮
	private RelativeLayout anserContentLayout;
	// Scaled 16-unit inset subtracted from the cached content height while the keyboard state is
	// negative.
	private final int dp_16 = BaseApplication.getWidth(16);
	
	private long questionId;
	// After the first successful answer this takes the id returned by the server, so the page
	// switches from answering to conversation mode.
	private long questionAnswerId;//0是回答问题（提问）,大于0是追问
	private Handler mHandler;
	// Delay in milliseconds used for every Handler post, including the re-posts of the polling
	// runnables.
	private final long delayMillis = 128;
	
	private LayoutInflater layoutInflater;
	// Compared with the answer author's id so the header shows R.string.i instead of that author's
	// name.
	private final long currentUserId = getUserId_2();
	private KeyboardStateListenerWidget keyboardStateListenerWidget;
	private DataDownloadDialog dataDownloadDialog;
	// Last successfully loaded detail, null until then; onClick reads its boptype to choose
	// between a follow-up and an answer.
	private KnowQueAnswerDetail knowQueAnswerDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ques_answer_details);
		
		// Both ids default to 0, so a missing answer id opens the page in answering mode.
		questionId = getIntent().getLongExtra(QUESTION_ID, 0);
		questionAnswerId = getIntent().getLongExtra(QUESTION_ANSWER_ID, 0);
		mHandler = new Handler();
		layoutInflater = LayoutInflater.from(this);
		
		keyboardStateListenerWidget = (KeyboardStateListenerWidget) findViewById(R.id.keyboardStateListenerWidgetId);
		keyboardStateListenerWidget.setOnKeyboardStateChangedListener(this);
		// Started here and stopped in onDestroy; its events drive onKeyboardStateChanged.
		keyboardStateListenerWidget.start();
		
		headTextView = (TextView) findViewById(R.id.headTextViewId);
		
		findViewById(R.id.getBackBtnId).setOnClickListener(this);
		
		rightTopBtn = (Button) findViewById(R.id.rightTopBtnId);
		rightTopBtn.setBackgroundResource(R.drawable.adopt_answer_btn);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightTopBtn.getLayoutParams();
		layoutParams.width = getWidth(75);
		layoutParams.height = getWidth(32);
		layoutParams.rightMargin = getWidth(6);
		rightTopBtn.setLayoutParams(layoutParams);
		// Hidden until a loaded detail reports toptype "set".
		rightTopBtn.setVisibility(View.GONE);
		rightTopBtn.setOnClickListener(this);
		
		anserContentLayout = (RelativeLayout) findViewById(R.id.anserContentLayoutId);
		advancedScrollView = (AdvancedScrollView) findViewById(R.id.advancedScrollViewId);
		advancedScrollView.setOnScrollItemClickListener(this);
		advancedScrollView.setOnScrollItemLongClickListener(this);
		
		questionTimeText = (TextView) findViewById(R.id.questionTimeTextId);
		knowQuestionTextView = (TextView) findViewById(R.id.knowQuestionTextViewId);
		
		userHeadPortraitImageView = (ImageView) findViewById(R.id.userHeadPortraitImgId);
		// Rounded placeholder avatar, replaced by ImgViewSettingRunnable once a downloaded photo
		// is found.
		userHeadPortraitImageView.setImageBitmap(
				ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0.08f));
		
		questionAnswerListLayout = (LinearLayout) findViewById(R.id.questionAnswerListLayoutId);
		
		askOrAnswerLayout = (LinearLayout) findViewById(R.id.askOrAnswerLayoutId);
		askOrAnswerEditText = (EditText) findViewById(R.id.askOrAnswerEditTextId);
		askOrAnswerBtn = (ImageButton) findViewById(R.id.askOrAnswerBtnId);
		askOrAnswerBtn.setOnClickListener(this);
		
		loadKnowQueAnswerDetail(false);
		
		// In answering mode the input is shown before the server replies; the load callback may
		// still hide it or change its icon from boptype.
		if (questionAnswerId == 0) {
			askOrAnswerLayout.setVisibility(View.VISIBLE);
			askOrAnswerBtn.setBackgroundResource(R.drawable.anser_btn);
		}
	}
	
	// Slot 0 holds the question author's avatar download and slot 1 the answer author's. A new
	// task starts only when the slot is empty or FINISHED, so a reload does not start a second
	// download while one is running.
	private final AsynDownloadTask[] asynDownloadTasks = new AsynDownloadTask[2];
	// Maps a user id to a local photo path, or to "none" when there is no photo or the download
	// failed or stopped. A missing key means still pending. It is written by download callbacks
	// and read by the polling runnables.
	private final Map<Long, String> userHeadPhotoMap = Collections.synchronizedMap(new HashMap<Long, String>());
	
	@Override
	protected void onDestroy() {
		keyboardStateListenerWidget.stop();
		
		for (AsynDownloadTask asynDownloadTask : asynDownloadTasks) {//停止图片下载任务
			// Cancels only tasks that exist, are not already cancelled, report RUNNING status and
			// are running; pending and finished tasks are left alone.
			if (!(asynDownloadTask == null || asynDownloadTask.isCancelled() || asynDownloadTask.getStatus() != AsyncTask.Status.RUNNING) && asynDownloadTask.isRunning()) {
				asynDownloadTask.cancel(true);
			}
		}
		
		super.onDestroy();
	}
	
	// Starts the request only when no progress dialog is showing. The two reload broadcasts at the
	// end are sent as soon as the request is started, or even when it is skipped, not after it
	// completes.
	private void loadKnowQueAnswerDetail(final boolean sendBroadCast) {
		if (dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
			dataDownloadDialog = new DataDownloadDialog(this, true);
			dataDownloadDialog.show();
			
			dataDownloadDialog.addAsyncTask(
					communication.enterKnowQueAnswerDetail(new MyCallBack<KnowQueAnswerDetail>() {
						@Override
						public void onCall(KnowQueAnswerDetail result) {
							// Each callback path closes the progress dialog first, so it never
							// outlives the request.
							if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
								dataDownloadDialog.cancel();
							// A null result leaves whatever content was shown before.
							if (result == null) return;
							
							knowQueAnswerDetail = result;
							
							// In answering mode, or when the viewer wrote the answer, the header
							// names the current user; otherwise it names the answer author.
							headTextView.setText(
									StringUtil.getText(R.string.whosAnswer, 
											new String[]{
												questionAnswerId == 0 || knowQueAnswerDetail.getUserid() == currentUserId ? StringUtil.getText(R.string.i, new String[] {}) : knowQueAnswerDetail.getUsername()
											})
							);
							
							questionTimeText.setText(result.getQuestion().getCreatedate());
							knowQuestionTextView.setText(result.getQuestion().getReplytext());

							String userImg = result.getQuestion().getUserimg();
							if (!StringUtil.isEmpty(userImg)) {
								// The local path is the per-user photo folder plus the file name
								// after the last '/'. For example, an image path "/up/h/a.jpg" for
								// user 7 is saved as "a.jpg" in user 7's folder. A relative URL is
								// prefixed with the server main URL.
								userImg = (new StringBuffer(getFolderMainPath(Constants.USER_PHOTO_FOLDER + File.separator + result.getQuestion().getUserid()))
									.append(userImg.substring(userImg.lastIndexOf("/") + 1)).toString());
								if (asynDownloadTasks[0] == null || asynDownloadTasks[0].getStatus() == AsyncTask.Status.FINISHED) {
									asynDownloadTasks[0] = new AsynDownloadTask(
											result.getQuestion().getUserimg().startsWith("http://") || result.getQuestion().getUserimg().startsWith("https://") ? result.getQuestion().getUserimg() : communication.getServerMainUrl() + result.getQuestion().getUserimg(), 
											null, null, userImg, true, new KnowImgDownloadedCallBack(result.getQuestion().getUserid()));
									asynDownloadTasks[0].executeOnExecutor(new SerialExecutor());
								}
							} else {
								// With no image, "none" lets the polling runnable stop and keep
								// the placeholder.
								userHeadPhotoMap.put(result.getQuestion().getUserid(), "none");
							}
							
							// The User tag is read by onClick to open that user's personal center.
							userHeadPortraitImageView.setTag(new User(result.getQuestion().getUserid(), result.getQuestion().getUsername()));
							userHeadPortraitImageView.setOnClickListener(QuesAnswerDetailsActivity.this);
							mHandler.postDelayed(new ImgViewSettingRunnable(result.getQuestion().getUserid(), userHeadPortraitImageView), delayMillis);

							// The time label gets a grey rounded box and the question text a white
							// bubble pointing left.
							mHandler.postDelayed(new ViewBackgroundSettingRunnable(
									new ViewSetEntity[] { 
											new ViewSetEntity(questionTimeText, false, false, true),
											new ViewSetEntity(knowQuestionTextView, true, false, false)
									}), delayMillis);

							// The answer author's avatar is needed only in conversation mode.
							if (questionAnswerId > 0) {
								String userImg2 = result.getUserimg();
								if (!StringUtil.isEmpty(userImg2)) {
									userImg2 = (new StringBuffer(getFolderMainPath(Constants.USER_PHOTO_FOLDER + File.separator + result.getUserid()))
										.append(userImg2.substring(userImg2.lastIndexOf("/") + 1)).toString());
									if (asynDownloadTasks[1] == null || asynDownloadTasks[1].getStatus() == AsyncTask.Status.FINISHED) {
										asynDownloadTasks[1] = new AsynDownloadTask(
												result.getUserimg().startsWith("http://") || result.getUserimg().startsWith("https://") ? result.getUserimg() : communication.getServerMainUrl() + result.getUserimg(), 
												null, null, userImg2, true, new KnowImgDownloadedCallBack(result.getUserid()));
										asynDownloadTasks[1].executeOnExecutor(new SerialExecutor());
									}
								} else {
									userHeadPhotoMap.put(result.getUserid(), "none");
								}
							}
							
							// A boptype of "none" hides the input, "ask" sets the follow-up icon,
							// and "ans" sets the answer icon; any other value clears the button
							// background with resource 0.
							rightTopBtn.setVisibility("set".equals(result.getToptype()) ? View.VISIBLE : View.GONE);
							askOrAnswerLayout.setVisibility("none".equals(result.getBoptype()) ? View.GONE : View.VISIBLE);
							askOrAnswerBtn.setBackgroundResource(
									"ask".equals(result.getBoptype()) ? 
											R.drawable.additional_ask : 
												"ans".equals(result.getBoptype()) ? 
														R.drawable.anser_btn : 0);
							
							if (questionAnswerId > 0) {
								// The first entry is built from the answer itself, and the
								// follow-ups from answerlist are appended after it in server
								// order.
								List<KnowQueAskAnswer> knowQueAskAnswerList = new ArrayList<KnowQueAskAnswer>();
								knowQueAskAnswerList.add(new KnowQueAskAnswer(result.getText(), result.getUserid(), result.getUsername(), result.getUserimg(), result.getCreatedate()));
								KnowQueAskAnswer[] knowQueAskAnswers = result.getAnswerlist();
								if (knowQueAskAnswers != null && knowQueAskAnswers.length > 0) {
									for (KnowQueAskAnswer knowQueAskAnswer : knowQueAskAnswers) {
										knowQueAskAnswerList.add(knowQueAskAnswer);
									}
								}
								
								// Removes the rows of the previous load before re-inflating on
								// reload.
								if (questionAnswerListLayout.getChildCount() > 0) {
									questionAnswerListLayout.removeAllViews();
								}
								
								LinearLayout item;
								TextView textView;
								ImageView imageView;
								List<ViewSetEntity> viewSetEntityList = new ArrayList<ViewSetEntity>();
								LinearLayout.LayoutParams layoutParams;
								final int topMargin = getWidth(30);
								for (KnowQueAskAnswer knowQueAskAnswer : knowQueAskAnswerList) {
									// Messages by the answer author use the right-side layout; all
									// others use the left-side layout.
									item = (LinearLayout) layoutInflater.inflate(knowQueAskAnswer.getUserid() == result.getUserid() ? R.layout.dialogue_right : R.layout.dialogue_left, null, false);
									layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									layoutParams.topMargin = topMargin;
									questionAnswerListLayout.addView(item, layoutParams);
									
									textView = (TextView) item.findViewById(R.id.questionTimeTextId);
									// An empty date hides the time label and adds no background
									// entry for it.
									if (!StringUtil.isEmpty(knowQueAskAnswer.getCreatedate())) {
										textView.setText(knowQueAskAnswer.getCreatedate());
										viewSetEntityList.add(new ViewSetEntity(textView, false, false, true));
									} else {
										textView.setVisibility(View.GONE);
									}
									
									imageView = (ImageView) item.findViewById(R.id.userHeadPortraitImgId);
									imageView.setTag(new User(knowQueAskAnswer.getUserid(), knowQueAskAnswer.getUsername()));
									imageView.setOnClickListener(QuesAnswerDetailsActivity.this);
									imageView.setImageBitmap(ImageUtil.getRoundRectBitmap(
											BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0.08f));
									mHandler.postDelayed(new ImgViewSettingRunnable(knowQueAskAnswer.getUserid(), imageView), delayMillis);
									
									textView = (TextView) item.findViewById(R.id.knowQuestionTextViewId);
									textView.setText(knowQueAskAnswer.getReplytext());
									// Routes this bubble's touches to advancedScrollView.
									textView.setOnTouchListener(advancedScrollView);
									// The bubble points left when the question author wrote the
									// message, and it is green when the answer author wrote it.
									viewSetEntityList.add(new ViewSetEntity(textView, knowQueAskAnswer.getUserid() == result.getQuestion().getUserid(), knowQueAskAnswer.getUserid() == result.getUserid() ? true : false, false));
								}
								
								// A best answer adds a trailing left row from the question author
								// that shows only the best-answer flag, with its time and text
								// hidden.
								if (result.isCorrectind()) {//是否是最佳回复，如果是，则显示提问者提问内容
									item = (LinearLayout) layoutInflater.inflate(R.layout.dialogue_left, null, false);
									layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									layoutParams.topMargin = topMargin;
									questionAnswerListLayout.addView(item, layoutParams);
									
									item.findViewById(R.id.questionTimeTextId).setVisibility(View.GONE);
									imageView = (ImageView) item.findViewById(R.id.userHeadPortraitImgId);
									imageView.setTag(new User(result.getQuestion().getUserid(), result.getQuestion().getUsername()));
									imageView.setOnClickListener(QuesAnswerDetailsActivity.this);
									imageView.setImageBitmap(ImageUtil.getRoundRectBitmap(
											BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0.08f));
									mHandler.postDelayed(new ImgViewSettingRunnable(result.getQuestion().getUserid(), imageView), delayMillis);
									item.findViewById(R.id.knowQuestionTextViewId).setVisibility(View.GONE);
									
									LinearLayout bestAnswerFlagLayout = (LinearLayout) item.findViewById(R.id.bestAnswerFlagLayoutId);
									bestAnswerFlagLayout.setVisibility(View.VISIBLE);
									bestAnswerFlagLayout.setOnTouchListener(advancedScrollView);
									
									viewSetEntityList.add(new ViewSetEntity(bestAnswerFlagLayout, true, false, false));
								}
								
								// One runnable paints every collected view; it waits on the size
								// of the last entry only.
								if (!ListUtil.isEmpty(viewSetEntityList)) {
									mHandler.postDelayed(new ViewBackgroundSettingRunnable(ListUtil.listToArray(viewSetEntityList)), delayMillis);
								}
							}
						}
						
						@Override
						public void onError(Throwable t) {
							if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
								dataDownloadDialog.cancel();
							
							super.onError(t);
						}

						@Override
						public void onCanceled(String entityName) {
							if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
								dataDownloadDialog.cancel();
							
							super.onCanceled(entityName);
						}
					}, questionId, questionAnswerId));
		}
		
		if (sendBroadCast) {//若果执行了追问，则刷新列表页
			sendBroadcast(new Intent("com.calledor.lms.client.RELOAD_KNOW_QUESTION_DETAILS_ACTION"));
			sendBroadcast(new Intent("com.calledor.lms.client.RELOAD_KNOW_QUESTION_LIST_ACTION"));
		}
	}
	
	@Override
	public void onClick(View v) {
		final int vId = v.getId();
		if (vId == R.id.getBackBtnId) {
			hiddenKeyboard();
			finish();
		} else if (vId == R.id.rightTopBtnId && questionAnswerId > 0) {// 最佳回复
			new BaseAlertDialog(this, false, 0).setMessage(R.string.adoptBestAnswerPromit)
				.setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
					@Override
					public void onClick(Button neutralButton) {
						if (dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
							dataDownloadDialog = new DataDownloadDialog(QuesAnswerDetailsActivity.this, true);
							dataDownloadDialog.setMessage(R.string.dataSubmiting, new String[]{});
							dataDownloadDialog.show();
							dataDownloadDialog.addAsyncTask(
									communication.adoptBestKnowQueAnswer(new MyCallBack<ResponseResult>() {
										@Override
										public void onCall(ResponseResult result) {
											if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
												dataDownloadDialog.cancel();
											// A successful adoption reloads the page and
											// broadcasts so the other screens refresh.
											if (result.isSucceed()) {
												loadKnowQueAnswerDetail(true);
											}
										}
										
										@Override
										public void onError(Throwable t) {
											if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
												dataDownloadDialog.cancel();
											
											super.onError(t);
										}
										
										@Override
										public void onCanceled(String entityName) {
											if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
												dataDownloadDialog.cancel();
											
											super.onCanceled(entityName);
										}
									}, questionId, questionAnswerId));
						}
					}
				}).setCancelButton(R.string.cancel, null).show();
		} else if (vId == R.id.askOrAnswerBtnId) {//回答问题或追问
			// The flag is 0 for answering the question, 1 for a follow-up and 2 for an answer
			// inside the conversation. It stays -1, and the click is ignored, when the detail is
			// not loaded yet or its boptype is neither "ask" nor "ans".
			int askOrAnswerFlag = -1;
			if (questionAnswerId == 0) {
				askOrAnswerFlag = 0;
			} else if (knowQueAnswerDetail != null) {
				if ("ask".equals(knowQueAnswerDetail.getBoptype())) {
					askOrAnswerFlag = 1;
				} else if ("ans".equals(knowQueAnswerDetail.getBoptype())) {
					askOrAnswerFlag = 2;
				}
			}
			
			if (askOrAnswerFlag != -1) {
				final String text = askOrAnswerEditText.getText().toString().trim();
				if (StringUtil.isEmpty(text)) {
					// Blank or whitespace-only input shows the follow-up prompt for flag 1 and the
					// answer prompt otherwise, and nothing is sent.
					ShowText.showToast((askOrAnswerFlag == 1 ? R.string.enterAppendAskContent : R.string.enterAnswerContent), new String[]{});
				} else if (dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
					dataDownloadDialog = new DataDownloadDialog(this, true);
					dataDownloadDialog.setMessage(R.string.dataSubmiting, new String[]{});
					dataDownloadDialog.show();
					dataDownloadDialog.addAsyncTask(
							communication.askOrAnswerQuestion(new MyCallBack<ResponseResult>() {
								@Override
								public void onCall(ResponseResult result) {
									if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
										dataDownloadDialog.cancel();
									if (result.isSucceed()) {
										askOrAnswerEditText.setText("");
										boolean sendBroadCast = false;
										// Only the first answer returns a new id. Storing it
										// switches the page to conversation mode, and the reload
										// then broadcasts so the question detail and list screens
										// refresh.
										if (questionAnswerId == 0 && result.getId() > 0) {
											sendBroadCast = true;
											questionAnswerId = result.getId();// 将追问后返回的问答ID重置
										}
										loadKnowQueAnswerDetail(sendBroadCast);
									}
								}
								
								@Override
								public void onError(Throwable t) {
									if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
										dataDownloadDialog.cancel();
									
									super.onError(t);
								}

								@Override
								public void onCanceled(String entityName) {
									if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
										dataDownloadDialog.cancel();
									
									super.onCanceled(entityName);
								}
							}, askOrAnswerFlag == 0 ? questionId : questionAnswerId, text, askOrAnswerFlag));
				}
			}
		} else if (vId == R.id.userHeadPortraitImgId) {
			// Reached for the question avatar and every row avatar, since they all share this view
			// id and carry a User tag.
			IntentUtil.jumpToPersonalCenterActivity(this, (User) v.getTag());
		}
	}
	
	@Override
	public void onKeyboardStateChanged(int state) {
		// The height is cached once, from the first event that finds the layout measured.
		if (anserContentHeight == 0 && anserContentLayout.getHeight() > 0) {
			anserContentHeight = anserContentLayout.getHeight();
		}
		
		if (anserContentHeight > 0) {
			// For a negative state the content gets a fixed height: for example, a cached 600 with
			// an inset of 16 gives 584. Any other state restores MATCH_PARENT.
			int height = (state < 0 ? (anserContentHeight - dp_16) : LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) anserContentLayout.getLayoutParams();
			// Relayout happens only when the height actually changes, which avoids a redundant
			// layout pass on every event.
			if (height != layoutParams.height) {
				layoutParams.height = height;
				anserContentLayout.setLayoutParams(layoutParams);
				anserContentLayout.invalidate();
			}
		}
	}
	
	// Paints bubble backgrounds once the views have a size. It re-posts itself while the last
	// entry is attached but still has zero width or height, and stops silently once that view is
	// detached, for example after a reload removed it. Earlier entries are not checked
	// individually.
	private final class ViewBackgroundSettingRunnable implements Runnable {
		private ViewSetEntity[] viewSetEntities;
		
		public ViewBackgroundSettingRunnable(ViewSetEntity[] viewSetEntities) {
			this.viewSetEntities = viewSetEntities;
		}
		
		public void run() {
			if (viewSetEntities == null || viewSetEntities.length <= 0) return;
			
			ViewSetEntity lastViewSetEntity = viewSetEntities[viewSetEntities.length - 1];
			if (lastViewSetEntity.view.getParent() != null) {
				if (lastViewSetEntity.view.getWidth() > 0 && lastViewSetEntity.view.getHeight() > 0) {
					Resources resources = getResources();
					View v;
					for (int i=0; i<viewSetEntities.length; i++) {
						v = viewSetEntities[i].view;
						v.setBackgroundDrawable(getAnswerBitmapDrawable(resources,
								v.getWidth(), v.getHeight(), viewSetEntities[i].inLeft, viewSetEntities[i].isGreen, viewSetEntities[i].isTimeView));
					}
				} else {
					mHandler.postDelayed(this, delayMillis);
				}
			}
		}
	}
	
	// Holds the view plus the three drawing flags passed to getAnswerBitmapDrawable.
	private final class ViewSetEntity {
		private View view;
		private boolean inLeft;
		private boolean isGreen;
		private boolean isTimeView;
		public ViewSetEntity(View view, boolean inLeft, boolean isGreen, boolean isTimeView) {
			this.view = view;
			this.inLeft = inLeft;
			this.isGreen = isGreen;
			this.isTimeView = isTimeView;
		}
	}
	
	// Records a download outcome for one user. Only the first outcome per user is kept: a
	// completed download stores the file path, and an error or stop stores "none".
	private final class KnowImgDownloadedCallBack extends AsynDownloadTask.DownloadedCallBack {
		private long userId;
		public KnowImgDownloadedCallBack(long userId) {
			this.userId = userId;
		}
		
		@Override
		public void onCompleted(String entityId, String sourceUrl, String fileSavedPath) {
			if (userHeadPhotoMap.get(userId) == null) {
				userHeadPhotoMap.put(userId, fileSavedPath);
			}
		}
		
		@Override
		public void onError(Throwable t, String entityId, String sourceUrl, String fileSavedPath) {
			if (userHeadPhotoMap.get(userId) == null) {
				userHeadPhotoMap.put(userId, "none");
			}
		}
		
		@Override
		public void onStop(String entityId, String sourceUrl, String fileSavedPath) {
			if (userHeadPhotoMap.get(userId) == null) {
				userHeadPhotoMap.put(userId, "none");
			}
		}
	}
	
	private final class ImgViewSettingRunnable implements Runnable {
		private long userId;
		private ImageView imageView;
		public ImgViewSettingRunnable(long userId, ImageView imageView) {
			this.userId = userId;
			this.imageView = imageView;
		}
		
		public void run() {
			// A detached view, such as a row removed by a reload, ends the polling.
			if (imageView.getParent() != null) {
				final String userImgUrl = userHeadPhotoMap.get(userId);
				// A missing key keeps polling every delayMillis until a download callback writes a
				// path or "none".
				if (userImgUrl == null) {//如果图片未下载到本地，则每隔一段时间取检查一下，直到下载到本地
					mHandler.postDelayed(this, delayMillis);
				} else if (!"none".equals(userImgUrl)) {//如果都载了图片到本地了，则显示图片
					// Two-pass decode: the first pass reads only the bounds, then a sample size is
					// computed for about 128*128 pixels, with -1 as the minimum side, before the
					// real decode.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(userImgUrl, opts);
					opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1, 128 * 128);
					opts.inJustDecodeBounds = false;
					// An OutOfMemoryError is swallowed, so the placeholder avatar stays.
					try {
						imageView.setImageBitmap(
								ImageUtil.getRoundRectBitmap(
										BitmapFactory.decodeFile(userImgUrl, opts), 0));//优化图片内存大小
					} catch (OutOfMemoryError e) {
					}
				}
			}
		}
	}
	
	/**
	 * 提问和问答列表背景设置
	 */
	public static final BitmapDrawable getAnswerBitmapDrawable(Resources resources, float width, float height, boolean inLeft, boolean isGreen, boolean isTimeView) {
		BitmapDrawable bitmapDrawable = null;
		Paint paint = null;
		Bitmap bitmap = null;
		Canvas canvas = null;
				
		// Time label: a grey rounded rectangle that fills the whole size, with a corner radius of
		// height/5. For example, 100×40 gives a radius of 8.
		if (isTimeView) {
			paint = new Paint();
			paint.setColor(resources.getColor(R.color.line_2)); 
			paint.setAntiAlias(true);
			bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			
			RectF rectF = new RectF(0, 0, width, height);
			float rx = height / 5;
			canvas.drawRoundRect(rectF, rx, rx, paint);
			
			bitmapDrawable = new BitmapDrawable(resources, bitmap);
		} else {
			// Speech bubble. The stroke width scales with screen width but is never below 1 pixel.
			float lineWidth = (0.5f * BaseApplication.getWidthPercent());
			lineWidth = lineWidth < 1 ? 1 : lineWidth;
			final float rectRadius = 8 * BaseApplication.getWidthPercent();// 矩形边框圆角半径
			final float sjxHeight = (10 * BaseApplication.getWidthPercent());// 三角形高度
			final float sjxWidth = (12 * BaseApplication.getWidthPercent());// 三角形宽度
			final float sjxMoveStartY = (20 * BaseApplication.getWidthPercent());// 三角形Y轴开始坐标
			final float minSize = (40 * BaseApplication.getWidthPercent());
			
			// The triangle's height is reserved from the width, and both sides are clamped to
			// minSize. For example, with a width percent of 1, a 200×30 view gives a 190×40 body
			// and a 200×40 bitmap, so the bitmap can be taller than the view.
			width = (width - sjxHeight) < minSize ? minSize : width - sjxHeight;
			height = height < minSize ? minSize : height;
			
			paint = new Paint();
			paint.setColor(resources.getColor(isGreen ? R.color.font_green_3 : R.color.white));
			paint.setAntiAlias(true);
			bitmap = Bitmap.createBitmap((int)(width + sjxHeight), (int)(height), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			
			// A left-pointing bubble's body starts after the triangle space; otherwise the space
			// is left on the right.
			RectF rectF = new RectF(inLeft ? sjxHeight : 0, 0, inLeft ? (width + sjxHeight - lineWidth) : width, height);
			canvas.drawRoundRect(rectF, rectRadius, rectRadius, paint);
			
			// The same rectangle is drawn again as an outline, blue for green bubbles and a line
			// color for white ones.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineWidth);
			paint.setColor(resources.getColor(isGreen ? R.color.font_blue_2 : R.color.line_0));
			canvas.drawRoundRect(rectF, rectRadius, rectRadius, paint);
			
			// The paint is reset to fill mode. The filled triangle, with its tip on the outer edge
			// at sjxMoveStartY, covers the border segment where it joins the body.
			paint.reset();
			paint.setColor(resources.getColor(isGreen ? R.color.font_green_3 : R.color.white));
			paint.setAntiAlias(true);
			Path path = new Path();
			float x = inLeft ? 0 : (sjxHeight + width);
			path.moveTo(x, sjxMoveStartY);
			x = inLeft ? (sjxHeight + lineWidth) : (width - lineWidth);
			float y = sjxMoveStartY - sjxWidth / 2;
			path.lineTo(x, y);
			y = sjxMoveStartY + sjxWidth / 2;
			path.lineTo(x, y);
			path.close();
			canvas.drawPath(path, paint);
			
			// Only the triangle's two outer edges are stroked, leaving its base open so it merges
			// with the body.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineWidth);
			paint.setColor(resources.getColor(isGreen ? R.color.font_blue_2 : R.color.line_0));
			x = inLeft ? 0 : (sjxHeight + width);
			y = sjxMoveStartY;
			float stopX = inLeft ? (sjxHeight) : width;
			float stopY = sjxMoveStartY - sjxWidth / 2;
			canvas.drawLine(x, y, stopX, stopY, paint);
			stopY = sjxMoveStartY + sjxWidth / 2;
			canvas.drawLine(x, y, stopX, stopY, paint);
			
			bitmapDrawable = new BitmapDrawable(resources, bitmap);
		}
		
		return bitmapDrawable;
	}
	
	// Both scroll-item callbacks are required by the listener interfaces and do nothing here.
	@Override
	public void onScrollItemClick(View v) {}
	@Override
	public void onScrollItemLongClick(View v) {}
}
