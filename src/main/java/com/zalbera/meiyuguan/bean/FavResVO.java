/*
 * Records one favourite entry: which user saved which resource, of what type, with timestamps and
 * a promotion note, and optionally the full ResourceVO. It is Serializable and holds no logic
 * beyond accessors.
 */
package com.zalbera.meiyuguan.bean;

import java.io.Serializable;

public class FavResVO  implements Serializable{
	
	/**
	 * Stored as an int while updateTime is a String, so the two timestamps cannot be compared
	 * directly without conversion.
	 */
	private int addTime;
	private int favId;
	/**
	 * This formatted text is kept apart from addTime and is not derived from it here.
	 */
	private String addTimeDateFormat;
	private String promotionDesc;
	/**
	 * resource and resourceId are set independently, and nothing here keeps resourceId equal to
	 * resource.getResourceId().
	 */
	private ResourceVO resource;
	private int resourceId;
	private String type;
	private String updateTime;
	private String updateTimeDateFormat;
	private int userId;
	public int getAddTime() {
		return addTime;
	}
	public void setAddTime(int addTime) {
		this.addTime = addTime;
	}
	public int getFavId() {
		return favId;
	}
	public void setFavId(int favId) {
		this.favId = favId;
	}
	public String getAddTimeDateFormat() {
		return addTimeDateFormat;
	}
	public void setAddTimeDateFormat(String addTimeDateFormat) {
		this.addTimeDateFormat = addTimeDateFormat;
	}
	public String getPromotionDesc() {
		return promotionDesc;
	}
	public void setPromotionDesc(String promotionDesc) {
		this.promotionDesc = promotionDesc;
	}
	public ResourceVO getResource() {
		return resource;
	}
	public void setResource(ResourceVO resource) {
		this.resource = resource;
	}
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	
	
}
