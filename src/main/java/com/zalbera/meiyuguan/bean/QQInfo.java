/*
 * Holds the QQ profile fields: open id, display name, avatar url and sex.
 */
package com.zalbera.meiyuguan.bean;

/**
 * QQ登录返回的用户信息。Built by Gson from the profile map, so the field names are the map's keys
 * and no setters are needed.
 */
public class QQInfo {
	private String openid;
	private String screen_name;
	private String profile_image_url;
	private String sex;
	public String getOpenid() {
		return openid;
	}
	public String getScreen_name() {
		return screen_name;
	}
	public String getProfile_image_url() {
		return profile_image_url;
	}
	public String getSex() {
		return sex;
	}
}
