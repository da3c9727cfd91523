package com.calledor.lms.client.entity.userinfo;

import android.enhance.wzlong.dao.IdEntity;

/**
 * Poster of the home page; url is an activity id or a web address.
 */
public class PosterItem extends IdEntity {

	private static final long serialVersionUID = 1L;

	private String img;
	private String url;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
