/*
 * A friend, or a user asking to be one, identified by userid alone: it has no IdEntity id and no
 * serial version, and carries only name, image, department and position. FriendPaginationInfo
 * holds pages of these.
 */
package com.calledor.lms.client.entity.userinfo;

/**
 * Friend of a user, or a user asking to be one.
 */
public class Friend {

	private long userid;
	private String username;
	private String userimg;
	private String orgname;	// 部门
	private String posname;	// 岗位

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

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getPosname() {
		return posname;
	}

	public void setPosname(String posname) {
		this.posname = posname;
	}
}
