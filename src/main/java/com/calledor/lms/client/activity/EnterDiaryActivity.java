/*
 * Shows one diary entry with its comments and lets the user add or delete comments. onCreate binds
 * the views and calls loadDiaryDetail, whose callback fills the header, author and content views,
 * rebuilds the comment list through loadDiaryCommentsView and keeps the loaded Diary in a field
 * for later clicks. A successful send or delete, and each return to the screen through onRestart,
 * calls loadDiaryDetail again so the list matches the server. The clickable views handled here
 * route to onClick, which dispatches on the view id and reads the User or ReplyInfo stored in the
 * view's tag.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.resourse.ReplyInfo;
import com.calledor.lms.client.entity.userinfo.Diary;
import com.calledor.lms.client.entity.userinfo.User;
import com.calledor.lms.client.util.ImageProcessUtil;
import com.calledor.lms.client.util.ViewProcessUtil;

/**
 * 查看日记详细
 */
@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams" })
public class EnterDiaryActivity extends LearnMateActivity implements View.OnClickListener{

	// Read from the "ENTITY_ID" extra, 0 when absent; it is passed to every diary request and to
	// the reply-detail screen.
	private long diaryId;
	// Compared with author ids so the current user's own diary, comments and replies show the "i"
	// string instead of a user name.
	private long currentUserId;
	private TextView headTextView;
	// Assigned only at the end of a successful load, after the views are filled; the reply-detail
	// click reads the entity name from it.
	private Diary diary;
	private LayoutInflater layoutInflater;

