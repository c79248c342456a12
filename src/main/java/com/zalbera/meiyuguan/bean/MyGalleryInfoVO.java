/*
 * Holds a user's gallery settings: name, summary, visibility text, owning user id and add time,
 * along with several fields typed only as Object. Accessors store and return references unchanged.
 */
package com.zalbera.meiyuguan.bean;

/**
 * 我的画廊信息实体类
 */

public class MyGalleryInfoVO {

	/**
	 * This is a long, unlike the int addTime of the image records, so values above 2147483647 fit
	 * here.
	 */
	private long addTime;
	private String addTimeDateFormat;
	/**
	 * Typed as Object, so it accepts any value, and callers of getAddTimeStr must cast the result
	 * to the type they expect. The same holds for updateTime, updateTimeDateFormat, userImgList,
	 * users and vrShowUrl.
	 */
	private Object addTimeStr;
	private String galleryName;
	private String summary;
	private Object updateTime;
	private Object updateTimeDateFormat;
	private int userId;
	private Object userImgList;
	private Object users;
	/**
	 * Visibility is held as text, so callers must test the stored string itself.
	 */
	private String visabled;
	private Object vrShowUrl;

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public String getAddTimeDateFormat() {
		return addTimeDateFormat;
	}

	public void setAddTimeDateFormat(String addTimeDateFormat) {
		this.addTimeDateFormat = addTimeDateFormat;
	}

	public Object getAddTimeStr() {
		return addTimeStr;
	}

	public void setAddTimeStr(Object addTimeStr) {
		this.addTimeStr = addTimeStr;
	}

	public String getGalleryName() {
		return galleryName;
	}

	public void setGalleryName(String galleryName) {
		this.galleryName = galleryName;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Object getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Object updateTime) {
		this.updateTime = updateTime;
	}

	public Object getUpdateTimeDateFormat() {
		return updateTimeDateFormat;
	}

	public void setUpdateTimeDateFormat(Object updateTimeDateFormat) {
		this.updateTimeDateFormat = updateTimeDateFormat;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public Object getUserImgList() {
		return userImgList;
	}

	public void setUserImgList(Object userImgList) {
		this.userImgList = userImgList;
	}

	public Object getUsers() {
		return users;
	}

	public void setUsers(Object users) {
		this.users = users;
	}

	public String getVisabled() {
		return visabled;
	}

	public void setVisabled(String visabled) {
		this.visabled = visabled;
	}

	public Object getVrShowUrl() {
		return vrShowUrl;
	}

	public void setVrShowUrl(Object vrShowUrl) {
		this.vrShowUrl = vrShowUrl;
	}

}
