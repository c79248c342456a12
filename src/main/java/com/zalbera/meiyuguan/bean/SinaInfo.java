/*
 * Holds the Sina Weibo profile fields: user id, display name, avatar url and sex.
 */
package com.zalbera.meiyuguan.bean;

/**
 * 新浪微博登录返回的用户信息。Built by Gson from the profile map, so the field names are the map's keys
 * and no setters are needed.
 */
public class SinaInfo {
	private String uid;
	private String screen_name;
	private String profile_image_url;
	private String sex;
	public String getUid() {
		return uid;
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