	private ImageView userHeadImageView;
	private TextView userNameTextView;
	private TextView diaryTypeTextView;
	private TextView diaryTimeTextView;
	private TextView diaryContentTextView;
	private TextView diaryCommentContentText;
	private LinearLayout commentsListLayout;
	private TextView commentPromitBtn;
	private LinearLayout commentLayout;
	private EditText commentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_diary_activity);
		currentUserId = getUserId_2();
		diaryId = getIntent().getLongExtra("ENTITY_ID", 0);
		layoutInflater =  LayoutInflater.from(this);
		findViewById(R.id.getBackBtnId).setOnClickListener(this);
		headTextView = (TextView)findViewById(R.id.headTextViewId);
		userHeadImageView = (ImageView)findViewById(R.id.userHeadImageViewId);
		userNameTextView = (TextView)findViewById(R.id.userNameTextViewId);
		diaryTypeTextView = (TextView)findViewById(R.id.diaryTypeTextViewId);
		diaryTimeTextView = (TextView)findViewById(R.id.diaryTimeTextViewId);
		diaryContentTextView = (TextView)findViewById(R.id.diaryContentTextViewId);
		diaryCommentContentText = (TextView)findViewById(R.id.diaryCommentContentTextId);
		ViewProcessUtil.setTextColor(diaryCommentContentText, R.color.hint_4);
		commentsListLayout = (LinearLayout)findViewById(R.id.commentsListLayoutId);
		commentPromitBtn = (TextView)findViewById(R.id.commentPromitBtnId);
		commentLayout = (LinearLayout)findViewById(R.id.commentLayoutId);
		commentEditText = (EditText)findViewById(R.id.commentEditTextId);
		loadDiaryDetail(true);
	}

	// The dialog of the most recent load; loadDiaryDetail uses it to detect a load still in
	// progress and to cancel that load's dialog before starting another.
	private DataDownloadDialog dataDownloadDialog;

	/**
	 * 加载日记详细
	 */
	private void loadDiaryDetail(boolean showLoadingDialog){
		// With showLoadingDialog true, a load whose dialog is still showing is left to finish and
		// no second request is made; with false, that dialog is cancelled on the next line and a
		// fresh request starts.
		if(showLoadingDialog && dataDownloadDialog != null && dataDownloadDialog.isShowing()) return;
		if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) dataDownloadDialog.cancel();
		// The callbacks close this local dialog rather than the field, so a late response from an
		// older load cannot close the dialog of a newer one.
		final DataDownloadDialog loadingDialog = new DataDownloadDialog(this, true);
		dataDownloadDialog = loadingDialog;
		dataDownloadDialog.setMessage(R.string.data_loading);
		dataDownloadDialog.show();
		dataDownloadDialog.addAsyncTask(communication.enterDiary(new MyCallBack<Diary>(){
			
			@Override
			public void onCall(Diary diary) {
				if(loadingDialog.isShowing())loadingDialog.cancel();
				// The header shows the number of top-level comments in green, 0 when the reply
				// list is null; for example three comments render the all-comment text followed by
				// 3.
				ViewProcessUtil.setHtmlText(headTextView, StringUtil.getText(R.string.all_comment) + "<font color='#1CB177'>&nbsp;" + (diary.getReplyList() == null ? 0 : diary.getReplyList().length) + "</font>");
				// The tag carries the author's id and name to the head-image branch of onClick,
				// which opens that user's personal center.
				userHeadImageView.setTag(new User(diary.getUserid(), diary.getUsername()));
				userHeadImageView.setOnClickListener(EnterDiaryActivity.this);
				if(!StringUtil.isEmpty(diary.getUserimg())){
					ImageProcessUtil.displayUserHeadImage(diary.getUserimg(), diary.getUserid(), userHeadImageView);
				}else{
					userHeadImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0));
				}
				userNameTextView.setText(diary.getUserid() == currentUserId ? StringUtil.getText(R.string.i) : StringUtil.replaceNullToHg(diary.getUsername()));
				diaryTypeTextView.setText(StringUtil.replaceNullToHg(diary.getTypename()));
				diaryTimeTextView.setText(StringUtil.replaceNullToHg(diary.getCreatetime()));
				// Types 4 and 5 get the ask-label prefix before the entity name; type 5 also shows
				// the answer line below, built from the additional text.
				diaryContentTextView.setText((diary.getTypeid() == 4 || diary.getTypeid() == 5 ? StringUtil.getText(R.string.askLabel) : "") + StringUtil.replaceNullToHg(diary.getEntityname()));
				diaryCommentContentText.setVisibility(diary.getTypeid() == 5 ? View.VISIBLE : View.GONE);
				// Because visibility was just set from the type, the answer text is only written
				// for type 5.
				if(diaryCommentContentText.getVisibility() == View.VISIBLE) diaryCommentContentText.setText(StringUtil.getText(R.string.answerL) + StringUtil.replaceNullToHg(diary.getAdditext()));
				loadDiaryCommentsView(diary.getReplyList());
				EnterDiaryActivity.this.diary = diary;
			}
			
			@Override
			public void onError(Throwable t) {
				if(loadingDialog.isShowing())loadingDialog.cancel();
				super.onError(t);
			}
		
			@Override
			public void onCanceled(String requestUrl) {
				if(loadingDialog.isShowing())loadingDialog.cancel();
				super.onCanceled(requestUrl);
			}
		}, diaryId));
		
	}
	
	/**
	 * 加载评论视图
	 */
	private void  loadDiaryCommentsView(ReplyInfo[] comments){
		// Rows from an earlier load are cleared first so a reload does not duplicate them; a null
		// or empty array then leaves the list empty.
		if(commentsListLayout.getChildCount() > 0) commentsListLayout.removeAllViews();
		if(comments == null || comments.length <= 0) return;
		for(ReplyInfo comment : comments){
			// Each comment gets its own inflated row; its head image uses the same view id as the
			// author's head, so both reach the same onClick branch.
			LinearLayout diaryCommentLayout = (LinearLayout)layoutInflater.inflate(R.layout.diary_comment_info, null, false);
			ImageView userHeadImageView = (ImageView)diaryCommentLayout.findViewById(R.id.userHeadImageViewId);
			userHeadImageView.setTag(new User(comment.getUserid(), comment.getUsername()));
			userHeadImageView.setOnClickListener(this);
			if(!StringUtil.isEmpty(comment.getUserimg())){
				ImageProcessUtil.displayUserHeadImage(comment.getUserimg(), comment.getUserid(), userHeadImageView);
			}else{
				userHeadImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0));
			}
			TextView userNameTextView = (TextView)diaryCommentLayout.findViewById(R.id.userNameTextViewId);
			userNameTextView.setText(comment.getUserid() == currentUserId ? StringUtil.getText(R.string.i) : StringUtil.replaceNullToHg(comment.getUsername()));
			TextView commentsTimeTextView = (TextView)diaryCommentLayout.findViewById(R.id.commentsTimeTextViewId);
			commentsTimeTextView.setText(StringUtil.replaceNullToHg(comment.getCreatetime()));
			TextView commentsContentTextView = (TextView)diaryCommentLayout.findViewById(R.id.commentsContentTextViewId);
			commentsContentTextView.setText(StringUtil.replaceNullToHg(comment.getReplytext()));
			ReplyInfo[] replyInfos = comment.getReplyList();
			TextView check_replay_count_btn = (TextView)diaryCommentLayout.findViewById(R.id.check_replay_count_btn_id);
			// The button shows the full nested reply count while at most two replies are listed
			// inline below; for example five replies give a count of 5 and two inline rows.
			ViewProcessUtil.setHtmlText(check_replay_count_btn, StringUtil.getText(R.string.check_replay_count, String.valueOf(replyInfos == null ? 0 : replyInfos.length)));
			// The whole comment is stored as the tag so the reply-detail click can pass it on.
			check_replay_count_btn.setTag(comment);
			check_replay_count_btn.setOnClickListener(this);
			TextView delBtn = (TextView)diaryCommentLayout.findViewById(R.id.delBtnId);
			// The delete button appears only when the comment allows deletion, and only then gets
			// its tag and click listener.
			delBtn.setVisibility(comment.isAllowDelete() ? View.VISIBLE : View.GONE);
			if(comment.isAllowDelete()){
				delBtn.setTag(comment);
				delBtn.setOnClickListener(this);
			}
			if(replyInfos != null && replyInfos.length > 0){
				LinearLayout replayListLayout = (LinearLayout)diaryCommentLayout.findViewById(R.id.replayListLayoutId);
				// Caps the inline replies at two: a length of 1 shows one row, a length of 3 or
				// more shows two.
				int replyCount = replyInfos.length > 2 ? 2 : replyInfos.length;
				for(int i = 0; i < replyCount; i++){
					ReplyInfo replyInfo = replyInfos[i];
					LinearLayout diaryReplyLayout = (LinearLayout)layoutInflater.inflate(R.layout.diary_reply_info, null, false);
					TextView replyUserTextView = (TextView)diaryReplyLayout.findViewById(R.id.replyUserTextViewId);
					replyUserTextView.setText(replyInfo.getUserid() == currentUserId ? StringUtil.getText(R.string.i) : StringUtil.replaceNullToHg(replyInfo.getUsername()));
					TextView replyContentTextView = (TextView)diaryReplyLayout.findViewById(R.id.replyContentTextViewId);
					replyContentTextView.setText(StringUtil.replaceNullToHg(replyInfo.getReplytext()));
					LinearLayout.LayoutParams diaryReplyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// The first reply row sits flush at the top; each later one is spaced by
					// getWidth(4.0F).
					diaryReplyParams.topMargin = i == 0 ? 0 : getWidth(4.0F);
					replayListLayout.addView(diaryReplyLayout, diaryReplyParams);
				}
			}
			commentsListLayout.addView(diaryCommentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	@Override
	protected void onRestart() {// 返回界面时重新加载日记和评论
		super.onRestart();
		loadDiaryDetail(false);
	}

	@Override
	public void onClick(View v) {
		final int vId = v.getId();
		if(vId == R.id.getBackBtnId){
			finish();
		}else if(vId == R.id.commentPromitBtnId){
			// The prompt is hidden and the input area shown in its place; the cancel branch and a
			// successful send reverse this.
			commentPromitBtn.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			commentEditText.requestFocus();
			showKeyboard(null);
		}else if(vId == R.id.sendCommentBtnId){
			// The text is trimmed, so blank or whitespace-only input only shows a toast and sends
			// nothing.
			String commentsContent = commentEditText.getText().toString().trim();
			if(StringUtil.isEmpty(commentsContent)){
				ShowText.showToast(R.string.pleaseEnterComments);
				return;
			}
			communication.evaluationDiary(new MyCallBack<ResponseResult>(){

				@Override
				public void onCall(ResponseResult responseResult) {
					// On success the keyboard is hidden, the list reloaded, the field cleared and
					// the input collapsed; on failure the server's message is shown and the typed
					// text kept.
					if(responseResult.isSucceed()){
						hidKeyboard();
						loadDiaryDetail(false);
						commentEditText.setText("");
						commentPromitBtn.setVisibility(View.VISIBLE);
						commentLayout.setVisibility(View.GONE);
						ShowText.showToast(R.string.commentsSended);
					}else{
						ShowText.showToast(responseResult.getMsg());
					}
				}
			}, diaryId, commentsContent);
		}else if(vId == R.id.cancelBtnId){
			hidKeyboard();
			commentPromitBtn.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
		}else if(vId == R.id.check_replay_count_btn_id){
			// The tag set in loadDiaryCommentsView holds the whole comment, which is sent as
			// ENTITY_INFO together with the diary id and name.
			ReplyInfo comment = (ReplyInfo)v.getTag();
			Intent mIntent = new Intent(this, DiaryCommentsDetailActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the detail screen in the task
			// has the activities above it removed instead of a second copy being stacked.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("ENTITY_ID", diaryId);
			mIntent.putExtra("ENTITY_NAME", StringUtil.replaceNullToHg(diary.getEntityname()));
			mIntent.putExtra("ENTITY_INFO", comment);
			startActivity(mIntent);
		}else if(vId == R.id.delBtnId){
			final ReplyInfo comment = (ReplyInfo)v.getTag();
			// Deletion needs confirmation: only the OK button sends the request with the comment's
			// id, and a success reloads the list.
			new BaseAlertDialog(this, true, 0).setMessage(R.string.deletePromit).setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
				@Override
				public void onClick(Button button) {
					communication.deleteDiaryEvaluation(new MyCallBack<ResponseResult>(){

						@Override
						public void onCall(ResponseResult responseResult) {
							if(responseResult.isSucceed()){
								loadDiaryDetail(false);
								ShowText.showToast(R.string.deleted);
							}else{
								ShowText.showToast(responseResult.getMsg());
							}
						}
					}, comment.getId());
				}
			}).setCancelButton(R.string.cancel, null).show();
		}else if(vId == R.id.userHeadImageViewId){
			// Both the author's head image and each comment row's head share this id, so one
			// branch handles both through the User in the tag.
			IntentUtil.jumpToPersonalCenterActivity(this, (User)v.getTag());
		}
	}
	
}
