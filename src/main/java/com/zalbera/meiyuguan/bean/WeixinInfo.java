/*
 * Holds the WeChat profile fields: union id, display name, avatar url and gender. The field is
 * gender, not sex as in the other two profiles, so callers read getGender.
 */
package com.zalbera.meiyuguan.bean;

/**
 * 微信登录返回的用户信息。Built by Gson from the profile map, so the field names are the map's keys
 * and no setters are needed.
 */
public class WeixinInfo {
	private String unionid;
	private String screen_name;
	private String profile_image_url;
	private String gender;
	@Override
	public String toString() {
		// Prints every field, the union id included.
		return "WeixinInfo [unionid=" + unionid + ", screen_name="
				+ screen_name + ", profile_image_url=" + profile_image_url
				+ ", gender=" + gender + "]";
	}
	public String getUnionid() {
		return unionid;
	}
	public String getScreen_name() {
		return screen_name;
	}
	public String getProfile_image_url() {
		return profile_image_url;
	}
	public String getGender() {
		return gender;
	}
}
