/*
 * Represents one activity-feed entry: who acted, the kind of action as a numeric type id, the
 * target entity, time, an optional comment score and text, and replies. getTypeResId turns a type
 * id into the drawable shown for the entry, grouping several ids onto one icon. The instance form
 * applies it to this entry's typeid. Everything else is stored and returned through unchecked
 * getters and setters.
 */
package com.calledor.lms.client.entity.userinfo;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.ArrayElement;

import com.calledor.lms.client.R;
import com.calledor.lms.client.entity.resourse.ReplyInfo;

public class Diary extends IdEntity{
	
	private static final long serialVersionUID = 4963544397028896486L;
	/**
	 * Named ids cover 1 to 11, 18 and 19; ids 12 to 17, 20 and 21 appear only as bare numbers
	 * inside getTypeResId.
	 */
	public static final int TYPE_ID_SEND_LOG = 1;
	public static final int TYPE_ID_SHARE_RESOURCE = 2;
	public static final int TYPE_ID_EVALUATION_RESOURCE = 3;
	public static final int TYPE_ID_ASK_QUESTION = 4;
	public static final int TYPE_ID_ANSWER_QUESTION = 5;
	public static final int TYPE_ID_FINISH_TRAINING = 6;
	public static final int TYPE_ID_FINISH_COURSE = 7;
	public static final int TYPE_ID_EVALUATION_COURSE = 8;
	public static final int TYPE_ID_EVALUATION_TRAINING = 9;
	public static final int TYPE_ID_PASS_EXAM = 10;
	public static final int TYPE_ID_ADD_FRIEND = 11;
	public static final int TYPE_ID_ENTER_PRACTICE = 18;
	public static final int TYPE_ID_PASS_PRACTICE = 19;
	public static final String STATUS_FEED = "feed";
	public static final String STATUS_FRIENDS = "friends";
	
	private long userid;
	private String username;
	private String userimg;
	private int typeid;
	private String typename;
	private String entityname;
	private String createtime;
	private String additext;
	/**
	 * entityid is an int while userid is a long, so an entity id beyond int range cannot be held
	 * here.
	 */
	private int entityid;
	/**
	 * The score is stored as given, with no range enforced in this class.
	 */
	private float commentscore;
	private String commenttext;
	@ArrayElement(type = ReplyInfo.class)
	private ReplyInfo[] replyList; 
	
	/**
	 * Picks the icon with a switch on typeId. An id without a case, such as 0 or 22, keeps the
	 * starting value and so shares the add-friend icon with TYPE_ID_ADD_FRIEND.
	 */
	public static final int getTypeResId(int typeId) {
		int ret = R.drawable.diary_add_friend ;
		switch (typeId) {
		//发日志
		case TYPE_ID_SEND_LOG:
			ret =  R.drawable.diary_send_log ;
			break;
		//分享资源 2 ， 12 , 14 , 16 , 21
		case TYPE_ID_SHARE_RESOURCE:
		// These literal ids fall through to the same icon as TYPE_ID_SHARE_RESOURCE, so 2, 12, 14,
		// 16 and 21 all return diary_share_resource.
		case 12:
		case 14:
		case 16:
		case 21://分享资源
			ret = R.drawable.diary_share_resource ;
			break;
		//评估资源 3 ， 13 , 15,17
		case TYPE_ID_EVALUATION_RESOURCE:
		// Ids 13, 15 and 17 fall through to the resource-evaluation icon used for
		// TYPE_ID_EVALUATION_RESOURCE.
		case 13:
		case 15:
		case 17://评估资源
			ret = R.drawable.diary_evaluation_resource ;
			break;
		//向 XXX 提问
		case TYPE_ID_ASK_QUESTION:
			ret = R.drawable.diary_ask_question ;
			break;
		//回答问题
		case TYPE_ID_ANSWER_QUESTION:
			ret = R.drawable.diary_answer_question ;
			break;
		//完成实践
		case TYPE_ID_FINISH_TRAINING:
			ret = R.drawable.diary_finish_training ;
			break;
		//完成课程
		case TYPE_ID_FINISH_COURSE :
			ret = R.drawable.diary_finish_course ;
			break;
		//评估课程
		case TYPE_ID_EVALUATION_COURSE:
			ret = R.drawable.diary_evaluation_course ;
			break;
		//评估实践
		case TYPE_ID_EVALUATION_TRAINING :
		// Id 20 shares the training-evaluation icon with TYPE_ID_EVALUATION_TRAINING, which is 9.
		case 20:
			ret = R.drawable.diary_evaluation_training ;
			break;
		//通过考试
		case TYPE_ID_PASS_EXAM:
			ret = R.drawable.diary_pass_exam ;
			break;
		//添加好友
		case TYPE_ID_ADD_FRIEND:
			ret = R.drawable.diary_add_friend ;
			break;
		//进入实践
		case TYPE_ID_ENTER_PRACTICE:
			ret = R.drawable.diary_enter_practice ;
			break;
		//通过实践
		case TYPE_ID_PASS_PRACTICE :
			ret = R.drawable.diary_pass_practice ;
			break;

		default:
			break;
		}
		return ret ;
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

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getEntityname() {
		return entityname;
	}

	public void setEntityname(String entityname) {
		this.entityname = entityname;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getAdditext() {
		return additext;
	}

	public void setAdditext(String additext) {
		this.additext = additext;
	}
	
	public int getEntityid() {
		return entityid;
	}

	public void setEntityid(int entityid) {
		this.entityid = entityid;
	}
	
	public float getCommentscore() {
		return commentscore;
	}

	public void setCommentscore(float commentscore) {
		this.commentscore = commentscore;
	}
	
	public String getCommenttext() {
		return commenttext;
	}

	public void setCommenttext(String commenttext) {
		this.commenttext = commenttext;
	}

	public ReplyInfo[] getReplyList() {
		return replyList;
	}

	public void setReplyList(ReplyInfo[] replyList) {
		this.replyList = replyList;
	}

	/**
	 * Uses the current typeid field, which is 0 until it is set, so a fresh Diary returns
	 * diary_add_friend.
	 */
	public int getTypeResId() {
		return getTypeResId(typeid);
	}

}
