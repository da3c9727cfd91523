/*
 * Bundles the data for a personal page: the user, a friend-count object, the user's diary entries,
 * a friendship status and a flag marking one's own page. It implements Serializable directly,
 * declares no constructor and has only getters and setters over these fields.
 */
package com.calledor.lms.client.entity.userinfo;

import android.enhance.wzlong.utils.ArrayElement;

import java.io.Serializable;

public class PersonnalZone implements Serializable{

	private static final long serialVersionUID = 7514788858087879090L;
	/**
	 * These are the values for focusStatus, but the field itself accepts any string.
	 */
	public static final String ADD_TO_FRIEND = "canAdd";//待添加好友状态
	public static final String HAS_ADDED = "hasAdded";//已经为好友
	public static final String CANCEL_ADD_FIREND_REQUEST = "approving";//取消添加为好友请求
	public static final String ACCEPT_FRIEND_ADD_REQUEST = "needApproving";//接受好友请求
	
	
	private User userInfo;//	用户对象
	private FriendsNumber friendsNumber;//	用户好友对象
	@ArrayElement(type = Diary.class)
	private Diary[] diaryList;//	日志对象集合
	private String focusStatus;//	好友状态
	private boolean isMyHome;//	 是否是我的主页
	
	public User getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}
	public FriendsNumber getFriendsNumber() {
		return friendsNumber;
	}
	public void setFriendsNumber(FriendsNumber friendsNumber) {
		this.friendsNumber = friendsNumber;
	}
	public Diary[] getDiaryList() {
		return diaryList;
	}
	public void setDiaryList(Diary[] diaryList) {
		this.diaryList = diaryList;
	}
	public String getFocusStatus() {
		return focusStatus;
	}
	public void setFocusStatus(String focusStatus) {
		this.focusStatus = focusStatus;
	}
	/**
	 * The accessor names keep the field's full name, which gives isIsMyHome and setIsMyHome.
	 */
	public boolean isIsMyHome() {
		return isMyHome;
	}
	public void setIsMyHome(boolean isMyHome) {
		this.isMyHome = isMyHome;
	}
	
}
