/*
 * Shows a single resource comment with its replies, and lets the user reply to the comment or to a
 * reply, or delete a reply the server marks deletable. onCreate binds the views and calls
 * reloadCommentDetail, which asks communication.enterComment for the comment and fills the header
 * and one inflated row per reply in its callback. Avatar downloads started there are kept in
 * asynDownloadTaskList so a reload or onDestroy can cancel them. The replyUserId field is set
 * whenever the input panel is opened and is read when the reply is submitted. A successful submit
 * or delete calls reloadCommentDetail again to rebuild the page.
 */
package com.calledor.lms.client.activity.resourse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.AdvancedScrollView;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import com.calledor.lms.client.entity.resourse.CommentInfo;
import com.calledor.lms.client.entity.resourse.ReplyInfo;
import com.calledor.lms.client.entity.resourse.ResourseInfo;
import com.calledor.lms.client.entity.userinfo.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源的评论详情页
 */
@SuppressLint("InflateParams")
public class ResourceCommentActivity extends LearnMateActivity implements
                View.OnClickListener,
                AdvancedScrollView.OnScrollItemClickListener {
    /**
     * Spacing value from BaseApplication.getWidth(13f), used only as the bottom margin under each
     * inflated reply row.
     */
    private final int dp_13 = BaseApplication.getWidth(13f);

    /**
     * Every avatar download started on this page, so cancelAllAsynDownloadTask can stop them when
     * rows are rebuilt and when the activity is destroyed.
     */
    private final List<AsynDownloadTask> asynDownloadTaskList = new ArrayList<AsynDownloadTask>();
    /**
     * Loading dialog for the current detail request; while it is showing, reloadCommentDetail
     * starts no second request.
     */
    private DataDownloadDialog dataDownloadDialog;

    private LayoutInflater layoutInflater;
    /**
     * commentId identifies the comment to load and reply to; replyUserId is the user the next
     * submitted reply targets, set by whichever action opened the input panel.
     */
    private long commentId, replyUserId;
    private ImageButton getBackBtn;
    /**
     * Last loaded comment, or null before the first load and after a load that returned null;
     * while null, the bottom input button does nothing.
     */
    private CommentInfo comment;

    /**
     * Full-screen overlay that holds the reply input; clicking it outside the input closes the
     * panel.
     */
    private RelativeLayout commentWindowLayout;
    private LinearLayout commentContentLayout;
    private ImageButton resourceCommentInput;
    private ImageButton commentCommitBtn;
    private TextView headTextView;

    private AdvancedScrollView advancedScrollView;
    private LinearLayout commentReplyListLayout;
    private ImageView commentUserHeadImage, commentEntityTypeImage;
    private TextView commentUserNameText, commentTimeText, replyCountText,
                    commentContentTextView, commentEntityTitleText,
                    commentReplyTitleText;
    private EditText commentEditText;

    /**
     * Binds the layout views, wires click and scroll-item listeners to this activity, and starts
     * the first load. The comment id comes from the "ENTITY_ID" intent extra and falls back to 0
     * when the extra is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail);
        this.commentId = getIntent().getLongExtra("ENTITY_ID", 0);
        this.layoutInflater = LayoutInflater.from(this);

        headTextView = (TextView) findViewById(R.id.headTextViewId);
        headTextView.setText(R.string.commentDetail);
        getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
        getBackBtn.setOnClickListener(this);

        this.commentUserHeadImage = (ImageView) findViewById(R.id.commentUserHeadImageId);
        this.commentUserNameText = (TextView) findViewById(R.id.commentUserNameTextId);
        this.commentTimeText = (TextView) findViewById(R.id.commentTimeTextId);
        this.replyCountText = (TextView) findViewById(R.id.replyCountTextId);
        this.commentContentTextView = (TextView) findViewById(R.id.commentContentTextViewId);
        this.commentEntityTypeImage = (ImageView) findViewById(R.id.commentEntityTypeImageId);
        this.commentEntityTitleText = (TextView) findViewById(R.id.commentEntityTitleTextId);
        this.commentReplyTitleText = (TextView) findViewById(R.id.commentReplyTitleTextId);
        this.commentReplyListLayout = (LinearLayout) findViewById(R.id.commentReplyListLayoutId);

        advancedScrollView = (AdvancedScrollView) findViewById(R.id.advancedScrollViewId);
        // The press-down colour and the item click listener let reply rows react to taps through
        // onScrollItemClick; each row registers the scroll view as its touch listener later, in
        // the load callback.
        advancedScrollView.setViewPressDownResId(R.color.content_bg_2);
        advancedScrollView.setOnScrollItemClickListener(this);

        resourceCommentInput = (ImageButton) findViewById(R.id.resourceCommentInputId);
        resourceCommentInput.setOnClickListener(this);

        commentWindowLayout = (RelativeLayout) findViewById(R.id.commentWindowLayoutId);
        // Clicks on the overlay land in onClick's close branch, which hides the keyboard and
        // slides the panel out.
        commentWindowLayout.setOnClickListener(this);
        commentContentLayout = (LinearLayout) findViewById(R.id.commentContentLayoutId);
        commentEditText = (EditText) findViewById(R.id.commentEditTextId);
        commentCommitBtn = (ImageButton) findViewById(R.id.commentCommitBtnId);
        commentCommitBtn.setOnClickListener(this);

        // The first load runs here; submit and delete callbacks repeat it to show fresh data.
        reloadCommentDetail();
    }

    // 评论详情数据加载
    private void reloadCommentDetail() {
        // A second request is started only when no loading dialog is showing, so repeated triggers
        // during a pending load are ignored.
        if (dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
            dataDownloadDialog = new DataDownloadDialog(this, true);
            dataDownloadDialog.show();

            // The request returned by enterComment is handed to the dialog, which ties the pending
            // call to the dialog's lifetime; the callbacks below dismiss the dialog on success,
            // error and cancel.
            dataDownloadDialog.addAsyncTask(communication.enterComment(new MyCallBack<CommentInfo>() {
                @Override
                public void onCall(CommentInfo commentInfo) {
                    if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
                        dataDownloadDialog.cancel();
                    }
                    // The result is stored before the null check, so a null response also clears
                    // comment and disables the reply input button.
                    comment = commentInfo;
                    if (commentInfo == null) {
                        return;
                    }
                    // 用户头像下载
                    String userImgDownloadUrl = commentInfo.getUserimg();
                    if (!StringUtil.isEmpty(userImgDownloadUrl)) {
                        // Local cache path: the folder from getFolderMainPath for
                        // USER_PHOTO_FOLDER plus the user id, followed by the URL's last segment.
                        // For "/upload/head/a.jpg", lastIndexOf("/") is 12 and the name is
                        // "a.jpg"; a URL with no slash gives -1, so the whole string is used.
                        String fileSavedPath = new StringBuffer(getFolderMainPath(new StringBuilder().append(
                                        Constants.USER_PHOTO_FOLDER)
                                        .append(File.separator).append(commentInfo.getUserid()).toString()))
                                        .append(userImgDownloadUrl
                                                        .substring(userImgDownloadUrl.lastIndexOf("/") + 1))
                                        .toString();

                        // Absolute http or https URLs are used as given; any other value is
                        // treated as server-relative and prefixed with
                        // communication.getServerMainUrl().
                        AsynDownloadTask asynDownloadTask = new AsynDownloadTask(
                                        userImgDownloadUrl.startsWith("http://") || userImgDownloadUrl.startsWith("https://") ? userImgDownloadUrl
                                                        : new StringBuilder().append(communication.getServerMainUrl())
                                                        .append(userImgDownloadUrl).toString(),
                                        null,
                                        null, fileSavedPath, true, new CommentImgDownloadedCallBack(commentUserHeadImage));
                        // The task is recorded before it starts so a later
                        // cancelAllAsynDownloadTask can reach it; each task runs on a
                        // SerialExecutor created just for it.
                        asynDownloadTaskList.add(asynDownloadTask);
                        asynDownloadTask.executeOnExecutor(new SerialExecutor());
                    }
                    commentUserNameText.setText(commentInfo.getUsername());
                    commentTimeText.setText(commentInfo.getCreatetime());
                    // A null reply array counts as zero replies.
                    replyCountText
                                    .setText(String.valueOf(commentInfo.getReplyList() == null ? 0 : commentInfo
                                                    .getReplyList().length));
                    commentContentTextView.setText(commentInfo.getReplytext());
                    commentEntityTypeImage.setBackgroundResource(ResourseInfo.getResourseImgResId(commentInfo
                                    .getRestype()));
                    commentEntityTitleText.setText(commentInfo.getResname());

                    // The array is copied into a list so the empty check and loop below handle
                    // null and zero-length arrays the same way.
                    List<ReplyInfo> replyList = new ArrayList<ReplyInfo>();
                    ReplyInfo[] replys = commentInfo.getReplyList();
                    if (replys != null && replys.length > 0) {
                        for (ReplyInfo reply : replys)
                            replyList.add(reply);
                    }
                    // Rows from an earlier load are removed before the list is rebuilt, and every
                    // task tracked so far, including any started above in this callback, is
                    // cancelled and dropped from the list.
                    if (commentReplyListLayout.getChildCount() > 0) {
                        cancelAllAsynDownloadTask();
                        commentReplyListLayout.removeAllViews();
                    }
                    if (!ListUtil.isEmpty(replyList)) {
                        commentReplyTitleText.setVisibility(View.VISIBLE);
                        for (ReplyInfo reply : replyList) {
                            LinearLayout commentReplyLayout = (LinearLayout) layoutInflater.inflate(
                                            R.layout.comment_info, null, false);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The margin must be set on fresh LayoutParams because the row is
                            // inflated with no parent, so the layout's own root parameters are not
                            // applied.
                            lp.bottomMargin = dp_13;
                            commentReplyListLayout.addView(commentReplyLayout, lp);

                            // The ReplyInfo tag is what onScrollItemClick reads to decide between
                            // deleting and replying.
                            commentReplyLayout.setTag(reply);
                            // Touches are routed to the scroll view, which applies the pressed
                            // colour and reports taps through onScrollItemClick.
                            commentReplyLayout.setOnTouchListener(advancedScrollView);
                            ImageView userHeadPortraitImageView = (ImageView) commentReplyLayout
                                            .findViewById(R.id.commentUserHeadImageId);
                            // The User tag is what onClick passes to the personal-centre screen
                            // when this avatar is tapped.
                            userHeadPortraitImageView.setTag(new User(reply.getUserid(), reply.getUsername()));
                            userHeadPortraitImageView.setOnClickListener(ResourceCommentActivity.this);
                            // A rounded default portrait is shown at once; a finished download
                            // replaces it through CommentImgDownloadedCallBack.
                            userHeadPortraitImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory
                                            .decodeResource(getResources(), R.drawable.user_head_portrait),
                                            0.08f));
                            // 用户头像下载
                            String replyUserImgDownloadUrl = reply.getUserimg();
                            if (!StringUtil.isEmpty(replyUserImgDownloadUrl)) {
                                // Same cache-path and URL rules as the comment author's avatar,
                                // keyed by the reply author's id.
                                String fileSavedPath = new StringBuffer(getFolderMainPath(new StringBuilder().append(
                                                Constants.USER_PHOTO_FOLDER)
                                                .append(File.separator).append(reply.getUserid()).toString()))
                                                .append(replyUserImgDownloadUrl
                                                                .substring(replyUserImgDownloadUrl.lastIndexOf("/") + 1))
                                                .toString();

                                AsynDownloadTask asynDownloadTask = new AsynDownloadTask(
                                                replyUserImgDownloadUrl.startsWith("http://") || replyUserImgDownloadUrl.startsWith("https://") ? replyUserImgDownloadUrl
                                                                : new StringBuilder().append(communication.getServerMainUrl())
                                                                .append(replyUserImgDownloadUrl).toString(), null,
                                                null, fileSavedPath, true, new CommentImgDownloadedCallBack(
                                                                userHeadPortraitImageView));
                                asynDownloadTaskList.add(asynDownloadTask);
                                asynDownloadTask.executeOnExecutor(new SerialExecutor());
                            }

                            TextView commentUserNameText = (TextView) commentReplyLayout
                                            .findViewById(R.id.commentUserNameTextId);
                            commentUserNameText.setText(reply.getUsername());

                            TextView commentTimeText = (TextView) commentReplyLayout
                                            .findViewById(R.id.commentTimeTextId);
                            commentTimeText.setText(reply.getCreatetime());

                            TextView commentContentTextView = (TextView) commentReplyLayout
                                            .findViewById(R.id.commentContentTextViewId);
                            // The "@name: " prefix is added only when the reply targets a third
                            // user. With the comment by user 5 and this reply by user 7: a target
                            // of 9 gives "@name: text", while a target of 5, 7 or 0 shows the
                            // plain text.
                            if (reply.getReplyuserid() > 0 && reply.getUserid() != reply.getReplyuserid()
                                            && reply.getReplyuserid() != commentInfo.getUserid()) {// 回复回复
                                commentContentTextView.setText("@" + reply.getReplyusername() + ": "
                                                + reply.getReplytext());
                            } else {// 直接回复
                                commentContentTextView.setText(reply.getReplytext());
                            }

                            // The reply-message and reply-count views of the shared row layout are
                            // hidden, because a reply row has neither.
                            commentReplyLayout.findViewById(R.id.replyMsgTextId).setVisibility(View.GONE);
                            commentReplyLayout.findViewById(R.id.replyCountTextId).setVisibility(View.GONE);
                            // The delete button is made visible only for replies the server marks
                            // deletable; any other row keeps the button's default visibility from
                            // the layout.
                            if (reply.isAllowDelete()) {
                                commentReplyLayout.findViewById(R.id.delCommentBtnId).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
                        dataDownloadDialog.cancel();
                    }
                    // After the dialog is closed, the base callback handles the error.
                    super.onError(t);
                }

                @Override
                public void onCanceled(String entityName) {
                    if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
                        dataDownloadDialog.cancel();
                    }
                    super.onCanceled(entityName);
                }
            }, commentId));
        }
    }

    // 取消所有的异步下载任务
    private void cancelAllAsynDownloadTask() {
        // Only tasks that are not cancelled, whose AsyncTask status is RUNNING and whose
        // isRunning() is true get cancel(true), which may interrupt the worker. The list is
        // emptied whenever it was non-empty, so finished tasks are dropped too.
        if (!ListUtil.isEmpty(asynDownloadTaskList)) {
            for (AsynDownloadTask asynDownloadTask : asynDownloadTaskList) {
                if (asynDownloadTask != null && !asynDownloadTask.isCancelled()
                                && asynDownloadTask.getStatus() == AsyncTask.Status.RUNNING && asynDownloadTask.isRunning()) {
                    asynDownloadTask.cancel(true);
                }
            }
            asynDownloadTaskList.clear();
        }
    }

    @Override
    protected void onDestroy() {
        // Downloads are cancelled first so that no completion callback targets views of a
        // destroyed activity.
        cancelAllAsynDownloadTask();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Handles the back button, opening and closing the input panel, submitting a reply, and
        // taps on reply avatars.
        final int vId = v.getId();
        if (vId == R.id.getBackBtnId) {// 返回
            finish();
        } else if (vId == R.id.resourceCommentInputId) {// 弹出评论输入框
            if (comment != null) {// 回复评论者
                // Opening from the bottom input button always targets the comment author.
                replyUserId = comment.getUserid();
                commentWindowLayout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Focus and the soft keyboard are requested only once the slide-in ends,
                        // so the keyboard does not appear over a panel that is still moving.
                        commentEditText.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) commentEditText.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(commentEditText, 0);
                    }
                });
                commentContentLayout.startAnimation(anim);
            }
        } else if (vId == R.id.commentWindowLayoutId) {// 关闭评论输入框
            // The keyboard is hidden first; the overlay is set to GONE only when the slide-out
            // ends, so the animation stays visible.
            hiddenKeyboard();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    commentWindowLayout.setVisibility(View.GONE);
                }
            });
            commentContentLayout.startAnimation(anim);
        } else if (vId == R.id.commentCommitBtnId) {// 提交回复内容
            // Text is trimmed, so input made only of whitespace counts as empty and triggers the
            // "input reply" toast instead of a request.
            final String text = commentEditText.getText().toString().trim();
            if (StringUtil.isEmpty(text))
                ShowText.showToast(R.string.inputReply);
            else {
                communication.saveCommentReply(new MyCallBack<ResponseResult>() {
                    @Override
                    public void onCall(ResponseResult responseResult) {
                        ShowText.showToast(responseResult.getMsg());
                        if (responseResult.isSucceed()) {
                            hiddenKeyboard();
                            // Passing the overlay to onClick reuses the close branch to slide the
                            // panel out.
                            onClick(commentWindowLayout);
                            commentEditText.setText("");
                            // The input is cleared and the page reloaded so the new reply shows
                            // up; on failure the text stays for another try.
                            reloadCommentDetail();
                        }
                    }
                }, this.commentId, text, replyUserId);
            }
        } else if (vId == R.id.commentUserHeadImageId) {// 点击了用户头像，进入用户个人空间
            // Only reply-row avatars get this listener and a User tag; the header avatar sets no
            // listener in this class.
            IntentUtil.jumpToPersonalCenterActivity(this, (User) v.getTag());
        }
    }

    // 点击回复项：删除我的回复或回复他人
    @Override
    public void onScrollItemClick(View itemView) {
        // Only views tagged with a ReplyInfo, which means the reply rows built in
        // reloadCommentDetail, are handled; the instanceof check also rejects a null tag.
        if (itemView.getTag() != null && itemView.getTag() instanceof ReplyInfo) {
            final ReplyInfo replyInfo = (ReplyInfo) itemView.getTag();
            if (replyInfo.isAllowDelete()) {// 删除我的回复
                // Deletion goes through a confirmation dialog; the server call runs only on the
                // sure button, and a successful result reloads the list.
                new BaseAlertDialog(this, false)
                                .setMessage(R.string.confirmDeleteReply)
                                .setSureButton(R.string.ok,	new BaseAlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Button button) {
                                        communication.deleteCommentReply(new MyCallBack<ResponseResult>() {
                                            @Override
                                            public void onCall(ResponseResult responseResult) {
                                                ShowText.showToast(responseResult.getMsg());
                                                if (responseResult.isSucceed()) {
                                                    reloadCommentDetail();
                                                }
                                            }
                                        }, replyInfo.getId());
                                    }
                                }).setCancelButton(R.string.cancel, null).show();
            } else {// 回复他人
                // Replying to another user's reply sets that reply's author as the target, then
                // opens the panel the same way the bottom input button does.
                replyUserId = replyInfo.getUserid();
                commentWindowLayout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        commentEditText.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) commentEditText.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(commentEditText, 0);
                    }
                });
                commentContentLayout.startAnimation(anim);
            }
        }
    }

    // 评论用户头像下载完成回调
    private final class CommentImgDownloadedCallBack extends AsynDownloadTask.DownloadedCallBack {
        /**
         * Target view for the downloaded bitmap. It may belong to a row that a later reload has
         * already removed.
         */
        private ImageView userImgView;

        public CommentImgDownloadedCallBack(ImageView userImgView) {
            this.userImgView = userImgView;
        }

        /**
         * A failed download leaves the placeholder portrait in place.
         */
        @Override
        public void onError(Throwable t, String downloadCode, String downloadUrl, String fileSavedPath) {
        }

        @Override
        public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
            // A view with no parent has been removed from the layout, for example by a reload, so
            // nothing is decoded for it.
            if (userImgView.getParent() != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Two-pass decode: the first pass reads only the image bounds, and
                // IntentUtil.computeSampleSize derives a sample size from them with a 128*128 =
                // 16384 pixel limit before the full decode.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileSavedPath, opts);
                opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1, 128 * 128);
                opts.inJustDecodeBounds = false;
                // If decoding runs out of memory, the error is swallowed and the placeholder
                // stays; downloaded images get corner factor 0f, unlike the 0.08f placeholder.
                try {
                    userImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(
                                    BitmapFactory.decodeFile(fileSavedPath, opts), 0f));
                } catch (OutOfMemoryError e) {
                }
            }
        }
    }

}
