/*
 * Two counts for a personal space, serializable in its own right rather than through IdEntity.
 */
package com.calledor.lms.client.entity.userinfo;

import java.io.Serializable;

/**
 * Friend counts shown in a personal space.
 */
public class FriendsNumber implements Serializable {

	/**
	 * Fixed version for Java serialization; changing it makes copies serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int focus;	// 好友数
	private int access;	// 访客数

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}
}
