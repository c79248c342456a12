/*
 * The logged-in user's profile and credentials. It is Serializable because AppConfig stores it as
 * Java serialization bytes, so renaming or retyping fields can make the stored user unreadable,
 * and AppConfig then drops it. The password and the cookie have setters only, and toString leaves
 * them out.
 */
package com.zalbera.meiyuguan.bean;

import java.io.Serializable;

/**
 * 登录用户。Parsed from the "users" object of the login, register, modify-info and upload-head
 * replies. userPassword and loginCookie are never sent by the server: they are set on the device
 * before the user is stored.
 */
public class UserVO implements Serializable {
	/**
	 * Assigned by the server; the value appears in toString.
	 */
	private int userId;
	private String userName;
	private String nickName;
	/**
	 * A file name under /upload/head/ for phone users, an absolute url for third-party users.
	 */
	private String headUrl;
	/**
	 * "1" male, "2" female.
	 */
	private String sex;
	/**
	 * No getter here; it is written only through setUserPassword and saved with the object by
	 * AppConfig.setUser.
	 */
	private String userPassword;
	private String loginCookie;

	/**
	 * Never empty. The password and the session cookie are left out, since callers log it.
	 */
	@Override
	public String toString() {
		return "UserVO [userId=" + userId + ", userName=" + userName
				+ ", nickName=" + nickName + ", headUrl=" + headUrl + ", sex="
				+ sex + "]";
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	public void setLoginCookie(String loginCookie) {
		this.loginCookie = loginCookie;
	}
}
