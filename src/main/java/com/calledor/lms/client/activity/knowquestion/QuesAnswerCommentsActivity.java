/*
 * Shows one answer to a question with its list of comments, and lets the user comment on the
 * answer, reply to other people's comments or delete their own. onCreate fills the answer header,
 * either from a server lookup when a positive ENTITY_ID extra is present or from the serialized
 * answer and question text in the intent. It then calls loadAnswerCommentList, which fetches the
 * comments behind a progress dialog and hands them to loadAnswerCommentsView to rebuild the rows.
 * onClick handles every tap, and the edit text's tag carries the comment target from opening the
 * compose box to sending. knowQuestionAnswer must be set before any load or send, because both use
 * its id.
 */
package com.calledor.lms.client.activity.knowquestion;

import android.annotation.SuppressLint;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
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
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.knowquestion.AnswerComment;
import com.calledor.lms.client.entity.knowquestion.KnowQueAnswerDetail;
import com.calledor.lms.client.entity.knowquestion.KnowQuestionAnswer;
import com.calledor.lms.client.entity.userinfo.User;
import com.calledor.lms.client.util.ImageProcessUtil;
import com.calledor.lms.client.util.ViewProcessUtil;

import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams" })
public class QuesAnswerCommentsActivity extends LearnMateActivity implements View.OnClickListener {

    private ImageView userHeadImageView;
    private TextView userNameTextView, answerTimeTextView, answerContentText, commentPromitBtn;
    private LinearLayout commentsListLayout, commentLayout;
    private EditText commentEditText;
    private TextView headTextView;

    // Progress dialog of the latest comment load; each load replaces it, and the callbacks cancel
    // whatever dialog this field holds at that moment.
    private DataDownloadDialog dataDownloadDialog;
    // Answer whose comments are shown, set in onCreate from the intent or from the detail
    // callback; its id is the key for fetching and saving comments.
    private KnowQuestionAnswer knowQuestionAnswer;
    // Compared with comment and answer user ids to show the "me" label instead of a name, and to
    // choose between delete and reply on each row.
    private long currentUserId;
    // Question text rendered above the answer in the header.
    private String questionContent;

    private LayoutInflater layoutInflater;

