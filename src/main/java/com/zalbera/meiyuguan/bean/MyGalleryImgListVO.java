/*
 * Holds one image of a user's gallery: image id and link, owning user id, a validate flag as text,
 * and add and update times in several forms. It is Serializable and only stores and returns what
 * it is given.
 */
package com.zalbera.meiyuguan.bean;

import java.io.Serializable;

/**
 * 我的画廊 资源实体类
 */

public class MyGalleryImgListVO implements Serializable {

	/**
	 * addTime is an int, while addTimeStr and addTimeDateFormat hold text forms that nothing here
	 * derives from it, so all three must be set separately.
	 */
	private int addTime;
	private String addTimeDateFormat;
	private String addTimeStr;
	private int imgId;
	private String imgUrl;
	private String updateTime;
	private String updateTimeDateFormat;
	private int userId;
	/**
	 * Kept as a String, so callers compare its text rather than a boolean.
	 */
	private String validate;

	public int getAddTime() {
		return addTime;
	}
	

	public String getAddTimeDateFormat() {
		return addTimeDateFormat;
	}

	public void setAddTimeDateFormat(String addTimeDateFormat) {
		this.addTimeDateFormat = addTimeDateFormat;
	}

	public String getAddTimeStr() {
		return addTimeStr;
	}

	public void setAddTimeStr(String addTimeStr) {
		this.addTimeStr = addTimeStr;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateTimeDateFormat() {
		return updateTimeDateFormat;
	}

	public void setUpdateTimeDateFormat(String updateTimeDateFormat) {
		this.updateTimeDateFormat = updateTimeDateFormat;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	public void setAddTime(int addTime) {
		this.addTime = addTime;
	}

}
