/*
 * Gathers the data handed to the client at login: session and session-token maps, the user, poster
 * and desktop items, function item strings and a task count. The string constants name portal and
 * poster tab identifiers, and the class itself does not read them. It neither extends IdEntity nor
 * implements Serializable, and its accessors store and return values unchecked.
 */
package com.calledor.lms.client.entity.userinfo;

import android.enhance.wzlong.utils.ArrayElement;

import com.calledor.lms.client.entity.MapInfo;

public class LoginInfo {
	
	//门户 tab 标示
	public static final String MYCOURSE = "MYCOURSE";//我的课程
	public static final String KNOWLEDGE = "KNOWLEDGE";//知识库
	public static final String RESOURCE = "RESOURCE";//资源
	public static final String MYCLASS = "MYCLASS";//我的班级
	public static final String PERSONAL_CENTER = "PERSONAL_CENTER";//个人中心
	
	//广告tab 标示
	public static final String EXAM_ONLINE = "EXAM_ONLINE";//网上考试
	public static final String CACHE = "CACHE";//离线缓存
	
	/**
	 * Not among the constructor's parameters, so it stays 0 unless setTaskCount is called.
	 */
	private int taskCount;//任务栏 标示
	/**
	 * Session details are kept as MapInfo objects, and this class does not look inside them.
	 */
	private MapInfo sessionInfo;
	private MapInfo sessionTokenInfo;
	private User userInfo;
	@ArrayElement(type = PosterItem.class)
	private PosterItem[] posterItems;//广告栏
	@ArrayElement(type = DesktopItem.class)
	private DesktopItem[] desktopItems;//桌面栏
	/**
	 * The annotation names String as the element class of funcItems.
	 */
	@ArrayElement(type = String.class)
	private String[] funcItems;
	
	public LoginInfo() {
		super();
	}

	/**
	 * Fills every field except taskCount, and the arrays are kept by reference.
	 */
	public LoginInfo(MapInfo sessionInfo, MapInfo sessionTokenInfo,
			User userInfo, PosterItem[] posterItems,
			DesktopItem[] desktopItems, String[] funcItems) {
		super();
		this.sessionInfo = sessionInfo;
		this.sessionTokenInfo = sessionTokenInfo;
		this.userInfo = userInfo;
		this.posterItems = posterItems;
		this.desktopItems = desktopItems;
		this.funcItems = funcItems;
	}

	public MapInfo getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(MapInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public MapInfo getSessionTokenInfo() {
		return sessionTokenInfo;
	}

	public void setSessionTokenInfo(MapInfo sessionTokenInfo) {
		this.sessionTokenInfo = sessionTokenInfo;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}
	
	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public PosterItem[] getPosterItems() {
		return posterItems;
	}

	public void setPosterItems(PosterItem[] posterItems) {
		this.posterItems = posterItems;
	}

	public DesktopItem[] getDesktopItems() {
		return desktopItems;
	}

	public void setDesktopItems(DesktopItem[] desktopItems) {
		this.desktopItems = desktopItems;
	}

	public String[] getFuncItems() {
		return funcItems;
	}

	public void setFuncItems(String[] funcItems) {
		this.funcItems = funcItems;
	}

	
}
