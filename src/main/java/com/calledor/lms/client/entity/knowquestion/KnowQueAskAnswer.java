/*
 * Serializable bean for one message in an answer thread: its text, the author's id, name and
 * image, and the creation date as text. The no-argument constructor leaves every field unset
 * (userid 0) for filling through setters, while the five-argument one sets all fields at once, in
 * the order text, user id, name, image, date.
 */
package com.calledor.lms.client.entity.knowquestion;

import java.io.Serializable;

/**
 * One message of an answer thread: a follow-up question or a reply.
 */
public class KnowQueAskAnswer implements Serializable {

	/**
	 * Fixed so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String replytext;
	private long userid;
	private String username;
	private String userimg;
	private String createdate;

	public KnowQueAskAnswer() {
		super();
	}

	public KnowQueAskAnswer(String replytext, long userid, String username, String userimg, String createdate) {
		this.replytext = replytext;
		this.userid = userid;
		this.username = username;
		this.userimg = userimg;
		this.createdate = createdate;
	}

	public String getReplytext() {
		return replytext;
	}

	public void setReplytext(String replytext) {
		this.replytext = replytext;
	}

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

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
}
