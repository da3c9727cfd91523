/*
 * Holds a message's type code and a url, with getters, setters and constructors over just those
 * two fields.
 */
package com.calledor.lms.client.entity.userinfo;

import android.enhance.wzlong.dao.IdEntity;

public class MessageCustom extends IdEntity{

	private static final long serialVersionUID = 1L;
	
	/**
	 * These are the known values for type, but the field is a plain String, so values outside this
	 * list are stored as given.
	 */
	public static final String TYPE_OVERDUE_PROJECT = "OVERDUE_PROJECT";//逾期实践
	public static final String TYPE_OVERDUE_ONLINE = "OVERDUE_ONLINE";//逾期考试
	public static final String TYPE_REQUIRED_PROJECT = "REQUIRED_PROJECT";//必修实践
	public static final String TYPE_REQUIRED_ONLINE = "REQUIRED_ONLINE";//必修考试
	public static final String TYPE_REQUIRED_CLASS = "REQUIRED_CLASS";//必修培训
	public static final String TYPE_COMMENT_REPLY = "COMMENT_REPLY";//资源评论和回复
	public static final String TYPE_QUESTION_ANSWER_COMMENT = "QUESTION_ANSWER_COMMENT";//知识库回答评论
	public static final String TYPE_QUESTION_REPLY_ASK = "QUESTION_REPLY_ASK";//知识库提问回复
	public static final String TYPE_QUESTION_REPLY_REPLY = "QUESTION_REPLY_REPLY";//知识库回答回复
	public static final String TYPE_PROJECT = "PROJECT";//实践任务
	public static final String TYPE_CLASS = "CLASS";//培训任务
	public static final String TYPE_ANN = "ANN";//通告
	public static final String TYPE_QUESTION_REPLY = "QUESTION_REPLY";//知识库回复
	public static final String TYPE_ONLINE = "ONLINE";//考试
	
	private String type;
	/**
	 * Stored as a plain String with no format check.
	 */
	private String url;
	
	public MessageCustom() {
		super();
	}

	/**
	 * Stores both arguments without checks, so either may be null.
	 */
	public MessageCustom(String type, String url) {
		super();
		this.type = type;
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
