/*
 * A comment on a resource together with its replies, as the server returns it: author, time, text,
 * the resource's name and type, and whether the current user may delete it. Replies are ReplyInfo
 * objects, which can nest further replies of their own.
 */
package com.calledor.lms.client.entity.resourse;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.ArrayElement;

/**
 * Comment on a resource, with its replies.
 */
public class CommentInfo extends IdEntity {

	private static final long serialVersionUID = 1L;

	private long userid;
	private String username;
	private String userimg;
	private String createtime;
	/**
	 * The comment's own text, under the same field name that ReplyInfo uses for a reply.
	 */
	private String replytext;
	private String resname;	// 资源名称
	private String restype;	// 资源类型 (cssname)
	/**
	 * Comes from the server for each comment; nothing here works it out.
	 */
	private boolean allowDelete;
	/**
	 * Element type for JsonUtil. The array stays null when the key is absent, since nothing here
	 * initialises it.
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

	public String getResname() {
		return resname;
	}

	public void setResname(String resname) {
		this.resname = resname;
	}

	public String getRestype() {
		return restype;
	}

	public void setRestype(String restype) {
		this.restype = restype;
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