    // Rebuilds the whole list on every call: the header becomes the all-comments label followed by
    // the count in green (a null list counts as 0), old rows are dropped and one row is inflated
    // per comment, so three comments give "… 3" and three rows.
    private void loadAnswerCommentsView(List<AnswerComment> answerCommentList) {
        ViewProcessUtil
                .setHtmlText(headTextView,
                        new StringBuilder(String.valueOf(StringUtil.getText(R.string.all_comment))).
                                append("<font color='#1CB177'>&nbsp;")
                                .append(answerCommentList == null ? 0 : answerCommentList.size())
                                .append("</font>").toString());

        // Needed because this runs again after every save or delete reload; without the clear, the
        // new rows would be appended below the old ones.
        if (commentsListLayout.getChildCount() > 0) {
            commentsListLayout.removeAllViews();
        }

        if (!ListUtil.isEmpty(answerCommentList)) {
            for (AnswerComment answerComment : answerCommentList) {
                // Inflated with no parent; the row's layout params are supplied at addView
                // instead.
                LinearLayout answerCommentLayout = (LinearLayout) layoutInflater.inflate(R.layout.diary_comment_info, null, false);
                ImageView userHeadImageView = (ImageView) answerCommentLayout.findViewById(R.id.userHeadImageViewId);
                // This local shadows the header field. The User tag is what the avatar case in
                // onClick reads to open that person's personal center.
                userHeadImageView.setTag(new User(answerComment.getUserid(), answerComment.getUsername()));
                userHeadImageView.setOnClickListener(this);
                if (!StringUtil.isEmpty(answerComment.getUserimg())) {
                    ImageProcessUtil.displayUserHeadImage(answerComment.getUserimg(), answerComment.getUserid(), userHeadImageView);
                } else {
                    // Falls back to the bundled portrait, passed through getRoundRectBitmap with
                    // 0, when the comment has no image URL.
                    userHeadImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0));
                }
                TextView userNameTextView = (TextView) answerCommentLayout.findViewById(R.id.userNameTextViewId);
                // A comment written by the current user is labelled with the "me" string instead
                // of the stored user name.
                userNameTextView.setText(answerComment.getUserid() == currentUserId ? StringUtil.getText(R.string.i) : StringUtil.replaceNullToHg(answerComment.getUsername()));
                TextView commentsTimeTextView = (TextView) answerCommentLayout.findViewById(R.id.commentsTimeTextViewId);
                commentsTimeTextView.setText(StringUtil.replaceNullToHg(answerComment.getCreatedate()));
                TextView commentsContentTextView = (TextView) answerCommentLayout.findViewById(R.id.commentsContentTextViewId);
                commentsContentTextView.setText(StringUtil.replaceNullToHg(answerComment.getCommenttext()));

                // The row layout is shared with diary comments; its reply-thread container (the
                // parent of the reply list) and its reply-count button are hidden, because nested
                // replies are not shown here.
                View replayListLayout = answerCommentLayout.findViewById(R.id.replayListLayoutId);
                LinearLayout replayLayout = (LinearLayout) replayListLayout.getParent();
                replayLayout.setVisibility(View.GONE);
                View checkReplayCountBtn = answerCommentLayout.findViewById(R.id.check_replay_count_btn_id);
                checkReplayCountBtn.setVisibility(View.GONE);
                TextView delBtn = (TextView) answerCommentLayout.findViewById(R.id.delBtnId);
                // One button serves both roles: "delete" on the user's own comments and "reply" on
                // others'. The comment in its tag lets onClick's delBtnId case decide which action
                // to take.
                delBtn.setText(answerComment.getUserid() == currentUserId ? R.string.delete : R.string.reply);
                delBtn.setVisibility(View.VISIBLE);
                delBtn.setTag(answerComment);
                delBtn.setOnClickListener(this);

                commentsListLayout.addView(answerCommentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    // load all answer's comment
    private void loadAnswerCommentList(boolean isLoadDialog) {
        // With isLoadDialog false a load always starts. With true it is skipped only while an
        // existing dialog is still showing, which stops a duplicate fetch while one is in flight.
        // Save and delete pass false so they always refresh.
        if (!isLoadDialog || null == dataDownloadDialog || (isLoadDialog && !dataDownloadDialog.isShowing())) {
            dataDownloadDialog = new DataDownloadDialog(this, true);
            dataDownloadDialog.setMessage(R.string.data_loading);
            dataDownloadDialog.show();
            // The request task is attached to the dialog and keyed by the answer id, so
            // knowQuestionAnswer must already be set at this point.
            dataDownloadDialog.addAsyncTask(communication.getAnswerCommentList(new MyCallBack<List<AnswerComment>>() {
                @Override
                public void onCall(List<AnswerComment> answerCommentList) {
                    // The dialog is dismissed before the rows are rebuilt. The error and cancel
                    // paths below also dismiss it, then defer to the base handling and leave the
                    // previous list on screen.
                    if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
                        dataDownloadDialog.cancel();
                    }
                    loadAnswerCommentsView(answerCommentList);
                }

                @Override
                public void onError(Throwable ex) {
                    if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
                        dataDownloadDialog.cancel();
                    }
                    super.onError(ex);
                }

                @Override
                public void onCanceled(String requestUrl) {
                    if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
                        dataDownloadDialog.cancel();
                    }
                    super.onCanceled(requestUrl);
                }
            }, knowQuestionAnswer.getId()));
        }
    }

    // Reuses the diary screen layout: the diary content text is hidden and the answer content text
    // is shown in its place.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_diary_activity);

        layoutInflater = LayoutInflater.from(this);

        findViewById(R.id.getBackBtnId).setOnClickListener(this);

        headTextView = (TextView) findViewById(R.id.headTextViewId);
        headTextView.setText(R.string.all_comment);

        userHeadImageView = (ImageView) findViewById(R.id.userHeadImageViewId);
        userNameTextView = (TextView) findViewById(R.id.userNameTextViewId);
        answerTimeTextView = (TextView) findViewById(R.id.diaryTimeTextViewId);

        answerContentText = (TextView) findViewById(R.id.diaryCommentContentTextId);
        answerContentText.setVisibility(View.VISIBLE);
        findViewById(R.id.diaryContentTextViewId).setVisibility(View.GONE);

        commentsListLayout = (LinearLayout) findViewById(R.id.commentsListLayoutId);
        commentPromitBtn = (TextView) findViewById(R.id.commentPromitBtnId);
        commentPromitBtn.setText(R.string.answerCommentPromit);
        commentLayout = (LinearLayout) findViewById(R.id.commentLayoutId);
        commentEditText = (EditText) findViewById(R.id.commentEditTextId);

        // Read before either branch below, so that the "me" comparisons in the header and in the
        // rows see the current user.
        currentUserId = getUserId_2();

        // A positive id means the answer is fetched from the server. Otherwise the intent must
        // carry the answer as ENTITY_INFO and the question text as ENTITY_NAME, since that branch
        // dereferences them directly.
        final long knowQueAnsId = getIntent().getLongExtra("ENTITY_ID", 0);
        if (knowQueAnsId > 0) {
            communication.enterKnowQueAnswerDetail(new MyCallBack<KnowQueAnswerDetail>() {
                @Override
                public void onCall(KnowQueAnswerDetail knowQueAnsDetail) {
                    // Builds the answer from the detail response, taking the id from the intent
                    // extra rather than from the response, so later comment calls use the id this
                    // screen was opened with.
                    knowQuestionAnswer = new KnowQuestionAnswer();
                    questionContent = knowQueAnsDetail.getQuestion().getReplytext();
                    knowQuestionAnswer.setId(knowQueAnsId);
                    knowQuestionAnswer.setUserid(knowQueAnsDetail.getUserid());
                    knowQuestionAnswer.setUsername(knowQueAnsDetail.getUsername());
                    knowQuestionAnswer.setUserimg(knowQueAnsDetail.getUserimg());
                    knowQuestionAnswer.setCreateDateFormat(knowQueAnsDetail.getCreatedate());
                    knowQuestionAnswer.setText(knowQueAnsDetail.getText());

                    userHeadImageView.setTag(new User(knowQuestionAnswer.getUserid(),
                            knowQuestionAnswer.getUsername()));
                    userHeadImageView.setOnClickListener(QuesAnswerCommentsActivity.this);
                    if (!StringUtil.isEmpty(knowQuestionAnswer.getUserimg())) {
                        ImageProcessUtil.displayUserHeadImage(knowQuestionAnswer.getUserimg(),
                                knowQuestionAnswer.getUserid(), userHeadImageView);
                    } else {
                        userHeadImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0));
                    }
                    // Name line as HTML: the "me" string or the user name, a non-breaking space,
                    // then the answer label in gray.
                    String userNameText = new StringBuilder(String.valueOf(knowQuestionAnswer.getUserid() == currentUserId ?
                            StringUtil.getText(R.string.i) : StringUtil.replaceNullToHg(knowQuestionAnswer.getUsername())))
                            .append("&nbsp;")
                            .append("<font color='#666666'>").append(StringUtil.getText(R.string.answerL)).append("</font>")
                            .toString();
                    ViewProcessUtil.setHtmlText(userNameTextView, userNameText);
                    answerTimeTextView.setText(StringUtil.replaceNullToHg(
                            knowQuestionAnswer.getCreateDateFormat()));

                    // Body as HTML: the ask label plus the question, a blank line, then the answer
                    // label and answer text in gray.
                    String answerContent = new StringBuilder(String.valueOf(StringUtil.getText(R.string.askLabel)))
                            .append(questionContent).append("<br/><br/>")
                            .append("<font color='#666666'>").append(StringUtil.getText(R.string.answerL)).append(StringUtil.replaceNullToHg(
                                    knowQuestionAnswer.getText())).append("</font>")
                            .toString();
                    ViewProcessUtil.setHtmlText(answerContentText, answerContent);
                    // The comments are loaded only here, after the header data exists, because the
                    // load needs knowQuestionAnswer's id.
                    loadAnswerCommentList(true);
                }

                @Override
                public void onError(Throwable ex) {
                    super.onError(ex);
                }

                @Override
                public void onCanceled(String requestUrl) {
                    super.onCanceled(requestUrl);
                }
            }, 0, knowQueAnsId);
        } else {
            // Renders the header exactly as the server branch does; a change to either rendering
            // has to be made in both to keep the two entry paths looking the same.
            knowQuestionAnswer = (KnowQuestionAnswer) getIntent().getSerializableExtra("ENTITY_INFO");
            questionContent = getIntent().getStringExtra("ENTITY_NAME");

            userHeadImageView.setTag(new User(knowQuestionAnswer.getUserid(),
                    knowQuestionAnswer.getUsername()));
            userHeadImageView.setOnClickListener(this);
            if (!StringUtil.isEmpty(knowQuestionAnswer.getUserimg())) {
                ImageProcessUtil.displayUserHeadImage(knowQuestionAnswer.getUserimg(),
                        knowQuestionAnswer.getUserid(), userHeadImageView);
            } else {
                userHeadImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0));
            }
            String userNameText = new StringBuilder(String.valueOf(knowQuestionAnswer.getUserid() == currentUserId ?
                    StringUtil.getText(R.string.i) :
                    StringUtil.replaceNullToHg(knowQuestionAnswer.getUsername())))
                    .append("&nbsp;")
                    .append("<font color='#666666'>").append(StringUtil.getText(R.string.answerL)).append("</font>")
                    .toString();
            ViewProcessUtil.setHtmlText(userNameTextView, userNameText);
            answerTimeTextView.setText(StringUtil.replaceNullToHg(
                    knowQuestionAnswer.getCreateDateFormat()));

            String answerContent = new StringBuilder(String.valueOf(StringUtil.getText(R.string.askLabel)))
                    .append(questionContent).append("<br/><br/>")
                    .append("<font color='#666666'>").append(StringUtil.getText(R.string.answerL)).append(StringUtil.replaceNullToHg(
                                    knowQuestionAnswer.getText())).append("</font>")
                    .toString();
            ViewProcessUtil.setHtmlText(answerContentText, answerContent);
            // The answer is already in hand from the intent, so the comments load immediately.
            loadAnswerCommentList(true);
        }
    }

    // Dispatches on view id. Header and row avatars share one id and both carry a User tag, so the
    // last case serves both.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getBackBtnId:
                finish();
                break;
            // Opens the composer for a top-level comment; tagging the edit text with the answer
            // tells the send case which toast to show later.
            case R.id.commentPromitBtnId:
                commentPromitBtn.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);

                commentEditText.requestFocus();
                commentEditText.setHint(R.string.answerCommentPromit);
                commentEditText.setText("");
                commentEditText.setTag(knowQuestionAnswer);
                showKeyboard(null);
                break;
            // Closes the composer and clears the tag, so a later send cannot reuse a stale target.
            case R.id.cancelBtnId:
                hidKeyboard();
                commentPromitBtn.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.GONE);
                commentEditText.setText("");
                commentEditText.setTag(null);
                break;
            case R.id.sendCommentBtnId:
                // The tag set by the compose or reply case selects the target; a missing or
                // unexpected tag only shows an unknown-error toast.
                final Object tag = commentEditText.getTag();
                if (tag != null && (tag instanceof KnowQuestionAnswer || tag instanceof AnswerComment)) {
                    String commentsContent = commentEditText.getText().toString().trim();
                    // A reply left as its prefilled prefix, which is also the hint, counts as empty.
                    if (StringUtil.isEmpty(commentsContent) || (tag instanceof AnswerComment
                            && commentsContent.equals(commentEditText.getHint().toString().trim()))) {
                        if (tag instanceof KnowQuestionAnswer) {
                            ShowText.showToast(R.string.pleaseEnterComments);
                        } else if (tag instanceof AnswerComment) {
                            ShowText.showToast(R.string.pleaseEnterComments);
                        }
                    } else {
                        // Comments and replies go through the same call with the answer id and the
                        // trimmed text. A reply is marked only by its "Reply name：" prefix inside
                        // that text; the replied-to comment's id is not sent.
                        communication.saveAnswerComment(new MyCallBack<ResponseResult>() {
                            @Override
                            public void onCall(ResponseResult responseResult) {
                                // On success the list is reloaded bypassing the dialog guard, and
                                // the composer is reset to its closed state. The toast says "sent"
                                // for a comment and "replied" for a reply, based on the captured
                                // tag.
                                if (responseResult.isSucceed()) {
                                    hidKeyboard();
                                    loadAnswerCommentList(false);
                                    commentEditText.setText("");
                                    commentEditText.setTag(null);
                                    commentPromitBtn.setVisibility(View.VISIBLE);
                                    commentLayout.setVisibility(View.GONE);
                                    ShowText.showToast(tag instanceof KnowQuestionAnswer ?
                                            R.string.commentsSended : R.string.replyed);
                                } else {
                                    ShowText.showToast(responseResult.getMsg());
                                }
                            }
                        }, knowQuestionAnswer.getId(), commentsContent);
                    }
                } else {
                    ShowText.showToast(R.string.un_know_error);
                }
                break;
            case R.id.delBtnId:
                // The tag is the comment set on the row's button in loadAnswerCommentsView.
                final AnswerComment answerComment = (AnswerComment) v.getTag();
                // Own comment: a confirmation dialog comes first, then the delete by comment id;
                // the list reloads only when the server reports success, otherwise its message is
                // shown.
                if (answerComment.getUserid() == currentUserId) {
                    new BaseAlertDialog(this, true, 0).setMessage(R.string.deletePromit)
                            .setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(Button v) {
                                    communication.deleteAnswerComment(new MyCallBack<ResponseResult>() {
                                        @Override
                                        public void onCall(ResponseResult responseResult) {
                                            if (responseResult.isSucceed()) {
                                                loadAnswerCommentList(false);
                                                ShowText.showToast(R.string.deleted);
                                            } else {
                                                ShowText.showToast(responseResult.getMsg());
                                            }
                                        }
                                    }, answerComment.getId());
                                }
                            }).setCancelButton(R.string.cancel, null).show();
                } else {
                    // Another user's comment: opens the composer with "Reply name：" as both hint
                    // and text, cursor at the end, and the comment as tag. For a null name the
                    // text uses replaceNullToHg's placeholder, and the send case treats text equal
                    // to this hint as empty.
                    commentPromitBtn.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);

                    commentEditText.requestFocus();
                    String replyPromitText = new StringBuilder(String.valueOf(StringUtil.getText(R.string.reply)))
                            .append(" ").append(StringUtil.replaceNullToHg(answerComment.getUsername())).append("：").toString();
                    commentEditText.setHint(replyPromitText);
                    commentEditText.setText(replyPromitText);
                    commentEditText.setSelection(replyPromitText.length());
                    commentEditText.setTag(answerComment);
                    showKeyboard(null);
                }
                break;
            // The tag is a User built from an id and a name, set either in onCreate for the answer
            // author or per row for a commenter.
            case R.id.userHeadImageViewId:
                IntentUtil.jumpToPersonalCenterActivity(this, (User) v.getTag());
                break;
        }
    }
}
