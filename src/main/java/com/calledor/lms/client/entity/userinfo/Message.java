/*
 * A notice for the user with a title, content, time and read flag. It is keyed by msgid rather
 * than by an IdEntity id, and custom carries what the notice points at.
 */
package com.calledor.lms.client.entity.userinfo;

/**
 * Notice sent to the user; custom says what it refers to.
 */
public class Message {

	private long msgid;
	private String title;
	private String content;
	private String createtime;
	/**
	 * Only 1 is defined as read here; an absent key leaves 0.
	 */
	private int hasread;	// 1 已读
	/**
	 * A nested object, null when the answer has no custom part.
	 */
	private MessageCustom custom;

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getHasread() {
		return hasread;
	}

	public void setHasread(int hasread) {
		this.hasread = hasread;
	}

	public MessageCustom getCustom() {
		return custom;
	}

	public void setCustom(MessageCustom custom) {
		this.custom = custom;
	}
}
