/*
 * Shows one comment on a diary entry with its replies, and lets the user reply to that comment or
 * delete replies they are allowed to delete. onCreate reads the diary id, the diary text and the
 * serialized comment from the intent, binds the views, then loadCommentDetial fills the header and
 * calls loadCommentsReplyView to rebuild the reply rows. After a successful reply or delete,
 * reloadCommentDetial fetches the whole diary again, finds the comment with the same id, replaces
 * the comment and diaryContent fields and renders again. The comment field and currentUserId are
 * shared by all these steps.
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

import com.calledor.lms.client.Constants;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.resourse.ReplyInfo;
import com.calledor.lms.client.entity.userinfo.Diary;
import com.calledor.lms.client.entity.userinfo.User;
import com.calledor.lms.client.util.ImageProcessUtil;
import com.calledor.lms.client.util.ViewProcessUtil;

/**
 * InflateParams is suppressed because reply rows are inflated with a null root, and their layout
 * params are given at addView.
 */
@SuppressLint({"NewApi", "ResourceAsColor", "InflateParams" })
public class DiaryCommentsDetailActivity extends LearnMateActivity implements View.OnClickListener
{
    // Header title; its text is HTML that includes the reply count.
    private TextView headTextView;
    // Avatar of the comment's author; the reply rows use the same view id, so one onClick branch
    // serves both.
    private ImageView userHeadImageView;
    private TextView userNameTextView;
    private TextView diaryTimeTextView;
    private TextView diaryCommentContentText;
    private TextView diaryContentTextView;
    // Container rebuilt from scratch on every render, one inflated row per reply.
    private LinearLayout commentsListLayout;
    
    // Prompt shown while the reply input is closed; onClick swaps it with commentLayout so only
    // one of the two is visible after each swap.
    private TextView commentPromitBtn;
    
    // Reply input area, hidden while the prompt is visible.
    private LinearLayout commentLayout;
    private EditText commentEditText;

    private LayoutInflater layoutInflater;
    
    // Diary id from the intent, 0 when the extra is missing; it is used only to fetch the diary
    // again.
    private long diaryId;
    // Diary text shown under the comment, replaced by the diary's entity name after a reload.
    private String diaryContent;
    // The comment on display. Its id is used to match it on reload and as the target of new
    // replies, and a reload replaces the whole object.
    private ReplyInfo comment;
    
    // Read once in onCreate and compared with each author id to show the "me" string instead of a
    // name.
    private long currentUserId;
    
