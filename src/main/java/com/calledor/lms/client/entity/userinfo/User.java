/*
 * The user's account and profile as the client holds it: login account, password, sex, contacts,
 * description, department, position, avatar and credit points, on top of the id kept in IdEntity.
 * JsonRulesTest shows a user filled from JSON and written back by beanToJson without loss,
 * including the sex letter and a description with quotes and line breaks.
 */
package com.calledor.lms.client.entity.userinfo;

import android.enhance.wzlong.dao.IdEntity;

/**
 * User account and profile.
 */
public class User extends IdEntity {

	private static final long serialVersionUID = 1L;

	private String username;
	private String employeenumber;	// 登录账号
	private String password;
	/**
	 * JSON gives it as a one-letter string such as "F"; when unset it is the char zero, neither
	 * 'M' nor 'F'.
	 */
	private char sex;	// 'M' 男, 'F' 女
	private String email;
	private String mobilephone;
	private String remarks;	// 个人描述
	private String dept;
	private String position;
	private String img;	// 头像
	private int creditpoint;	// 积分

	public User() {
		super();
	}

	/**
	 * Sets only the id inherited from IdEntity and the name; every other field keeps its default
	 * of null, zero or the char zero.
	 */
	public User(long id, String username) {
		this.id = id;
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmployeenumber() {
		return employeenumber;
	}

	public void setEmployeenumber(String employeenumber) {
		this.employeenumber = employeenumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public char getSex() {
		return sex;
	}

	public void setSex(char sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getCreditpoint() {
		return creditpoint;
	}

	public void setCreditpoint(int creditpoint) {
		this.creditpoint = creditpoint;
	}
}
