/*
 * A comment or reply by one user that names the user it answers and carries its own replyList of
 * the same type, so replies form a tree of any depth. CommentInfo uses it for the replies under a
 * resource comment.
 */
package com.calledor.lms.client.entity.resourse;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.ArrayElement;

/**
 * Comment or reply on a diary or a resource comment.
 */
public class ReplyInfo extends IdEntity {

	private static final long serialVersionUID = 1L;

	private long userid;
	private String username;
	private String userimg;
	private String createtime;
	private String replytext;
	/**
	 * Zero, the long default, when the JSON carries no such key.
	 */
	private long replyuserid;	// 被回复人id
	private String replyusername;	// 被回复人名称
	/**
	 * Set by the server for each reply separately, so one tree can mix entries that may be deleted
	 * and entries that may not.
	 */
	private boolean allowDelete;
	/**
	 * The element type is ReplyInfo itself, which lets JsonUtil fill nested replies level by
	 * level; an absent key leaves the array null.
	 */
	@ArrayElement(type = ReplyInfo.class)
	private ReplyInfo[] replyList;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getReplytext() {
		return replytext;
	}

	public void setReplytext(String replytext) {
		this.replytext = replytext;
	}

	public long getReplyuserid() {
		return replyuserid;
	}

	public void setReplyuserid(long replyuserid) {
		this.replyuserid = replyuserid;
	}

	public String getReplyusername() {
		return replyusername;
	}

	public void setReplyusername(String replyusername) {
		this.replyusername = replyusername;
	}

	public boolean isAllowDelete() {
		return allowDelete;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	public ReplyInfo[] getReplyList() {
		return replyList;
	}

	public void setReplyList(ReplyInfo[] replyList) {
		this.replyList = replyList;
	}
}