    /* (non-Javadoc)
     * @see com.calledor.lms.client.activity.LearnMateActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Base setup must run before the layout and getUserId_2 are used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_diary_activity);
        
        // Read before any rendering, since every name and label below compares against it.
        currentUserId = getUserId_2();
        
        Intent intent = getIntent();
        // Falls back to 0L when the caller did not pass an id.
        diaryId = intent.getLongExtra(Constants.ENTITY_ID, 0L);
        diaryContent = intent.getStringExtra(Constants.ENTITY_NAME);
        // The caller must pass the comment under ENTITY_INFO; a missing extra gives null, and the
        // first use of comment just below would throw.
        comment = (ReplyInfo)intent.getSerializableExtra(Constants.ENTITY_INFO);
        
        layoutInflater = LayoutInflater.from(this);
        
        findViewById(R.id.getBackBtnId).setOnClickListener(this);
        
        headTextView = (TextView)findViewById(R.id.headTextViewId);
        
        userHeadImageView = (ImageView)findViewById(R.id.userHeadImageViewId);
        // The tag carries the author's id and name so onClick can open that user's personal center
        // without another lookup.
        userHeadImageView.setTag(new User(comment.getUserid(), comment.getUsername()));
        userHeadImageView.setOnClickListener(this);
        
        userNameTextView = (TextView)findViewById(R.id.userNameTextViewId);
        
        diaryTimeTextView = (TextView)findViewById(R.id.diaryTimeTextViewId);
        
        diaryCommentContentText = (TextView)findViewById(R.id.diaryCommentContentTextId);
        // Made visible here because this screen's main text is the comment itself, with the diary
        // text below it.
        diaryCommentContentText.setVisibility(View.VISIBLE);
        
        diaryContentTextView = (TextView)findViewById(R.id.diaryContentTextViewId);
        
        commentsListLayout = (LinearLayout)findViewById(R.id.commentsListLayoutId);
        commentPromitBtn = (TextView)findViewById(R.id.commentPromitBtnId);
        
        // Builds the reply prompt as the "reply" string, then either the "I" string (when the
        // comment's author is the current user) or the author's name with null replaced, then the
        // colon string. For example, with author id 7 and current user 7, the result is reply + I
        // + colon. It is computed once and used as both the prompt label and the input hint.
        String replayWho = StringUtil.getText(R.string.reply, new String[0]) + (comment.getUserid() == currentUserId ? StringUtil.getText(R.string.i, new String[0]) : StringUtil.replaceNullToHg(comment.getUsername())) + 
                                 StringUtil.getText(R.string.mh, new String[0]);
        commentPromitBtn.setText(replayWho);
        commentLayout = (LinearLayout)findViewById(R.id.commentLayoutId);
        
        commentEditText = (EditText)findViewById(R.id.commentEditTextId);
        commentEditText.setHint(replayWho);
        
        // The first render uses only the intent data; no network call is made until a reply or
        // delete succeeds.
        loadCommentDetial();
    }
    
    // Rebuilds the reply rows from the given array; null or empty leaves the list empty.
    private void loadCommentsReplyView(ReplyInfo[] commentsReplyList)
    {
        // Clearing first keeps a reload from appending a second copy of every row.
        if (commentsListLayout.getChildCount() > 0) // 如果有之前的view，就删除
        {
            commentsListLayout.removeAllViews();
        }
        if ((commentsReplyList != null) && (commentsReplyList.length > 0))
        {
            for (ReplyInfo cReply : commentsReplyList)
            {
                // Inflated without a root; width and height are supplied at addView instead.
                LinearLayout commentReplayLayout = (LinearLayout)layoutInflater.inflate(R.layout.diary_comment_info, null, false);

                ImageView userHeadImageView = (ImageView)commentReplayLayout.findViewById(R.id.userHeadImageViewId);
                // Same id and tag scheme as the header avatar, so a tap on any reply avatar opens
                // that author's personal center.
                userHeadImageView.setTag(new User(cReply.getUserid(), cReply.getUsername()));
                userHeadImageView.setOnClickListener(this);
                // A non-empty image value is loaded through the shared helper; otherwise the
                // built-in portrait is shown through the round-rect helper with a 0f argument.
                if (!StringUtil.isEmpty(cReply.getUserimg()))
                {// 有头像，显示头像
                    ImageProcessUtil.displayUserHeadImage(cReply.getUserimg(), cReply.getUserid(), userHeadImageView);
                } else
                {// 没头像
                    userHeadImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0f));
                }
                
                // 用户名称
                TextView userNameTextView = (TextView)commentReplayLayout.findViewById(R.id.userNameTextViewId);
                // Shows the "I" string for the current user's own replies, otherwise the name with
                // null replaced.
                userNameTextView.setText(cReply.getUserid() == currentUserId ? StringUtil.getText(R.string.i, new String[0]) : StringUtil.replaceNullToHg(cReply.getUsername()));
                
                // 发送时间
                TextView commentsTimeTextView = (TextView)commentReplayLayout.findViewById(R.id.commentsTimeTextViewId);
                commentsTimeTextView.setText(StringUtil.replaceNullToHg(cReply.getCreatetime()));
                
                // 评论内容
                TextView replyContentTextView = (TextView)commentReplayLayout.findViewById(R.id.commentsContentTextViewId);
                replyContentTextView.setText(StringUtil.replaceNullToHg(cReply.getReplytext()));
                
                // 回复列表隐藏
                ((LinearLayout)commentReplayLayout.findViewById(R.id.replayListLayoutId).getParent()).setVisibility(View.GONE);
                
                // 查看更多隐藏
                commentReplayLayout.findViewById(R.id.check_replay_count_btn_id).setVisibility(View.GONE);
                
                // 删除按钮
                TextView delBtn = (TextView)commentReplayLayout.findViewById(R.id.delBtnId);
                // The delete button's visibility follows the reply's isAllowDelete flag.
                delBtn.setVisibility(cReply.isAllowDelete() ? View.VISIBLE : View.GONE);
                
                // Tag and listener are set only on deletable replies, so the delete branch in
                // onClick always finds a ReplyInfo tag.
                if (cReply.isAllowDelete())
                {
                    delBtn.setTag(cReply);
                    delBtn.setOnClickListener(this);
                }
                
                // Rows fill the width and wrap their height, and are appended in array order.
                commentsListLayout.addView(commentReplayLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
    
    // Fills the comment header from the current comment and diaryContent fields, then rebuilds the
    // reply list; safe to call again after the fields change.
    private void loadCommentDetial()
    {
        // Appends a colored count after the title; a null reply list counts as 0, so 3 replies
        // shows the title, a space and "3".
        ViewProcessUtil.setHtmlText(headTextView, StringUtil.getText(R.string.comment_detail, new String[0])+"<font color='#1CB177'>&nbsp;"+(comment.getReplyList() == null ? 0 : comment.getReplyList().length)+"</font>");
        // Uses the same avatar rule as the reply rows.
        if (!StringUtil.isEmpty(comment.getUserimg()))
        {// 有头像，显示头像
            ImageProcessUtil.displayUserHeadImage(comment.getUserimg(), comment.getUserid(), userHeadImageView);
        } else
        {// 没头像
            userHeadImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0f));
        }
        // Shows the "I" string when the comment is the user's own.
        userNameTextView.setText(comment.getUserid() == currentUserId ? StringUtil.getText(R.string.i, new String[0]) : StringUtil.replaceNullToHg(comment.getUsername()));
        diaryTimeTextView.setText(StringUtil.replaceNullToHg(comment.getCreatetime()));
        diaryCommentContentText.setText(StringUtil.replaceNullToHg(comment.getReplytext()));
        diaryContentTextView.setText(diaryContent);
        // Rows come from the comment's own reply list, so they always match the header count.
        loadCommentsReplyView(comment.getReplyList());
    }
    
    // Fetches the whole diary and looks for the reply whose id equals the shown comment's id. If
    // that id is not found or the list is empty, nothing changes and the old data stays on screen.
    private void reloadCommentDetial()
    {
        communication.enterDiary(new MyCallBack<Diary>()
        {
            @Override
            public void onCall(Diary obj)
            {
                ReplyInfo[] mReplyList = obj.getReplyList();
                if ((mReplyList != null) && (mReplyList.length > 0))
                {
                    for (ReplyInfo rp : mReplyList)
                    {
                        if (rp.getId() == comment.getId())
                        {
                            // The diary text and the comment are both refreshed from the same
                            // response before rendering.
                            diaryContent = obj.getEntityname();
                            comment = rp;
                            loadCommentDetial();
                            // Stops at the first match; later entries are not checked.
                            return;
                        }
                    }
                }
            }
        }, diaryId);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // Dispatches by view id, so the avatar branch serves both the header avatar and every
        // reply avatar.
        int vId = v.getId();
        if (vId == R.id.getBackBtnId)
        {
            finish();
        } else if (vId == R.id.commentPromitBtnId)
        {
            // Swaps the prompt for the input area, moves focus into the edit text, then calls
            // showKeyboard.
            commentPromitBtn.setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);
            commentEditText.requestFocus();
            
            showKeyboard(null);
        } else if (vId == R.id.sendCommentBtnId)// 发送回复内容
        {
            // Trimmed, so input made only of whitespace counts as empty and sends nothing.
            String replyContent = commentEditText.getText().toString().trim();
            if (StringUtil.isEmpty(replyContent))
            {
                ShowText.showToast(R.string.pleaseEnterReply);
            } else
            {
                // Sends the comment's id, its author's id and the text. On success the input is
                // cleared and closed; on failure the server message is shown and the typed text
                // stays so it can be sent again.
                communication.replayDiaryEvaluation(new MyCallBack<ResponseResult>()
                {
                    @Override
                    public void onCall(ResponseResult responseResult)
                    {
                        if (responseResult.isSucceed())
                        {
                            hiddenKeyboard();
                            
                            // The reload runs asynchronously, so the input resets below before the
                            // new replies appear.
                            reloadCommentDetial();
                            
                            commentEditText.setText("");
                            commentPromitBtn.setVisibility(View.VISIBLE);
                            commentLayout.setVisibility(View.GONE);
                            
                            ShowText.showToast(R.string.replyed);
                        } else
                        {
                            ShowText.showToast(responseResult.getMsg());
                        }
                    }
                }, comment.getId(), comment.getUserid(), replyContent);
            }
        } else if (vId == R.id.cancelBtnId)// 取消回复
        {
            // Closes the input without clearing it, so reopening shows the earlier draft.
            hiddenKeyboard();
            commentPromitBtn.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.GONE);
        } else if (vId == R.id.delBtnId)// 删除
        {
            // The tag was set on the delete button only for deletable replies; its id is sent only
            // after the user confirms in the dialog.
            final ReplyInfo replyInfo = (ReplyInfo)v.getTag();
            new BaseAlertDialog(this, true, 0).setMessage(R.string.deletePromit)
                                              .setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(Button btn)
                                                  {
                                                      communication.deleteDiaryEvaluationReplay(new MyCallBack<ResponseResult>()
                                                      {
                                                          @Override
                                                          public void onCall(ResponseResult responseResult)
                                                          {
                                                              if (responseResult.isSucceed())
                                                              {
                                                                  // Reloading rebuilds the list and count, so the
                                                                  // deleted row disappears only after the fetch
                                                                  // returns.
                                                                  reloadCommentDetial();
                                                                  ShowText.showToast(R.string.deleted);
                                                              } else
                                                              {
                                                                  ShowText.showToast(responseResult.getMsg());
                                                              }
                                                          }
                                                      }, replyInfo.getId());
                                                  }
                                              })
                                              .setCancelButton(R.string.cancel, null)
                                              .show();
        } else if (vId == R.id.userHeadImageViewId)
        {
            // Opens the personal center for the User stored in the avatar's tag.
            IntentUtil.jumpToPersonalCenterActivity(this, (User)v.getTag());
        }
    }
}
